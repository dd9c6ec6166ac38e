package com.android.ddmuilib.logcat;

import com.android.ddmlib.Log.LogLevel;
import com.mediatek.logview.preferences.PreferenceConstants;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.kernel.KernelPanel;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Table;

/**
 * A filter text over a table of the lines of a logcat log (columns Time, PID, TID, Level, Tag,
 * Text), coloured by level. A selected line's time is sent to the other log views.
 */
public final class LogCatPanel extends KernelPanel {
    private static final Color VERBOSE_COLOR = new Color(null, 0, 0, 0);
    private static final Color DEBUG_COLOR = new Color(null, 0, 0, 127);
    private static final Color INFO_COLOR = new Color(null, 0, 127, 0);
    private static final Color WARNING_COLOR = new Color(null, 255, 127, 0);
    private static final Color ERROR_COLOR = new Color(null, 255, 0, 0);

    private final String mId;
    private final LogCatReceiver mReceiver = new LogCatReceiver();
    /** The time this panel sent last; it is not followed when it comes back. */
    private String mSentTime;

    public LogCatPanel(IPreferenceStore store, String id) {
        super(store);
        mId = id;
    }

    @Override
    protected void createColumns(Table table) {
        String[][] columns = { { "Time", "00-00 00:00:00.000" }, { "PID", "00000" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                { "TID", "00000" }, { "Level", "  D  " }, { "Tag", "abcdefghijklmn" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                { "Text", "abcdefghijklmnopqrstuvwxyz0123456789" } }; //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < columns.length; i++) {
            final int index = i;
            addColumn(columns[i][0], columns[i][1], "logcat." + columns[i][0] + "." + mId, //$NON-NLS-1$ //$NON-NLS-2$
                    new ColumnLabelProvider() {
                        @Override
                        public void update(ViewerCell cell) {
                            LogCatMessage m = parse(cell.getElement());
                            String[] texts = { m.getTime(), m.getPid(), m.getTid(),
                                    m.getLogLevel() == null ? "?" : String.valueOf(m.getLogLevel().getPriorityLetter()), //$NON-NLS-1$
                                    m.getTag(), m.getMessage() };
                            cell.setText(texts[index]);
                            cell.setForeground(getColor(m.getLogLevel()));
                        }
                    });
        }
    }

    private static LogCatMessage parse(Object line) {
        return LogCatMessageParser.getInstance().getMessageByBytes((byte[]) line);
    }

    private static Color getColor(LogLevel level) {
        if (level == null) {
            return VERBOSE_COLOR;
        }
        switch (level) {
        case DEBUG:
            return DEBUG_COLOR;
        case INFO:
            return INFO_COLOR;
        case WARN:
            return WARNING_COLOR;
        case ERROR:
        case ASSERT:
            return ERROR_COLOR;
        default:
            return VERBOSE_COLOR;
        }
    }

    @Override
    protected List<byte[]> readLines(String logFile) {
        mReceiver.clearMessages();
        mReceiver.fileParser(logFile);
        return mReceiver.getMessagesListByte();
    }

    @Override
    protected ViewerFilter createViewerFilter(String text) {
        return new LogCatViewerFilter(new LogCatFilter(text));
    }

    @Override
    protected void lineSelected(byte[] line) {
        if (mStore.getBoolean(PreferenceConstants.IS_AUTO_CONNECT_TO_OTHER_LOGS)) {
            mSentTime = parse(line).getTime();
            Activator.notifyTimeSyncChanged(mSentTime);
        }
    }

    /**
     * Selects and reveals the first shown line whose "MM-dd HH:mm:ss.SSS" time is at or after
     * time. Lines with the parser's unknown time "?:??", such as "--------- beginning of main",
     * are skipped.
     */
    public void scrollToSelectedLog(String time) {
        if (time.equals(mSentTime)) {
            return;
        }
        Table table = mViewer.getTable();
        for (int i = 0; i < table.getItemCount(); i++) {
            String lineTime = parse(mViewer.getElementAt(i)).getTime();
            if (!"?:??".equals(lineTime) && lineTime.compareTo(time) >= 0) { //$NON-NLS-1$
                table.setSelection(i);
                table.showSelection();
                return;
            }
        }
    }
}
