/*
 * Lets the user pick a folder and opens the mtklog perspective on it only when its last path
 * segment is exactly "mtklog"; any other folder gets an information message instead. Both the
 * constructor and init set the shared folder icon as the hover image. run(IAction) sends usage
 * feedback and then calls run(), which starts the dialog at the view's mobile log root path and
 * passes the result to doOpenmtklogFolder.
 */
package com.mediatek.rcp.logview.action;

import com.mediatek.rcp.logview.views.MTKLOGBrowserView;
import com.mediatek.utils.uat.UATAdapter;
import com.mediatek.utils.uat.UATConstant;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class OpenmtklogFolderAction extends
		Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow fWindow;

	private static final String CHANGE_WORKING_DIR = "Change Working dir";

	public OpenmtklogFolderAction() {
		setEnabled(true);
		// The hover image comes from the workbench shared images, so the workbench must already be
		// running when this action is constructed.
		Image img = PlatformUI.getWorkbench().getSharedImages().getImage(
		                ISharedImages.IMG_OBJ_FOLDER);
		ImageDescriptor imageDesc = ImageDescriptor.createFromImage(img);
		setHoverImageDescriptor(imageDesc);
	}

	@Override
	public void dispose() {
		fWindow = null;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		fWindow = window;
		Image img = PlatformUI.getWorkbench().getSharedImages().getImage(
                                ISharedImages.IMG_OBJ_FOLDER);
		ImageDescriptor imageDesc = ImageDescriptor.createFromImage(img);
		setHoverImageDescriptor(imageDesc);
	}

	@Override
	public void run(IAction action) {
		UATAdapter.send(UATAdapter.createNewFeedBack(UATConstant.key.open_mtklog
				.toString()));
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * open a "mtklog" folder.
	 */
	public void run() {
		// The parent shell comes from the active workbench window rather than from fWindow, so
		// this run works without init.
		DirectoryDialog dlg = new DirectoryDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell());
		dlg.setText("open a \"mtklog\" folder");
		dlg.setFilterPath(MTKLOGBrowserView.getmMobileLogRootPath());
		dlg.setMessage("Select a \"mtklog\" folder");
		String strPath = dlg.open();
		// The raw dialog result goes through unchanged, including null on cancel, and the helper
		// filters it.
		doOpenmtklogFolder(strPath);
	}

	/**
	 * open a log folder which is pulled from sdcard.
	 * 
	 * @param strPath
	 *            absolute path which is set by user from DirectoryDialog.
	 */
	private void doOpenmtklogFolder(String strPath) {
		// Null means the dialog was cancelled, so nothing is shown.
		if (null != strPath) {
			Path lastPath = new Path(strPath);
			// The match is exact and case-sensitive. For example, "/sd/logs/mtklog" opens, while
			// "/sd/logs/MTKLOG", "/sd/logs/mtklog2" and "/sd/mtklog/sub" show the message.
			if ("mtklog".equals(lastPath.lastSegment())) {
				MTKLOGBrowserView.openMTKLOGPerspective(strPath);
			} else {
			       MessageDialog.openInformation(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell(), "",
					"Only support "
							+ "\"mtklog\"" 
							+ " folder pulled from sdcard.");
			}
		}
	}

}
