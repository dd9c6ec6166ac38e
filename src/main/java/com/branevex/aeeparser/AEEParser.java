/*
 * Copies a database file into a new timestamped folder beside it, runs the bundled aee_extract
 * tool on that copy, and returns the first subfolder found next to the copy. extract sets TempPath
 * from the source's parent before anything else; copyDB builds the folder under it and
 * ExecuteCommand uses it as the child's working directory, so the other methods depend on extract
 * running first. getEclipseRoot resolves the install root once, caches it in the static
 * _rootFolder, and is also called from UATAdapter. ExecuteCommand drains the child's stdout and
 * stderr on two threads and waits for it to exit; stdout lines starting with "error" go to the
 * plugin log.
 */
package com.branevex.aeeparser;

import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class AEEParser {
	/**
	 * Resolved by appending to getEclipseRoot(), so the leading "../../" climbs two levels above
	 * the install root; the .exe form is chosen once, at class load.
	 */
	public final static String IBOX = Utils.isWin32() ? "../../prebuilt/spsstools/bin/aee_extract.exe"
			: "../../prebuilt/spsstools/bin/aee_extract";
	/**
	 * Written by each extract call and read by copyDB and ExecuteCommand, so concurrent extract
	 * calls on one instance would share it.
	 */
	private File TempPath;
	/**
	 * Once set, the bundle lookup is skipped, but the two checks at the end of getEclipseRoot
	 * still run on every call and can replace it.
	 */
	static IPath _rootFolder;

	public String extract(String srcDB) {
		// For srcDB "/logs/db.0" this sets TempPath to "/logs".
		TempPath = new File(new File(srcDB).getParent());
		String tempDB = copyDB(srcDB);
        // copyDB returns null only when the timestamp folder could not be created; a failed copy
        // still yields a path.
        if(tempDB == null){
            return "Can not write";
        }		
		// May return null when no output folder is found.
		return ExtractDB(tempDB);
	}

	private String copyDB(String dbPathName) {
		String dbname = getDBName(dbPathName);

		// create temp dir
		Date d = new Date();
		// Millisecond precision keeps folder names apart; a second call within the same
		// millisecond finds the folder already there, mkdirs returns false, and extract reports
		// "Can not write".
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		String format = dataFormat.format(d);
		String tempDBPath = TempPath.getAbsolutePath() + File.separator + format;
		if (!new File(tempDBPath).mkdirs()) {
			return null;
		}
		String tempDBPathName = tempDBPath + File.separator + dbname;

		if (Utils.isWin32()) {
			try {
				// Copy errors are only printed, so the path below is returned even if nothing was
				// copied.
				Files.copy(new File(dbPathName).toPath(), new File(tempDBPathName).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidPathException e) {
				e.printStackTrace();
			}
		} else {
			// paths are passed as separate arguments so no shell parses them
			String[] command = new String[4];
			command[0] = "cp";
			command[1] = "-rf";
			command[2] = dbPathName;
			command[3] = tempDBPathName;
			ExecuteCommand(command);
		}
		// Returned whether or not cp succeeded, since ExecuteCommand does not report the exit
		// status.
		return tempDBPathName;
	}

	private String getDBName(String dbPathName) {
		Path p = new Path(dbPathName);
		// For "/logs/T/db.0" this gives "db.0".
		return p.lastSegment();
	}

	private String getDBPath(String dbPathName) {
		Path p = new Path(dbPathName);
		// For "/logs/T/db.0" this gives "/logs/T", written with '/' separators.
		return p.removeLastSegments(1).toPortableString();
	}

    public static IPath getEclipseRoot() {
        if(_rootFolder == null){

            Bundle bundle = Platform.getBundle("com.mediatek.logview");
            URL url = bundle.getEntry("/");
            try {
                url = FileLocator.resolve(url);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            IPath p;
            if (Utils.isWin32()) {
                // Removes the "file:" prefix left when the resolved URL's path embeds a file URL;
                // on Windows the slash is removed too so the path begins at the drive letter.
                p = new Path(url.getPath().replaceFirst("file:/", ""));
            } else {
                p = new Path(url.getPath().replaceFirst("file:", ""));
            }
            _rootFolder = p;

            // If the bundle folder is not itself the root, it is taken to sit two levels below it,
            // e.g. root/plugins/bundle, and those two segments are dropped.
            if(_rootFolder.lastSegment().compareToIgnoreCase("eclipse") != 0 &&
                    _rootFolder.lastSegment().compareToIgnoreCase("MediatekLogView") != 0){
                _rootFolder = p.removeLastSegments(2);
            }
        }
        // Still no recognised root name: log an error and fall back to the process working
        // directory.
        if(_rootFolder.lastSegment().compareToIgnoreCase("eclipse") != 0 &&
                _rootFolder.lastSegment().compareToIgnoreCase("MediatekLogView") != 0){
            Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.mediatek.logview", "Can not find Root Directory!"));
            String currentDir = System.getProperty("user.dir");
            _rootFolder = new Path(currentDir);
        }
        // The root must sit directly inside a "modules" folder, e.g. ".../modules/eclipse"; with
        // IBOX's "../../" the tools are then looked for in a "prebuilt" folder beside "modules".
        if(!_rootFolder.segment(_rootFolder.segmentCount() - 2).equals("modules")){
            String currentDir = System.getProperty("user.dir");
            _rootFolder = new Path(currentDir);
        }
        return _rootFolder;
    }

    private String ExtractDB(String dbPathName) {
		String[] command = new String[3];
		command[0] = getEclipseRoot().append(IBOX).toPortableString();
		command[1] = dbPathName;
		// Passed to the tool as a fixed third argument.
		command[2] = "GAT_USE_ONLY";
		ExecuteCommand(command);

		// search dir which generated by extract
		File file = new File(getDBPath(dbPathName));
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					String dir = files[i].getAbsolutePath();
					return dir;
				}
			}
		}

		// Reached when the folder is missing or holds no subdirectory.
		Utils.logWarning("extract db fail. db path:" + dbPathName);
		return null;
	}

    private void ExecuteCommand(String[] command) {
        try {
            // A null environment makes the child inherit this process's variables.
            final Process proc = Runtime.getRuntime().exec(command, null, TempPath);
            final ILog log = Activator.getDefault().getLog();
            // Both pipes are read at once so the child cannot stall on a full stdout or stderr
            // buffer while the other is ignored.
            Thread t1 = new Thread("") {
                public void run() {
                    InputStreamReader is = new InputStreamReader(proc.getErrorStream());
                    BufferedReader errReader = new BufferedReader(is);
                    String sline = "";
                    try {
                        do {
                            sline = errReader.readLine();
                            if (sline != null) {
                                System.out.println("111" + sline);
                            }
                        } while (sline != null);
                    } catch (IOException e) {

                    }
                }
            };
            Thread t2 = new Thread("") {
                public void run() {
                    InputStreamReader is = new InputStreamReader(proc.getInputStream());
                    BufferedReader outReader = new BufferedReader(is);
                    String sline = "";
                    try {
                        do {
                            sline = outReader.readLine();
                            if (sline != null) {
								// Case and leading spaces are ignored, so " Error: bad header" is
								// logged while "warning: error" is not.
								if (sline.toLowerCase().trim().startsWith("error")) {
									IStatus istatus = new Status(IStatus.ERROR, "com.mediatek.logview",
											"aee_extract: " + sline);
									log.log(istatus);
								}

                            }
                        } while (sline != null);
                    } catch (IOException e) {

                    }
                }
            };
            t1.start();
            t2.start();
            // Both readers are joined before waitFor so all output is consumed; interrupts during
            // the joins are swallowed.
            try {
                t1.join();
            } catch (InterruptedException e) {
            }
            try {
                t2.join();
			} catch (InterruptedException e) {
            }
            proc.waitFor();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

    }
}
