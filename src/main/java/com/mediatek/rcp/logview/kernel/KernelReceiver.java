/*
 * Reads kernel log lines from a family of related files derived from one path and keeps them in
 * memory as byte arrays. fileParser builds the candidate file names, skips those that do not
 * exist, and appends each line of the rest to one list. The list keeps growing across calls until
 * clearMessages empties it. Its contents are exposed directly through getMessagesListByte.
 */
package com.mediatek.rcp.logview.kernel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads kernel log lines from local log files.
 *
 */

public final class KernelReceiver {
    /**
     * Each entry holds one line's bytes, encoded with the platform default charset and without its
     * line terminator.
     */
    private List<byte[]> mLogMessagesListByte;

    /**
     * Public Constructor.
     *
     */
    public KernelReceiver() {
        mLogMessagesListByte = new ArrayList<byte[]>();
    }

    public void fileParser(String logFile) {
        openLogFile(logFile);
    }

    /**
     * Open log from a local file.
     *
     * @param filepath the path to the log file
     *
     */
    private void openLogFile(String filepath) {
        if (filepath == null || filepath.equals(""))
            return;

        // Files are read in the order the names are listed, so their lines are stored in that
        // order.
        String[] files = getListFiles(filepath);
        if (files == null)
            return;
        for (String file_name : files) {
            File file = new File(file_name);
            if (file.exists()) {
                FileReader fread = null;
                BufferedReader br = null;
                try {
                  fread = new FileReader(file);
                  br = new BufferedReader(fread);
                  // Reading stops once the reader reports no input ready; each line is appended
                  // after those already held.
                  while (br.ready()) {
                      mLogMessagesListByte.add(br.readLine().getBytes());
                  }
                } catch (IOException e) {
                  // An I/O error is printed and stops only the current file; lines already read
                  // stay in the list and the next file is still tried.
                  e.printStackTrace();
                } finally {
                  try {
                    if (br != null) br.close();
                    if (fread != null) fread.close();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
                }
            }
        }

    }

    private String[] getListFiles(String filepath) {
        String[] list_file = null;
        File f = new File(filepath);
        File parent = f.getParentFile();

        // A sibling named "gat" next to the log file selects eleven names: the path itself, then
        // the path with ".1" through ".10".
        File f1 = new File(parent.getAbsolutePath() + File.separator + "gat");
        if (f1.exists()) {
            list_file = new String[11];
            list_file[0] = filepath;
            for (int i = 1; i <= 10; i++){
                list_file[i] = filepath + "." + i;
            }
        } else {
            //Normal case
            list_file = new String[7];
            list_file[0] = filepath + ".ipo";
            list_file[1] = filepath + ".boot";
            list_file[2] = filepath + ".4";
            list_file[3] = filepath + ".3";
            list_file[4] = filepath + ".2";
            list_file[5] = filepath + ".1";
            list_file[6] = filepath;
        }

        return list_file;
    }

    /**
     * Getter of Messages.
     *
     * @return Messages list
     *
     */
    public List<byte[]> getMessagesListByte() {
        return mLogMessagesListByte;
    }

    /**
     * Get the number of messages read.
     *
     * @return the number of messages read
     *
     */
    public int getMessagesLineCount() {
        if(mLogMessagesListByte == null) return 0;
        else return mLogMessagesListByte.size();
    }

    /**
     * Clear all messages.
     *
     */
    public void clearMessages() {
        mLogMessagesListByte.clear();
    }

}
