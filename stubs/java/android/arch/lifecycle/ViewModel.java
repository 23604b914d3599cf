/*
 * Stand-in for android.arch.lifecycle:viewmodel 1.1.1, which the registry does not serve.
 * Only what support-fragment 28.0.0 calls.
 */
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
