/*
 * Lets the user choose a parser folder and opens the log perspective on it through the log browser
 * view. run(IAction) sends the usage feedback before delegating, so calling run() directly sends
 * none. queryFile remembers the chosen folder in the plug-in preference store and offers it as the
 * next start folder. The dialog is parented on the window given to init.
 */
package com.mediatek.rcp.logview.action;

import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.views.MTKLOGBrowserView;
import com.mediatek.utils.uat.UATAdapter;
import com.mediatek.utils.uat.UATConstant;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenParserAction extends Action implements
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
		UATAdapter.send(UATAdapter.createNewFeedBack(UATConstant.key.open_parser.toString()));
		run();
		
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void run() {
		File srcFile = queryFile();
		if (srcFile != null) {
			doOpenParserFolder(srcFile);
		}
	}

	private File queryFile() {
		DirectoryDialog dirDlg = new DirectoryDialog(fWindow.getShell());
		dirDlg.setText("Select Parser Folder");
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
		// The key is the class's toString text, such as "class
		// com.mediatek.rcp.logview.action.OpenParserAction", so renaming or moving the class loses
		// the remembered folder. An unset key reads as an empty string, which the length check
		// treats as no start folder.
		String strPath = prefStore.getString(getClass().toString());
		if (strPath != null && strPath.length() > 0) {
			dirDlg.setFilterPath(strPath);
		}
		strPath = dirDlg.open();
		if (strPath != null && strPath.length() > 0) {
			// Saved only after a non-empty choice, so cancelling keeps the previous folder.
			prefStore.setValue(getClass().toString(), strPath);
			return new File(strPath);
		}
		return null;
	}

	private void doOpenParserFolder(File srcFile) {
		MTKLOGBrowserView.openLogPerspective(srcFile.getAbsolutePath());
	}
}
