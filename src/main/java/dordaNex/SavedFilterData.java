package dordaNex;

import java.util.ArrayList;

/**
 * The filters saved under a name in the open file.
 */
class SavedFilterData {
    private final ArrayList<Filter> filters = new ArrayList<>();

    public int getNumFilters() { return filters.size(); }
    public Filter getSavedFilterByIndex(int i) { return filters.get(i); }
    public void clear() { filters.clear(); }

    public Filter getSavedFilterByName(String name) {
        for (Filter tmpFilter : filters) if (tmpFilter.getName().equals(name)) return tmpFilter;
        return null;
    }

    /**
     * Adds the filter, replacing one saved under the same name.
     */
    public void addFilter(Filter f) {
        Filter old = getSavedFilterByName(f.getName());
        if (old != null) filters.set(filters.indexOf(old), f);
        else filters.add(f);
    }
}
