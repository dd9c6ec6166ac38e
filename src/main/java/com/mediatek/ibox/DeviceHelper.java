/*
 * Runs an external command given as an argument list and collects its output lines into one
 * PcCmdResult, which the helper reuses for every call. Both overloads clear the shared lists
 * before a run, so a returned result is overwritten by the next run and must be read before it.
 */
package com.mediatek.ibox;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DeviceHelper {
	Process proc = null;
	PcCmdResult mPcCmdResult = null;

	public DeviceHelper() {
		mPcCmdResult = new PcCmdResult();
	}

	/**
	 * Reads stdout and stderr on two StreamGobbler threads, each filling its own list. On an
	 * exception the message is added to the error list and the same result object is still
	 * returned, never null.
	 */
	public PcCmdResult runPcCmd(ArrayList<String> cmd) {
		try {
			proc = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
			InputStream stdErr = proc.getErrorStream();
			InputStream stdIn = proc.getInputStream();
			mPcCmdResult.mStdresult.clear();
			mPcCmdResult.mErrresult.clear();

			StreamGobbler outThread = new StreamGobbler(stdIn, "Output>", mPcCmdResult.mStdresult);
			StreamGobbler errThread = new StreamGobbler(stdErr, "Error>", mPcCmdResult.mErrresult);

			outThread.start();
			errThread.start();

			// The process exit is awaited and then both reader threads are joined, so no line is
			// still being added when the caller reads the lists.
			proc.waitFor();
			outThread.join();
			errThread.join();
			proc.getOutputStream().close();
			return mPcCmdResult;
		} catch (Exception ex) {
			System.out.println("DeviceHelper: " + ex.toString());
			ex.printStackTrace();
			mPcCmdResult.mErrresult.add(ex.toString());
			return mPcCmdResult;
		}

	}

	/**
	 * Reads stdout, and waits for the exit, only when stdResult is true; stderr is drained into the
	 * error list. Returns null on an exception.
	 */
	public PcCmdResult runPcCmd(ArrayList<String> cmd, boolean stdResult) {
		try {
			proc = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
			InputStream stdErr = proc.getErrorStream();
			InputStream stdIn = proc.getInputStream();

			InputStreamReader isrIn = new InputStreamReader(stdIn);

			BufferedReader brIn = new BufferedReader(isrIn);

			String line = null;

			mPcCmdResult.mErrresult.clear();
			mPcCmdResult.mStdresult.clear();
			// stderr is drained on its own thread, so a full pipe cannot block the child
			new StreamGobbler(stdErr, "Error>", mPcCmdResult.mErrresult).start();

			// With stdResult false, stdout is not read and the exit is not awaited, so the child
			// may still be running when this returns, the stdout list stays empty and the stderr
			// thread may still be adding lines.
			if (stdResult) {
				while ((line = brIn.readLine()) != null) {
					mPcCmdResult.mStdresult.add(line);
					System.out.println(line);
				}
				brIn.close();
				proc.waitFor();
			}
			proc.getOutputStream().close();
			return mPcCmdResult;

		} catch (Exception ex) {
			System.out.println("DeviceHelper: " + ex.toString());
			return null;
		}

	}
}
