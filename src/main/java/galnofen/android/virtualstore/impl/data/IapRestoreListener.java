/*
 * Told once a restore has finished, either with success or with failure.
 */
package galnofen.android.virtualstore.impl.data;

public interface IapRestoreListener {
    void onIapRestoreSuccess(IapRestore restore);

    void onIapRestoreFailed(IapRestore restore);
}
