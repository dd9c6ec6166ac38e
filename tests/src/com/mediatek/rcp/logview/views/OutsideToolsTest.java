/*
 * Tests the log viewer's actions that call outside programs and parsers: AEE db extraction and
 * plugins through openDBDetail, FindSymbol, parser folders, tag counting, NeDecoder and KeDecoder,
 * needDecode and launchGDB. read loads a file as a string. run starts a command in a folder,
 * merges stderr into the output and fails with that output unless the exit code is 0. zip writes
 * name and content pairs as archive entries. build compiles C with gcc and finds a function's
 * address with nm. Since run calls gcc, nm and gdb by name, the decode and gdb tests need them on
 * the PATH.
 */
package com.mediatek.rcp.logview.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.branevex.aeeparser.TestInstall.page;
import static com.branevex.aeeparser.TestInstall.write;

import com.branevex.aeeparser.TestInstall;
import com.mediatek.ibox.DataToUi;
import com.mediatek.ibox.KeDecoder;
import com.mediatek.ibox.NeDecoder;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.util.FindSymbol;
import com.mediatek.rcp.logview.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

/**
 * The jobs that run the outside tools of the install (the stand-ins of stubs/): AEE DBs, symbol
 * search, plugins and gdb reports, parser folders, log tag count and backtrace decoding.
 */
public class OutsideToolsTest {
	/**
	 * Frame #00 names libgui.so with a function and #01 names libc.so without one. The expected
	 * findowner output reports the #00 library as the owner.
	 */
	static final String EXP_MAIN = "Exception Class: Native (NE)\nException Type: SIGSEGV\n"
			+ "Current Executing Process: \npid: 1234, tid: 1240 >>> /system/bin/surfaceflinger <<<\n"
			+ "Backtrace: \n    #00 pc 0001a2b4  /system/lib/libgui.so (android::Surface::lock+12)\n"
			+ "    #01 pc 00011111  /system/lib/libc.so\n";

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * The output is read fully before waitFor, so the child cannot block on a full pipe while the
	 * test waits for it.
	 */
	static String run(File dir, String... command) throws Exception {
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	/**
	 * Entries alternate name and content, so an odd count makes entries[i + 1] throw. Content is
	 * encoded with the platform charset.
	 */
	static File zip(File file, String... entries) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes());
		}
		out.close();
		return file;
	}

	@Test
	void aeeDbIsExtractedAndItsPluginsRun() throws Exception {
		File dir = TestInstall.newFolder("aeedb");
		// A symbols/system folder beside the db is what the search is expected to report as the
		// symbol path.
		new File(dir, "symbols/system").mkdirs();
		File db = zip(new File(dir, "db.00.dbg"), "__exp_main.txt", EXP_MAIN,
				"SYS_ANDROID_LOG", "01-01 12:00:00.100  1000  1001 I ActivityManager: Start\n",
				"SYS_KERNEL_LOG", "<6>[  100.000001] init: starting\n");
		// the Confirm Symbol path dialog shows the folder the search found
		TestInstall.answerDialog(null);

		MTKLOGBrowserView.openDBDetail(db.getAbsolutePath());

		assertEquals("com.mtk.logview.PerspectiveDBDetail", page().getPerspective().getId());
		// The db is extracted into a folder named after it with ".DEC" appended.
		assertTrue(MTKLOGBrowserView.getAEEInternalRootPath().endsWith("db.00.dbg.DEC"));
		assertEquals(Arrays.asList("__exp_main.txt", "SYS_ANDROID_LOG", "SYS_KERNEL_LOG"),
				Arrays.asList(MTKLOGBrowserView.getAEEInternalFiles()));
		assertEquals(new File(dir, "symbols").getAbsolutePath(), MTKLOGBrowserView.getSymbolPath());
		String findowner = read(new File(MTKLOGBrowserView.getParserOutputPath(), "findowner.py.txt"));
		assertEquals("Exception Class: Native (NE)\nException Type: SIGSEGV\n"
				+ "Process: pid: 1234, tid: 1240 >>> /system/bin/surfaceflinger <<<\n"
				+ "Owner module: /system/lib/libgui.so\n", findowner);
		// The findowner result is also opened in an editor, whose text must match the file.
		assertEquals("findowner.py.txt", page().getActiveEditor().getEditorInput().getName());
		assertEquals(findowner, TestInstall.editorText());
		// closeAllEditors(false) closes without a save prompt.
		page().closeAllEditors(false);

		// with no row selected the context menu still offers the editor and the folder
		TableViewer files = (TableViewer) APLogViewerTest.field(DBView.class,
				page().findView("com.mtk.logview.DBView"), "viewer");
		files.setSelection(StructuredSelection.EMPTY);
		Menu menu = files.getControl().getMenu();
		// Sending SWT.Show runs the menu's fill listener, so getItems returns the entries built
		// for the empty selection.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> entries = new ArrayList<String>();
		for (MenuItem item : menu.getItems()) {
			entries.add(item.getText());
		}
		assertEquals(Arrays.asList(DBView.OPEN_BY_GEDIT, DBView.OPEN_CONTAINING_FOLDER), entries);
	}

	@Test
	void dbThatIsNoArchiveLogsTheExtractError() throws Exception {
		File db = write(TestInstall.newFolder("baddb"), "broken.dbg", "not an archive");
		final List<String> logged = new ArrayList<String>();
		// Collects the message of every status logged while the db is opened.
		ILogListener listener = new ILogListener() {
			public void logging(IStatus status, String plugin) {
				logged.add(status.getMessage());
			}
		};
		Platform.addLogListener(listener);
		try {
			MTKLOGBrowserView.openDBDetail(db.getAbsolutePath());
		} catch (RuntimeException e) {
			// as written, openDBDetail goes on without the extracted folder and stops at the plugins
		} finally {
			// The listener is removed in finally so that it does not collect messages logged by
			// later tests.
			Platform.removeLogListener(listener);
		}
		assertTrue(logged.stream().anyMatch(m -> m.startsWith("aee_extract: error")), logged.toString());
		assertTrue(logged.stream().anyMatch(m -> m.startsWith("extract db fail")), logged.toString());
	}

	@Test
	void symbolSearchLooksUpTheFoldersAbove() throws Exception {
		File dir = TestInstall.newFolder("sym");
		// The symbols folder lies four levels under dir. The search starts at dbDir and must climb
		// to dir to find it.
		File symbols = new File(dir, "out/target/product/demo/symbols");
		new File(symbols, "system").mkdirs();
		File dbDir = new File(dir, "db/db.dbg.DEC");
		dbDir.mkdirs();

		FindSymbol search = new FindSymbol();
		assertEquals(symbols.getAbsolutePath(), search.find(dbDir.getAbsolutePath()));
		String sep = System.lineSeparator();
		// Each folder tried is recorded followed by the line separator: dbDir, then its parent,
		// then dir, where the search stops.
		assertEquals(dbDir.getAbsolutePath() + sep + dbDir.getParent() + sep + dir.getAbsolutePath() + sep,
				search.getSearchPath());

		// A tree with no symbols folder gives an empty string rather than null.
		assertEquals("", new FindSymbol().find(TestInstall.newFolder("nosym").getAbsolutePath()));
	}

	@Test
	void parserFolderRunsTheEnabledParser() throws Exception {
		File dir = TestInstall.newFolder("parser");
		// With DebugZones.ini in the folder, opening it goes to the Parser perspective instead of
		// the log views.
		write(dir, "DebugZones.ini", "");
		File log = write(dir, "main_log", "01-01 12:00:00.100  1000  1001 I ActivityManager: Start\n"
				+ "01-01 12:00:01.100  2000  2001 E AndroidRuntime: FATAL EXCEPTION: main\n");

		MTKLOGBrowserView.openLogPerspective(dir.getAbsolutePath());

		assertEquals("com.mtk.logview.Parser", page().getPerspective().getId());
		File found = new File(dir, "exceptions_main_log.txt");
		// The exception line is prefixed with its line number in main_log, 2, and a colon.
		assertEquals("2: 01-01 12:00:01.100  2000  2001 E AndroidRuntime: FATAL EXCEPTION: main\n", read(found));
		assertTrue(Arrays.asList(MTKLOGBrowserView.getFAParserOutList()).contains(found.getAbsolutePath()));
		assertTrue(log.exists());

		// a closed parser view no longer follows folder changes
		page().hideView(page().findView("com.mtk.logview.parserview"));
		// Notifying a folder change after the view is hidden must not fail; the test passes if
		// nothing throws.
		Activator.notifyMTKLOGFolderChanged();
	}

	@Test
	void logTagCountWritesTheCounts() throws Exception {
		// Threadtime and time formats are mixed to show that tags are counted from both.
		File log = write(TestInstall.newFolder("tags"), "main_log",
				"01-01 12:00:00.100  1000  1001 I ActivityManager: Start\n"
						+ "01-01 12:00:01.100 E/AndroidRuntime( 2000): FATAL\n"
						+ "01-01 12:00:02.100  1000  1001 W ActivityManager: Slow\n");

		MTKLOGBrowserView.logTagCount(log.getAbsolutePath());

		// The counts go beside the log with "_tag_count.txt" appended, one "Tag count" line each:
		// ActivityManager 2, AndroidRuntime 1.
		assertEquals("ActivityManager 2\nAndroidRuntime 1\n", read(new File(log.getPath() + "_tag_count.txt")));
	}

	/** Builds src with gcc -g into out, and gives the hex address of function in it. */
	static String build(File dir, String out, String function, String... flags) throws Exception {
		// With no flags, a main that calls the function is added so gcc links an executable. With
		// flags such as -shared, only the function is written.
		write(dir, "src.c", "int " + function + "(int *p) {\n  return *p + 1;\n}\n"
				+ (flags.length == 0 ? "int main(void) { int v = 41; return " + function + "(&v); }\n" : ""));
		List<String> command = new ArrayList<String>(Arrays.asList("gcc", "-g", "-O0"));
		command.addAll(Arrays.asList(flags));
		command.addAll(Arrays.asList("-o", out, "src.c"));
		run(dir, command.toArray(new String[0]));
		// nm prints "address type name", so the text before the first space of the " T function"
		// line is the address.
		for (String line : run(dir, "nm", out).split("\n")) {
			if (line.endsWith(" T " + function)) {
				return line.substring(0, line.indexOf(' '));
			}
		}
		throw new AssertionError(function + " not in " + out);
	}

	@Test
	void backtracesDecodeWithAddr2line() throws Exception {
		File dir = TestInstall.newFolder("decode");
		File symbols = new File(dir, "out/target/product/demo/symbols");
		new File(symbols, "system/lib").mkdirs();
		String addr = build(dir, symbols + "/system/lib/libdemo.so", "demo_lock", "-shared", "-fPIC");
		File ne = write(dir, "ne.txt", "signal 11 (SIGSEGV), fault addr 00000000\n"
				+ "    #00 pc " + addr + "  /system/lib/libdemo.so\n");

		new NeDecoder().decode(ne.getPath(), symbols.getPath());

		String decoded = read(new File(ne.getPath() + "_decoded.txt"));
		// addr2line maps the address to src.c:1, the line where demo_lock begins, and the function
		// and location are appended to the frame.
		assertTrue(decoded.contains("/system/lib/libdemo.so (demo_lock) (" + dir.getPath() + "/src.c:1)"), decoded);
		// The ctracer output records the signal from the first line with an error type of 0x0.
		assertEquals("# Got SIGSEGV\nset $errtype = 0x0\n", read(new File(ne.getPath() + "_ctracer.txt")));

		new File(dir, "kernel").mkdirs();
		String kaddr = build(dir, "kernel/vmlinux", "ke_panic");
		// The first frame names a module, [absent], for which no .ko exists. The second uses the
		// vmlinux address of ke_panic.
		File ke = write(dir, "ke.txt", "[<bf001234>] (foo+0x0/0x10 [absent])\n[<" + kaddr + ">] (ke_panic+0x0/0x10)\n");

		DataToUi result = new KeDecoder().decode(ke.getPath(), symbols.getPath());

		// Only the ke_panic frame gets a source location appended. The absent module's frame is
		// written back unchanged.
		assertEquals("[<bf001234>] (foo+0x0/0x10 [absent])\n[<" + kaddr + ">] (ke_panic+0x0/0x10)[<" + dir.getPath()
				+ "/src.c:1>]\n", read(new File(ke.getPath() + "_decoded.txt")));
		// the module that is not there fails, and its error is what the dialog shows
		assertEquals(-2, result.mRev);
		// Exactly one error is reported, the one naming absent.ko.
		assertEquals(1, result.mResult.size(), result.mResult.toString());
		assertTrue(result.mResult.get(0).contains("absent.ko"), result.mResult.toString());
	}

	@Test
	void needDecodeReadsTheExceptionClass() throws Exception {
		File dir = TestInstall.newFolder("need");
		write(dir, "__exp_main.txt", "Exception Class: Java (EE)");
		// A file with only the Exception Class line, even without a trailing newline, does not
		// need decoding.
		assertFalse(Utils.needDecode(new Path(dir.getPath())));
		write(dir, "__exp_main.txt", "Exception Class: Java (EE)\nException Type: scp hang\n");
		// Adding an Exception Type of "scp hang" to the same Java (EE) class makes needDecode
		// return true.
		assertTrue(Utils.needDecode(new Path(dir.getPath())));
	}

	@Test
	void gdbReportOfAProcessCoredump() throws Exception {
		File dir = TestInstall.newFolder("gdb");
		// With no flags, build makes an executable whose main calls crash_here.
		build(dir, "crash", "crash_here");
		File aeeRoot = new File(dir, "db.dbg.DEC");
		aeeRoot.mkdirs();
		// gdb stops at the breakpoint and writes the core into the db folder under the name
		// PROCESS_COREDUMP.
		run(dir, "gdb", "-batch", "-nx", "-ex", "break crash_here", "-ex", "run", "-ex",
				"generate-core-file " + aeeRoot + "/PROCESS_COREDUMP", "./crash");

		MTKLOGBrowserView.launchGDB(aeeRoot.getPath(), new File(dir, "symbols").getPath(),
				MTKLOGBrowserView.NE_COREDUMP_GDB);

		String report = read(new File(aeeRoot, "parser/coredumpreport.py.txt"));
		assertTrue(report.contains("#0  crash_here (p="), report);
		// src.c:2 is the "return *p + 1;" line, where the breakpoint in crash_here stops.
		assertTrue(report.contains("src.c:2"), report);
	}
}
