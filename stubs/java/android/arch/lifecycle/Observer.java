/*
 * Stand-in for android.arch.lifecycle:livedata 1.1.1, which the registry does not serve.
 */
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
