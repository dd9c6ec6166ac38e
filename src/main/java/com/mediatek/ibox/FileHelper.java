package com.mediatek.ibox;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File operations of the decoders: remove an old output file, append lines to one.
 */
public class FileHelper {

	public void delFile(String file) {
		new File(file).delete();
	}

	/**
	 * Appends line and a line break to file, creating the file when it does not exist yet.
	 */
	public void appendFile(String file, String line) {
		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write(line + System.lineSeparator());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
