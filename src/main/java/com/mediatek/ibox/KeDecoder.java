/*
 * Decodes kernel stack addresses in a text log by running addr2line on each one and writes the
 * annotated log to a file beside the input. decode checks the symbol tree and finds vmlinux from
 * it, then feeds each log line to decodeLine, which replaces every bracketed address with
 * decodeAddr's output and appends the line to the output file. Status and messages go into one
 * DataToUi that the instance reuses; its result list is never cleared, so messages pile up across
 * calls. An address that fails to decode changes the status that decode reports after the whole
 * file is read.
 */
package com.mediatek.ibox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeDecoder {
	private DeviceHelper mDeviceHelper = null;
	private FileHelper mFileHelper = null;
	public DataToUi mDataToUi = null;

	/**
	 * Status codes stored in mDataToUi.mRev: zero means success and each failure is negative.
	 */
	private final int OK_DECODE = 0;
	private final int ERROR_INVALID_SYMBOL_PATH = -1;
	private final int ERROR_PERMISSION_DENY = -2;
	private final int ERROR_NOTHING_TO_DECODE = -3;
	private final int ERROR_FILE_OPERATION = -4;

	private boolean mDecoded = false;
	private String mDecodedFileName = null;

	private String mKernelPath = null;
	private String mSymPath = null;
	private String mSymAddr = null;
	private String mVmlinuz = null;

	public KeDecoder() {
		mDeviceHelper = new DeviceHelper();
		mFileHelper = new FileHelper();
		mDataToUi = new DataToUi();
		mDataToUi.mRev = ERROR_NOTHING_TO_DECODE;
		mDecoded = false;
	}

	/**
	 * Returns the shared DataToUi. symPath must contain a system directory, and vmlinux is looked
	 * for first under kernel and then under kernel/out in the root directory found below.
	 */
	public DataToUi decode(String logPath, String symPath) {
		if ((logPath == null || symPath == null)) {
			mDataToUi.mRev = ERROR_INVALID_SYMBOL_PATH;
			mDataToUi.mResult.add("Invalid symbol path");
			return mDataToUi;
		}

		mSymPath = symPath;
		File sysPath = new File(mSymPath + File.separator + "system");
		if (!sysPath.isDirectory()) {
			mDataToUi.mRev = ERROR_INVALID_SYMBOL_PATH;
			mDataToUi.mResult.add("Illegal Symbol Path.");
			return mDataToUi;
		}
		try {
			File parentDir = new File(symPath);
			// Walks five directory levels up from symPath. With fewer levels getParentFile returns
			// null, and the exception caught below rejects the symbol path.
			String rootDir = parentDir.getParentFile().getParentFile().getParentFile().getParentFile().getParent();
			File vmlinux = new File(rootDir + File.separator + "kernel" + File.separator + "vmlinux");
			if (!vmlinux.exists()) {
				vmlinux = new File(rootDir + File.separator + "kernel" + File.separator + "out" + File.separator + "vmlinux");
				if (!vmlinux.exists()) {
					mDataToUi.mRev = ERROR_INVALID_SYMBOL_PATH;
					mDataToUi.mResult.add("Illegal Symbol Path.");
					return mDataToUi;
				}
			}
			mVmlinuz = new String(vmlinux.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			mDataToUi.mRev = ERROR_INVALID_SYMBOL_PATH;
			mDataToUi.mResult.add("Illegal Symbol Path.");
			return mDataToUi;
		}
		// The output path is the log path plus _decoded.txt, so /tmp/ke.log gives
		// /tmp/ke.log_decoded.txt. Any earlier output is deleted first because decodeLine only
		// appends to it.
		mDecodedFileName = logPath + "_decoded.txt";
		mFileHelper.delFile(mDecodedFileName);
		File logFile = new File(logPath);
		BufferedReader reader = null;// 用于包装InputStreamReader,提高处理性能。因为BufferedReader有缓冲的，而InputStreamReader没有。
		// An address that fails to decode, or a read error, replaces this status.
		mDataToUi.mRev = OK_DECODE;
		try {
			reader = new BufferedReader(new FileReader(logFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				decodeLine(line);
			}
			reader.close();
			// The success message is added only if no address failed during the loop.
			if (mDataToUi.mRev == OK_DECODE) {
				mDataToUi.mResult.add("Decoded file: " + mDecodedFileName);
			}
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

		return mDataToUi;

	}

	/**
	 * Every line is appended to the output, including a line with no address in it. The return
	 * value is always true.
	 */
	private boolean decodeLine(String line) {
		StringBuffer sBuffer = new StringBuffer();

		// Matches [<addr>], optionally followed by ' (symbol+off/size)', which may hold '
		// [module]' inside the parentheses. Group 1 is the address and group 2 is the module name.
		Pattern p = Pattern.compile("\\[\\<(\\w+)\\>\\](?: \\([a-zA-Z0-9_+/]+(?: \\[(\\w+)\\])?\\))?");
		Matcher m = p.matcher(line);
		while (m.find()) {
			String addr = m.group();
			String decAddr = decodeAddr(addr);
			m.appendReplacement(sBuffer, decAddr);
		}
		m.appendTail(sBuffer);
		mFileHelper.appendFile(mDecodedFileName, sBuffer.toString());

		return true;
	}

	/**
	 * Re-matches the single match to split out the address and the module, then runs addr2line. It
	 * returns the original text with '[<source location>]' appended, or '?' if the text does not
	 * match.
	 */
	private String decodeAddr(String line) {
		Pattern p = Pattern.compile("\\[\\<(\\w+)\\>\\](?: \\([a-zA-Z0-9_+/]+(?: \\[(\\w+)\\])?\\))?");
		Matcher m = p.matcher(line);
		if (m.find()) {
			mDecoded = true;
			// Without a module the address is looked up in vmlinux as it is. With a module, the
			// .ko under system/lib/modules is used and the first two characters of the address are
			// replaced by 00, so bf001234 becomes 00001234.
			if (m.group(2) == null) {
				mKernelPath = mVmlinuz;
				mSymAddr = m.group(1);
			} else {
				mKernelPath = mSymPath + "/system/lib/modules/" + m.group(2) + ".ko";
				mSymAddr = new String("00" + m.group(1).substring(2));
			}

			String addr2linePath = NeDecoder.STR_ADDR2LINE;
			ArrayList<String> cmd = new ArrayList<String>();
			ArrayList<String> cmdResult = new ArrayList<String>();
			cmd.add(addr2linePath);
			cmd.add("-e");
			cmd.add(mKernelPath);
			cmd.add(mSymAddr);
			PcCmdResult pcCmdResult = mDeviceHelper.runPcCmd(cmd);

			// No output counts as failure, and the error lines are added to mResult.
			if (pcCmdResult.mStdresult.size() == 0) {
				System.out.println("KEDecoder: cannot decode");
				mDataToUi.mRev = ERROR_PERMISSION_DENY;
				mDataToUi.mResult.addAll(pcCmdResult.mErrresult);
			} else {
				cmdResult = pcCmdResult.mStdresult;
				String tmp;
				// Only the first output line is used. When it contains alps, everything before the
				// last alps is cut, so /home/x/alps/kernel/a.c:10 becomes alps/kernel/a.c:10.
				if (cmdResult.get(0).contains("alps")) {
					tmp = cmdResult.get(0).substring(cmdResult.get(0).lastIndexOf("alps"));
				} else
					tmp = cmdResult.get(0);
				line += "[<" + tmp + ">]";
			}

		} else {
			line = "?";
		}
		return line;
	}

}
