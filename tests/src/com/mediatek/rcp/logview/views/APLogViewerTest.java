/*
 * Opens a built AP log folder through MTKLOGBrowserView.openLogPerspective and checks what the
 * logcat and kernel views show. It reads rows back through reflection: panel finds a view on the
 * workbench page and takes its private KernelPanel, table reaches that panel's viewer table, and
 * column collects one column's text for each row now shown. The first test then drives the filter
 * text, two preferences, selection sync and the Edit commands on the same panels in sequence.
 * Later steps depend on what earlier ones leave behind, such as the kernel filter still being
 * "mmc0" when Select All runs.
 */
package com.mediatek.rcp.logview.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.branevex.aeeparser.TestInstall.folder;
import static com.branevex.aeeparser.TestInstall.page;

import com.branevex.aeeparser.TestInstall;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.kernel.KernelPanel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * The new AP log viewer: an AP log folder opened as the program opens it, shown in LogCatView and
 * KernelView.
 */
public class APLogViewerTest {
	/**
	 * The expected time column puts these rows ahead of MAIN's, so the older split part main_log.1
	 * is shown before main_log.
	 */
	static final String MAIN_1 = "01-01 12:00:00.100  1000  1001 I ActivityManager: Start proc pid=123\n"
			+ "01-01 12:00:01.200  1000  1002 D PackageManager: scan done\n";
	static final String MAIN = "01-01 12:00:02.300  2000  2001 E AndroidRuntime: FATAL EXCEPTION\n"
			+ "01-01 12:00:03.400  2000  2001 W ActivityManager: Slow operation\n";
	/**
	 * The header line counts as a row, so the events panel has 4 rows: the header at index 0, then
	 * 00.500, 02.000 and 04.000.
	 */
	static final String EVENTS = "--------- beginning of events\n01-01 12:00:00.500  1000  1001 I am_proc_start: [0,123]\n"
			+ "01-01 12:00:02.000  1000  1001 I am_anr: [0,456]\n"
			+ "01-01 12:00:04.000  1000  1001 I am_kill: [0,789]\n";
	/**
	 * In the kernel view, column 1 gets the timestamp without brackets or padding and column 2
	 * gets the message; the "<6>" level prefix appears in neither.
	 */
	static final String KERNEL = "<6>[  100.000001] init: starting\n<3>[  101.500000] mmc0: error -110\n";

	/**
	 * The declaring class is passed separately because getDeclaredField looks only at that one
	 * class. A field inherited by owner's runtime class, such as KernelPanel's fields read from a
	 * panel instance, is not found on the subclass.
	 */
	static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * LogCatView keeps its panel in mLogCatPanel and every other view here keeps it in
	 * mKernelPanel; both are cast to KernelPanel.
	 */
	static KernelPanel panel(String id, String secondaryId) throws Exception {
		IViewPart view = page().findViewReference(id, secondaryId).getView(false);
		return (KernelPanel) field(view.getClass(), view,
				view instanceof LogCatView ? "mLogCatPanel" : "mKernelPanel");
	}

	static Table table(KernelPanel panel) throws Exception {
		return ((TableViewer) field(KernelPanel.class, panel, "mViewer")).getTable();
	}

	/**
	 * Only rows that pass the current filter are in the table, so the list reflects the filter at
	 * the moment of the call.
	 */
	static List<String> column(KernelPanel panel, int column) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < table(panel).getItemCount(); i++) {
			texts.add(table(panel).getItem(i).getText(column));
		}
		return texts;
	}

	@Test
	void threadtimeFolderFillsTheLogViewsInOrder() throws Exception {
		// After the folder name, the arguments are file name and content pairs. The empty
		// radio_log becomes the third logcat view, secondary id "2", which is expected to have 0
		// rows.
		File dir = folder("APLog_2016_0101_120000", "main_log.1", MAIN_1, "main_log", MAIN,
				"events_log", EVENTS, "radio_log", "", "kernel_log", KERNEL);

		MTKLOGBrowserView.openLogPerspective(dir.getAbsolutePath());

		KernelPanel main = panel("com.mtk.logview.logcatview", "0");
		assertEquals(Arrays.asList("01-01 12:00:00.100", "01-01 12:00:01.200", "01-01 12:00:02.300",
				"01-01 12:00:03.400"), column(main, 0));
		assertEquals(Arrays.asList("1000", "1000", "2000", "2000"), column(main, 1));
		assertEquals(Arrays.asList("1001", "1002", "2001", "2001"), column(main, 2));
		assertEquals(Arrays.asList("I", "D", "E", "W"), column(main, 3));
		assertEquals(Arrays.asList("ActivityManager", "PackageManager", "AndroidRuntime",
				"ActivityManager"), column(main, 4));
		// Column 5 holds the message after "Tag: ", without the tag itself.
		assertEquals("Start proc pid=123", column(main, 5).get(0));
		assertEquals(4, table(panel("com.mtk.logview.logcatview", "1")).getItemCount());
		assertEquals(0, table(panel("com.mtk.logview.logcatview", "2")).getItemCount());
		KernelPanel kernel = panel("com.mtk.logview.kernelview", null);
		assertEquals(Arrays.asList("100.000001", "101.500000"), column(kernel, 1));
		assertEquals(Arrays.asList("init: starting", "mmc0: error -110"), column(kernel, 2));

		// the filter: keywords all contained, a regex, an invalid regex, nothing
		Text filter = (Text) field(KernelPanel.class, main, "mFilterText");
		// Space-separated keywords must all occur in a line, so only the fourth row, "W
		// ActivityManager: Slow operation", matches both words.
		filter.setText("ActivityManager Slow");
		assertEquals(Arrays.asList("Slow operation"), column(main, 5));
		filter.setText(".*pid=\\d+");
		assertEquals(Arrays.asList("Start proc pid=123"), column(main, 5));
		// An unparsable pattern leaves the table empty instead of raising an error.
		filter.setText("[");
		assertEquals(0, table(main).getItemCount());
		filter.setText("");
		assertEquals(4, table(main).getItemCount());
		// with the immediate response off, or over the line limit, the filter waits for Enter
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// With a limit of 3 lines and 4 rows loaded, the panel is over the limit, so setText alone
		// leaves all 4 rows until a CR key-down arrives.
		store.setValue("MaxRespondingLogSize", 3);
		filter.setText("FATAL");
		assertEquals(4, table(main).getItemCount());
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		filter.notifyListeners(SWT.KeyDown, enter);
		assertEquals(Arrays.asList("FATAL EXCEPTION"), column(main, 5));
		store.setToDefault("MaxRespondingLogSize");
		// With immediate response off, clearing the text keeps the single FATAL row from the
		// previous filter until Enter is sent again.
		store.setValue("isFilterImmediateResponse", false);
		filter.setText("");
		assertEquals(1, table(main).getItemCount());
		filter.notifyListeners(SWT.KeyDown, enter);
		assertEquals(4, table(main).getItemCount());
		// Both preferences are reset so that later tests in the same workbench see the defaults.
		store.setToDefault("isFilterImmediateResponse");
		filter = (Text) field(KernelPanel.class, kernel, "mFilterText");
		filter.setText("mmc0");
		assertEquals(Arrays.asList("mmc0: error -110"), column(kernel, 2));

		// selecting a main_log line moves events_log to the first log line at or after its time,
		// past the header line
		KernelPanel events = panel("com.mtk.logview.logcatview", "1");
		// Table.setSelection fires no event, so the Selection notification is sent by hand to
		// start the sync.
		table(main).setSelection(2);
		table(main).notifyListeners(SWT.Selection, null);
		// Row 2 of main is 12:00:02.300. In events, the first row at or after that time is 04.000
		// at index 3, since the header sits at 0, 00.500 at 1 and 02.000 at 2.
		assertEquals(3, table(events).getSelectionIndex());
		assertEquals(2, table(main).getSelectionIndex());

		// Edit > Copy and Select All reach the active view and put its lines on the clipboard
		IHandlerService handlers = page().getWorkbenchWindow().getService(IHandlerService.class);
		// The clipboard is bound to the table's display and disposed at the end of the test.
		Clipboard clipboard = new Clipboard(table(main).getDisplay());
		// The Edit commands go to the handler of the active part, so the view is activated first.
		// The copy holds the selected rows' raw lines, each ending in a newline.
		page().activate(page().findView("com.mtk.logview.logcatview"));
		table(main).setSelection(new int[] { 0, 3 });
		handlers.executeCommand(IWorkbenchCommandConstants.EDIT_COPY, null);
		assertEquals("01-01 12:00:00.100  1000  1001 I ActivityManager: Start proc pid=123\n"
				+ "01-01 12:00:03.400  2000  2001 W ActivityManager: Slow operation\n",
				clipboard.getContents(TextTransfer.getInstance()));
		page().activate(page().findView("com.mtk.logview.kernelview"));
		handlers.executeCommand(IWorkbenchCommandConstants.EDIT_SELECT_ALL, null);
		handlers.executeCommand(IWorkbenchCommandConstants.EDIT_COPY, null);
		// Only the mmc0 line is copied because the kernel filter set earlier still hides "init:
		// starting". The raw line keeps its "<3>" prefix.
		assertEquals("<3>[  101.500000] mmc0: error -110\n", clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
	}

	@Test
	void timeAndDdmsFormatFoldersAreParsedToo() throws Exception {
		// Time-format lines "L/Tag( pid): msg" put the pid in column 1 and carry no tid.
		File dir = folder("APLog_2016_0102_120000", "main_log",
				"01-02 08:00:00.000 I/ActivityManager( 1000): Start proc\n"
						+ "01-02 08:00:01.000 E/AndroidRuntime( 2000): FATAL EXCEPTION\n",
				"kernel_log", KERNEL);

		MTKLOGBrowserView.openLogPerspective(dir.getAbsolutePath());

		KernelPanel main = panel("com.mtk.logview.logcatview", "0");
		assertEquals(Arrays.asList("1000", "2000"), column(main, 1));
		assertEquals(Arrays.asList("I", "E"), column(main, 3));
		assertEquals(Arrays.asList("ActivityManager", "AndroidRuntime"), column(main, 4));
		assertEquals(Arrays.asList("Start proc", "FATAL EXCEPTION"), column(main, 5));

		// a DDMS header is joined with the line after it, which may be empty; the last header too
		dir = folder("APLog_2016_0103_120000", "main_log",
				"[ 01-03 08:00:00.000  1000: 1001 I/ActivityManager ]\nStart proc\n\n"
						+ "[ 01-03 08:00:01.000  1000: 1002 D/PackageManager ]\n\n"
						+ "[ 01-03 08:00:02.000  2000: 2001 E/AndroidRuntime ]\nFATAL [main]\n\n"
						+ "[ 01-03 08:00:03.000  2000: 2001 W/ActivityManager ]\n",
				"kernel_log", KERNEL);

		MTKLOGBrowserView.openLogPerspective(dir.getAbsolutePath());

		main = panel("com.mtk.logview.logcatview", "0");
		assertEquals(Arrays.asList("I", "D", "E", "W"), column(main, 3));
		// The PackageManager header is followed by a blank line, and the final AndroidRuntime
		// header has no line after it; both yield an empty message.
		assertEquals(Arrays.asList("Start proc", "", "FATAL [main]", ""), column(main, 5));
	}
}
