package k.c;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** Stand-in for ButterKnife's shortened {@code DebouncingOnClickListener}: {@code a(View)} is its {@code doClick}. */
public abstract class b extends DebouncingOnClickListener {
    public abstract void a(View v);

    @Override
    public final void doClick(View v) {
        a(v);
    }
}
