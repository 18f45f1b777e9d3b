package handa.health.corona.module;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to index a newly written file so the gallery shows it.
 */
public class MediaScanner {

    private final Context ctx;

    private MediaScanner(Context ctx) {
        this.ctx = ctx;
    }

    public static MediaScanner newInstance(Context ctx) {
        return new MediaScanner(ctx);
    }

    public void mediaScanning(String path) {
        MediaScannerConnection.scanFile(ctx, new String[]{path}, null, null);
    }
}
