/*
 * Callback the lock PIN pad invokes once the typed PIN matches the stored one.
 */
package helpers;

public interface LockDismissListener {
    void onDismiss();
}
