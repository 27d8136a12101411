package galnofen.android.core.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.downloadmanager.DownloadManager;
import galnofen.android.util.LinkHanlder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The built-in view of a takeover or banner that the backend gives: of its "images" ({width,
 * height, url, checksum}) the one that best fits the space is downloaded into a
 * GalnofenWebImageView. Its "link" is loaded in a web view; where the page ends, an HMI link
 * invokes a method, a web page stays, and any other link opens outside the app.
 */
public class BuiltInView {

    /**
     * The view, to be loaded (loadImage) once held; the callback hears on the main thread, through
     * the channel of the id, once.
     */
    public static GalnofenWebImageView create(Activity activity, final String id, JSONObject content, int width, int height,
            final GalnofenContentViewCallback callback) throws GalnofenException {
        JSONArray images = content.optJSONArray("images");
        ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
        for (int i = 0; images != null && i < images.length(); i++) {
            dimensions.add(new Dimension(images.optJSONObject(i).optInt("width"), images.optJSONObject(i).optInt("height")));
        }
        Dimension best;
        // An IndexOutOfBoundsException from the comparator, as where there are no images, becomes
        // a GalnofenException naming the requested size.
        try {
            best = new DimensionComparator(dimensions).getBestFitDimension(width, height);
        } catch (IndexOutOfBoundsException e) {
            throw new GalnofenException("no image fits " + width + "x" + height);
        }
        // Dimension has no equals, so indexOf matches the very instance chosen. One Dimension is
        // added per index, so that index is the image's index in "images".
        JSONObject image = images.optJSONObject(dimensions.indexOf(best));
        Galnofen galnofen = Galnofen.getInstance();
        final CallbackCenter center = galnofen.getGalnofenServices().getCallbackCenter();
        WeakReference<CallbackCenter> centerRef = new WeakReference<CallbackCenter>(center);
        // The image view hands each link on without its host, so the HMI handler checks none.
        LinkHanlder.AbstractLinkHandler links = new LinkHanlder.HmiLinkHandler(
                new LinkHanlder.WebLinkHandler(new LinkHanlder.ExternalLinkHandler(null, activity, id, true, centerRef)), false, true, id,
                galnofen.getGalnofenServices().getMethodHandlerRegistry());
        String url = image.optString("url");
        // The download file name is the id and the url's last path segment. For example, id
        // "banner1" and url ".../img/top.png" give "banner1-top.png".
        GalnofenWebImageView view = new GalnofenWebImageView(activity, centerRef, new WeakReference<DownloadManager>(
                Galnofen.getDownloadManager()), id, id + "-" + Uri.parse(url).getLastPathSegment(), url, image.optString("checksum", null), content.optJSONObject("cargo"),
                links, content.optString("link", null));
        final Handler main = galnofen.getGalnofenServices().getHandler();
        // Registered on the id's channel, the callback removes itself before posting, so the
        // caller hears once. The post moves the caller's callback onto the main thread.
        center.addCallback(new GalnofenContentViewCallback() {
            public void onViewReady() {
                center.removeCallback(this, id);
                main.post(new Runnable() {
                    public void run() {
                        callback.onViewReady();
                    }
                });
            }

            public void onViewFail(final GalnofenException e) {
                center.removeCallback(this, id);
                main.post(new Runnable() {
                    public void run() {
                        callback.onViewFail(e);
                    }
                });
            }
        }, center.getChannel(id));
        return view;
    }
}
