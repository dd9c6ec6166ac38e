package com.mediatek.ibox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the lines of a process stream into the given list until the stream ends.
 */
public class StreamGobbler extends Thread {
	private InputStream mStream;
	private ArrayList<String> mResult;

	public StreamGobbler(InputStream stream, String type, ArrayList<String> result) {
		super(type);
		mStream = stream;
		mResult = result;
	}

	@Override
	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mStream));
			String line = null;
			while ((line = reader.readLine()) != null) {
				mResult.add(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
