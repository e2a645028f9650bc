/*
 * Adds paging state to the video adapter. hasMoreItems is what the host can check before asking
 * for another page.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.content.Context;

import java.util.ArrayList;

import co.valmera.app.data.model.resources.ResourceItem;

/** The videos of a paged list: a page at a time (skip: how many came before it; -1 once the last page came). */
public class ResourcesAdapter extends VideoResourceAdapter {
    private int skip;

    public ResourcesAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public boolean hasMoreItems() {
        // skip 0, the initial value, counts as more items.
        return skip >= 0;
    }
}
