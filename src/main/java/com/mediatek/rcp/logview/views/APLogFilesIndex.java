/*
 * Indexes the log files in the plug-in's log folder by the times of their first and last parseable
 * lines, so a caller can ask for either end of a file by name. setLogsInfo(String) lists the files
 * with a given name prefix and reads each forward from the top and backward from the bottom. It
 * converts the first timestamp found in each direction to a file time through SyncCenterAdapter
 * and stores the pair in the shared map. Kernel log files are parsed with the kernel pattern and
 * KernelTimeConverse, other files with the logcat patterns. One lazily created instance holds the
 * map, and -1 marks any time that was not found.
 */
package com.mediatek.rcp.logview.views;

import com.android.ddmuilib.logcat.LogPanel;
import com.android.ddmuilib.mediatek.catcher.SyncCenterAdapter;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.util.DateWithTimeZome;
import com.mediatek.rcp.logview.util.KernelTimeConverse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

public class APLogFilesIndex {

    /**
     * Maps a file name to a two-element list. Index 0 is the top time and index 1 the bottom time,
     * and either may be -1.
     */
    private HashMap<String, List<Long>> logFiles = new HashMap<String, List<Long>>();
    private static APLogFilesIndex apLogFilesIndex = null;

    private APLogFilesIndex() {
    }

    /**
     * Creates the instance on the first call. Later calls return the same object, so the indexed
     * map is shared by all callers.
     */
    public static APLogFilesIndex getInstance() {
        if (apLogFilesIndex == null) {
            apLogFilesIndex = new APLogFilesIndex();
        }
        
        return apLogFilesIndex;
    }

    /**
     * Drops every indexed file by swapping in a new empty map. setLogsInfo only adds or overwrites
     * entries, so this is the only way to clear names from an earlier folder.
     */
    public void initLogFiles() {
        if (logFiles != null) {
            logFiles = null;
        }
        logFiles = new HashMap<String, List<Long>>();
    }

    /**
     * Indexes only files whose names start with baseFileName. A file indexed earlier under the
     * same name is overwritten.
     */
    public void setLogsInfo(String baseFileName) {
        File[] files = (new File(Activator.getLogPath())).
                listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.startsWith(baseFileName);
                    }
                });
        for (File file : files) {
            setLogsInfo(file.getName(), getTopTime(file),
                    getBottomTime(file));
            // the time standard is searched again for the next file
            KernelTimeConverse.getInstance().setRefindStardard();
        }
    }

    /**
     * Stores the pair for one file, replacing any earlier entry under that name. It recreates the
     * map first if it is null.
     */
    private void setLogsInfo(String fileName, long topTime, long bottomTime) {
        if (logFiles == null) {
            initLogFiles();
        }

        List<Long> logTimes = new ArrayList<Long>();
        logTimes.add(topTime);
        logTimes.add(bottomTime);
        logFiles.put(fileName, logTimes);
    }

    /**
     * Reads lines from the start and stops at the first one that yields a time. If no line parses,
     * or the file cannot be read, it returns -1. The kernel parser is chosen when the file name
     * starts with kernel_log.
     */
    private long getTopTime(File file) {
        long topTime = -1;
        try (FileReader fread = new FileReader(file);
                BufferedReader br = new BufferedReader(fread)) {

            while (br.ready()) {
                if (file.getName().startsWith("kernel_log")) {
                    topTime = getKernelTimeByLine(br.readLine());
                } else {
                    topTime = getOtherLogTimeByLine(br.readLine());
                }
                
                if (topTime != -1) {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return topTime;
    }

    /**
     * Walks backward one byte at a time from the last byte. At each CR or LF it reads the line
     * that follows and stops at the first one that yields a time. Offset 0 is never read, so a
     * line is parsed only when a line break precedes it.
     */
    private long getBottomTime(File file) {
        long bottomTime = -1;

        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long len = raf.length();
            long start = raf.getFilePointer();
            // For an empty file len is 0, so nextend is -1. seek(-1) then throws an IOException,
            // which is caught and leaves the result at -1.
            long nextend = start + len - 1;
            raf.seek(nextend);
            int c = -1;
            while (nextend > start) {
                c = raf.read();
                if (c == '\n' || c == '\r') {
                    if (file.getName().startsWith("kernel_log")) {
                        // RandomAccessFile.readLine turns each byte into one char, so the line is
                        // read as Latin-1 text.
                        bottomTime = getKernelTimeByLine(raf.readLine());
                    } else {
                        bottomTime = getOtherLogTimeByLine(raf.readLine());
                    }

                    if (bottomTime != -1) {
                        break;
                    }
                    // Together with the decrement below, this moves two bytes back after a line
                    // break, stepping over the other half of a CR LF pair.
                    nextend--;
                }
                nextend--;
                raf.seek(nextend);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bottomTime;
    }

    /**
     * Returns -1 in three cases: an empty or null line, a line that does not match the kernel
     * pattern, and a line read while KernelTimeConverse has no time standard yet.
     */
    private long getKernelTimeByLine(String line) {
        long lineTime = -1;

        if (line != null && line.length() != 0) {
            // if the end of the line is '\r' ,the regx can't match
            line = line.replaceAll("\\\r", "");
            Matcher matcher = KernelLogPanel.sKernelLogPattern
                    .matcher(line);

            if (matcher.matches()) {
                String kernelTime = matcher.group(2);
                // findUTCTimeInfo runs before getAndroidTimeStandard so that the standard can use
                // this line. The kernel time in group 2 is then turned into a timestamp string in
                // the Asia/Hong_Kong zone.
                KernelTimeConverse.getInstance().findUTCTimeInfo(
                        matcher.group(3), kernelTime);
                KernelTimeConverse.AndroidTimeStandard utcStand = KernelTimeConverse
                        .getInstance().getAndroidTimeStandard();

                if (utcStand != null) {
                    String timeStamp = DateWithTimeZome
                            .getInstance().ParseDateFromString(utcStand,
                                    "Asia/Hong_Kong",
                                    kernelTime);
                    if (timeStamp != null) {
                        lineTime = SyncCenterAdapter
                                .logcatTimeToFileTime(timeStamp);
                    }
                }
            }
        } else {
            return -1;
        }

        return lineTime;
    }

    /**
     * Tries the QA logcat pattern first, then the NEW pattern, and takes group 1 as the timestamp.
     * Returns -1 when the line is empty or neither pattern matches.
     */
    private long getOtherLogTimeByLine(String line) {
        long lineTime = -1;

        if (line != null && line.length() != 0) {
            line = line.replaceAll("\\\r", "");
            Matcher matcher = LogPanel.sLogPattern_QA.matcher(line);

            if (matcher.matches()) {
                String timeStamp = matcher.group(1);
                if (timeStamp != null) {
                    lineTime = SyncCenterAdapter
                            .logcatTimeToFileTime(timeStamp);
                }
            } else {
                matcher = LogPanel.sLogPattern_NEW.matcher(line);
                if (matcher.matches()) {
                    String timeStamp = matcher.group(1);
                    if (timeStamp != null) {
                        lineTime = SyncCenterAdapter
                                .logcatTimeToFileTime(timeStamp);
                    }
                }
            }
        } else {
            return -1;
        }

        return lineTime;
    }

    /**
     * Index 0 holds the top time and index 1 the bottom time. A name that was never indexed
     * returns -1, the same value as a time that was not found.
     */
    public long getLogTime(String fileName, boolean isTop) {
        List<Long> logTimes = logFiles.get(fileName);
        
        if (logTimes != null) {
            return logTimes.get(isTop ? 0 : 1);
        }
        return -1;
    }
}
