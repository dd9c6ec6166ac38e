/*
 * Decides which rows a JFace viewer shows: elements that are not byte arrays are hidden, and other
 * elements are decoded with the platform charset and tested against the wrapped filter.
 */
package com.android.ddmuilib.logcat;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Custom ViewerFilter that uses a LogcatFilter to show/hide items in a viewer.
 *
 */
public final class LogCatViewerFilter extends ViewerFilter {

    private LogCatFilter mFilter;

    public LogCatViewerFilter(LogCatFilter filter) {
        mFilter = filter;
    }

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (! (element instanceof byte[])) {
			return false;
		}

        // Skips decoding and matching when the filter has nothing to filter.
        if (mFilter.isFilterNothing()) {
			return true;
		}

        return mFilter.matches(new String((byte[])element));
	}
}
