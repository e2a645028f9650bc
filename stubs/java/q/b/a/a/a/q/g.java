package q.b.a.a.a.q;

/** Stand-in for the shaded Glide {@code RequestOptions}: {@code c(size)} is {@code override(size)}. */
public final class g {
    public int size;

    public g c(int size) {
        this.size = size;
        return this;
    }
}
