/*
 * A workbench action that asks for a folder in a directory dialog and passes its absolute path to
 * MTKLOGBrowserView.openLogPerspective. The dialog starts at the folder chosen last time, which is
 * kept in the plug-in preference store. init must supply the window before run, because the
 * dialog's shell comes from it; dispose clears it again. A static helper opens any local file in
 * the default editor on the active page.
 */
package com.mediatek.rcp.logview.action;

import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.views.MTKLOGBrowserView;
import com.mediatek.utils.uat.UATAdapter;
import com.mediatek.utils.uat.UATConstant;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OpenLogFolderAction extends Action implements
		IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow fWindow;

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
		// Feedback is sent only on this path; calling run() directly records nothing.
		UATAdapter.send(UATAdapter.createNewFeedBack(UATConstant.key.open_aplog.toString()));
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void run() {
		File srcFile = queryFile();
		if (srcFile != null) {
			MTKLOGBrowserView.openLogPerspective(srcFile.getAbsolutePath());
		}
	}

	private File queryFile() {
		// fWindow is null before init and after dispose, so this line throws a
		// NullPointerException in those cases.
		DirectoryDialog dirDlg = new DirectoryDialog(fWindow.getShell());
		dirDlg.setText("Select AP Log Folder");
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
		// The folder is remembered under the class's toString, as OpenParserAction does.
		String strPath = prefStore.getString(getClass().toString());
		// Nothing is stored before the first choice; the dialog then opens at its own default
		// folder.
		if (strPath != null && strPath.length() > 0) {
			dirDlg.setFilterPath(strPath);
		}
		strPath = dirDlg.open();
		// open returns null on cancel; a folder is stored only when one is chosen, so cancelling
		// keeps the earlier one.
		if (strPath != null && strPath.length() > 0) {
			prefStore.setValue(getClass().toString(), strPath);
			return new File(strPath);
		}
		return null;
	}

	/**
	 * Opens the file in the workbench's default text editor on the active page.
	 */
	public static void doOpenFile(File file) {
		try {
			// The file is reached through its URI in the local file system, so it need not belong
			// to any workspace project.
			IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage(), EFS.getLocalFileSystem().getStore(file.toURI()));
		} catch (PartInitException e) {
			// A failure to open is only printed, and the caller receives no result to check.
			e.printStackTrace();
		}
	}
}
