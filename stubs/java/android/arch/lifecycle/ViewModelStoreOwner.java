/*
 * Stand-in for android.arch.lifecycle:viewmodel 1.1.1, which the registry does not serve.
 */
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
