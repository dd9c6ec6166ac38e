/*
 * Shows one Android log file from Activator's current folder in a LogCatPanel. The view's
 * secondary id chooses the file as an index into the LogFolderTypeUtil name table for the folder
 * type, so several instances with different ids can show different logs at once. doUpdateView
 * resets the shared LogCatMessageParser pattern, then sends the folder to the opener for its type,
 * which loads the file and sets the view title to its name, or to "error!" when the id has no
 * matching file. Selected-item sync events scroll the panel.
 */
package com.mediatek.rcp.logview.views;

import com.android.ddmuilib.logcat.LogCatMessageParser;
import com.android.ddmuilib.logcat.LogCatPanel;
import com.android.ddmuilib.logcat.LogColors;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.ILogPathChangedListener;
import com.mediatek.rcp.logview.ITimeSyncChangedListener;
import com.mediatek.rcp.logview.util.LogFolderTypeUtil;
import com.mediatek.rcp.logview.util.Utils;

import java.io.File;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class LogCatView extends ViewPart implements ILogPathChangedListener,
		ITimeSyncChangedListener {
	public static final String ID = "com.mtk.logview.logcatview"; //$NON-NLS-1$

	private Composite mParent;

	private LogCatPanel mLogCatPanel;

	public static final int ICON_WIDTH = 16;

	/**
	 * Secondary ids: "0", "1" and "2" are table indexes, and in mobile folders "11" and "12" both
	 * fall back to "0".
	 */
	public static final String MAIN_LOG = "0";
	public static final String EVENT_LOG = "1";
	public static final String RADIO_LOG = "2";
	public static final String MAIN_LOG_MULTI_1 = "11";
	public static final String MAIN_LOG_MULTI_2 = "12";

	private String mLogPath = "";

	/**
	 * Starts as UNKOWN and is set from Activator on each load.
	 */
	private FOLDER_TYPE mType = FOLDER_TYPE.UNKOWN;
	private Clipboard mClipboard;

	@Override
	public void setInitializationData(IConfigurationElement cfig,
			String propertyName, Object data) {
		super.setInitializationData(cfig, propertyName, data);
	}

	@Override
	public void createPartControl(Composite parent) {
		mParent = parent;
		parent.setLayout(new GridLayout(1, false));
		
		LogColors colors = new LogColors();
		colors.infoColor = new Color(parent.getDisplay(), 0, 127, 0);
		colors.debugColor = new Color(parent.getDisplay(), 0, 0, 127);
		colors.errorColor = new Color(parent.getDisplay(), 255, 0, 0);
		colors.warningColor = new Color(parent.getDisplay(), 255, 127, 0);
		colors.verboseColor = new Color(parent.getDisplay(), 0, 0, 0);
		
		IPreferenceStore prefStore = Activator.getDefault()
				.getPreferenceStore();
		// The panel gets the same secondary id that picks this view's file.
		mLogCatPanel = new LogCatPanel(prefStore, getViewSite().getSecondaryId());
		mLogCatPanel.createControl(parent);

		// Listeners are added before the first load; pathChanged skips a reload when the path
		// equals the one doUpdateView stored.
		Activator.addLogPathChangedListener(this);
		Activator.addSyncTimeChangedListener(this);
		if (FOLDER_TYPE.UNKOWN != Activator.getLogType()
				&& Activator.getLogPath().length() > 0) {
			doUpdateView();
		}
		
		// The clipboard belongs to this view; dispose releases it, with a null check for a view
		// disposed before creation.
		mClipboard = new Clipboard(parent.getDisplay());
		IActionBars actionBars = getViewSite().getActionBars();
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
                new Action("Copy") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        mLogCatPanel.copySelectionToClipboard(mClipboard);
                    }
                });
        actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
                new Action("Select All") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        mLogCatPanel.selectAll();
                    }
                });
	}

	@Override
	public void dispose() {
		Activator.removeLogPathChangedListener(this);
		Activator.removeSyncTimeChangedListener(this);
		if (mClipboard != null)
			mClipboard.dispose();
		super.dispose();
	}

	@Override
	public void setFocus() {
		mLogCatPanel.setFocus();
	}

	private void openAEELogFile(String path) {
		String secondaryId = getViewSite().getSecondaryId();
		// A secondary id that isn't a decimal integer makes parseInt throw NumberFormatException;
		// a number outside the table only sets the title to "error!".
		int index = Integer.parseInt(secondaryId);
		if (index >= 0 && index < LogFolderTypeUtil.m_DBLogFileName.length) { /*
																			 * Show
																			 * log
																			 * according
																			 * id
																			 */
			String logFile = path + File.separator
					+ LogFolderTypeUtil.m_DBLogFileName[index];
			mLogCatPanel.openLogFileInProcess(logFile);
			setPartNameInUI(LogFolderTypeUtil.m_DBLogFileName[index]);
		} else
			setPartNameInUI("error!");
	}

	private void openMobileLogFile(String path) {
		String secondaryId = getViewSite().getSecondaryId();
		if (secondaryId.equals(MAIN_LOG_MULTI_1) /* Handle multi main log */
		|| secondaryId.equals(MAIN_LOG_MULTI_2)) {
			// Extra main-log views reuse the main log file; for example, id "12" becomes "0" and
			// opens m_LogFileName[0].
			secondaryId = MAIN_LOG;
		}
		int index = Integer.parseInt(secondaryId);
		if (index >= 0 && index < LogFolderTypeUtil.m_LogFileName.length) { /*
																			 * Show
																			 * log
																			 * according
																			 * id
																			 */
			String logFile = path + File.separator
					+ LogFolderTypeUtil.m_LogFileName[index];
			mLogCatPanel.openLogFileInProcess(logFile);
			setPartNameInUI(LogFolderTypeUtil.m_LogFileName[index]);
		} else
			setPartNameInUI("error!");
	}

	private void openCLDILogFile(String path) {
		String secondaryId = getViewSite().getSecondaryId();
		int index = Integer.parseInt(secondaryId);
		if (index >= 0 && index < LogFolderTypeUtil.m_CLDILogFileName.length) {
			// CLDI file names only begin with the table entry, so the first listed name with that
			// prefix is opened, in the order listFiles returns them. With no match the loop ends
			// and the title becomes "error!".
			for (String string : Utils.listFiles(path)) {
				if (string.startsWith(LogFolderTypeUtil.m_CLDILogFileName[index])) {
					String logFile = path + File.separator + string;
					mLogCatPanel.openLogFileInProcess(logFile);
					setPartNameInUI(string);
					return;
				}
			}
		}
		setPartNameInUI("error!");
	}

	/**
	 * setPartName must run on the UI thread; asyncExec queues it, and an SWTException from the
	 * display is only printed.
	 */
	private void setPartNameInUI(final String partName) {
		try {
			Display display = mParent.getDisplay();
			display.asyncExec(new Runnable() {
				public void run() {
					setPartName(partName);
				}
			});
		} catch (SWTException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pathChanged() {
		// Reloads only when Activator reports a path different from the one loaded last.
		if (mLogPath.compareTo(Activator.getLogPath()) == 0) {
			return;
		}
		doUpdateView();
		return;
	}

	private void doUpdateView() {
		mLogPath = Activator.getLogPath();
		mType = Activator.getLogType();
		// The parser is a shared singleton, so its pattern is reset for each new folder before any
		// file is opened.
		LogCatMessageParser.getInstance().resetLogPattern();
		if (FOLDER_TYPE.AEE_LOG == mType)
			openAEELogFile(mLogPath);
		else if (FOLDER_TYPE.MOBILELOG_LOG == mType)
			openMobileLogFile(mLogPath);
		else if (FOLDER_TYPE.CLDI_LOG == mType)
			openCLDILogFile(mLogPath);
		else
			assert (false);
	}

	@Override
	public void syncTimeChanged(long time) {
	}

	@Override
	public void syncTimeChanged(String selectedItem) {
		// Only the selected-item event is acted on; the time-based one is ignored.
		mLogCatPanel.scrollToSelectedLog(selectedItem);
	}

	
}
