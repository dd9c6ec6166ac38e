package com.mediatek.rcp.logview.kernel;

import java.util.regex.PatternSyntaxException;

/**
 * The filter text of a log panel: space-separated keywords, each of which a line must contain or
 * match as a regex (the rule of KernelLogPanel). An invalid regex that is not contained rejects
 * the line; an empty text filters nothing.
 */
public class KernelFilter {
    private final String[] mKeywords;

    public KernelFilter(String text) {
        mKeywords = text.length() == 0 ? null : text.split("[ ]"); //$NON-NLS-1$
    }

    public boolean isFilterNothing() {
        return mKeywords == null;
    }

    public boolean matches(String line) {
        for (String kw : mKeywords) {
            try {
                if (!line.contains(kw) && !line.matches(kw)) {
                    return false;
                }
            } catch (PatternSyntaxException e) {
                return false;
            }
        }
        return true;
    }
}
