/*
 * Decodes native crash backtraces in a text log with addr2line and, from the same log, writes gdb
 * 'set' commands that describe a heap-corruption report. decode checks the symbol path and deletes
 * earlier output. It then gives each line first to genCtracer, a state machine over mTraceFlag and
 * mHeapInfo, and then to decodeLine, which appends each line to the _decoded.txt file, adding the
 * function and source location to frame lines. Trace state is kept in fields between lines, so
 * decode resets it before each log. Status and messages collect in one DataToUi that is reused and
 * never cleared.
 */
package com.mediatek.ibox;

import com.branevex.aeeparser.AEEParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NeDecoder {
	/**
	 * Path of the addr2line tool, built relative to the root returned by AEEParser.getEclipseRoot;
	 * KeDecoder uses the same path.
	 */
	public static final String STR_ADDR2LINE = AEEParser.getEclipseRoot()
			.append("../../prebuilt/android-sdk/bin/arm-linux-androideabi-addr2line")
			.toPortableString();

	private DeviceHelper mDeviceHelper = null;
	private FileHelper mFileHelper = null;
	public DataToUi mDataToUi = null;

	private final int OK_DECODE = 0;
	private final int ERROR_INVALID_SYMBOL_PATH = -1;
	private final int ERROR_PERMISSION_DENY = -2;
	private final int ERROR_NOTHING_TO_DECODE = -3;
	private final int ERROR_FILE_OPERATION = -4;
	private String mSymPath = null;
	/**
	 * Trace state for genCtracer: mTraceFlag holds the phase and mHeapInfo counts the heap words
	 * read.
	 */
	public int mTraceFlag = 0;
	public int mHeapInfo = 0;
	private String mGdbFileName = null;
	private String mDecodedFileName = null;

	public NeDecoder() {
		mDeviceHelper = new DeviceHelper();
		mFileHelper = new FileHelper();
		mDataToUi = new DataToUi();
		mDataToUi.mRev = ERROR_NOTHING_TO_DECODE;
	}

	/**
	 * symPath must contain a system directory. Decoded lines go to logPath_decoded.txt and gdb
	 * commands to logPath_ctracer.txt, and both files are deleted first because lines are only
	 * appended to them.
	 */
	public DataToUi decode(String logPath, String symPath) {
		mSymPath = symPath;
		File sysPath = new File(mSymPath + File.separator + "system");
		if (!sysPath.isDirectory()) {
			mDataToUi.mRev = ERROR_INVALID_SYMBOL_PATH;
			mDataToUi.mResult.add("symbol path error");
			return mDataToUi;
		}

		// Resets the trace state so that a previous log's state does not carry over.
		mTraceFlag = 0;
		mHeapInfo = 0;
		File logFile = new File(logPath);
		mDecodedFileName = logPath + "_decoded.txt";
		mGdbFileName = logPath + "_ctracer.txt";
		mFileHelper.delFile(mGdbFileName);
		mFileHelper.delFile(mDecodedFileName);
		BufferedReader reader = null;// 用于包装InputStreamReader,提高处理性能。因为BufferedReader有缓冲的，而InputStreamReader没有。
		// A frame that fails to decode, or a read error, replaces this status.
		mDataToUi.mRev = OK_DECODE;
		try {
			reader = new BufferedReader(new FileReader(logFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// genCtracer runs before decodeLine on each line. The two write to different files
				// and share no state.
				genCtracer(line);
				decodeLine(line);
			}

			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
			mDataToUi.mRev = ERROR_FILE_OPERATION;
			mDataToUi.mResult.add(e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		if (mDataToUi.mRev == OK_DECODE) {
			mDataToUi.mResult.add("Decoded file: " + mDecodedFileName);
		}

		return mDataToUi;
	}

	// Trace states: 0 = waiting for the signal line, 1 = waiting for the heap
	// marker word, 10/11 = reading heap info words, -1 = finished.
	public boolean genCtracer(String line) {

		// The deaddead check must come before the generic SIGSEGV check, because the generic
		// pattern also matches it. That case writes no errtype line yet and leaves it to the
		// marker word read in state 1.
		if (mTraceFlag == 0) {
			Pattern p = Pattern
					.compile("signal 11 \\(SIGSEGV\\), fault addr deaddead");
			Matcher m = p.matcher(line);
			if (m.find()) {
				mTraceFlag = 1;
				return true;
			}
			p = Pattern.compile("signal 11 \\(SIGSEGV\\), fault addr");
			m = p.matcher(line);
			if (m.find()) {
				mFileHelper.appendFile(mGdbFileName, "# Got SIGSEGV");
				mFileHelper.appendFile(mGdbFileName, "set $errtype = 0x0");
				mTraceFlag = 1;
				return true;
			}
			p = Pattern.compile("signal 7 \\(SIGBUS\\)");
			m = p.matcher(line);
			if (m.find()) {
				mFileHelper.appendFile(mGdbFileName, "# Got SIGBUS");
				mFileHelper.appendFile(mGdbFileName, "set $errtype = 0x1");
				mTraceFlag = 1;
				return true;
			}
		} else if (mTraceFlag == 1) {
			// Captures as group 1 the second of two 8-character words that follow four leading
			// characters and are separated by two spaces, as in '    bee0a000  deadadd0'.
			Pattern p = Pattern.compile(".{4}\\w{8}\\s{2}(\\w{8})");
			Matcher m = p.matcher(line);
			if (m.find()) {
				// deadadd0 leads to state 10 and deadadd1 to state 11. Any other word leaves the
				// state at 1, but mHeapInfo is still set to 1.
				if (m.group(1).equals("deadadd0")) {
					mFileHelper.appendFile(mGdbFileName,
							"set $errtype = 0xdeadadd0");
					mTraceFlag = 10;
				} else if (m.group(1).equals("deadadd1")) {
					mFileHelper.appendFile(mGdbFileName,
							"set $errtype = 0xdeadadd1");
					mTraceFlag = 11;
				}
				mHeapInfo = 1;
				return true;
			} else {
				return false;
			}
		} else if (mTraceFlag == 10) {
			Pattern p = Pattern.compile(".{4}\\w{8}\\s{2}(\\w{8})");
			Matcher m = p.matcher(line);
			if (m.find()) {
				if (m.group(1).equals("add0dead")) {
					mTraceFlag = -1;
				} else {
					switch (mHeapInfo) {
					case 1:
						mFileHelper.appendFile(mGdbFileName, "set $func = 0x"
								+ m.group(1));
						break;
					case 2:
						mFileHelper.appendFile(mGdbFileName, "set $file = 0x"
								+ m.group(1));
						break;
					case 3:
						mFileHelper.appendFile(mGdbFileName, "set $line = 0x"
								+ m.group(1));
						break;
					case 4:
						mFileHelper.appendFile(mGdbFileName,
								"set $gmstate = 0x" + m.group(1));
						break;
					default:
						break;
					}
					mHeapInfo++;
				}
			} else {
				return false;
			}
		} else if (mTraceFlag == 11) {
			Pattern p = Pattern.compile(".{4}\\w{8}\\s{2}(\\w{8})");
			Matcher m = p.matcher(line);
			if (m.find()) {
				if (m.group(1).equals("add1dead")) {
					mTraceFlag = -1;
				} else {
					switch (mHeapInfo) {
					case 1:
						mFileHelper.appendFile(mGdbFileName, "set $func = 0x"
								+ m.group(1));
						break;
					case 2:
						mFileHelper.appendFile(mGdbFileName, "set $file = 0x"
								+ m.group(1));
						break;
					case 3:
						mFileHelper.appendFile(mGdbFileName, "set $line = 0x"
								+ m.group(1));
						break;
					case 4:
						mFileHelper.appendFile(mGdbFileName,
								"set $gmstate = 0x" + m.group(1));
						break;
					case 5:
						mFileHelper.appendFile(mGdbFileName, "set $chunk = 0x"
								+ m.group(1));
						break;
					default:
						break;
					}
					mHeapInfo++;
				}
			}
		}
		// Reached in state -1, for a state 0 line with no signal, and after state 10 or 11 handles
		// a word.
		return true;
	}

	/**
	 * Appends the line to the decoded file, adding the function name and source location when it
	 * is a backtrace frame. Always returns true.
	 */
	public boolean decodeLine(String line) {
		String addr = null;
		String symbolPostPath = null;

		// Matches frame lines such as '#00 pc 0001a2b4 /system/lib/libc.so', with group 1 the pc
		// and group 2 the library path.
		Pattern p = Pattern.compile(".*#\\d+\\s+pc\\s+(\\w+)\\s+(\\S+)");
		Matcher m = p.matcher(line);
		if (m.find()) {
			addr = m.group(1);
			symbolPostPath = m.group(2);
			// The library path from the log is appended directly to mSymPath, so /sym plus
			// /system/lib/libc.so gives /sym/system/lib/libc.so.
			String symbolAbsPath = mSymPath + symbolPostPath;

			String addr2linePath = STR_ADDR2LINE;
			ArrayList<String> cmd = new ArrayList<String>();
			cmd.add(addr2linePath);
			// -f makes addr2line print the function name first and -C demangles it. A successful
			// run gives two output lines: the function, then file:line.
			cmd.add("-f");
			cmd.add("-C");
			cmd.add("-e");
			cmd.add(symbolAbsPath);
			cmd.add(addr);

			PcCmdResult pcCmdResult = mDeviceHelper.runPcCmd(cmd);

			// Fewer than two output lines counts as failure, and the frame line is then written
			// unchanged below.
			if (pcCmdResult.mStdresult.size() < 2) {
				System.out.println("NEDecoder: cannot decode");
				mDataToUi.mRev = ERROR_PERMISSION_DENY;
				mDataToUi.mResult.addAll(pcCmdResult.mErrresult);
			} else {
				line = line + " (" + pcCmdResult.mStdresult.get(0) + ")";

				String funcPos = pcCmdResult.mStdresult.get(1);

				// The source path is cut after the first /alps/, so /home/x/alps/bionic/a.c:5
				// becomes bionic/a.c:5. A path without /alps/ is used whole.
				if (funcPos.indexOf("/alps/") == -1) {
					line = line + " (" + funcPos + ")";
				} else {
					line = line
							+ " ("
							+ funcPos.substring(funcPos.indexOf("/alps/")
									+ "/alps/".length()) + ")";
				}

			}

		}

		mFileHelper.appendFile(mDecodedFileName, line);
		return true;
	}
}
