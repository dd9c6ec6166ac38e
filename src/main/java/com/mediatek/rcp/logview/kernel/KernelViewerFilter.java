/*
 * Decides which log rows a viewer shows: rows that are not byte arrays are hidden, all rows pass
 * when the KernelFilter filters nothing, and otherwise the decoded line is tested with its matches
 * method.
 */
package com.mediatek.rcp.logview.kernel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public final class KernelViewerFilter extends ViewerFilter {

    private KernelFilter mFilter;

    public KernelViewerFilter(KernelFilter filter) {
        this.mFilter = filter;
    }

    @Override
    public boolean select(Viewer viewer, Object parent, Object element) {
        if (!(element instanceof byte[])) return false;
        if (mFilter.isFilterNothing()) return true;
        return mFilter.matches(new String(((byte[]) element)));
    }
}
