/*
 * Runs the old LogView and KernelLogView by clearing isUseNewAPLog before any test in the class
 * and restoring the default afterwards. The helpers read private fields of a view or panel by
 * reflection, and dispatch drains pending display events after a folder is opened or a combo is
 * switched, before anything is checked. table returns the control of the selected tab of a
 * LogPanel, so it follows a filter tab once that tab is selected. The tests cover levels, time
 * sync driven by the kernel rtc line, filter tabs saved in the preference store, and the
 * split-file combos, including oversized parts.
 */
package com.mediatek.rcp.logview.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.branevex.aeeparser.TestInstall.folder;
import static com.branevex.aeeparser.TestInstall.page;

import com.android.ddmuilib.actions.ToolItemAction;
import com.android.ddmuilib.logcat.LogPanel;
import com.branevex.aeeparser.TestInstall;
import com.mediatek.rcp.logview.Activator;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The old AP log viewer ("Use new APLog" off): LogView with its filters, levels and split logs,
 * and the time sync with KernelLogView.
 */
public class OldAPLogViewerTest {
	/**
	 * The times are spaced so that the kernel sync lands on known rows. For example, 03.250 falls
	 * between row 3 (03.100) and row 4 (04.100).
	 */
	static final String MAIN = "01-01 12:00:00.100  1000  1001 I ActivityManager: Start proc\n"
			+ "01-01 12:00:01.100  1000  1002 D PackageManager: scan done\n"
			+ "01-01 12:00:02.125  2000  2001 E AndroidRuntime: FATAL EXCEPTION\n"
			+ "01-01 12:00:03.100  1000  1001 W ActivityManager: Slow operation\n"
			+ "01-01 12:00:04.100  1000  1001 I ActivityManager: Displayed\n";
	static final String EVENTS = "01-01 12:00:00.500 I/am_proc_start( 1000): [0,123]\n"
			+ "01-01 12:00:03.500 I/am_kill( 1000): [0,789]\n";
	/**
	 * The rtc line ties kernel uptime 100.000000 to 12:00:00.000. Row 3 at 103.250000 is 3.25 s
	 * later, so it shows 12:00:03.250.
	 */
	static final String KERNEL = "<6>[  100.000000] rtc: UTC; android time 2016-01-01 12:00:00.000000000\n"
			+ "<6>[  101.125000] init: starting\n"
			+ "<3>[  102.125000] mmc0: error -110\n"
			+ "<6>[  103.250000] binder: done\n";

	@BeforeAll
	static void oldViewer() throws Exception {
		// The preference is set before any test opens a folder, so every view in this class is
		// created as the old viewer.
		Activator.getDefault().getPreferenceStore().setValue("isUseNewAPLog", false);
	}

	@AfterAll
	static void newViewer() {
		Activator.getDefault().getPreferenceStore().setToDefault("isUseNewAPLog");
	}

	/**
	 * Unlike APLogViewerTest.field, this looks only at owner's runtime class, so the field must be
	 * declared on that exact class.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * readAndDispatch returns false once the queue is empty. Display.getCurrent() is null off the
	 * UI thread, so this must run on it.
	 */
	static void dispatch() {
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	static IViewPart view(String id, String secondaryId) {
		return page().findViewReference(id, secondaryId).getView(false);
	}

	/** The split-file combo of a LogView or of the KernelLogView. */
	static Combo combo(String id, String secondaryId) throws Exception {
		return (Combo) field(view(id, secondaryId), "mLogFilesCombo");
	}

	static Table kernelTable() throws Exception {
		// The kernel table sits two private fields deep: the view's kernelPanel, then that panel's
		// mTable.
		return (Table) field(field(view("com.mtk.logview.KernelLogView", null), "kernelPanel"), "mTable");
	}

	static LogPanel panel(String secondaryId) throws Exception {
		return (LogPanel) field(view("com.mtk.logview.LogView", secondaryId), "mLogPanel");
	}

	static TabFolder tabs(LogPanel panel) throws Exception {
		return (TabFolder) field(panel, "mFolder");
	}

	static Table table(LogPanel panel) throws Exception {
		return (Table) tabs(panel).getItem(tabs(panel).getSelectionIndex()).getControl();
	}

	static List<String> column(Table table, int column) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < table.getItemCount(); i++) {
			texts.add(table.getItem(i).getText(column));
		}
		return texts;
	}

	@Test
	void logViewShowsFiltersLevelsAndFollowsTheKernelTime() throws Exception {
		File dir = folder("APLog_2016_0103_120000", "main_log", MAIN, "events_log", EVENTS,
				"kernel_log", KERNEL);

		MTKLOGBrowserView.openLogPerspective(dir.getAbsolutePath());
		dispatch();

		LogPanel main = panel("0");
		assertEquals(Arrays.asList("I", "D", "E", "W", "I"), column(table(main), 1));
		assertEquals(Arrays.asList("1001", "1002", "2001", "1001", "1001"), column(table(main), 3));
		assertEquals("Start proc", table(main).getItem(0).getText(5));
		// Threadtime lines carry a tid, so the panel records that its log has one.
		assertTrue(main.ismIsLogWithTid());
		Table events = table(panel("1"));
		// Events lines are in time format, so the tag is in column 4 and the pid in column 2.
		assertEquals(Arrays.asList("am_proc_start", "am_kill"), column(events, 4));
		assertEquals(Arrays.asList("1000", "1000"), column(events, 2));

		// the error level button keeps error and above
		ToolItemAction[] levels = (ToolItemAction[]) field(view("com.mtk.logview.LogView", "0"), "mLogLevelActions");
		// The ToolItem is notified directly because the test does not click it; levels[0] brings
		// back all five rows.
		levels[4].item.notifyListeners(SWT.Selection, null);
		assertEquals(Arrays.asList("AndroidRuntime"), column(table(main), 4));
		levels[0].item.notifyListeners(SWT.Selection, null);
		assertEquals(5, table(main).getItemCount());

		// a kernel line's time moves both LogViews next to it, and a LogView line moves back
		Table kernel = kernelTable();
		assertEquals("01-01 12:00:03.250", kernel.getItem(3).getText(2));
		kernel.setSelection(3);
		kernel.notifyListeners(SWT.Selection, null);
		// Kernel 12:00:03.250 selects the first row at or after it in each LogView: main index 4
		// (04.100) and events index 1 (03.500).
		assertEquals(4, table(main).getSelectionIndex());
		assertEquals(1, events.getSelectionIndex());
		table(main).setSelection(3);
		table(main).notifyListeners(SWT.Selection, null);
		// Main row 3 (03.100) selects the first kernel row at or after it, index 3 (03.250).
		assertEquals(3, kernel.getSelectionIndex());
		assertEquals(3, table(main).getSelectionIndex());

		// a filter made in the dialog gets a tab, is saved, comes back with the view, is deleted
		TestInstall.answerDialog("Log Filter", "AM", "ActivityManager", "", "");
		main.addFilter();
		dispatch();
		// The new tab's table must fill the tab folder's client area.
		assertEquals(tabs(main).getClientArea(), table(main).getBounds());
		assertEquals("AM", tabs(main).getItem(1).getText());
		// The tag filter keeps rows 0, 3 and 4, which are the ActivityManager rows.
		assertEquals(Arrays.asList("Start proc", "Slow operation", "Displayed"), column(table(main), 5));
		assertEquals("AM\tActivityManager\t\t\t2|",
				Activator.getDefault().getPreferenceStore().getString("logcat.filter0"));
		// Hiding and showing the view creates a new panel, so main must be read again before the
		// saved filter tab can be checked.
		page().hideView(view("com.mtk.logview.LogView", "0"));
		page().showView("com.mtk.logview.LogView", "0", IWorkbenchPage.VIEW_VISIBLE);
		main = panel("0");
		assertEquals(2, tabs(main).getItemCount());
		tabs(main).setSelection(1);
		TestInstall.answerDialog("Log Filter", "AM", "ActivityManager", "2000");
		main.editFilter();
		// No ActivityManager row has pid 2000, so the edited filter shows nothing.
		assertEquals(0, table(main).getItemCount());
		main.deleteFilter();
		assertEquals(1, tabs(main).getItemCount());
		// Deleting the selected filter tab also clears its stored preference.
		assertEquals("", Activator.getDefault().getPreferenceStore().getString("logcat.filter0"));
	}

	@Test
	void splitGatLogFillsTheComboAndSwitchesFiles() throws Exception {
		File dir = folder("APLog_2016_0104_120000", "gat", "", "main_log",
				"01-01 13:00:00.000  1000  1001 I Second: newer\n", "main_log.1",
				"01-01 12:00:00.000  1000  1001 I First: older\n", "kernel_log", KERNEL,
				"kernel_log.1", "<6>[  90.000000] older A\n");

		MTKLOGBrowserView.openLogPerspective(dir.getAbsolutePath());
		dispatch();

		Combo combo = combo("com.mtk.logview.LogView", "0");
		assertTrue(combo.isVisible());
		// The combo lists main_log before main_log.1, and main_log (the "Second" line) is the file
		// first shown.
		assertEquals(Arrays.asList("main_log", "main_log.1"), Arrays.asList(combo.getItems()));
		LogPanel main = panel("0");
		assertEquals(Arrays.asList("Second"), column(table(main), 4));
		// Combo.select fires no event, so the test sends Selection to make the view load the
		// picked file.
		combo.select(1);
		combo.notifyListeners(SWT.Selection, null);
		assertEquals(Arrays.asList("First"), column(table(main), 4));

		// a pick in the kernel log's combo, then the same name picked in the next folder opens
		// that folder's file
		Combo kernelCombo = combo("com.mtk.logview.KernelLogView", null);
		Table kernel = kernelTable();
		kernelCombo.select(1);
		kernelCombo.notifyListeners(SWT.Selection, null);
		dispatch();
		assertEquals(Arrays.asList("older A"), column(kernel, 3));
		// Index 1 in the next folder opens that folder's kernel_log.1 ("older B"), so the combo
		// resolves names against the folder opened last.
		MTKLOGBrowserView.openLogPerspective(folder("APLog_2016_0107_120000", "gat", "", "main_log", "",
				"kernel_log", KERNEL, "kernel_log.1", "<6>[  90.000000] older B\n").getAbsolutePath());
		dispatch();
		kernelCombo.select(1);
		kernelCombo.notifyListeners(SWT.Selection, null);
		dispatch();
		assertEquals(Arrays.asList("older B"), column(kernel, 3));
	}

	@Test
	void oversizedSplitLogsOpenTheFileTheComboSelects() throws Exception {
		// the newest part stays under the limit, the parts together are over it; no .boot part
		String filler = ("#".repeat(999) + "\n").repeat(21990);
		String older = ("01-01 11:00:00.000  1000  1001 I Older: " + "o".repeat(1000) + "\n").repeat(40);
		String olderKernel = ("<6>[  90.000000] older: " + "o".repeat(1000) + "\n").repeat(40);
		String kernel = KERNEL + filler + "<6>[  104.000000] last\n";
		File dir = folder("APLog_2016_0106_120000", "main_log", MAIN + filler + MAIN, "main_log.1", older,
				"kernel_log", kernel, "kernel_log.1", olderKernel);

		MTKLOGBrowserView.openLogPerspective(dir.getAbsolutePath());
		dispatch();

		Combo combo = combo("com.mtk.logview.LogView", "0");
		// The combo shows the older part, and the table holds its 40 "Older" rows.
		assertEquals("main_log.1", combo.getText());
		assertEquals(40, table(panel("0")).getItemCount());
		assertEquals("Older", table(panel("0")).getItem(0).getText(4));
		assertEquals("kernel_log.1", combo("com.mtk.logview.KernelLogView", null).getText());
		assertEquals(40, kernelTable().getItemCount());

		// a CLDI folder does the same with its kernel log
		dir = folder("cldi_0106", "droid_main_0106", MAIN, "kernel_log", kernel, "kernel_log.1", olderKernel);
		MTKLOGBrowserView.openLogPerspective(dir.getAbsolutePath());
		dispatch();
		assertEquals("kernel_log.1", combo("com.mtk.logview.KernelLogView", null).getText());
		assertEquals(40, kernelTable().getItemCount());
	}

	@Test
	void timeSyncOpensTheSplitKernelFileThatHoldsTheTime() throws Exception {
		// kernel_log.1 has its own rtc line, mapping 200.000000 to 12:10:00.000, so its "wlan: up"
		// row at 201.0 is 12:10:01.000.
		File dir = folder("APLog_2016_0105_120000", "gat", "", "main_log", MAIN, "events_log",
				"01-01 12:00:03.000 I/am_anr( 1000): [0,456]\n01-01 12:10:01.000 I/am_kill( 1000): [0,789]\n",
				"kernel_log", KERNEL, "kernel_log.1",
				"<6>[  200.000000] rtc: UTC; android time 2016-01-01 12:10:00.000000000\n"
						+ "<6>[  201.000000] wlan: up\n<6>[  202.000000] wlan: scan\n");

		MTKLOGBrowserView.openLogPerspective(dir.getAbsolutePath());
		dispatch();

		Combo combo = combo("com.mtk.logview.KernelLogView", null);
		Table kernel = kernelTable();
		Table events = table(panel("1"));
		// a time between the last two rows stays in the shown file
		events.setSelection(0);
		events.notifyListeners(SWT.Selection, null);
		assertEquals("kernel_log", combo.getText());
		// 12:00:03.000 lies between kernel rows 02.125 and 03.250, so the first row at or after it
		// is index 3 in kernel_log.
		assertEquals(3, kernel.getSelectionIndex());
		// a time after the last row opens the next file and selects the row there
		events.setSelection(1);
		events.notifyListeners(SWT.Selection, null);
		dispatch();
		// 12:10:01.000 is past kernel_log's last row (03.250), so the view switches to
		// kernel_log.1 and selects the 201.0 row.
		assertEquals("kernel_log.1", combo.getText());
		assertEquals("wlan: up", kernel.getItem(kernel.getSelectionIndex()).getText(3));
	}
}
