/*
 * Parses logcat text files in the threadtime or time format into parallel lists of messages and
 * raw lines, and shows them in a tab folder where each tab pairs one LogFilter with one table. Tab
 * i, mFilters.get(i) and mTables.get(i) describe the same filter, so adding or deleting a tab
 * updates all three together. Opening a file replaces both lists and refills every table through
 * fillTable, while editing a filter refills only its own table. Selecting a row broadcasts its
 * time through Activator, and syncCurrentFilterTime answers such broadcasts by a binary search
 * over the current table, asking the view to open a neighbouring file when the time falls outside
 * it.
 */
package com.android.ddmuilib.logcat;

import com.android.ddmlib.Log.LogLevel;
import com.android.ddmuilib.TableHelper;
import com.android.ddmuilib.mediatek.catcher.SyncCenterAdapter;
import com.mediatek.logview.preferences.PreferenceConstants;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.views.LogView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The log panel of LogView: a tab per filter, each a table of the log's messages (Time, Level,
 * PID, TID, Tag, Message) coloured by level.
 */
public class LogPanel {

    /**
     * Supplies and stores the user's filters; requiresDefaultFilter decides whether an unfiltered
     * "Log" tab sits at index 0, a tab that is neither stored nor edited.
     */
    public interface ILogFilterStorageManager {
        LogFilter[] getFilterFromStore();

        void saveFilters(LogFilter[] filters);

        boolean requiresDefaultFilter();
    }

    /** The logcat "time" format: time, level/tag(pid): message. */
    public static Pattern sLogPattern_QA = Pattern.compile(
            "^(\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d+)\\s+([VDIWEAF])/(.*?)\\(\\s*(\\d+)\\):\\s*(.*)$"); //$NON-NLS-1$
    /** The logcat "threadtime" format: time, pid, tid, level, tag: message. */
    public static Pattern sLogPattern_NEW = Pattern.compile(
            "^(\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d+)\\s+(\\d+)\\s+(\\d+)\\s+([VDIWEAF])\\s+(.*?)\\s*:\\s*(.*)$"); //$NON-NLS-1$

    /**
     * Preference keys for the column widths, passed to TableHelper.createTableColumn; they are
     * read each time a tab is built, so a value set later reaches only tabs made after that.
     */
    public String PREFS_TIME;
    public String PREFS_LEVEL;
    public String PREFS_PID;
    public String PREFS_TID;
    public String PREFS_TAG;
    public String PREFS_MESSAGE;

    /**
     * Indexed by log priority minus 2, so index 0 is priority 2 and index 4 is priority 6;
     * EditFilterDialog converts in both directions.
     */
    private static final String[] LEVEL_NAMES = { "verbose", "debug", "info", "warn", "error" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    private final LogColors mColors;
    private final ILogFilterStorageManager mStorage;
    private final LogView mView;
    private final IPreferenceStore mStore = Activator.getDefault().getPreferenceStore();
    /**
     * A value of 1 makes the message column take the table's remaining width; any other value
     * leaves the widths as created.
     */
    private int mColumnMode;
    private TabFolder mFolder;
    private final List<LogFilter> mFilters = new ArrayList<LogFilter>();
    private final List<Table> mTables = new ArrayList<Table>();
    /**
     * mMessages and mLines are parallel, so entry i of each comes from the same file line, and
     * fillTable relies on that to attach the raw text to each row. cleanUp and
     * openLogFileInProcess replace both lists together rather than editing them.
     */
    private List<LogCatMessage> mMessages = new ArrayList<LogCatMessage>();
    private List<String> mLines = new ArrayList<String>();
    /**
     * Set once any line in the threadtime format is read and not cleared afterwards; filters
     * created after that are given a TID field.
     */
    private boolean mIsLogWithTid = false;
    /** The time this panel sent last; it is not followed when it comes back. */
    private long mSyncTime = -1L;
    /**
     * The folder the last save dialog ended in; the next dialog opens there, or in the user's home
     * folder when nothing has been saved yet.
     */
    private String mDefaultLogSave;

    public LogPanel(LogColors colors, ILogFilterStorageManager storage, int mode, LogView view) {
        mColors = colors;
        mStorage = storage;
        mView = view;
    }

    public void setColumnMode(int mode) {
        mColumnMode = mode;
    }

    public boolean ismIsLogWithTid() {
        return mIsLogWithTid;
    }

    public Control createControl(Composite parent) {
        mFolder = new TabFolder(parent, SWT.NONE);
        mFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The default filter has an empty tag, pid and tid and level 0, so it accepts every
        // message; it is created before the stored filters so that it becomes tab 0, which
        // isDefaultTab and saveFilters assume.
        if (mStorage.requiresDefaultFilter()) {
            LogFilter log = new LogFilter(mIsLogWithTid);
            log.set("Log", "", "", "", 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            createTab(log);
        }
        for (LogFilter filter : mStorage.getFilterFromStore()) {
            createTab(filter);
        }
        return mFolder;
    }

    private void createTab(LogFilter filter) {
        TabItem item = new TabItem(mFolder, SWT.NONE);
        item.setText(filter.getName());
        final Table table = new Table(mFolder, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableHelper.createTableColumn(table, "Time", SWT.LEFT, "00-00 00:00:00.000", PREFS_TIME, mStore); //$NON-NLS-1$ //$NON-NLS-2$
        TableHelper.createTableColumn(table, "Level", SWT.CENTER, "  D  ", PREFS_LEVEL, mStore); //$NON-NLS-1$ //$NON-NLS-2$
        TableHelper.createTableColumn(table, "PID", SWT.LEFT, "99999", PREFS_PID, mStore); //$NON-NLS-1$ //$NON-NLS-2$
        TableHelper.createTableColumn(table, "TID", SWT.LEFT, "99999", PREFS_TID, mStore); //$NON-NLS-1$ //$NON-NLS-2$
        TableHelper.createTableColumn(table, "Tag", SWT.LEFT, "abcdefghijklmn", PREFS_TAG, mStore); //$NON-NLS-1$ //$NON-NLS-2$
        TableHelper.createTableColumn(table, "Message", SWT.LEFT, //$NON-NLS-1$
                "abcdefghijklmnopqrstuvwxyz0123456789", PREFS_MESSAGE, mStore); //$NON-NLS-1$
        if (mColumnMode == 1) {
            // the message column takes the width the other columns leave
            table.addControlListener(new ControlAdapter() {
                @Override
                public void controlResized(ControlEvent e) {
                    // Example: a 900-pixel client area with the first five columns totalling 500
                    // pixels gives the message column 400; when the other columns already fill the
                    // area, its width is left unchanged.
                    int rest = table.getClientArea().width;
                    for (int i = 0; i < 5; i++) {
                        rest -= table.getColumn(i).getWidth();
                    }
                    if (rest > 0) {
                        table.getColumn(5).setWidth(rest);
                    }
                }
            });
        }
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Column 0 holds the Time text; the converted value is kept in mSyncTime before
                // broadcasting so that syncCurrentFilterTime ignores this panel's own time when it
                // comes back.
                if (table.getSelectionIndex() >= 0
                        && mStore.getBoolean(PreferenceConstants.IS_AUTO_CONNECT_TO_OTHER_LOGS)) {
                    mSyncTime = SyncCenterAdapter.logcatTimeToFileTime(table.getItem(table.getSelectionIndex()).getText(0));
                    Activator.notifyTimeSyncChanged(mSyncTime);
                }
            }
        });
        item.setControl(table);
        // Added after the tab item so that the list index matches the tab index; fillTable then
        // reads the pair by that index.
        mFilters.add(filter);
        mTables.add(table);
        fillTable(mTables.size() - 1);
    }

    private void fillTable(int index) {
        LogFilter filter = mFilters.get(index);
        Table table = mTables.get(index);
        // Redraw is off while the table is emptied and refilled, so a large log is painted once
        // rather than once per row.
        table.setRedraw(false);
        table.removeAll();
        for (int i = 0; i < mMessages.size(); i++) {
            LogCatMessage m = mMessages.get(i);
            // The same index i picks the raw line from mLines below, which works because the two
            // lists are parallel.
            if (filter.accept(m)) {
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(new String[] { m.getTime(), String.valueOf(m.getLogLevel().getPriorityLetter()),
                        m.getPid(), m.getTid(), m.getTag(), m.getMessage() });
                item.setForeground(getColor(m.getLogLevel()));
                // The raw line is kept so that save writes exactly the text read from the file.
                item.setData(mLines.get(i));
            }
        }
        table.setRedraw(true);
    }

    private org.eclipse.swt.graphics.Color getColor(LogLevel level) {
        // Verbose and any level without its own case use the verbose colour; readLog never stores
        // a null level, since getLevel maps unknown letters to ASSERT.
        switch (level) {
        case DEBUG:
            return mColors.debugColor;
        case INFO:
            return mColors.infoColor;
        case WARN:
            return mColors.warningColor;
        case ERROR:
        case ASSERT:
            return mColors.errorColor;
        default:
            return mColors.verboseColor;
        }
    }

    private void refreshAll() {
        for (int i = 0; i < mTables.size(); i++) {
            fillTable(i);
        }
    }

    public void setFocus() {
        mFolder.setFocus();
    }

    public void cleanUp() {
        // Fresh lists replace the old ones, and the sync time is reset so that no time is ignored
        // as this panel's own.
        mMessages = new ArrayList<LogCatMessage>();
        mLines = new ArrayList<String>();
        mSyncTime = -1L;
        refreshAll();
    }

    /**
     * Shows logFile, with its rotated companions before it unless isOnly, in place of what was
     * shown. Lines in neither format are left out.
     */
    public void openLogFileInProcess(final String logFile, final boolean isOnly) {
        // Filled inside the progress runnable and installed only after it returns, so the tables
        // keep the old log while parsing runs.
        final List<LogCatMessage> messages = new ArrayList<LogCatMessage>();
        final List<String> lines = new ArrayList<String>();
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    monitor.setTaskName("Pasing " + new File(logFile).getName() + " ..."); //$NON-NLS-1$ //$NON-NLS-2$
                    // Unless isOnly is set, the companions are read in this fixed order ending
                    // with logFile, skipping any that do not exist, and all their messages are
                    // appended to one list in that order.
                    String[] files = isOnly ? new String[] { logFile } : new String[] {
                            logFile + ".boot", logFile + ".4", logFile + ".3", logFile + ".2", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            logFile + ".1", logFile }; //$NON-NLS-1$
                    for (String path : files) {
                        if (new File(path).exists()) {
                            readLog(path, messages, lines);
                        }
                    }
                    monitor.done();
                }
            });
        } catch (InvocationTargetException e) {
            // A failed or interrupted parse is only printed; whatever was read by then still
            // replaces the shown log below.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mMessages = messages;
        mLines = lines;
        // Reset so that a time this panel sent for the previous file does not block syncing within
        // the new one.
        mSyncTime = -1L;
        refreshAll();
    }

    private void readLog(String path, List<LogCatMessage> messages, List<String> lines) {
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = br.readLine()) != null) {
                // The threadtime format is tried first because it carries a tid: "01-02
                // 03:04:05.678  100  200 D MyTag: hello" gives pid 100, tid 200, level D, tag
                // MyTag and text hello. The tag ends at the first colon and is trimmed.
                Matcher m = sLogPattern_NEW.matcher(line);
                if (m.matches()) {
                    mIsLogWithTid = true;
                    messages.add(new LogCatMessage(getLevel(m.group(4)), m.group(2), m.group(3),
                            m.group(5).trim(), m.group(1), m.group(6)));
                    lines.add(line);
                    continue;
                }
                // In the time format, for example "01-02 03:04:05.678 D/MyTag( 100): hello", the
                // pid sits in parentheses and the tid is stored empty. A line matching neither
                // pattern, such as "--------- beginning of main", is added to neither list.
                m = sLogPattern_QA.matcher(line);
                if (m.matches()) {
                    messages.add(new LogCatMessage(getLevel(m.group(2)), m.group(4), "", //$NON-NLS-1$
                            m.group(3).trim(), m.group(1), m.group(5)));
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static LogLevel getLevel(String letter) {
        // A letter with no LogLevel becomes ASSERT, so every stored message has a level for
        // LogFilter.accept, fillTable and getColor.
        LogLevel level = LogLevel.getByLetterString(letter);
        return level == null ? LogLevel.ASSERT : level;
    }

    private int currentIndex() {
        return mFolder.getSelectionIndex();
    }

    /** Whether the current tab is the default one, which is neither edited nor deleted. */
    private boolean isDefaultTab(int index) {
        // A negative index means no tab is selected; index 0 is protected only when the storage
        // asks for a default filter.
        return index < 0 || (index == 0 && mStorage.requiresDefaultFilter());
    }

    private void saveFilters() {
        // The default filter is skipped so only user filters are stored; createControl adds the
        // default again each time it builds the folder.
        int first = mStorage.requiresDefaultFilter() ? 1 : 0;
        List<LogFilter> filters = mFilters.subList(first, mFilters.size());
        mStorage.saveFilters(filters.toArray(new LogFilter[filters.size()]));
    }

    public void addFilter() {
        LogFilter filter = new LogFilter(mIsLogWithTid);
        if (new EditFilterDialog(mFolder.getShell(), filter).open() == Window.OK) {
            createTab(filter);
            mFolder.setSelection(mFilters.size() - 1);
            // the new page has no size until the folder is laid out again; it takes the size of
            // the first page, as a switch between tabs would give it
            mTables.get(mTables.size() - 1).setBounds(mTables.get(0).getBounds());
            saveFilters();
        }
    }

    public void editFilter() {
        int index = currentIndex();
        if (isDefaultTab(index)) {
            return;
        }
        // The dialog writes into the existing LogFilter, so on OK only the tab title and the table
        // need refreshing; on cancel the filter is left as it was.
        if (new EditFilterDialog(mFolder.getShell(), mFilters.get(index)).open() == Window.OK) {
            mFolder.getItem(index).setText(mFilters.get(index).getName());
            fillTable(index);
            saveFilters();
        }
    }

    public void deleteFilter() {
        int index = currentIndex();
        if (isDefaultTab(index)) {
            return;
        }
        // The tab item, the filter and the table are removed at the same index so the three stay
        // aligned, and the table widget is disposed as well as dropped from the list.
        mFolder.getItem(index).dispose();
        mFilters.remove(index);
        mTables.remove(index).dispose();
        saveFilters();
    }

    /**
     * The current tab keeps the messages whose level priority is at least level.
     */
    public void setCurrentFilterLogLevel(int level) {
        int index = currentIndex();
        if (index >= 0) {
            // The new level takes effect at once, but this method does not call saveFilters.
            mFilters.get(index).setLogLevel(level);
            fillTable(index);
        }
    }

    /**
     * Exports the current tab's selected lines to a file chosen in a FileDialog.
     */
    public boolean save() {
        int index = currentIndex();
        if (index < 0) {
            // True means nothing failed: no selected tab, a cancelled dialog and a written file
            // all return true, and only a write error returns false.
            return true;
        }
        FileDialog dlg = new FileDialog(mFolder.getShell(), SWT.SAVE);
        dlg.setText("Save Log..."); //$NON-NLS-1$
        dlg.setFileName("log.txt"); //$NON-NLS-1$
        dlg.setFilterPath(mDefaultLogSave == null ? System.getProperty("user.home") : mDefaultLogSave); //$NON-NLS-1$
        dlg.setFilterNames(new String[] { "Text Files (*.txt)" }); //$NON-NLS-1$
        dlg.setFilterExtensions(new String[] { "*.txt" }); //$NON-NLS-1$
        String fileName = dlg.open();
        if (fileName != null) {
            mDefaultLogSave = dlg.getFilterPath();
            Table table = mTables.get(index);
            int[] selection = table.getSelectionIndices();
            // Sorted so lines are written in table order, whatever order the rows were selected
            // in.
            Arrays.sort(selection);
            try (FileWriter writer = new FileWriter(fileName)) {
                for (int i : selection) {
                    // Each row's data is the raw log line set by fillTable, not the joined column
                    // texts.
                    writer.write((String) table.getItem(i).getData());
                    writer.write('\n');
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects in the current tab the row nearest time; a time before the first row or after the
     * last one makes the view open the neighbouring file of a split log.
     */
    public void syncCurrentFilterTime(long time) {
        int index = currentIndex();
        if (time == mSyncTime || index < 0) {
            return;
        }
        Table table = mTables.get(index);
        // Binary search over the Time column, which assumes rows in ascending time order. With no
        // exact match, mid ends on the last row probed: for rows at 10, 20 and 30 and time 25, mid
        // is 1, then 2, and the search stops with mid 2.
        int low = 0;
        int high = table.getItemCount() - 1;
        int mid = 0;
        while (low <= high) {
            mid = (low + high) / 2;
            long midVal = SyncCenterAdapter.logcatTimeToFileTime(table.getItem(mid).getText(0));
            if (midVal < time) {
                low = mid + 1;
            } else if (midVal > time) {
                high = mid - 1;
            } else {
                break;
            }
        }
        table.setSelection(mid);
        // Aims to keep six rows above the selected row in view.
        table.setTopIndex(mid - 6);
        // A row strictly inside the table means the time lies in this file, so no other file is
        // needed.
        if (mid > 0 && mid < table.getItemCount() - 1) {
            return;
        }
        // only a time before the first row or after the last one lies in a neighbouring file
        long midTime = table.getItemCount() == 0 ? -1L
                : SyncCenterAdapter.logcatTimeToFileTime(table.getItem(mid).getText(0));
        // At the first row a time at or after it, or at the last row a time at or before it, still
        // lies in this file. An empty table gives midTime -1 and mid 0, so the view is asked to
        // move with true, the value that otherwise means a time before the first row.
        if (midTime != -1L && (mid == 0 ? time >= midTime : time <= midTime)) {
            return;
        }
        mView.isRefreshTable(mid == 0, time);
    }

    /**
     * Asks for a filter's name, tag, pid, tid (for logs with tids) and minimum level.
     */
    private static final class EditFilterDialog extends Dialog {
        private final LogFilter mFilter;
        private Text mName;
        private Text mTag;
        private Text mPid;
        /**
         * Null when the filter has no TID field; okPressed then stores an empty tid.
         */
        private Text mTid;
        private Combo mLevel;

        EditFilterDialog(Shell shell, LogFilter filter) {
            super(shell);
            mFilter = filter;
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Log Filter"); //$NON-NLS-1$
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            mName = field(area, "Filter Name:", mFilter.getName()); //$NON-NLS-1$
            mTag = field(area, "by Log Tag:", mFilter.getTag()); //$NON-NLS-1$
            mPid = field(area, "by PID:", mFilter.getPid()); //$NON-NLS-1$
            if (mFilter.isWithTid()) {
                mTid = field(area, "by TID:", mFilter.getTid()); //$NON-NLS-1$
            }
            new Label(area, SWT.NONE).setText("by Log level:"); //$NON-NLS-1$
            mLevel = new Combo(area, SWT.READ_ONLY);
            mLevel.setItems(LEVEL_NAMES);
            // priorities 2 (verbose) to 6 (error)
            mLevel.select(Math.max(0, mFilter.getLogLevel() - 2));
            return area;
        }

        private static Text field(Composite area, String label, String value) {
            new Label(area, SWT.NONE).setText(label);
            Text text = new Text(area, SWT.BORDER | SWT.SINGLE);
            text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            text.setText(value);
            return text;
        }

        @Override
        protected void okPressed() {
            // Adding 2 undoes the mapping in createDialogArea, so saving a filter whose level was
            // 0 stores 2. Texts are trimmed so stray spaces do not break the exact tag, pid and
            // tid comparison in LogFilter.accept.
            mFilter.set(mName.getText().trim(), mTag.getText().trim(), mPid.getText().trim(),
                    mTid == null ? "" : mTid.getText().trim(), mLevel.getSelectionIndex() + 2); //$NON-NLS-1$
            super.okPressed();
        }
    }
}
