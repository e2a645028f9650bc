package q.b.a.a.a.q.l;

/** Stand-in for the shaded Glide {@code Transition}: no transition is ever passed (always null). */
public interface d<R> {
}
