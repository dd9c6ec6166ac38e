/*
 * Drives the running workbench from JUnit. Each test writes files into a new temporary folder,
 * calls a static entry point of the program, and then checks the outcome: view widgets read
 * through field, which uses reflection on private fields, the active perspective and editor, the
 * preference store, or Activator's log path. All tests share one workbench window, so a test
 * leaves the perspective it opened active, and the editor test closes its own editors.
 */
package com.mediatek.rcp.logview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.branevex.aeeparser.TestInstall.page;
import static com.branevex.aeeparser.TestInstall.write;

import com.branevex.aeeparser.TestInstall;
import com.mediatek.logview.preferences.APLogPreferencePage;
import com.mediatek.rcp.logview.action.OpenLogFolderAction;
import com.mediatek.rcp.logview.views.MTKLOGBrowserView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the workbench itself: the mtklog browser and its preview, opening a file in an
 * editor, the preferences and a taglog zip.
 */
public class WorkbenchJobsTest {

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the object's own runtime class, so the field must be
		// declared on that class, not on a superclass.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	void mtklogBrowserListsEntriesAndPreviewsTheSelectedOne() throws Exception {
		File mtklog = new File(TestInstall.newFolder("browser"), "mtklog");
		write(mtklog, "data_aee_exp/db.00/ZZ_INTERNAL", "Native (NE)\nsurfaceflinger\n");
		// An empty main_log is enough for its folder to appear in the browser.
		write(mtklog, "mobilelog/APLog_2016_0101_120000/main_log", "");

		MTKLOGBrowserView.openMTKLOGPerspective(mtklog.getAbsolutePath());

		assertEquals("com.mtk.logview.PerspectiveMTKLOG", page().getPerspective().getId());
		IViewPart browser = page().findView("com.mtk.logview.MTKLOGBrowserView");
		IViewPart preview = page().findView("com.mtk.logview.PreViewView");
		TreeViewer viewer = (TreeViewer) field(browser, "viewer");
		List<String> shown = new ArrayList<String>();
		for (TreeItem top : viewer.getTree().getItems()) {
			for (TreeItem child : top.getItems()) {
				shown.add(top.getText() + "/" + child.getText());
			}
		}
		// Each entry joins a top-level item and one of its children, such as "data_aee_exp/db.00".
		assertTrue(shown.contains("data_aee_exp/db.00"), shown.toString());
		assertTrue(shown.contains("mobilelog/APLog_2016_0101_120000"), shown.toString());

		// Depends on the browser's order of top-level items, with data_aee_exp expected as the
		// second.
		TreeItem dataAee = viewer.getTree().getItem(1);
		assertEquals("data_aee_exp", dataAee.getText());
		// setSelection notifies the viewer's listeners as a click would, and the preview is
		// expected to show the ZZ_INTERNAL text written above.
		viewer.setSelection(new StructuredSelection(dataAee.getItem(0).getData()));
		assertEquals("Native (NE)\nsurfaceflinger\n", ((Text) field(preview, "mText")).getText());

		// Selecting the third top-level item is expected to clear the preview.
		viewer.setSelection(new StructuredSelection(viewer.getTree().getItem(2).getData()));
		assertEquals("", ((Text) field(preview, "mText")).getText());
	}

	@Test
	void doOpenFileOpensTheFileInAnEditor() throws Exception {
		File file = write(TestInstall.newFolder("open"), "__exp_main.txt", "Exception Class: Native (NE)\n");

		OpenLogFolderAction.doOpenFile(file);

		assertEquals("__exp_main.txt", page().getActiveEditor().getEditorInput().getName());
		assertEquals("Exception Class: Native (NE)\n", TestInstall.editorText());
		// Closing without saving leaves no editor behind for later tests.
		page().closeAllEditors(false);
	}

	@Test
	void preferencesHaveTheirDefaultsAndThePageShowsThem() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertTrue(store.getDefaultBoolean("isUseNewAPLog"));
		assertTrue(store.getDefaultBoolean("isAutoConnectToOtherLogs"));
		assertTrue(store.getDefaultBoolean("isFilterImmediateResponse"));
		assertEquals(false, store.getDefaultBoolean("openMultiMainlogViewer"));
		assertEquals(false, store.getDefaultBoolean("isNeAutoStartGdb"));
		// 50000 is the line count above which KernelPanel stops filtering as the user types.
		assertEquals(50000, store.getDefaultInt("MaxRespondingLogSize"));

		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.mediatek.logview.preferences.APLogPreferencePage", null, null);
		// Without blocking, open returns at once instead of running the dialog's event loop, so
		// the test can go on with the dialog still shown.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertTrue(dialog.getSelectedPage() instanceof APLogPreferencePage);
			// a size that is no number makes the page invalid, so it cannot be stored
			((IntegerFieldEditor) field(dialog.getSelectedPage(), "mMaxLogSize")).setStringValue("abc");
			assertFalse(((APLogPreferencePage) dialog.getSelectedPage()).isValid());
		} finally {
			// Closing in finally keeps a failed assertion from leaving the dialog open over the
			// workbench.
			dialog.close();
		}
	}

	@Test
	void taglogZipIsUnzippedAndItsLogFolderOpened() throws Exception {
		File dir = TestInstall.newFolder("taglog");
		File zip = new File(dir, "APLog_2016_0101_120000.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The entry names carry a folder prefix; the second entry lies outside the log folder and
		// is expected not to be extracted.
		out.putNextEntry(new ZipEntry("APLog_2016_0101_120000/main_log"));
		out.write("01-01 12:00:00.100  1000  1001 I ActivityManager: Start proc\n".getBytes());
		out.putNextEntry(new ZipEntry("other/ignored.txt"));
		out.write("ignored".getBytes());
		// close writes the end of the zip file; without it the archive cannot be read.
		out.close();

		MTKLOGBrowserView.openTaglogZipFile(zip.getAbsolutePath());

		assertEquals("01-01 12:00:00.100  1000  1001 I ActivityManager: Start proc\n", new String(
				Files.readAllBytes(new File(dir, "APLog_2016_0101_120000/main_log").toPath())));
		assertTrue(!new File(dir, "other").exists());
		assertEquals("com.mtk.logview.PerspectiveLogDetail", page().getPerspective().getId());
		// The log path is expected to point at the folder extracted beside the zip.
		assertEquals(new File(dir, "APLog_2016_0101_120000").getAbsolutePath(), Activator.getLogPath());
	}
}
