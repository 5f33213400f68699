package com.velvitra.filter;

/**
 * The filter index follows the order of R.array.filter_name.
 */
public interface FilterChangeListener {
    /**
     * @param filterIndex index into R.array.filter_name of the filter now in use
     */
    void onFilterChanged(int filterIndex);
}
