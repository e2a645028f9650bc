package q.b.a.a.a;

import android.graphics.Bitmap;

import q.b.a.a.a.q.g;

/** Stand-in for the shaded Glide {@code RequestManager}: {@code a(options)} sets default options, {@code a()} is {@code asBitmap()}. */
public final class i_2 {
    private g defaults = new g();

    public i_2 a(g options) {
        defaults = options;
        return this;
    }

    public h<Bitmap> a() {
        return new h<>(defaults);
    }
}
