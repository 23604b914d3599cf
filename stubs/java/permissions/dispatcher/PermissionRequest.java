/*
 * Stand-in for PermissionsDispatcher 2.x (permissions.dispatcher), which the registry does not serve.
 * Handed to an @OnShowRationale method: proceed asks the system again, cancel gives up.
 */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
