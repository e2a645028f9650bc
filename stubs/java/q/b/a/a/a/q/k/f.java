package q.b.a.a.a.q.k;

import android.graphics.drawable.Drawable;

import q.b.a.a.a.q.l.d;

/** Stand-in for the shaded Glide {@code SimpleTarget}: receives the loaded resource or the failure. */
public abstract class f<T> {
    public abstract void onResourceReady(T resource, d<? super T> transition);

    public void onLoadFailed(Drawable errorDrawable) {
    }
}
