/*
 * Creates the SWT display, runs the workbench on it until the workbench closes, and turns the
 * workbench's return code into the application's exit code. Control passes down a chain of
 * advisors: the anonymous WorkbenchAdvisor makes a WindowAdvisor for each window, and that makes a
 * MenuAdvisor for the window's bars. stop can be called from outside the workbench's loop, so it
 * closes the workbench on the display's thread.
 */
package com.mediatek.rcp.logview;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Starts the workbench: the mtklog perspective first, a menu bar with File (the action set's
 * actions, then Exit), Edit (Copy, Select All) and Window (Preferences), a cool bar and a status
 * line.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public void initialize(IWorkbenchConfigurer configurer) {
					// Saves the workbench layout on exit and restores it at the next start, so a
					// restored session can differ from the initial perspective below.
					configurer.setSaveAndRestore(true);
				}

				@Override
				public String getInitialWindowPerspectiveId() {
					return "com.mtk.logview.PerspectiveMTKLOG";
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
						IWorkbenchWindowConfigurer configurer) {
					return new WindowAdvisor(configurer);
				}
			});
			// Only a restart request maps to EXIT_RESTART, which tells the launcher to start
			// again; every other code ends the application.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// Runs even when the workbench throws, so the display is always released.
			display.dispose();
		}
	}

	public void stop() {
		// stop may be called when no workbench was started or it has already closed; there is then
		// nothing to close.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// The workbench must be closed on its UI thread; syncExec runs the close there and waits
		// for it.
		display.syncExec(new Runnable() {
			public void run() {
				// The display may be disposed between the check above and this runnable running.
				if (!display.isDisposed()) {
					PlatformUI.getWorkbench().close();
				}
			}
		});
	}

	private static class WindowAdvisor extends WorkbenchWindowAdvisor {
		WindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			super(configurer);
		}

		@Override
		public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
			return new MenuAdvisor(configurer);
		}

		@Override
		public void preWindowOpen() {
			IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
			configurer.setShowMenuBar(true);
			configurer.setShowCoolBar(true);
			configurer.setShowStatusLine(true);
			configurer.setTitle("MediatekLogView");
		}
	}

	private static class MenuAdvisor extends ActionBarAdvisor {
		private ActionFactory.IWorkbenchAction mExitAction;
		private ActionFactory.IWorkbenchAction mPreferencesAction;
		private ActionFactory.IWorkbenchAction mCopyAction;
		private ActionFactory.IWorkbenchAction mSelectAllAction;

		MenuAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void makeActions(IWorkbenchWindow window) {
			mExitAction = ActionFactory.QUIT.create(window);
			// Registering ties each action's disposal to this advisor and makes its key binding
			// active; the same holds for the three actions below.
			register(mExitAction);
			mPreferencesAction = ActionFactory.PREFERENCES.create(window);
			register(mPreferencesAction);
			// The views' global handlers for Copy and Select All are bound through these actions.
			mCopyAction = ActionFactory.COPY.create(window);
			register(mCopyAction);
			mSelectAllAction = ActionFactory.SELECT_ALL.create(window);
			register(mSelectAllAction);
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
			// Items contributed by others land at this marker, which puts them above Exit.
			fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			fileMenu.add(mExitAction);
			MenuManager editMenu = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
			editMenu.add(mCopyAction);
			editMenu.add(mSelectAllAction);
			// A marker where contributed find actions can join the Edit menu after Copy and Select
			// All.
			editMenu.add(new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
			MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
			windowMenu.add(mPreferencesAction);
			menuBar.add(fileMenu);
			menuBar.add(editMenu);
			// Top-level menus contributed by others land here, between Edit and Window.
			menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			menuBar.add(windowMenu);
		}
	}
}
