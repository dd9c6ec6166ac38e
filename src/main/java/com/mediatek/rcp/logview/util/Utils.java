/*
 * Static helpers for the log viewer. They list a folder's entries as names or absolute paths,
 * start an external editor or file browser on a path through SWT's process exec, and write plug-in
 * log entries at four severities. They also test the OS and probe an exception summary file to
 * decide whether it needs decoding. Two of the launchers first send a usage feedback object
 * through UATAdapter. All four log writers share one static ILog taken from the plug-in activator.
 */
package com.mediatek.rcp.logview.util;

import com.mediatek.rcp.logview.Activator;
import com.mediatek.utils.uat.UATAdapter;
import com.mediatek.utils.uat.UATConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.internal.Compatibility;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * help to list all file, folder and show error message when needed.
 */
public class Utils {

    /**
     * Returns the bare names, not paths, of the regular files directly inside path, skipping
     * subfolders. A null or empty path gives an empty array rather than null. So does a path that
     * File.listFiles cannot list, such as a non-directory or an I/O error, because listFiles then
     * returns null. The order is whatever listFiles yields, which the JDK does not define.
     */
    public static String[] listFiles(String path) {
        if (path == null || path.length() == 0) {
            return new String[0];
        }

        File file = new File(path);
        File[] list = file.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });
        ArrayList<String> temp = new ArrayList<String>();
        if (list != null) {
            for (File f : list) {
                temp.add(f.getName());
            }
        }
        String[] strList = new String[temp.size()];
        temp.toArray(strList);
        return strList;
    }

    /**
     * Works like listFiles but keeps only subdirectory names. Path must not be null, because new
     * File(null) throws a NullPointerException. An unlistable path gives an empty array.
     */
    public static String[] listFolders(final String Path) {
        File file = new File(Path);
        File[] list = file.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        ArrayList<String> temp = new ArrayList<String>();
        if (list != null) {
            for (File f : list) {
                temp.add(f.getName());
            }
        }
        String[] strList = new String[temp.size()];
        temp.toArray(strList);
        return strList;
    }

    /**
     * Returns the absolute path of every entry, files and folders alike, because the filter
     * accepts every name. An unlistable path gives an empty array.
     */
    public static String[] listFullPath(final String Path) {
        File file = new File(Path);
        File[] list = file.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return true;
            }
        });
        ArrayList<String> temp = new ArrayList<String>();
        if (list != null) {
            for (File f : list) {
                temp.add(f.getAbsolutePath());
            }
        }
        String[] strList = new String[temp.size()];
        temp.toArray(strList);
        return strList;
    }

    /**
     * Builds a feedback object holding the path and sends it, then starts uedit32.exe on the path.
     * A failed JSON put or launch only prints a stack trace, so the feedback is still sent and no
     * error reaches the caller.
     */
    public static void openByUEditor32(String strPath) {
        // track
        JSONObject obj = UATAdapter
                .createNewFeedBack(UATConstant.key.open_ultraedit32
                        .toString());
        try {
            obj.put(UATConstant.key.open_ultraedit32.toString(),
                    strPath);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        UATAdapter.send(obj);

        // the path is passed as its own argument so no shell parses it
        String[] command = new String[2];
        command[0] = "uedit32.exe";
        command[1] = strPath;
        try {
            Compatibility.exec(command, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts nautilus on strPath. Unlike openByUEditor32, it sends no feedback first.
     */
    public static void openNautilus(String strPath) {
        // the path is passed as its own argument so no shell parses it
        String[] command = new String[2];
        command[0] = "nautilus";
        command[1] = strPath;
        try {
            Compatibility.exec(command, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts gedit on strPath. It sends no feedback, and a launch failure is only printed.
     */
    public static void openGEDIT(String strPath) {
        // the path is passed as its own argument so no shell parses it
        String[] command = new String[2];
        command[0] = "gedit";
        command[1] = strPath;
        try {
            Compatibility.exec(command, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a feedback object that does not include the path. Then it runs explorer with the
     * /select, switch as its own argument followed by the path, so Explorer opens the parent
     * folder with that item highlighted.
     */
    public static void openContainingFolder(String strPathName) {
        // track
        JSONObject jsonFeedback = UATAdapter.createNewFeedBack(
                UATConstant.key.open_containfolder.toString());
        UATAdapter.send(jsonFeedback);

        // the path is passed as its own argument so no shell parses it
        String[] command = new String[3];
        command[0] = "explorer";
        command[1] = "/select,";
        command[2] = strPathName;
        try {
            Compatibility.exec(command, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetched once, when the class is first initialized. The plug-in activator must therefore be
     * available before any Utils member is used.
     */
    private static ILog log = Activator.getDefault().getLog();

    /**
     * Brings the PDE Error Log view to the front, then logs at ERROR. If the view cannot be shown,
     * the exception is printed and the status is still logged.
     */
    public static void logError(String message) {
        try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView("org.eclipse.pde.runtime.LogView");
        } catch (WorkbenchException e) {
            e.printStackTrace();
        }
        IStatus istatus = new Status(IStatus.ERROR, "com.mediatek.logview",
                message);
        log.log(istatus);
    }

    /**
     * Logs at WARNING without touching the UI, unlike logError. logInfo and logOK below differ
     * from it only in severity.
     */
    public static void logWarning(String message) {
        IStatus istatus = new Status(IStatus.WARNING, "com.mediatek.logview",
                message);
        log.log(istatus);
    }

    public static void logInfo(String message) {
        IStatus istatus = new Status(IStatus.INFO, "com.mediatek.logview",
                message);
        log.log(istatus);

    }

    public static void logOK(String message) {
        IStatus istatus = new Status(IStatus.OK, "com.mediatek.logview",
                message);
        log.log(istatus);

    }

    public static boolean isWin32() {
        return Platform.getOS().equals(Platform.OS_WIN32);
    }

    /**
     * True only when the OS is win32 and the architecture is x86, so Windows on any other
     * architecture returns false.
     */
    public static boolean isWin32_X86() {
        if (Platform.getOS().equals(Platform.OS_WIN32)
                && Platform.getOSArch().equals(Platform.ARCH_X86)) {
            return true;
        }
        return false;
    }

    /**
     * Decides from the first lines of __exp_main.txt in the given folder whether the exception
     * needs decoding. A missing file, a read error, or a file that ends before any marker gives
     * false.
     */
    public static boolean needDecode(IPath aeeInternalRootPath) {
        File file = new File(aeeInternalRootPath.append("__exp_main.txt")
                .toPortableString());
        if (file.exists()) {
            try (FileReader fread = new FileReader(file);
                    BufferedReader br = new BufferedReader(fread)) {
                int count = 0;
                while (br.ready()) {
                    String str = br.readLine();
                    // The first Exception Class line settles the answer. An NE, KE or HWT class
                    // returns true, an EE class depends on the next line, and any other class
                    // returns false.
                    if (str.startsWith("Exception Class: ")) {
                        String type = str.replace("Exception Class: ", "");
                        if (type.contains("(NE)") || type.contains("(KE)")
                                || type.contains("HWT")) {
                            return true;
                        } else if (type.contains("(EE)")) {
                            // For an EE class only the line right after the class line is checked.
                            // It must be an Exception Type line whose value contains scp;
                            // otherwise the result is false.
                            str = br.readLine();
                            if (str != null && str.startsWith("Exception Type: ")) {
                                type = str.replace("Exception Type: ", "");
                                if (type.contains("scp")) {
                                    return true;
                                }
                            }
                            return false;
                        } else {
                            return false;
                        }
                    }
                    // A Hardware reboot or Defect Class line returns true as soon as it is read,
                    // even before any Exception Class line.
                    if (str.startsWith("Hardware reboot(")) {
                        return true;
                    }
                    if (str.startsWith("Defect Class: ")) {
                        return true;
                    }
                    // Gives up after 17 lines with no marker. count is tested before it is
                    // incremented, so the 17th line sees count 16, and 16 > 15 returns false.
                    if (count++ > 15) {
                        return false;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

}
