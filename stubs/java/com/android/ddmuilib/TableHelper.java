/*
 * Stand-in for ddmuilib's TableHelper, which no registry serves: creates a table column whose
 * width is kept in a preference store. Only the member this program calls.
 */
package com.android.ddmuilib;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public final class TableHelper {

    /**
     * Creates a column titled title; its width is the one stored under prefName, else the width
     * of sampleText. Later width changes are saved under prefName.
     */
    public static TableColumn createTableColumn(Table parent, String title, int style,
            String sampleText, final String prefName, final IPreferenceStore store) {
        final TableColumn col = new TableColumn(parent, style);
        col.setText(title);
        int width = 0;
        if (store != null && prefName != null && store.contains(prefName)) {
            width = store.getInt(prefName);
        }
        if (width <= 0) {
            GC gc = new GC(parent);
            width = gc.textExtent(sampleText).x + 10;
            gc.dispose();
        }
        col.setWidth(width);
        if (store != null && prefName != null) {
            col.addControlListener(new ControlAdapter() {
                @Override
                public void controlResized(ControlEvent e) {
                    store.setValue(prefName, col.getWidth());
                }
            });
        }
        return col;
    }
}
