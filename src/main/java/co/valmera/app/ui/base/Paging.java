/*
 * Tracks a paged list across start, done and failed. start marks a load as running and returns the
 * page to ask for, done records the result, and failed only clears the flag, so the next start
 * asks for the same page again.
 */
package co.valmera.app.ui.base;

/** Where a list loaded a page at a time stands: the last page loaded, how many rows of how many, whether a load runs. */
public class Paging {
    private boolean loading;
    private int page;
    private int loaded;
    private int total;

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMore() {
        return loaded < total;
    }

    /** A load starts; the page it asks for: the first on a fresh load, else the one after the last loaded. */
    public int start(boolean fresh) {
        loading = true;
        return fresh ? 1 : page + 1;
    }

    /** That page came with its rows, of the count the server gave. */
    public void done(int next, int rows, int count) {
        loading = false;
        page = next;
        // Page 1 resets the count: done(1, 20, 45) gives 20, then done(2, 20, 45) gives 40 with
        // more left, then done(3, 5, 45) gives 45 and hasMore is false.
        loaded = (next == 1 ? 0 : loaded) + rows;
        total = count;
    }

    public void failed() {
        loading = false;
    }
}
