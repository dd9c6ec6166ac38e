/*
 * Parses kernel log lines of the form "<level>[ seconds] message" and shows them in a four-column
 * SWT table of level, kernel time, UTC and message. openLogFileInProcess runs openLogFile under a
 * busy cursor; each file read is handed to processLogLines, which appends parsed rows to mMessages
 * under that list's lock and queues asyncRefresh to rebuild the table on the UI thread. The filter
 * text sets keyword filters that asyncRefresh applies through aceept. Selecting a row broadcasts
 * its UTC time, while syncTime moves the selection to an incoming time and may ask the owning view
 * to load a neighbouring file. createControl must run before the other methods, since they use
 * mParent and mTable.
 */
package com.mediatek.rcp.logview.views;

import com.android.ddmlib.Log;
import com.android.ddmuilib.TableHelper;
import com.android.ddmuilib.mediatek.catcher.SyncCenterAdapter;
import com.mediatek.logview.preferences.PreferenceConstants;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.util.DateWithTimeZome;
import com.mediatek.rcp.logview.util.KernelTimeConverse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Holds one panel's table, parsed rows, filter state and pending sync time; created by a
 * KernelLogView, which it calls back through isRefreshTable.
 */
public class KernelLogPanel {

    /**
     * Preference keys under which TableHelper and updateColumns keep each column's width, in
     * column order 0 to 3.
     */
    private static final String PREFS_LEVEL = "kernellogpanel.level"; //$NON-NLS-1$

    private static final String PREFS_KERNELTIME = "kernellogpanel.kerneltime"; //$NON-NLS-1$

    private static final String PREFS_UTCTIME = "kernellogpanel.utc"; //$NON-NLS-1$

    private static final String PREFS_MESSAGE = "kernellogpanel.message"; //$NON-NLS-1$

    private Composite mParent;

    private Table mTable;

    private IPreferenceStore mStore;

    public static final int COLUMN_MODE_MANUAL = 0;

    public static final int COLUMN_MODE_AUTO = 1;

    private int mColumnMode = COLUMN_MODE_MANUAL;

    /**
     * Only a warning threshold: processLogLines logs when a batch is larger, but still parses
     * every line.
     */
    private static final int STRING_BUFFER_LENGTH = 1000000;

    private KernelLogView mKernelLogView;

    /**
     * Time waiting to be applied after the next table rebuild; -1 means none is pending.
     */
    private long mLocalTime = -1L;

    public KernelLogPanel(KernelLogView kernelLogView) {
      this.mKernelLogView = kernelLogView;
      this.mStore = Activator.getDefault().getPreferenceStore();
    }

    /**
     * Builds the table, its listeners and the filter row, and returns the outer composite; the
     * three row colours live as long as that composite.
     */
    public Control createControl(Composite parent) {
        this.mParent = parent;

        mErrorColor = new Color(parent.getDisplay(), 255, 0, 0);
        mWarningColor = new Color(parent.getDisplay(), 255, 127, 0);
        mOKColor = new Color(parent.getDisplay(), 0, 127, 0);
        Composite top = new Composite(parent, SWT.NONE);
        top.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                mErrorColor.dispose();
                mWarningColor.dispose();
                mOKColor.dispose();
            }
        });
        top.setLayoutData(new GridData(GridData.FILL_BOTH));
        top.setLayout(new GridLayout(1, false));

        this.mTable = new Table(top, SWT.FULL_SELECTION | SWT.MULTI);
        this.mTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        this.mTable.setHeaderVisible(true);
        this.mTable.setLinesVisible(false);
        this.mTable.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent arg0) {
                // Returns -1 when no row is selected, so the guard skips the lookup.
                int index = mTable.getSelectionIndex();
                if(index >= 0){
                    TableItem message = mTable.getItem(mTable.getSelectionIndex());
                    KernelLogMessage msg = (KernelLogMessage)message.getData();
                    String date_utc = msg.utc;
                    // Rows parsed before KernelTimeConverse had a time standard keep an empty utc
                    // and broadcast nothing.
                    if(date_utc != null && date_utc.length() > 0)
                        sendMessage(date_utc);
                }
            }

            public void widgetDefaultSelected(SelectionEvent arg0) {
            }

            private void sendMessage(String time_utc) {
                // Storing the time before notifying makes a later syncTime call with the same
                // value do nothing.
                m_SyncTime = SyncCenterAdapter.logcatTimeToFileTime(time_utc);
                Activator.notifyTimeSyncChanged(m_SyncTime);
            }

        });
        ControlListener listener = null;

        // The mode is forced to auto here, so every branch below takes the auto path.
        mColumnMode = COLUMN_MODE_AUTO;
        if (mColumnMode == COLUMN_MODE_AUTO) {
            listener = new ControlListener() {
                public void controlMoved(ControlEvent e) {
                }

                // Example: client width 900 and columns of 40, 120 and 150 give the message column
                // 590; when the client is narrower than the three, the message width is left as it
                // is.
                public void controlResized(ControlEvent e) {
                    // stretch the message column over the remaining width
                    Rectangle r = mTable.getClientArea();
                    int total = mTable.getColumn(0).getWidth();
                    total += mTable.getColumn(1).getWidth();
                    total += mTable.getColumn(2).getWidth();
                    if (r.width > total) {
                        mTable.getColumn(3).setWidth(r.width - total);
                    }
                }
            };

            // The same listener is added to the first three columns below, so widening any of them
            // recomputes the message width.
            this.mTable.addControlListener(listener);
        }

        TableColumn col = TableHelper.createTableColumn(this.mTable, "Level", SWT.CENTER, //$NON-NLS-1$
                "  D  ", PREFS_LEVEL, this.mStore); //$NON-NLS-1$
        if (mColumnMode == COLUMN_MODE_AUTO) {
            col.addControlListener(listener);
        }

        col = TableHelper.createTableColumn(this.mTable, "Kernel Time", SWT.LEFT, //$NON-NLS-1$
                "00-00 00:00:00", PREFS_KERNELTIME, this.mStore); //$NON-NLS-1$
        if (mColumnMode != COLUMN_MODE_AUTO) {
        } else {
            col.addControlListener(listener);
        }

        col = TableHelper.createTableColumn(this.mTable, "UTC", SWT.LEFT, //$NON-NLS-1$
                "12-31 20:42:24.355", PREFS_UTCTIME, this.mStore); //$NON-NLS-1$
        if (mColumnMode != COLUMN_MODE_AUTO) {
        } else {
            col.addControlListener(listener);
        }

        col = TableHelper.createTableColumn(this.mTable, "Message", SWT.LEFT, //$NON-NLS-1$
                "abcdefghijklmnopqrstuvwxyz0123456789", PREFS_MESSAGE, //$NON-NLS-1$
                this.mStore);
        if (mColumnMode != COLUMN_MODE_AUTO) {

        } else {
            // The message width is always computed from the others, so the user may not drag it.
            col.setResizable(false);
        }

        // create the filter panel
        Composite bottom = new Composite(top, SWT.NONE);
        bottom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        bottom.setLayout(new GridLayout(3, false));

        Label label = new Label(bottom, SWT.NONE);
        label.setText("Filter:"); //$NON-NLS-1$

        final Text filterText = new Text(bottom, SWT.BORDER | SWT.SINGLE);
        filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        filterText.addModifyListener(new ModifyListener() {
            // Each keystroke filters only when the immediate-response preference is on; otherwise
            // Enter, handled below, applies the filter.
            public void modifyText(ModifyEvent e) {
                IPreferenceStore store = Activator.getDefault().getPreferenceStore();
                boolean bRealTime = store.getBoolean(PreferenceConstants.IS_FILTER_IMMEDIATE_RESPONSE);
                if (bRealTime) {
                    updateFilteringWith(filterText.getText());
                }
            }
        });
        filterText.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    updateFilteringWith(filterText.getText());
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        return top;
    }

    /**
     * True while mTempKeywordFilters should restrict the rows; aceept ignores the filters when it
     * is false.
     */
    private boolean mTempFilteringStatus = false;

    private String[] mTempKeywordFilters;

    void resetTempFilteringStatus() {
        mTempFilteringStatus = false;
    }

    void setTempKeywordFiltering(String keywords[]) {
        mTempKeywordFilters = keywords;
        mTempFilteringStatus = true;
    }

    void resetTempFiltering() {
        mTempFilteringStatus = false;
        mTempKeywordFilters = null;
    }

    /**
     * Replaces any previous filter with the space-separated words of message and rebuilds the
     * table.
     */
    protected void updateFilteringWith(String message) {

        resetTempFiltering();

        // split the message on single spaces:
        String segments[] = message.split("[ ]"); //$NON-NLS-1$

        ArrayList<String> keywords = new ArrayList<String>(segments.length);

        for (int i = 0; i < segments.length; i++) {
            String s = segments[i];
            keywords.add(s);
        }

        if (keywords.size() > 0) {
            String[] keywordsArray = keywords.toArray(new String[keywords.size()]);
            setTempKeywordFiltering(keywordsArray);
        }

        initFilter();

    }

    private void initFilter() {
        asyncRefresh();
    }

    /**
     * Updates the column width in <code>table</code> from the widths saved in
     * the preference store.
     *
     * @param table the table to update.
     */
    protected void updateColumns(Table table) {
        if (table != null) {
            int index = 0;
            TableColumn col = table.getColumn(index++);
            col.setWidth(this.mStore.getInt(PREFS_LEVEL));

            col = table.getColumn(index++);
            col.setWidth(this.mStore.getInt(PREFS_KERNELTIME));

            col = table.getColumn(index++);
            col.setWidth(this.mStore.getInt(PREFS_UTCTIME));

            col = table.getColumn(index++);
            col.setWidth(this.mStore.getInt(PREFS_MESSAGE));
        }
    }

    public Composite getControl() {
        // Returns the table itself, not the composite returned by createControl.
        return this.mTable;
    }

    /**
     * Runs synchronously on the UI thread, so when called from the parsing thread the old rows and
     * time standard are gone before new lines arrive; the table is emptied by the next
     * asyncRefresh.
     */
    public void cleanUp() {
        try {
            Display display = this.mParent.getDisplay();
            display.syncExec(new Runnable() {
                public void run() {
                    m_SyncTime = -1L;
                    // Makes KernelTimeConverse look for a new time standard in the next file's
                    // lines.
                    KernelTimeConverse.getInstance().setRefindStardard();
                    mMessages.clear();
                    System.gc();
                }
            });
        } catch (SWTException e) {
        }
    }

    /**
     * When isOnly is true only logFile is read; otherwise its rotated set is read as openLogFile
     * describes.
     */
    public void openLogFileInProcess(final String logFile, final boolean isOnly) {
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        try {
            progressService.busyCursorWhile(new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor) {
                    monitor.setTaskName("Pasing " + new File(logFile).getName() + " ...");
                    openLogFile(logFile, isOnly);
                    monitor.done();
                }

            });
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example for "kmsg": reads kmsg.boot, kmsg.4 down to kmsg.1, then kmsg, skipping missing
     * ones, so rows are appended in that order. With isOnly each pass uses logFile itself and
     * returns after one read, or at once if it is missing, leaving the panel cleared.
     */
    private void openLogFile(String logFile, boolean isOnly) {
        if (logFile == null) {
            return;
        }
        cleanUp();
        final String[] listFiles = {
                logFile + ".boot",
                logFile + ".4",
                logFile + ".3",
                logFile + ".2",
                logFile + ".1",
                logFile};
        for (String path : listFiles) {
            if (isOnly) {
                path = logFile;
            }
            File file = new File(path);
            if (!file.exists()) {
                if (isOnly)
                    return;
                continue;
            }

            try (FileReader fread = new FileReader(file);
                    BufferedReader br = new BufferedReader(fread)) {
                ArrayList<String> list = new ArrayList<String>();
                // Reads only while the reader reports data ready, and each file becomes one batch
                // for processLogLines.
                while (br.ready()) {
                    list.add(br.readLine());
                }
                String[] log = new String[list.size()];
                list.toArray(log);
                processLogLines(log);
                if (isOnly)
                    return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Example: "<6>[  123.456789] usb: done" gives level "6", kernel time "123.456789" and message
     * "usb: done"; lines that don't match, including those without the space after "]", are
     * dropped.
     */
    public static Pattern sKernelLogPattern = Pattern
            .compile("^<(\\d+)>\\s*\\[\\s*(\\d+\\.\\d+)\\] (.*)"); //$NON-NLS-1$

    /**
     * One parsed line; utc stays empty when no time standard was known at parse time.
     */
    private class KernelLogMessage {

        public String logLevel = ""; //$NON-NLS-1$

        public String kernelTime = ""; //$NON-NLS-1$

        public String utc = ""; //$NON-NLS-1$

        public String msg = ""; //$NON-NLS-1$

        @Override
        public String toString() {
            String temp = "<" + logLevel + ">" + "["; //$NON-NLS-1$ //$NON-NLS-2$
            // Right-aligns the kernel time to 12 characters: "123.456789" (10 characters) gets two
            // spaces, giving "<6>[  123.456789] msg"; longer times get none.
            for (int i = 12; i - this.kernelTime.length() > 0; i--) {
                temp = temp + " "; //$NON-NLS-1$
            }
            temp = temp + this.kernelTime;
            return temp + "] " + this.msg; //$NON-NLS-1$
        }
    };

    /**
     * Shared by the parsing thread and the UI thread; both processLogLines and the asyncRefresh
     * runnable lock on it.
     */
    final ArrayList<KernelLogMessage> mMessages = new ArrayList<KernelLogMessage>();

    /**
     * Last time broadcast from a selection or applied by syncTime; cleanUp sets it to -1.
     */
    private long m_SyncTime;

    /**
     * Directory of the last successful save, reused as the dialog's start folder.
     */
    private String mDefaultLogSave;

    protected void processLogLines(String[] lines) {
        if (lines.length > STRING_BUFFER_LENGTH) {
            Log.e("Kernel Log", "Receiving more lines than STRING_BUFFER_LENGTH"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        synchronized (this.mMessages) {
            for (String line : lines) {
                if (line.length() > 0) {
                    // Removes carriage returns, because "." in the pattern does not match them and
                    // matches() would fail on such lines.
                    line = line.replaceAll("\\\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    Matcher matcher = sKernelLogPattern.matcher(line);
                    if (matcher.matches()) {
                        KernelLogMessage mc = new KernelLogMessage();
                        mc.logLevel = matcher.group(1);
                        mc.kernelTime = matcher.group(2);
                        mc.msg = matcher.group(3);

                        // Each message is offered to KernelTimeConverse, which may find a time
                        // standard in it; from then on every row gets a UTC string in the
                        // Asia/Hong_Kong zone, or the question-mark text when conversion returns
                        // null.
                        KernelTimeConverse.getInstance().findUTCTimeInfo(mc.msg, mc.kernelTime);
                        KernelTimeConverse.AndroidTimeStandard utcStand = KernelTimeConverse
                                .getInstance().getAndroidTimeStandard();
                        if (utcStand != null) {
                            String timeStamp = DateWithTimeZome.getInstance()
                                    .ParseDateFromString(utcStand, "Asia/Hong_Kong",
                                            matcher.group(2));
                            if (timeStamp != null) {
                                mc.utc = timeStamp;
                            } else {
                                mc.utc = "??-?? ??:??:??.???"; //$NON-NLS-1$
                            }
                        }
                        this.mMessages.add(mc);
                    }
                }
            }
            // Queued while still holding the lock, but the table is rebuilt later on the UI thread
            // once the lock is free.
            asyncRefresh();

        }
    }

    /**
     * Rebuilds the whole table from mMessages: first 1000 rows, then 10000 more per pass,
     * scrolling to the last row each time. Example with 25000 messages: passes cover 0–1000,
     * 1000–11000, 11000–21000 and 21000–25000. With none, one empty pass runs.
     */
    public void asyncRefresh() {
        try {
            Display display = this.mParent.getDisplay();
            display.asyncExec(new Runnable() {
                public void run() {
                    synchronized (mMessages) {
                        mTable.removeAll();

                        int totalCount = 1000;
                        int tempCount = 0;
                        boolean isRereshOver = false;

                        do {
                            if (totalCount > mMessages.size()) {
                                totalCount = mMessages.size();
                                isRereshOver = true;
                            }

                            mTable.setRedraw(false);
                            for (int i = tempCount; i < totalCount; i++) {
                                KernelLogMessage msg = mMessages.get(i);
                                if (aceept(msg)) {
                                    addMessage(msg);
                                }
                            }

                            if (mTable.getItemCount() > 1)
                                mTable.showItem(mTable.getItem(mTable.getItemCount() - 1));

                            mTable.setRedraw(true);
                            mTable.redraw();

                            tempCount = totalCount;
                            totalCount += 10000;
                        } while (!isRereshOver);
                    }
                    // A sync time left pending by doSyncTime is applied once the rows exist,
                    // then cleared. This runs after mMessages is released, because opening a
                    // neighbouring file from doSyncTime waits for that lock.
                    doSyncTime(mLocalTime);
                    mLocalTime = -1;
                }
            });
        } catch (SWTException e) {
        }
    }

    /**
     * Every keyword must appear in the message text or match it as a whole regular expression.
     * "usb err" keeps only messages containing both words. A keyword that is not a valid regex,
     * such as "[", still passes when it occurs literally, since contains is checked first, and
     * excludes the row otherwise.
     */
    private boolean aceept(KernelLogMessage kMsg) {
        if (!mTempFilteringStatus || mTempKeywordFilters == null) {
            return true;
        }
        String msg = kMsg.msg;
        for (String kw : mTempKeywordFilters) {
            try {
                if (!msg.contains(kw) && !msg.matches(kw))
                    return false;
            } catch (PatternSyntaxException e) {
                return false;
            }
        }
        return true;
    }

    private void addMessage(KernelLogMessage msg) {

        // Column order must match createControl; the row's data is read back by selection,
        // doSyncTime and save.
        TableItem item = new TableItem(this.mTable, SWT.NONE);
        item.setText(0, msg.logLevel);
        item.setText(1, msg.kernelTime);
        item.setText(2, msg.utc);
        item.setText(3, msg.msg);
        item.setData(msg);
        if (msg.msg != null && msg.msg.length() > 0) {
            String lowerCase = msg.msg.toLowerCase();
            // Groups are tested in order, so "usb ok then fail" is red. " panic", " ok" and the
            // other spaced words need a preceding space, so a message starting with "panic" is not
            // coloured.
            if (lowerCase.contains("error") || lowerCase.contains("fatal")
                    || lowerCase.contains("crash")
                    || lowerCase.contains(" panic") || lowerCase.contains("fail")) {
                item.setBackground(mErrorColor);
            } else if (lowerCase.contains("warning") || lowerCase.contains("invalid")) {
                item.setBackground(mWarningColor);
            } else if (lowerCase.contains(" ok") || lowerCase.contains(" succeed")
                    || lowerCase.contains(" successful") || lowerCase.contains(" done")) {
                item.setBackground(mOKColor);
            }

        }
    }

    /**
     * Created in createControl and disposed with its composite.
     */
    Color mErrorColor;

    Color mWarningColor;

    Color mOKColor;

    /**
     * Skips a time equal to the last one, which includes the time this panel broadcast itself.
     */
    public void syncTime(long time) {
        if (time != m_SyncTime) {
            doSyncTime(time);
            m_SyncTime = time;
        }

    }

    /**
     * Binary-searches the shown rows by UTC, assuming they are in time order; rows with empty utc
     * move the lower bound up. mid ends on an exact match or on the last row probed. With an empty
     * table the loop doesn't run and mid is 0.
     */
    private void doSyncTime(long localTime) {
        if (localTime == -1)
            return;
        int low = 0;
        int high = mTable.getItemCount() - 1;
        int mid = (low + high) / 2;
        while (low <= high) {
            mid = (low + high) / 2;
            KernelLogMessage kmsg = (KernelLogMessage)mTable.getItem(mid).getData();
            if(kmsg == null || kmsg.utc == null || kmsg.utc.length() ==0){
                low = mid + 1;
                continue;
            }
            TableItem message = mTable.getItem(mid);
            String date_utc = ((KernelLogMessage)message.getData()).utc;
            long midVal = SyncCenterAdapter.logcatTimeToFileTime(date_utc);
            if (midVal < localTime) {
                low = mid + 1;
            } else if (midVal > localTime) {
                high = mid - 1;
            } else {
                break;
            }
        }
        mTable.setSelection(mid);
        // Leaves about six rows visible above the selected one.
        mTable.setTopIndex(mid - 6);
        // Only a time before the first shown row or after the last one lies outside what is
        // shown. The view is then asked to refresh, toward earlier rows when mid is 0. When it
        // opens another file, mLocalTime carries the time until asyncRefresh applies it.
        if (mid > 0 && mid < mTable.getItemCount() - 1)
            return;
        // Column 2 holds the UTC text; an empty table gives -1.
        long midTime = mTable.getItemCount() == 0 ? -1L
                : SyncCenterAdapter.logcatTimeToFileTime(mTable.getItem(mid).getText(2));
        // Example: first row at 1000 and a time of 900 with mid 0 asks for earlier rows, while
        // 1000 or later means the time lies within the table and nothing more is done.
        if (midTime != -1L && (mid == 0 ? localTime >= midTime : localTime <= midTime))
            return;
        mLocalTime = localTime;
        // When the view declines to load another file, the pending time is dropped so the next
        // rebuild does not apply it.
        if (!mKernelLogView.isRefreshTable(mid == 0, localTime))
            mLocalTime = -1L;
    }

    /**
     * Saves the selected log lines to a text file chosen by the user.
     *
     * @return false if writing the file failed, true otherwise.
     */
    public boolean save() {
        // get the file name
        FileDialog dlg = new FileDialog(this.mParent.getShell(), SWT.SAVE);
        dlg.setText("Save Kernel Log..."); //$NON-NLS-1$

        dlg.setFileName("log.txt"); //$NON-NLS-1$

        // Starts in the folder of the last save, or in the user's home folder the first time.
        String defaultPath = mDefaultLogSave;
        if (defaultPath == null) {
            defaultPath = System.getProperty("user.home"); //$NON-NLS-1$
        }
        dlg.setFilterPath(defaultPath);
        dlg.setFilterNames(new String[] {
            "Text Files (*.txt)" //$NON-NLS-1$
        });
        dlg.setFilterExtensions(new String[] {
            "*.txt" //$NON-NLS-1$
        }); // Windows wild cards

        // A cancelled dialog returns null, and save then returns true without writing.
        String fileName = dlg.open();
        if (fileName != null) {
            mDefaultLogSave = dlg.getFilterPath();

            // get the selected items
            Table currentTable = this.mTable;
            int[] selection = currentTable.getSelectionIndices();
            // Sorted so lines are written in table order, whatever order the rows were selected
            // in.
            Arrays.sort(selection);

            try (FileWriter writer = new FileWriter(fileName)) {
                for (int index : selection) {
                    TableItem item = currentTable.getItem(index);
                    KernelLogMessage msg = (KernelLogMessage)item.getData();
                    // Each row is written in the kernel log format built by
                    // KernelLogMessage.toString, one per line.
                    String line = msg.toString();
                    writer.write(line);
                    writer.write('\n');
                }

                writer.flush();
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }

}
