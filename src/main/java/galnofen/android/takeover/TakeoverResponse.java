package galnofen.android.takeover;

import android.view.View;

/**
 * A loaded takeover. The app calls showBuiltInView() from onTakeoverLoad to have the SDK show it;
 * otherwise it may show the custom view itself.
 */
public class TakeoverResponse {
    private volatile boolean showBuiltInView = false;
    private View customView;
    private Runnable builtInView;

    public void showBuiltInView() {
        // The flag is set even when no built-in view is set, so isShowBuiltInView reports the
        // app's choice.
        showBuiltInView = true;
        // Plugin takeovers may have no built-in view; then only the flag changes.
        if (builtInView != null) {
            builtInView.run();
        }
    }

    public boolean isShowBuiltInView() {
        return showBuiltInView;
    }

    public void setCustomView(View view) {
        this.customView = view;
    }

    /** What showBuiltInView() shows, where the SDK has a view of its own. */
    public void setBuiltInView(Runnable show) {
        this.builtInView = show;
    }
}
