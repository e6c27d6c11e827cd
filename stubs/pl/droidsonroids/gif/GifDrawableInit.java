// Stand-in for android-gif-drawable's GifDrawableInit: source and sample size for build().
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class GifDrawableInit<T extends GifDrawableInit<T>> {
    private String path;
    private ContentResolver resolver;
    private Uri uri;
    private int sampleSize = 1;

    protected abstract T self();

    public T from(String filePath) {
        path = filePath;
        return self();
    }

    public T from(ContentResolver contentResolver, Uri contentUri) {
        resolver = contentResolver;
        uri = contentUri;
        return self();
    }

    public T sampleSize(int size) {
        sampleSize = size;
        return self();
    }

    // Decodes the first frame; the stand-in does not animate.
    public GifDrawable build() throws IOException {
        // A path set through from(String) wins even if from(resolver, uri) was called later,
        // whereas the real builder keeps only the last source given.
        InputStream in = path != null ? new FileInputStream(path) : resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        Bitmap frame;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            frame = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (frame == null) {
            throw new IOException("Not a decodable GIF: " + (path != null ? path : uri));
        }
        return new GifDrawable(frame);
    }
}
