package q.b.a.a.a;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import q.b.a.a.a.q.g;
import q.b.a.a.a.q.k.f;

/** Stand-in for the shaded Glide bitmap {@code RequestBuilder}: loads through Universal Image Loader, which the app uses. */
public final class h<T> {
    private final g options;
    private String url;

    h(g options) {
        this.options = options;
    }

    /** {@code load}. */
    public h<T> a(String url) {
        this.url = url;
        return this;
    }

    /** {@code into}: the bitmap goes to the target, or the failure. */
    @SuppressWarnings("unchecked")
    public void a(final f<T> target) {
        ImageLoader loader = ImageLoader.getInstance();
        // Unlike Glide, an uninitialised Universal Image Loader makes every load fail here.
        if (url == null || !loader.isInited()) {
            target.onLoadFailed(null);
            return;
        }
        ImageSize size = options.size > 0 ? new ImageSize(options.size, options.size) : null;
        loader.loadImage(url, size, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    target.onLoadFailed(null);
                } else {
                    // The transition passed is null, where Glide passes one.
                    target.onResourceReady((T) bitmap, null);
                }
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
                target.onLoadFailed(null);
            }
        });
    }
}
