package com.branevex.aeeparser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for the tests, which run in the install that tests/pom.xml lays out: the working
 * directory is its modules/MediatekLogView, with prebuilt/ and plugin-scripts/ from stubs/ beside
 * modules/.
 */
public final class TestInstall {
	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The text the active editor shows; a NullPointerException when no text editor opened. */
	public static String editorText() {
		return ((StyledText) page().getActiveEditor().getAdapter(Control.class)).getText();
	}

	public static File write(File dir, String name, String text) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	/** A new folder named name, in a new temporary folder, holding the files given as name, text. */
	public static File folder(String name, String... files) throws IOException {
		File dir = new File(newFolder("logs"), name);
		dir.mkdirs();
		for (int i = 0; i < files.length; i += 2) {
			write(dir, files[i], files[i + 1]);
		}
		return dir;
	}

	/** A new empty folder for one test's files. */
	public static File newFolder(String name) throws IOException {
		return Files.createTempDirectory(name).toFile();
	}

	static List<Control> children(Composite parent, Class<?> type, List<Control> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Composite) {
				children((Composite) child, type, found);
			}
		}
		return found;
	}

	/**
	 * Answers the next dialog titled title (any dialog when null) that the code opens: its text
	 * fields get the values in order, then OK is pressed.
	 */
	public static void answerDialog(final String title, final String... values) {
		final Display display = Display.getCurrent();
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getParent() != null && (title == null || title.equals(shell.getText()))) {
						List<Control> texts = children(shell, Text.class, new ArrayList<Control>());
						for (int i = 0; i < values.length; i++) {
							((Text) texts.get(i)).setText(values[i]);
						}
						for (Control b : children(shell, Button.class, new ArrayList<Control>())) {
							if ("OK".equals(((Button) b).getText())) {
								b.notifyListeners(SWT.Selection, null);
								return;
							}
						}
					}
				}
				display.asyncExec(this);
			}
		});
	}
}
