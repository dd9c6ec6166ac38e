package com.android.ddmuilib.logcat;

import com.mediatek.rcp.logview.kernel.KernelFilter;

/**
 * The filter text of a logcat panel, with the same keyword rule as the kernel panel.
 */
public final class LogCatFilter extends KernelFilter {
    public LogCatFilter(String text) {
        super(text);
    }
}
