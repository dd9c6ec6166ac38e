/*
 * A workbench action that asks for one .zip file and passes its absolute path to
 * MTKLOGBrowserView.openTaglogZipFile. Both entry points, the delegate's run(IAction) and run(),
 * send the open_taglog feedback, because the first calls the second. Unlike the log folder action,
 * it keeps no record of the last location. init must supply the window before the dialog can open.
 */
package com.mediatek.rcp.logview.action;

import com.mediatek.rcp.logview.views.MTKLOGBrowserView;
import com.mediatek.utils.uat.UATAdapter;
import com.mediatek.utils.uat.UATConstant;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenTaglogZipAction extends Action implements
		IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow fWindow;

	public OpenTaglogZipAction() {
		setEnabled(true);
	}

	@Override
	public void dispose() {
		fWindow = null;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		fWindow = window;
	}

	@Override
	public void run(IAction action) {
		// Goes through run(), so the feedback is sent on this path as well.
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Returns the chosen file, or null when the dialog is cancelled or yields an empty path.
	 */
	private File queryFile() {
		FileDialog fileDlg = new FileDialog(fWindow.getShell(), SWT.OPEN);
		fileDlg.setText("Select Taglog Zip File");
		// The dialog lists only names ending in .zip.
		fileDlg.setFilterExtensions(new String[] { "*.zip" });
		String strPath = fileDlg.open();
		if (strPath != null && strPath.length() > 0) {
			return new File(strPath);
		}
		return null;
	}

	public void run() {
		// Feedback is sent before the dialog, so a cancelled selection is still counted.
		UATAdapter.send(UATAdapter
				.createNewFeedBack(UATConstant.key.open_taglog.toString()));
		File file = queryFile();
		if (file != null) {
			// Nothing happens when queryFile returns null.
			MTKLOGBrowserView.openTaglogZipFile(file.getAbsolutePath());
		}
	}
}
