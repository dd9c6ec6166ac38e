/*
 * Opens the backtrace decode dialog from a workbench window action and first sends a usage
 * feedback event. The workbench calls init to pass in the window, and that window's shell becomes
 * the dialog's parent in run.
 */
package com.mediatek.rcp.logview.action;

import com.mediatek.iboxuilib.debug.BackTraceDecodeDialog;
import com.mediatek.utils.uat.UATAdapter;
import com.mediatek.utils.uat.UATConstant;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class BacktraceDecode extends Action implements
		IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow fWindow;

	@Override
	public void run(IAction action) {
		UATAdapter.send(UATAdapter
				.createNewFeedBack(UATConstant.key.open_backtrace.toString()));
		// Relies on init having stored the window; dispose sets fWindow to null, so run needs init
		// to have come first.
		BackTraceDecodeDialog dlg = new BackTraceDecodeDialog(fWindow.getShell());
		dlg.open();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	@Override
	public void dispose() {
		fWindow = null;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		fWindow = window;
		
	}

}
