/*
 * Shows the kernel log of Activator's current folder in a KernelPanel, with one fixed file per
 * folder type passed straight to the panel and no size checks or part selection. The view
 * registers with Activator for path and sync-time changes, then loads at once if a folder is
 * already known. It routes the workbench Copy and Select All commands to the panel through a
 * Clipboard it owns. Sync-time events are received but ignored.
 */
package com.mediatek.rcp.logview.views;

import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.ILogPathChangedListener;
import com.mediatek.rcp.logview.ITimeSyncChangedListener;
import com.mediatek.rcp.logview.kernel.KernelPanel;

import java.io.File;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class KernelView extends ViewPart implements ILogPathChangedListener,
		ITimeSyncChangedListener {
	public static final String ID = "com.mtk.logview.kernelview"; //$NON-NLS-1$

	private KernelPanel mKernelPanel;

	private String mLogPath = "";

	/**
	 * Starts as UNKOWN and is set from Activator on each load.
	 */
	private FOLDER_TYPE mType = FOLDER_TYPE.UNKOWN;
	
	private Clipboard mClipboard;

	@Override
	public void setInitializationData(IConfigurationElement cfig,
			String propertyName, Object data) {
		// Only passes the configuration through to ViewPart.
		super.setInitializationData(cfig, propertyName, data);
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		IPreferenceStore prefStore = Activator.getDefault()
				.getPreferenceStore();
		mKernelPanel = new KernelPanel(prefStore);
		mKernelPanel.createControl(parent);

		// Here listeners are added before the first load; pathChanged then skips the reload if the
		// path matches what doUpdateView already stored.
		Activator.addLogPathChangedListener(this);
		Activator.addSyncTimeChangedListener(this);
		if (FOLDER_TYPE.UNKOWN != Activator.getLogType()
				&& Activator.getLogPath().length() > 0) {
			doUpdateView();
		}
		
		// The clipboard belongs to this view and is released in dispose.
		mClipboard = new Clipboard(parent.getDisplay());
		IActionBars actionBars = getViewSite().getActionBars();
        // While this view is active, the workbench Copy command copies the panel's selection to
        // the view's clipboard.
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
                new Action("Copy") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        mKernelPanel.copySelectionToClipboard(mClipboard);
                    }
                });
        actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
                new Action("Select All") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        mKernelPanel.selectAll();
                    }
                });
	}

	@Override
	public void dispose() {
		Activator.removeLogPathChangedListener(this);
		Activator.removeSyncTimeChangedListener(this);
		// The null check covers a view disposed before createPartControl made the clipboard.
		if (mClipboard != null)
			mClipboard.dispose();
		super.dispose();
	}

	@Override
	public void setFocus() {
		mKernelPanel.setFocus();
	}

	private void openCLDILogFile(String path) {
		String strName = "kernel_log";
		// CLDI and mobile folders both open kernel_log; AEE opens SYS_KERNEL_LOG.
		String logFile = path + File.separator + strName;
		mKernelPanel.openLogFileInProcess(logFile);

	}

	private void openAEELogFile(String path) {
		String logFile = path + File.separator + "SYS_KERNEL_LOG";
		mKernelPanel.openLogFileInProcess(logFile);
	}

	public void openMobileLogFile(String path) {
		String strName = "kernel_log";
		String logFile = path + File.separator + strName;
		mKernelPanel.openLogFileInProcess(logFile);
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
		// An unknown type fails the assert only with assertions enabled; otherwise nothing opens.
		if (FOLDER_TYPE.AEE_LOG == mType)
			openAEELogFile(mLogPath);
		else if (FOLDER_TYPE.MOBILELOG_LOG == mType)
			openMobileLogFile(mLogPath);
		else if (FOLDER_TYPE.CLDI_LOG == mType)
			openCLDILogFile(mLogPath);
		else
			assert (false);
	}

	/**
	 * Neither sync event changes this view.
	 */
	@Override
	public void syncTimeChanged(long time) {
	}

	@Override
	public void syncTimeChanged(@SuppressWarnings("unused") String selectedItem) {
		
	}
}
