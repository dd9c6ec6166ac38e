/*
 * Shows one log file from the folder that Activator reports, with a toolbar for filter create,
 * edit and delete, one-of-five level buttons, export, and a combo for split log sets.
 * createPartControl builds the toolbar and the LogPanel, then registers the view with Activator,
 * whose path change leads through pathChanged to doUpdateView and on to a loader picked by folder
 * type. Each loader parses the view's secondary id as an index into a LogFolderTypeUtil name
 * table, so that id must be a number. When a set of rotated files is split, the checkLogsSize and
 * checkGATLogsSize helpers fill the combo, and isRefreshTable later walks its items. mLogPath and
 * mComboLastSelected are shared by the combo listener, isRefreshTable and doUpdateView.
 */
package com.mediatek.rcp.logview.views;

import com.android.ddmlib.Log;
import com.android.ddmuilib.ImageLoader;
import com.android.ddmuilib.actions.ToolItemAction;
import com.android.ddmuilib.logcat.LogColors;
import com.android.ddmuilib.logcat.LogFilter;
import com.android.ddmuilib.logcat.LogPanel;
import com.mediatek.logview.preferences.PreferenceConstants;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.ILogPathChangedListener;
import com.mediatek.rcp.logview.ITimeSyncChangedListener;
import com.mediatek.rcp.logview.util.LogFolderTypeUtil;
import com.mediatek.rcp.logview.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.ViewPart;

public class LogView extends ViewPart implements ILogPathChangedListener, ITimeSyncChangedListener {
    public static final String ID = "com.mtk.logview.LogView";
    private Composite mParent;
    private LogPanel mLogPanel;

    /**
     * Only delegates to the ViewPart implementation, so overriding it adds no behaviour.
     */
    @Override
    public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data) {
        super.setInitializationData(cfig, propertyName, data);
    }

    // Toolbar actions
    private ToolItemAction mCreateFilterAction;
    private ToolItemAction mEditFilterAction;
    private ToolItemAction mDeleteFilterAction;

    private ToolItemAction[] mLogLevelActions;
    private ToolItemAction mExportAction;

    /**
     * The order must match the first five Log.LogLevel values, because the level loop pairs
     * values[i] with mLogLevelIcons[i] for i from 0 to 4.
     */
    private String[] mLogLevelIcons = new String[] {
        "v.png", "d.png", "i.png", "w.png", "e.png"
    };

    // Image size in pixels.
    public static final int ICON_WIDTH = 16;

    // Image Loader to get images from the ddmuilib.
    private ImageLoader mDdmUiLibLoader = ImageLoader.getDdmUiLibLoader();

    // Preference Store Constants
    private static final String PREFS_FILTERS = "logcat.filter"; //$NON-NLS-1$
    /**
     * Each column key gets "." plus the view's secondary id appended in createPartControl, so
     * every view instance keeps its own column settings.
     */
    private static final String PREFS_COL_TIME = "logcat.time"; //$NON-NLS-1$
    private static final String PREFS_COL_LEVEL = "logcat.level"; //$NON-NLS-1$
    private static final String PREFS_COL_PID = "logcat.pid"; //$NON-NLS-1$
    private static final String PREFS_COL_TID = "logcat.tid"; //$NON-NLS-1$
    private static final String PREFS_COL_TAG = "logcat.tag"; //$NON-NLS-1$
    private static final String PREFS_COL_MESSAGE = "logcat.message"; //$NON-NLS-1$

    public static final String MAIN_LOG  = "0";
    public static final String EVENT_LOG = "1";
    public static final String RADIO_LOG = "2";

    /**
     * Folder currently shown, and empty until the first doUpdateView. pathChanged compares against
     * it to skip reloading the same folder.
     */
    private String mLogPath = "";
    private FOLDER_TYPE mType = FOLDER_TYPE.UNKOWN;

    /**
     * Created hidden inside the toolbar's ControlContribution, and shown only when one of the size
     * checks finds a split file set.
     */
    private Combo mLogFilesCombo;
    /**
     * Name of the file last opened through the combo or isRefreshTable. Empty means no pick has
     * been made since doUpdateView reset it.
     */
    private String mComboLastSelected = "";

    /**
     * Posts the title change with asyncExec so loaders can call it from any thread. If getting the
     * display throws an SWTException, it is printed and the title is left unchanged.
     */
    private void setPartNameInUI(final String partName) {
        try {
            final Display display = mParent.getDisplay();
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LogView.this.setPartName(partName);
                }
            });
        } catch (final SWTException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createPartControl(Composite parent) {
        // Kept so later helpers can reach the Display for syncExec and asyncExec calls.
        mParent = parent;

        // Create UI.
        parent.setLayout(new GridLayout(1, false));

        // create the toolbar
        ToolBar toolBar = new ToolBar(parent, SWT.HORIZONTAL);

        // create the filter buttons on the left.
        mCreateFilterAction = new ToolItemAction(toolBar, SWT.PUSH);
        mCreateFilterAction.item.setToolTipText("Create Filter");
        mCreateFilterAction.item.setImage(mDdmUiLibLoader.loadImage(parent.getDisplay(), "add.png",
                ICON_WIDTH, ICON_WIDTH, null));
        mCreateFilterAction.item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                mLogPanel.addFilter();
            }
        });

        mEditFilterAction = new ToolItemAction(toolBar, SWT.PUSH);
        mEditFilterAction.item.setToolTipText("Edit Filter");
        mEditFilterAction.item.setImage(mDdmUiLibLoader.loadImage(parent.getDisplay(), "edit.png",
                ICON_WIDTH, ICON_WIDTH, null));
        mEditFilterAction.item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                mLogPanel.editFilter();
            }
        });

        mDeleteFilterAction = new ToolItemAction(toolBar, SWT.PUSH);
        mDeleteFilterAction.item.setToolTipText("Delete Filter");
        mDeleteFilterAction.item.setImage(mDdmUiLibLoader.loadImage(parent.getDisplay(),
                "delete.png", ICON_WIDTH, ICON_WIDTH, null));
        mDeleteFilterAction.item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                mLogPanel.deleteFilter();
            }
        });

        // separator
        new ToolItem(toolBar, SWT.SEPARATOR);

        // create the device log level action buttons.
        Log.LogLevel[] values = Log.LogLevel.values();
        // Sized by the icon array, so five level buttons are built even if Log.LogLevel has more
        // values.
        mLogLevelActions = new ToolItemAction[mLogLevelIcons.length];
        for (int i = 0 ; i < mLogLevelActions.length; i++) {
            Log.LogLevel ll = values[i];
            final String name = ll.getStringValue();
            final ToolItemAction newAction = new ToolItemAction(toolBar, SWT.CHECK);
            mLogLevelActions[i] = newAction;
            // Copied to a final local so the listener can use it. The panel receives index + 2, so
            // the first button sends 2 and the fifth sends 6.
            final int index = i;
            newAction.item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // check only the clicked level and uncheck the others.
                    for (int i = 0 ; i < mLogLevelActions.length ; i++) {
                        ToolItemAction a = mLogLevelActions[i];
                        if (a == newAction) {
                            a.setChecked(true);
                            mLogPanel.setCurrentFilterLogLevel(index + 2);
                        } else {
                            a.setChecked(false);
                        }
                    }
                }
            });
            newAction.item.setToolTipText(name);
            newAction.item.setImage(mDdmUiLibLoader.loadImage(parent.getDisplay(),
                    mLogLevelIcons[i], ICON_WIDTH, ICON_WIDTH, null));
        }

        // separator
        new ToolItem(toolBar, SWT.SEPARATOR);

        // add export button
        mExportAction = new ToolItemAction(toolBar, SWT.PUSH);
        mExportAction.item.setToolTipText("Export Selection As Text...");
        mExportAction.item.setImage(mDdmUiLibLoader.loadImage(parent.getDisplay(),
                "save.png", ICON_WIDTH, ICON_WIDTH, null));
        mExportAction.item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                mLogPanel.save();
            }
        });
        
        // separator
        new ToolItem(toolBar, SWT.SEPARATOR);
        
        // the log file selector, added as the last tool item
        new ControlContribution("combo.log.items") {
            @Override
            protected int computeWidth(Control control) {
                // Width is measured with a 100-pixel width hint.
                return control.computeSize(100, SWT.DEFAULT, true).x;
            }
            @Override
            protected Control createControl(Composite parent) {
                mLogFilesCombo = new Combo(parent, SWT.READ_ONLY);
                mLogFilesCombo.setVisible(false);
                mLogFilesCombo.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(final SelectionEvent e) {
                        // On the first pick after a reload, item 0 counts as already open, because
                        // the loaders open that file themselves. Picking item 0 first therefore
                        // does not reopen it.
                        if (mComboLastSelected.equals("")) {
                            mComboLastSelected = mLogFilesCombo.getItem(0);
                        }
                        String selected = mLogFilesCombo.getText();
                        if (!mComboLastSelected.equals(selected)) {
                            mComboLastSelected = selected;
                            // The file name is resolved against mLogPath, so the combo only ever
                            // holds names inside the current folder.
                            mLogPanel.openLogFileInProcess(mLogPath + File.separator + selected, true);
                        }
                    }

                    @Override
                    public void widgetDefaultSelected(final SelectionEvent e) {
                    }
                });
                return mLogFilesCombo;
            }
        }.fill(toolBar, 12);
        
        // Packed after the combo is filled in so the toolbar is sized for all of its items.
        toolBar.pack();

        LogColors colors = new LogColors();
        // Each Color is allocated on the parent's display.
        colors.infoColor = new Color(parent.getDisplay(), 0, 0x7F, 0);
        colors.debugColor = new Color(parent.getDisplay(), 0, 0, 0x7F);
        colors.errorColor = new Color(parent.getDisplay(), 0xFF, 0, 0);
        colors.warningColor = new Color(parent.getDisplay(), 0xFF, 0x7F, 0);
        colors.verboseColor = new Color(parent.getDisplay(), 0, 0, 0);

        // Created after the toolbar, so in the one-column GridLayout the panel sits below the
        // toolbar. The toolbar listeners only touch mLogPanel when clicked, which happens after
        // this assignment.
        mLogPanel = new LogPanel(colors, new FilterStorage(), 1, this);
        
        /**
         * The store keys are based on the secondary Id
         */
        mLogPanel.PREFS_TIME = PREFS_COL_TIME + "." + getViewSite().getSecondaryId(); //$NON-NLS-1$

        mLogPanel.PREFS_LEVEL = PREFS_COL_LEVEL + "." + getViewSite().getSecondaryId(); //$NON-NLS-1$
        mLogPanel.PREFS_PID = PREFS_COL_PID + "." + getViewSite().getSecondaryId(); //$NON-NLS-1$
        mLogPanel.PREFS_TID = PREFS_COL_TID + "." + getViewSite().getSecondaryId(); //$NON-NLS-1$
        mLogPanel.PREFS_TAG = PREFS_COL_TAG + "." + getViewSite().getSecondaryId(); //$NON-NLS-1$
        mLogPanel.PREFS_MESSAGE = PREFS_COL_MESSAGE + "." + getViewSite().getSecondaryId(); //$NON-NLS-1$

        mLogPanel.setColumnMode(1);

        mLogPanel.createControl(parent);

        // Registration comes after the panel exists, because callbacks reach mLogPanel through
        // doUpdateView or syncTimeChanged.
        Activator.addLogPathChangedListener(this);
        Activator.addSyncTimeChangedListener(this);
        // Loads right away only if Activator already has a known folder type and a non-empty path.
        // Otherwise the view waits for pathChanged.
        if (FOLDER_TYPE.UNKOWN != Activator.getLogType() && Activator.getLogPath().length() > 0) {
            doUpdateView();
        }
    }

    @Override
    public void dispose() {
        // Unregisters first so Activator stops calling back into a view whose widgets are being
        // disposed.
        Activator.removeLogPathChangedListener(this);
        Activator.removeSyncTimeChangedListener(this);
        super.dispose();
    }

    @Override
    public void setFocus() {
        mLogPanel.setFocus();
    }

    /**
     * The secondary id picks the file from m_DBLogFileName. A null or non-numeric id makes
     * Integer.parseInt throw NumberFormatException, and an id outside the table sets the title to
     * "error!".
     */
    private void openAEELogFile(String path) {
        String secondaryId = getViewSite().getSecondaryId(); // current part
                                                             // secondaryId
        int partId = Integer.parseInt(secondaryId); // convert to int
        if ((partId >= 0) && (partId < LogFolderTypeUtil.m_DBLogFileName.length)) {
            mLogPanel.openLogFileInProcess(path + File.separator + LogFolderTypeUtil.m_DBLogFileName[partId], false);
            setPartNameInUI(LogFolderTypeUtil.m_DBLogFileName[partId]);
        } else {
            setPartNameInUI("error!");
        }
    }

    /**
     * 20 × 1,048,576 + 1,048,576 = 22,020,096 bytes. This limit applies both to a single file and
     * to the running total in checkLogsSize.
     */
    private static final int FILE_MAX_SIZE = 20 * 1024 * 1024 + 1024 * 1024;

    private void openMobileLogFile(String path) {
        String secondaryId = getViewSite().getSecondaryId(); // current part
                                                             // secondaryId
        int partId = Integer.parseInt(secondaryId); // convert to int
        if ((partId >= 0) && (partId < LogFolderTypeUtil.m_LogFileName.length)) {
            String pathname = path + File.separator + LogFolderTypeUtil.m_LogFileName[partId];
            // check if larger than 20M.
            File file = new File(pathname);
            // A single oversized file clears the panel and returns before either size check runs,
            // so the combo keeps its previous state.
            if (file.exists() && (file.length() > FILE_MAX_SIZE)) {
                setPartNameInUI("One of " + LogFolderTypeUtil.m_LogFileName[partId] + " is larger than 20M!");
                mLogPanel.cleanUp();
                return;
            }
            boolean isAboveMax = false;
            // A "gat" entry in the folder switches to the GAT numbering, where the set is the
            // plain file plus .1, .2 and so on.
            File gatLog = new File(path + File.separator + "gat");
            boolean isGATLog = gatLog.exists();
            if (isGATLog) {
                isAboveMax = checkGATLogsSize(path + File.separator + LogFolderTypeUtil.m_LogFileName[partId]);
            } else {
                isAboveMax = checkLogsSize(path + File.separator + LogFolderTypeUtil.m_LogFileName[partId]);
            }
            // when the buffers together exceed the limit (and it is not a gat
            // log), start with the combo's first file.
            String openPath;
            // Split gat logs start from the plain file; other split sets start from their oldest
            // file, the one the combo shows selected.
            if (isAboveMax && !isGATLog) {
                // Depends on checkLogsSize having just filled the combo with the existing files,
                // with item 0 selected.
                openPath = path + File.separator + mLogFilesCombo.getItem(0);
            } else {
                openPath = pathname;
            }
            mLogPanel.openLogFileInProcess(openPath, isAboveMax);
            setPartNameInUI(LogFolderTypeUtil.m_LogFileName[partId]);
        } else {
            setPartNameInUI("error!");
        }
    }

    /**
     * The secondary id indexes the CLDI prefix table. The first file, in the order Utils.listFiles
     * returns, whose name starts with that prefix is opened.
     */
    private void openCLDILogFile(String path) {
        String secondaryId = getViewSite().getSecondaryId(); // current part
                                                             // secondaryId
        int partId = Integer.parseInt(secondaryId); // convert to int
        if ((partId >= 0) && (partId < LogFolderTypeUtil.m_CLDILogFileName.length)) {
            String[] cldiLogs = Utils.listFiles(path);
            for (String fileName : cldiLogs) {
                if (fileName.startsWith(LogFolderTypeUtil.m_CLDILogFileName[partId])) {
                    String pathname = path + File.separator + fileName;
                    // check if larger than 20M.
                    File file = new File(pathname);
                    // Same per-file limit as the mobile log loader: the panel is cleared and the
                    // method returns early.
                    if (file.exists() && (file.length() > FILE_MAX_SIZE)) {
                        setPartNameInUI("One of " + fileName + " is larger than 20M!");
                        mLogPanel.cleanUp();
                        return;
                    }
                    boolean isAboveMax = checkLogsSize(pathname);
                    // too much data starts from the combo's first file, which it shows selected
                    mLogPanel.openLogFileInProcess(isAboveMax ? path + File.separator
                            + mLogFilesCombo.getItem(0) : pathname, isAboveMax);
                    setPartNameInUI(fileName);
                    return;
                }
            }
        }
        // Reached when the id is outside the table or no file name matches the prefix.
        setPartNameInUI("error!");
    }

    /**
     * Checks the GAT file numbering. The result is true whenever logFile.1 exists, whatever the
     * file sizes.
     */
    private boolean checkGATLogsSize(final String logFile) {
        File logFile_1 = new File(logFile + ".1");

        try {
            final Display display = mParent.getDisplay();
            // syncExec runs the block on the UI thread and waits, so the combo is filled before
            // the caller reads item 0 or opens a file.
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    if (!logFile_1.exists()) {
                        mLogFilesCombo.setVisible(false);
                        return;
                    }
                    APLogFilesIndex.getInstance().setLogsInfo(new File(logFile).getName());
                    mLogFilesCombo.setVisible(true);

                    mLogFilesCombo.removeAll();
                    File fileItem = new File(logFile);
                    int i = 0;
                    // Adds the base file and then .1, .2 and so on, stopping at the first missing
                    // number. For example, log, log.1 and log.2 with no log.3 give three items.
                    while (fileItem.exists()) {
                        mLogFilesCombo.add(fileItem.getName());
                        i++;
                        fileItem = new File(logFile + "." + i);
                    }
                    if (mLogFilesCombo.getItemCount() > 0) {
                        mLogFilesCombo.select(0);
                    }
                }
            });
        } catch (final SWTException e) {
            e.printStackTrace();
        }

        return logFile_1.exists();
    }

    /**
     * Adds up the sizes of whichever of the seven candidates exist, in the listed order. It
     * returns true once the total has passed FILE_MAX_SIZE. For example, three 8 MiB files reach
     * 16 MiB (under the limit) after two, then 24 MiB after the third, so the result is true.
     */
    private boolean checkLogsSize(final String logFile) {
        boolean isAboveMax = false;
        String[] paths = new String[] {
            logFile + ".ipo",
            logFile + ".boot",
            logFile + ".4",
            logFile + ".3",
            logFile + ".2",
            logFile + ".1",
            logFile
        };

        int totalSize = 0;
        List<String> logComboItems = new ArrayList<String>();

        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                logComboItems.add(file.getName());
                totalSize += file.length();
                if (totalSize > FILE_MAX_SIZE) {
                    // Once set, the flag stays true for the rest of the loop.
                    isAboveMax = true;
                }
            }
        }

        // Final copies so the anonymous Runnable can read them.
        final boolean isAboveMaxTemp = isAboveMax;
        final String[] items = logComboItems.toArray(new String[0]);
        try {
            final Display display = mParent.getDisplay();
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    // A set under the limit hides the combo and leaves its old items in place.
                    if (!isAboveMaxTemp) {
                        mLogFilesCombo.setVisible(false);
                        return;
                    }
                    // Registers the base file name with APLogFilesIndex, whose getLogTime
                    // isRefreshTable later uses to choose the next file.
                    APLogFilesIndex.getInstance().setLogsInfo(new File(logFile).getName());
                    mLogFilesCombo.setVisible(true);
                    mLogFilesCombo.removeAll();
                    mLogFilesCombo.setItems(items);
                    mLogFilesCombo.select(0);
                }
            });
        } catch (final SWTException e) {
            e.printStackTrace();
        }

        return isAboveMax;
    }

    /**
     * Opens the neighbouring split file when the panel scrolls past an edge. It returns false when
     * the load-new-log preference is off, the combo is hidden, or no file lies further in that
     * direction.
     */
    public boolean isRefreshTable(boolean isTop, long localTime) {
        if (!Activator.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.IS_LOAD_NEW_LOG)) {
            return false;
        }
        
        if (!mLogFilesCombo.isVisible()) {
            return false;
        }
        int index = mLogFilesCombo.getSelectionIndex();
        // Moving toward item 0, it opens the first earlier file whose top time is at or before
        // localTime, or item 0 if none is. For example, from selection 3 it checks 2, then 1, then
        // opens 0 without checking.
        if (isTop) {
            for (int i = index - 1; i >= 0; i--) {
                // Every visited item is selected and recorded, so the combo always shows the file
                // that finally opens.
                mLogFilesCombo.select(i);
                mComboLastSelected = mLogFilesCombo.getText();
                String nextFile = mLogPath + File.separator + mComboLastSelected;
                if (i == 0 || APLogFilesIndex.getInstance().getLogTime(mComboLastSelected, isTop) <= localTime) {
                    mLogPanel.openLogFileInProcess(nextFile, true);
                    return true;
                }
            }
            return false;
        } else {
            // Mirror of the top case: it moves toward the last item and accepts a time at or after
            // localTime, or the last item if none is.
            for (int i = index + 1; i <= mLogFilesCombo.getItemCount() - 1; i++) {
                mLogFilesCombo.select(i);
                mComboLastSelected = mLogFilesCombo.getText();
                String nextFile = mLogPath + File.separator + mComboLastSelected;
                if (i == mLogFilesCombo.getItemCount() - 1 || APLogFilesIndex.getInstance().getLogTime(mComboLastSelected, isTop) >= localTime) {
                    mLogPanel.openLogFileInProcess(nextFile, true);
                    return true;
                }
            }
            return false;
        }
    }
    
    @Override
    public void pathChanged() {
        // Skips the reload when the path is the same, even if Activator's folder type has changed.
        if (mLogPath.compareTo(Activator.getLogPath()) == 0) {
            return;
        }
        doUpdateView();
    }

    /**
     * Reads the path and type from Activator and sends the load to the loader for that type.
     */
    private void doUpdateView() {
        // here need to reload log file with path
        mLogPath = Activator.getLogPath();
        // the combo is filled anew for this folder, so no pick has been made in it yet
        mComboLastSelected = "";
        mType = Activator.getLogType();

        if (mType == FOLDER_TYPE.AEE_LOG) {
            openAEELogFile(mLogPath);
        } else if (mType == FOLDER_TYPE.MOBILELOG_LOG) {
            openMobileLogFile(mLogPath);
        } else if (mType == FOLDER_TYPE.CLDI_LOG) {
            openCLDILogFile(mLogPath);
        } else {
            // Only throws when assertions are enabled. Otherwise an unknown type loads nothing and
            // leaves the panel as it was.
            assert (false);
        }
    }

    /**
     * Implementation of the {@link LogPanel.ILogFilterStorageManager} that interfaces
     * with the plugin preference store.
     */
    private final class FilterStorage implements LogPanel.ILogFilterStorageManager {
        /**
         * Reads the filters saved under this view's key. A missing or empty value gives an empty
         * array.
         */
        @Override
        public LogFilter[] getFilterFromStore() {
            // create the array from the store
            String filterPrefs = Activator.getDefault().getPreferenceStore()
                    .getString(getStoreString());

            // split the filters in an array of strings.
            String[] filters = filterPrefs.split("\\|"); //$NON-NLS-1$
            ArrayList<LogFilter> list = new ArrayList<LogFilter>(filters.length);

            for (String f : filters) {
                if (f.length() > 0) {
                    // Each filter is built with the panel's tid setting. Entries whose
                    // loadFromString returns false are dropped silently.
                    LogFilter logFilter = new LogFilter(mLogPanel.ismIsLogWithTid());
                    if (logFilter.loadFromString(f)) {
                        list.add(logFilter);
                    }
                }
            }

            return list.toArray(new LogFilter[list.size()]);
        }

        /**
         * No separator is used before the id, so secondary id "2" gives the key "logcat.filter2".
         */
        private String getStoreString() {
            String secondaryId = getViewSite().getSecondaryId();
            return PREFS_FILTERS + secondaryId;
        }

        /**
         * Writes each filter followed by '|'. An empty array stores an empty string, which reads
         * back as no filters.
         */
        public void saveFilters(LogFilter[] filters) {
            // store the filters of the current part as one string.
            StringBuilder sb = new StringBuilder();

            for (LogFilter f : filters) {
                String filterString = f.toString();
                sb.append(filterString);
                sb.append('|');
            }

            Activator.getDefault().getPreferenceStore().setValue(getStoreString(), sb.toString());
        }

        /**
         * Always true, so the panel is always told to keep a default filter.
         */
        public boolean requiresDefaultFilter() {
            return true;
        }
    }

    /**
     * The string form of the time-sync event is ignored. Only the long overload reaches the panel.
     */
    @Override
    public void syncTimeChanged(String selectedItem) {
    }
    /**
     * Passes the time straight to the panel's current filter.
     */
    @Override
    public void syncTimeChanged(long time) {
        mLogPanel.syncCurrentFilterTime(time);
    }
}
