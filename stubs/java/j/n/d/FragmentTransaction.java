package j.n.d;

import androidx.fragment.app.Fragment;

/** Stand-in for AndroidX fragment's half-shortened {@code FragmentTransaction}: wraps a real transaction. */
public final class FragmentTransaction {
    private final androidx.fragment.app.FragmentTransaction transaction;

    public FragmentTransaction(androidx.fragment.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** {@code add}. */
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** {@code replace}. */
    public FragmentTransaction b(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** {@code addToBackStack}. */
    public FragmentTransaction a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** {@code commit}. */
    public int a() {
        return transaction.commit();
    }
}
