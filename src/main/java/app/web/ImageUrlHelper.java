package app.web;

import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Tells an image's MIME type from its URL (a data: URL's header or the file extension) and decodes
 * the bytes of an inline data: URL.
 */
public class ImageUrlHelper {

    private static final String DATA_PREFIX = "data:image/";

    private final String url;

    public ImageUrlHelper(String url) {
        this.url = url;
    }

    /** Whether the MIME type can be told without fetching the image. */
    public static boolean isPredictable(String url) {
        return new ImageUrlHelper(url).getMimeType() != null;
    }

    /** Whether the image is inline (a base64 data: URL) and can be decoded without fetching it. */
    public static boolean canDecode(String url) {
        return url != null && url.startsWith(DATA_PREFIX) && url.contains(";base64,");
    }

    public String getMimeType() {
        if (url == null) {
            return null;
        }
        if (url.startsWith(DATA_PREFIX)) {
            int end = url.indexOf(';');
            return end > 0 ? url.substring("data:".length(), end) : null;
        }
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null && mimeType.startsWith("image/") ? mimeType : null;
    }

    public byte[] decode() {
        return Base64.decode(url.substring(url.indexOf(";base64,") + ";base64,".length()), Base64.DEFAULT);
    }
}
