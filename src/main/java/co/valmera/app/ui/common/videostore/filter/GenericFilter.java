package co.valmera.app.ui.common.videostore.filter;

import java.util.ArrayList;
import java.util.HashMap;

import co.valmera.app.data.model.base.NameId;

/**
 * One filter of the store's course list, as the server gives it ("store_filters"): the course field it
 * filters (paramKey), its type ("radio", "check" or "range"), its options or its range; and what the user
 * picked (options by id, or a range).
 */
public class GenericFilter {
    private int id;
    private String title;
    private String paramKey;
    private String filterType;
    private ArrayList<NameId> options = new ArrayList<>();
    private int rangeStart;
    private int rangeEnd;
    private transient HashMap<Integer, NameId> selectedOptions = new HashMap<>();
    private transient int selectedStart;
    private transient int selectedEnd;

    public GenericFilter() {
    }

    /** A copy with picks of its own. */
    public GenericFilter(GenericFilter other) {
        id = other.id;
        title = other.title;
        paramKey = other.paramKey;
        filterType = other.filterType;
        options = other.options;
        rangeStart = other.rangeStart;
        rangeEnd = other.rangeEnd;
        selectedOptions = new HashMap<>(other.selectedOptions());
        selectedStart = other.selectedStart;
        selectedEnd = other.selectedEnd;
    }

    public int id() {
        return id;
    }

    public String title() {
        return title;
    }

    public String paramKey() {
        return paramKey;
    }

    public String filterType() {
        return filterType;
    }

    public ArrayList<NameId> options() {
        return options;
    }

    public int rangeStart() {
        return rangeStart;
    }

    public int rangeEnd() {
        return rangeEnd;
    }

    public HashMap<Integer, NameId> selectedOptions() {
        if (selectedOptions == null) selectedOptions = new HashMap<>();
        return selectedOptions;
    }

    public int selectedStart() {
        return selectedStart;
    }

    public void setSelectedStart(int selectedStart) {
        this.selectedStart = selectedStart;
    }

    public int selectedEnd() {
        return selectedEnd;
    }

    public void setSelectedEnd(int selectedEnd) {
        this.selectedEnd = selectedEnd;
    }
}
