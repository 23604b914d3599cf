/*
 * Part of the server replacement (see StubServer): the device-id service of com.priderex.caesar.sdk,
 * under /did. Filled in by the device-id SDK's issue.
 */
package stubserver;

class DeviceIdApi {
    void register(StubServer server) {
    }
}
