/*
 * Shows an image that is fetched through the download manager, and opens a link in a web view when
 * it is clicked. loadImage looks up any existing entry for the file and starts, resumes or
 * restarts a download, or decodes a finished file at once. The download callbacks, filtered by
 * file name, decode the file scaled to the screen and set it on the UI thread. Each outcome is
 * reported once to the callback registered for this view's id through success or fail, which then
 * unregister the view from its channels.
 */
package galnofen.android.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.downloadmanager.DownloadEntry;
import galnofen.android.downloadmanager.DownloadManager;
import galnofen.android.downloadmanager.callback.DownloadManagerCallback;
import galnofen.android.util.LinkHanlder;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class GalnofenWebImageView extends ImageView implements DownloadManagerCallback {

    private static final Logger LOGGER = new Logger(GalnofenWebImageView.class);

    private final String id;
    private final String fileName;
    private final String url;
    private final String checksum;

    private final JSONObject cargo;

    private final WeakReference<Activity> activityRef;
    private final WeakReference<CallbackCenter> callbackCenterRef;
    private final WeakReference<DownloadManager> downloadManagerRef;

    private final String link;

    private final LinkHanlder.AbstractLinkHandler linkHandler;

    public GalnofenWebImageView(Activity activity, WeakReference<CallbackCenter> callbackCenterRef,
            WeakReference<DownloadManager> downloadManagerRef, String id, String fileName, String url,
            String checksum, JSONObject cargo, LinkHanlder.AbstractLinkHandler linkHandler, String link) {
        super(activity);
        this.link = link;
        this.activityRef = new WeakReference<Activity>(activity);
        this.callbackCenterRef = callbackCenterRef;
        this.downloadManagerRef = downloadManagerRef;

        this.id = id;
        this.fileName = fileName;
        this.url = url;
        this.checksum = checksum;
        this.cargo = cargo;
        this.linkHandler = linkHandler;

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView webview = new WebView(v.getContext());
                webview.getSettings().setJavaScriptEnabled(true);
                webview.setWebViewClient(new WebViewClient() {
                    // Only the first finished page is passed to the link handler; pages finished
                    // later in the same web view are ignored.
                    boolean shouldHandle = true;

                    @Override
                    public void onPageFinished(WebView view, String pageUrl) {
                        if (this.shouldHandle) {
                            this.shouldHandle = false;
                            GalnofenWebImageView.this.linkHandler.handle(pageUrl, null);
                        }
                    }
                });
                webview.loadUrl(GalnofenWebImageView.this.link);
            }
        });
    }

    /**
     * Picks a power-free shrink factor from the smaller of the two rounded side ratios. For a
     * 4000x3000 image and a 1920x1920 box, the height gives round(1.5625) = 2 and the width
     * round(2.083) = 2, so 2 is used. If only one side is too large, the other ratio can round to
     * 0, such as 500/1920; BitmapFactory treats values below 1 as 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee a final image with both dimensions larger than or equal
            // to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    private static Bitmap decodeImageFile(File file, Context context) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, so the image size is known before any
        // pixels are allocated.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);

        // The new size we want to scale to: the larger screen side
        int size = getScreenHeight(context);
        if (size < getScreenWidth(context)) {
            size = getScreenWidth(context);
        }

        // Passing the larger screen side for both limits fits the image to a square box, whatever
        // the image's or screen's orientation.
        o.inSampleSize = calculateInSampleSize(o, size, size);

        // Decode with inSampleSize
        o.inJustDecodeBounds = false;

        Bitmap bitmap = null;
        try {
            // Running out of memory yields null, which the caller reports as a failed decode.
            bitmap = BitmapFactory.decodeFile(file.getPath(), o);
        } catch (OutOfMemoryError e) {
            LOGGER.d(e);
        }

        return bitmap;
    }

    private static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private void fail(GalnofenException galnofenException) {
        // If the callback center has been collected, nobody is told of the failure and it is only
        // logged.
        if (this.callbackCenterRef.get() != null) {
            GalnofenContentViewCallback callback = this.callbackCenterRef
                    .get()
                    .getCallback(GalnofenContentViewCallback.class,
                            this.callbackCenterRef.get().getChannel(this.id));
            callback.onViewFail(galnofenException);
            // The view is removed from both its id channel and the system channel, so no further
            // download events reach it after it has reported.
            this.callbackCenterRef.get().removeCallback(this, this.id);
            this.callbackCenterRef.get().removeCallbackOnSystemChannel(this);
        }
        LOGGER.d(galnofenException);
    }

    private void success() {
        if (this.callbackCenterRef.get() != null) {
            GalnofenContentViewCallback callback = this.callbackCenterRef
                    .get()
                    .getCallback(GalnofenContentViewCallback.class,
                            this.callbackCenterRef.get().getChannel(this.id));
            callback.onViewReady();
            this.callbackCenterRef.get().removeCallback(this, this.id);
            this.callbackCenterRef.get().removeCallbackOnSystemChannel(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        LOGGER.d("image view finalized");
        super.finalize();
    }

    public void loadImage() {
        try {
            // The view registers on the system channel before any download starts, so no event for
            // its file is lost.
            if (this.callbackCenterRef.get() != null) {
                this.callbackCenterRef.get().addCallbackToSystemChannel(this);
            }
            // A collected download manager makes this throw, which the catch below reports through
            // fail.
            List<DownloadEntry> entries = this.downloadManagerRef.get().query(this.fileName);
            if (entries.isEmpty()) {
                // No entry for this file yet, so a new download is started.
                this.downloadManagerRef.get().download(this.fileName, this.url, this.checksum, this.cargo);

            } else {
                // Only the first entry returned for the file name is checked.
                DownloadEntry entry = entries.get(0);
                switch (entry.getStatus()) {
                case CANCELED:
                    this.downloadManagerRef.get().download(this.fileName, this.url, this.checksum, this.cargo);
                    break;
                case DOWNLOADED:
                    // A stored file is reused only if it has not expired, its checksum matches
                    // when a checksum was given, and its URL is unchanged; otherwise it is
                    // canceled and fetched again.
                    if (entry.isExpired() || this.checksum != null && !entry.getChecksum().equals(this.checksum)
                            || !entry.getUrl().equals(this.url)) {
                        this.downloadManagerRef.get().cancel(this.fileName);
                        this.downloadManagerRef.get().download(this.fileName, this.url, this.checksum, this.cargo);
                    } else {
                        // A valid file is shown at once by taking the same path as a finished
                        // download.
                        this.onDownloadComplete(entry);
                    }
                    break;
                case PAUSED:
                    if (entry.isExpired() || this.checksum != null && !entry.getChecksum().equals(this.checksum)
                            || !entry.getUrl().equals(this.url)) {
                        this.downloadManagerRef.get().cancel(this.fileName);
                        this.downloadManagerRef.get().download(this.fileName, this.url, this.checksum, this.cargo);
                    } else {
                        // A paused download that is still valid is resumed instead of started
                        // over.
                        this.downloadManagerRef.get().resume(this.fileName);
                    }
                    break;
                // Other states, such as a download already in progress, need no action; the view
                // waits for the manager's callbacks.
                default:
                    break;
                }
            }
        } catch (Exception e) {
            this.fail(new GalnofenException(e));
        }
    }

    @Override
    public void onDownloadCancel(DownloadEntry entry) {
        if (entry != null && entry.getFileName().equals(this.fileName)) {
            this.fail(new GalnofenException("download canceled"));
        }
    }

    @Override
    public void onDownloadComplete(DownloadEntry entry) {
        // Events arrive for every download on the channel, so only those for this view's file are
        // handled.
        if (entry != null && entry.getFileName().equals(this.fileName)) {
            // The file is decoded on the calling thread; only setting the bitmap is moved to the
            // UI thread.
            final Bitmap bitmap = decodeImageFile(entry.getFile(), this.getContext());
            if (bitmap != null) {
                if (this.activityRef.get() != null) {
                    this.activityRef.get().runOnUiThread(new Runnable() {
                        public void run() {
                            GalnofenWebImageView.this.setImageBitmap(bitmap);
                        }
                    });
                    // Success is reported once the bitmap has been posted, which may be before the
                    // UI thread has set it.
                    this.success();
                } else {
                    this.fail(new GalnofenException("activity is null"));
                }
            } else {
                this.fail(new GalnofenException("failed to decode image"));
            }
        }
    }

    @Override
    public void onDownloadFail(DownloadEntry entry, Exception e) {
        if (entry != null && entry.getFileName().equals(this.fileName)) {
            this.fail(new GalnofenException("download failed"));
        }
    }

    @Override
    public void onDownloadPause(DownloadEntry entry) {
        // A pause of this view's file is treated as a failure, so the view reports fail and
        // unregisters instead of waiting for the download to resume.
        if (entry != null && entry.getFileName().equals(this.fileName)) {
            this.fail(new GalnofenException("download paused"));
        }
    }

    @Override
    public void onDownloadProgressChange(DownloadEntry entry, int progress) {

    }

    @Override
    public void onDownloadStart(DownloadEntry entry) {

    }

}
