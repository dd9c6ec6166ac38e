/*
 * Supplies text, font, colour and tooltips for a table of kernel log rows whose elements are raw
 * log lines as byte arrays. Each update decodes the row through the shared KernelMessageParser,
 * picks the level name, kernel time or message by column index, and colours it by the level's
 * priority. Tooltips appear only for lines longer than the wrap width. The font passed in, and any
 * font set later, is disposed when replaced.
 */
package com.mediatek.rcp.logview.kernel;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public final class KernelMessageLabelProvider extends ColumnLabelProvider {
    private static final int INDEX_LEVEL = 0;
    private static final int INDEX_KERNELTIME = 1;
    private static final int INDEX_TEXT = 2;
    private static final Color EMERG_COLOR = new Color(null, 255, 0, 0);
    private static final Color ALERT_COLOR = new Color(null, 255, 0, 0);
    private static final Color CRIT_COLOR = new Color(null, 255, 0, 0);
    private static final Color ERR_COLOR = new Color(null, 255, 0, 0);
    private static final Color WARNING_COLOR = new Color(null, 255, 127, 0);
    private static final Color NOTICE_COLOR = new Color(null, 0, 127, 0);
    private static final Color INFO_COLOR =  new Color(null, 0, 0, 127);
    private static final Color DEBUG_COLOR =  new Color(null, 0, 0, 0);

    /**
     * Indexed by KernelLogLevel priority 0 to 7, so this order must follow the enum's priority
     * values; priorities 0 to 3 all map to red.
     */
    private static final Color[] KERNEL_COLORS =
            {EMERG_COLOR, ALERT_COLOR, CRIT_COLOR, ERR_COLOR,
             WARNING_COLOR, NOTICE_COLOR, INFO_COLOR, DEBUG_COLOR};

    private Font mLogFont;
    /**
     * Length in characters above which getToolTipText returns the whole line; 100 until
     * setMinimumLengthForToolTips changes it.
     */
    private int mWrapWidth = 100;

    public KernelMessageLabelProvider(Font font) {
        this.mLogFont = font;
    }

    private String getCellText(KernelMessage m, int columnIndex) {
        switch (columnIndex) {
        case INDEX_LEVEL:
            return m.getLogLevel().getStringValue();
        case INDEX_KERNELTIME:
            return m.getKernelTime();
        case INDEX_TEXT:
            return m.getMessage();
        default:
            // Any column index past the third shows an empty string.
            return "";
        }
    }

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        if (!(element instanceof byte[])) return;

        // Every repaint of a cell parses the bytes again, because no parsed message is kept.
        KernelMessage lcm = KernelMessageParser.getInstance().getMessageByBytes((byte[])element);

        if (lcm != null) {
            String text = getCellText(lcm, cell.getColumnIndex());
            cell.setText(text);
            cell.setFont(mLogFont);
            cell.setForeground(KERNEL_COLORS[lcm.getLogLevel().getPriority()]);
        }
    }

    public void setFont(Font preferredFont) {
        // The previous font is disposed before it is replaced, so fonts handed to this provider
        // must not be disposed or reused elsewhere.
        if (mLogFont != null)
            mLogFont.dispose();

        mLogFont = preferredFont;
    }

    public void setMinimumLengthForToolTips(int widthInChars) {
        mWrapWidth  = widthInChars;
    }

    @Override
    public String getToolTipText(Object element) {
        // Elements are raw log lines held as byte arrays, as in update.
        String text = element instanceof byte[] ? new String((byte[]) element) : element.toString();
        if(text.length() > mWrapWidth) return text;
        else return null;
    }

}
