/*
 * Stand-in for ddmuilib's ToolItemAction, which no registry serves: a tool item the views set up
 * themselves. Only the members this program calls.
 */
package com.android.ddmuilib.actions;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ToolItemAction {
    public ToolItem item;

    public ToolItemAction(ToolBar parent, int style) {
        item = new ToolItem(parent, style);
    }

    public void setChecked(boolean checked) {
        item.setSelection(checked);
    }
}
