/*
 * Asks for confirmation and then empties a fixed temporary folder under the user's home directory.
 * The workbench hands over the window through init. run(IAction) forwards to run(), which shows a
 * yes/no box on that window's shell. On yes, each direct child of the folder goes through the
 * recursive deleteFiles, so the folder itself is kept and only its contents are removed.
 */
package com.mediatek.rcp.logview.action;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class DeleteAllTempFiles extends Action implements
		IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow fWindow;
	/**
	 * Built once when the class loads. For example, a home of /home/u with "/" as the separator
	 * gives /home/u/GAT_TEMP/temp.
	 */
	private static final String TEMP_PATH = System.getProperty("user.home")
			+ File.separator + "GAT_TEMP" + File.separator + "temp";

	public DeleteAllTempFiles() {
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
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void run() {
		int muBoxStyle = SWT.ICON_QUESTION | SWT.YES | SWT.NO;
		MessageBox muBox = new MessageBox(fWindow.getShell(), muBoxStyle);
		muBox.setText("Delete Confirm");
		muBox
				.setMessage("Are you sure to delete all the files in the path \n\""
						+ TEMP_PATH + "\"?");
		int buttonID = muBox.open();
		// Any result other than YES, including closing the box, leaves the folder untouched.
		if (buttonID == SWT.YES) {
			File tempFile = new File(TEMP_PATH);
			// A missing folder means there is nothing to delete, so the box closes with no effect.
			if (tempFile.exists()) {
				for (File subFile : tempFile.listFiles()) {
					deleteFiles(subFile);
				}
			}
		}
	}

	/**
	 * Deletes depth first, children before their directory, because File.delete refuses a
	 * non-empty directory. The boolean results are not checked, so a file that cannot be removed
	 * stays and the walk carries on with its siblings.
	 */
	private void deleteFiles(File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] subFiles = file.listFiles();
			// An unreadable directory lists as null and is left in place, like a failed delete.
			if (subFiles != null) {
				for (File subFile : subFiles) {
					deleteFiles(subFile);
				}
			}
			file.delete();
		}
	}

}
