/*
 * Stand-in for the Tongdun device-fingerprint SDK (cn.tongdun.android.shell, not served by the
 * registry): its checked exception.
 */
package cn.tongdun.android.shell.gfd.exception;

public class FMException extends Exception {
    public FMException(String message) {
        super(message);
    }
}
