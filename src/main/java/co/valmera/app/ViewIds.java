package co.valmera.app;

import co.valmera.gca.R;

/** View ids that screens look up by these names. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int toolbar = R.id.toolbar;
    public static final int fabDynamicScreen = R.id.fabDynamicScreen;
}
