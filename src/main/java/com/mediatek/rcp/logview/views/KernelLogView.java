/*
 * Shows a kernel log from the folder that Activator currently holds, in a KernelLogPanel under a
 * toolbar with an export button and a read-only combo of log parts. doUpdateView reads the path
 * and folder type from Activator and sends them to the opener for that type. The CLDI and mobile
 * openers check kernel_log and its sibling files, fill or hide the combo on the UI thread, and
 * tell the panel whether it is reading one part of a split set. A combo pick or isRefreshTable
 * later moves the panel to another part, and mComboLastSelected keeps the part now shown so that
 * it isn't reopened.
 */
package com.mediatek.rcp.logview.views;

import com.android.ddmuilib.ImageLoader;
import com.android.ddmuilib.actions.ToolItemAction;
import com.mediatek.logview.preferences.PreferenceConstants;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.ILogPathChangedListener;
import com.mediatek.rcp.logview.ITimeSyncChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class KernelLogView extends ViewPart implements ILogPathChangedListener,
		ITimeSyncChangedListener {
	public static final String ID = "com.mtk.logview.KernelLogView"; //$NON-NLS-1$

	private ToolItemAction mExportAction;

	private ImageLoader mDdmUiLibLoader = ImageLoader.getDdmUiLibLoader();

	private KernelLogPanel kernelPanel;

	/**
	 * Folder loaded last; pathChanged compares the Activator path with it so that the same folder
	 * is not reloaded.
	 */
	private String mLogPath = "";

	private FOLDER_TYPE mType;

	/**
	 * 21 * 1024 * 1024 = 22,020,096 bytes. A single kernel_log above this is refused, and a set of
	 * parts whose running total passes it is shown one part at a time through the combo.
	 */
	private static final int FILE_MAX_SIZE = 21 * 1024 * 1024;

	private Combo mLogFilesCombo;

	private Composite mParent;
	
	/**
	 * Name of the combo part the panel has open; empty means no pick has been made since the combo
	 * was last filled.
	 */
	private String mComboLastSelected = "";

	@Override
	public void createPartControl(Composite parent) {
		mParent = parent;
		parent.setLayout(new GridLayout(1, false));

		final ToolBar toolbar = new ToolBar(parent, SWT.FLAT);
		{
			mExportAction = new ToolItemAction(toolbar, SWT.PUSH);
			mExportAction.item.setToolTipText("Export Selection As Text...");
			mExportAction.item.setImage(mDdmUiLibLoader.loadImage(parent.getDisplay(),
					"save.png", LogView.ICON_WIDTH, LogView.ICON_WIDTH, null));
			mExportAction.item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Export is handed entirely to the panel's save.
					kernelPanel.save();
				}
			});
			new ToolItem(toolbar, SWT.SEPARATOR);		    
			// ControlContribution lets the combo sit in the toolbar; fill(toolbar, 2) places it at
			// index 2, after the export item and the separator.
			new ControlContribution("combo.log.items") { //$NON-NLS-1$
		        @Override
		        protected int computeWidth(@SuppressWarnings("unused")
		                Control control) {
		            // Width is what the combo reports for a width hint of 100 pixels.
		            return control.computeSize(100, SWT.DEFAULT, true).x;
		        }
		        @Override
		        protected Control createControl(Composite parent) {	        		
		        		mLogFilesCombo = new Combo(parent, SWT.READ_ONLY);
		        		// Kept hidden until a size check finds more data than one load takes.
		        		mLogFilesCombo.setVisible(false);
		        		mLogFilesCombo.setLayoutData(new GridData(50, 20));
		        		mLogFilesCombo.addSelectionListener(new SelectionAdapter() {
		            		@Override
		                public void widgetSelected(SelectionEvent e) {
		                		// An empty last pick means the combo still shows item 0, which the
		                		// opener already loaded. Picking item 0 first therefore records it
		                		// and matches, so nothing is reopened.
		                		if (mComboLastSelected.equals(""))
		                			mComboLastSelected = mLogFilesCombo.getItem(0);
		                String selected = mLogFilesCombo.getText();
		                if (!mComboLastSelected.equals(selected)) {
		                	mComboLastSelected = selected;
		            			// true tells the panel it is reading one part of a split set.
		            			kernelPanel.openLogFileInProcess(mLogPath + File.separator + selected, true);
		            		}
		            		}

		                public void widgetDefaultSelected(SelectionEvent e) {
		                	
		                }
		            });
		        		return mLogFilesCombo;
		        }
		    }.fill(toolbar, 2);
			toolbar.pack();
		}
		// The panel must exist before doUpdateView, because every opener hands its file to it;
		// with a one-column GridLayout it sits below the toolbar.
		kernelPanel = new KernelLogPanel(this);
		kernelPanel.createControl(parent);
		// Loads at once only when Activator already has a known folder type and a non-empty path;
		// otherwise the first load waits for pathChanged.
		if (FOLDER_TYPE.UNKOWN != Activator.getLogType()
				&& Activator.getLogPath().length() > 0) {
			doUpdateView();
		}
		// Listeners are added only after the panel and combo exist, since both callbacks use them.
		Activator.addLogPathChangedListener(this);
		Activator.addSyncTimeChangedListener(this);
	}

	@Override
	public void dispose() {
		Activator.removeLogPathChangedListener(this);
		Activator.removeSyncTimeChangedListener(this);
		super.dispose();
	}

	private void doUpdateView() {
		mLogPath = Activator.getLogPath();
		// the combo is filled anew for this folder, so no pick has been made in it yet
		mComboLastSelected = "";
		mType = Activator.getLogType();
		// Any other folder type fails the assert only when assertions are enabled; otherwise
		// nothing is loaded.
		if (FOLDER_TYPE.AEE_LOG == mType){
			openAEELogFile(mLogPath);
		} else if (FOLDER_TYPE.MOBILELOG_LOG == mType) {
			openMobileLogFile(mLogPath);
		} else if (FOLDER_TYPE.CLDI_LOG == mType) openCLDILogFile(mLogPath);
		else assert (false);
	}
	
	private void openCLDILogFile(String path) {
		String strName = "kernel_log";
		String logFile = path + File.separator + strName;

		File file = new File(logFile);
		if (file.exists()) {
			// An oversized kernel_log only changes the view title; the panel keeps whatever it had
			// and the combo is not touched.
			if (file.length() > FILE_MAX_SIZE) {
				setPartNameInUI("One of " + strName
						+ " is larger than 20M!");
				return;
			}
		}
		// Besides deciding the mode, checkLogsSize fills and shows the combo, or hides it.
		boolean isAboveMax = checkLogsSize(logFile);
		
		// Too much data starts from the combo's first file, which the combo shows selected.
		kernelPanel.openLogFileInProcess(isAboveMax ? path + File.separator
				+ mLogFilesCombo.getItem(0) : logFile, isAboveMax);
	}

	private void openAEELogFile(String path) {
		// AEE folders have a single SYS_KERNEL_LOG, read whole with no size check and no combo
		// change.
		String logFile = path + File.separator + "SYS_KERNEL_LOG";
		kernelPanel.openLogFileInProcess(logFile, false);
	}

	public void openMobileLogFile(String path) {
		String strName = "kernel_log";
		String logFile = path + File.separator + strName;

		File file = new File(logFile);
		if (file.exists()) {
			if (file.length() > FILE_MAX_SIZE) {
				setPartNameInUI("One of " + strName
						+ " is larger than 20M!");
				// Unlike the CLDI path, the panel is emptied via cleanUp before giving up.
				kernelPanel.cleanUp();
				return;
			}
		}

		boolean isAboveMax = false;
		boolean isGATLog = false;
		// A "gat" entry in the folder selects the numbered scheme (kernel_log, kernel_log.1,
		// kernel_log.2, …) in place of the fixed suffix list.
		File gatLog = new File(path + File.separator + "gat");
		if (gatLog.exists()) {
			isGATLog = true;
			// In the numbered scheme the set counts as split whenever kernel_log.1 exists,
			// whatever the sizes.
			isAboveMax = checkGATLogsSize(logFile);
		} else {
			isAboveMax = checkLogsSize(logFile);
		}
		
		// With the fixed list and too much data, reading starts from the combo's first file, the
		// oldest one there; the numbered scheme starts from kernel_log.
		kernelPanel.openLogFileInProcess(isAboveMax && !isGATLog ? path + File.separator
				+ mLogFilesCombo.getItem(0) : logFile, isAboveMax);
	}
	
	/**
	 * setPartName has to run on the UI thread; asyncExec queues it, so this can be called from any
	 * thread, and an SWTException from the display is only printed.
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
	
	/**
	 * Returns whether kernel_log.1 exists. In that case it lists kernel_log, .1, .2 and so on up
	 * to the first missing index, selects item 0, and passes "kernel_log" to
	 * APLogFilesIndex.setLogsInfo. For example, kernel_log, .1 and .2 present and .3 absent give
	 * three items, and the loop stops at i = 3.
	 */
	private boolean checkGATLogsSize(final String logFile) {
		final File logFile_1 = new File(logFile + ".1");
		try {
			Display display = mParent.getDisplay();
			// syncExec blocks until the combo is updated, so callers that read it afterwards see
			// the new items.
			display.syncExec(new Runnable() {
				public void run() {
					if (logFile_1.exists()) {
						APLogFilesIndex.getInstance().setLogsInfo("kernel_log");
						mLogFilesCombo.setVisible(true);
						mLogFilesCombo.removeAll();
						
						File fileItem = new File(logFile);
						int i = 0;
						while (fileItem.exists()) {
							mLogFilesCombo.add(fileItem.getName());
							fileItem = new File(logFile + "." + (++i));
						}
						
						if (mLogFilesCombo.getItemCount() > 0)
							mLogFilesCombo.select(0);
					} else {
						mLogFilesCombo.setVisible(false);
					}
				}
			});
		} catch (SWTException e) {
			e.printStackTrace();
		}
		return logFile_1.exists();
	}
	
	private boolean checkLogsSize(final String logFile) {
		// Checked in this order; only existing files become combo items, in the same order, so
		// item 0 is the first one found.
		String[] listFiles = { logFile + ".ipo", logFile + ".boot",
				logFile + ".4", logFile + ".3", logFile + ".2",
				logFile + ".1", logFile };
		
		boolean isAboveMax = false;
		// Running sum of file lengths. Parts of 8, 8 and 8 MiB give totals of 8, 16 and 24 MiB, so
		// the flag is set at the third, which passes 21 MiB.
		int totalSize = 0;
		List<String> logComboItems = new ArrayList<String>();

		for (String filePath : listFiles) {
			File file = new File(filePath);
			if (file.exists()) {
				logComboItems.add(file.getName());
				totalSize += file.length();
				if (totalSize > FILE_MAX_SIZE) {
					isAboveMax = true;
				}
			}
		}
		
		// Copied into finals so the Runnable can read them.
		final boolean isAboveMaxTemp = isAboveMax;
		final String[] items = logComboItems.toArray(new String[0]);
		try {
			Display display = mParent.getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
					// The combo is shown and refilled only for a split set. Otherwise it is hidden
					// and its old items are left in place.
					if (isAboveMaxTemp) {
						APLogFilesIndex.getInstance().setLogsInfo("kernel_log");
						mLogFilesCombo.setVisible(true);
						mLogFilesCombo.removeAll();
						mLogFilesCombo.setItems(items);
						mLogFilesCombo.select(0);
					} else {
						mLogFilesCombo.setVisible(false);
					}
				}
			});
		} catch (SWTException e) {
			e.printStackTrace();
		}
		
		return isAboveMax;
	}
	

	@Override
	public void setFocus() {
		// Focus goes to the panel's control.
		kernelPanel.getControl().setFocus();
	}

	/**
	 * Supplies a single fixed element, "Kernel Log", whatever the input; the lifecycle methods do
	 * nothing.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(@SuppressWarnings("unused") Viewer v,
				@SuppressWarnings("unused") Object oldInput,
				@SuppressWarnings("unused") Object newInput) {
		}

		public void dispose() {
		}

		@SuppressWarnings("unused")
		public Object[] getElements(Object parent) {
			return new String[] { "Kernel Log" };
		}
	}

	/**
	 * Every column shows LabelProvider.getText of the element with no column image; the element
	 * image is the workbench's shared element icon.
	 */
	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public String getColumnText(Object obj, @SuppressWarnings("unused") int index) {
			return getText(obj);
		}

		public Image getColumnImage(@SuppressWarnings("unused") Object obj,
				@SuppressWarnings("unused") int index) {
			return null;
		}

		public Image getImage(@SuppressWarnings("unused") Object obj) {
			return PlatformUI.getWorkbench().getSharedImages()
					.getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
	}

	@Override
	public void syncTimeChanged(long time) {
		// Sync times are passed straight to the panel.
		kernelPanel.syncTime(time);
	}
	
	@Override
	public void syncTimeChanged(String selectedItem) {
	}

	/**
	 * Moves to the adjacent part of a split set and returns true if a part was opened. It returns
	 * false when the IS_LOAD_NEW_LOG preference is off or the combo is hidden. With isTop it walks
	 * back from the selection toward item 0, stopping at the first part whose getLogTime is <=
	 * localTime or at item 0. Otherwise it walks forward using >= or stops at the last item. With
	 * selection 3, isTop, item 2 later and item 1 not later than localTime, item 1 is opened. At
	 * item 0 with isTop the loop never runs.
	 */
	public boolean isRefreshTable(boolean isTop, long localTime) {
		if (!Activator.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.IS_LOAD_NEW_LOG))
			return false;
		
		if (!mLogFilesCombo.isVisible())
			return false;
		
		int index = mLogFilesCombo.getSelectionIndex();
		String nextFile = "";
		if (isTop) {
			for (int i = index - 1; i >= 0; i--) {
				// Each visited part is selected and recorded, so the combo and mComboLastSelected
				// follow the walk even before a match.
				mLogFilesCombo.select(i);
				mComboLastSelected = mLogFilesCombo.getText();
				nextFile = mLogPath + File.separator + mComboLastSelected;
				if (i == 0 || APLogFilesIndex.getInstance()
						.getLogTime(mComboLastSelected, isTop) <= localTime) {
					kernelPanel.openLogFileInProcess(nextFile, true);
					return true;
				}
			}
		} else {
			for (int i = index + 1; i <= mLogFilesCombo.getItemCount() - 1; i++) {
				mLogFilesCombo.select(i);
				mComboLastSelected = mLogFilesCombo.getText();
				nextFile = mLogPath + File.separator + mComboLastSelected;
				if (i == mLogFilesCombo.getItemCount() - 1
						|| APLogFilesIndex.getInstance()
								.getLogTime(mComboLastSelected, isTop) >= localTime) {
					kernelPanel.openLogFileInProcess(nextFile, true);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void pathChanged() {
		// An unchanged path leaves the view as it is; only a different path triggers a reload.
		if (mLogPath.compareTo(Activator.getLogPath()) == 0) {
			return;
		}
		doUpdateView();
		return;
	}
}
