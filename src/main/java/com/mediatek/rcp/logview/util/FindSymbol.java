/*
 * Runs a Python symbol-search script on a database path and reads its answer from standard output.
 * find resolves the script under the plugin script folder and builds the command with getCommand,
 * then ExecuteCommand runs it. Output lines starting "find:" are gathered into mSearchPathStr,
 * which getSearchPath returns. The first "path:" line becomes the result.
 */
package com.mediatek.rcp.logview.util;

import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.plugin.PYPlugin;
import com.mediatek.rcp.logview.plugin.PluginManager;
import com.branevex.aeeparser.AEEParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FindSymbol {

	private static final String SEARCH_PATH_PREFIX = "find:";
	private static final String PATH_PREFIX = "path:";
	
	/**
	 * Every "find:" line from every run on this instance, each followed by the platform line
	 * separator.
	 */
	private String   mSearchPathStr = "";
	/**
	 * Set by find and read by checkScript and getCommand, so find must set it first.
	 */
	private String   finSymbolScriptPath;
	
	public String find(String dbPath) {

	    finSymbolScriptPath = PluginManager.PLUGIN_SCRIPT_PATH
                .append("a_sympath_search").toPortableString();
	    checkScript();
        String symbolPath = ExecuteCommand(getCommand(dbPath));

		return symbolPath;
	}
	
	public void checkScript() {
		File f = new File(finSymbolScriptPath);

		// A missing script is only logged, and the command still runs.
		if (!f.exists()) {
			Utils.logWarning("find symbol script not exist!");			
		}
	}
	
	protected String [] getCommand(String dbPath) {
		String [] command = new String[2];
		// On Windows the PYPlugin interpreter gets the script path and its three arguments joined
		// into one quoted element. Elsewhere the Python under the Eclipse root gets each argument
		// as its own element. The two trailing arguments are the literal text "null".
		if (Utils.isWin32()) {
			command[0] = PYPlugin.getPythonPath().toPortableString();
			command[1] = finSymbolScriptPath + "\"" + " \"" +  dbPath + "\"" + " \""
							+ "null" + "\"" + " \"" + "null";
		} else {
			command = new String[5];
			command[0] = AEEParser.getEclipseRoot().append(PYPlugin.PYTHON).toPortableString();
			command[1] = finSymbolScriptPath;
			command[2] = dbPath;
			command[3] = "null";
			command[4] = "null";
		}

		return command;
	}
	
	protected String ExecuteCommand(String [] command)
	{
		String resultString = "";
		try {
			final Process proc = Runtime.getRuntime().exec(command, null, null);

			// Log the start of the script run
			final ILog log = Activator.getDefault().getLog();
			IStatus istatus = new Status(IStatus.INFO,
			        "com.mediatek.logview", "start find symbol:");
			log.log(istatus);
			// Create a thread to read error data inputstream
			Thread t1 = new Thread("") {
				public void run() {
					InputStreamReader is = new InputStreamReader(
							proc.getErrorStream());
					BufferedReader errReader = new BufferedReader(is);
					String line;
					try {
						while ((line = errReader.readLine()) != null) {
							// Forward each error line to the log view
							IStatus istatus = new Status(IStatus.ERROR,
							        "com.mediatek.logview", line);
							log.log(istatus);
						}
						errReader.close();
					} catch (IOException ie) {
					}
				}
			};
			t1.start();

			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader outReader = new BufferedReader(is);

			String line;
			try {
				while ((line = outReader.readLine()) != null) {
					if (line.startsWith(SEARCH_PATH_PREFIX)) {
						// parse search path;
						mSearchPathStr += line.substring(SEARCH_PATH_PREFIX.length()) + System.getProperty("line.separator");
						continue;
					}

					// The first "path:" line ends the reading; the value "None" becomes the empty
					// string.
					if(line.startsWith(PATH_PREFIX)) {
						//parse path;
						resultString = line.substring(PATH_PREFIX.length());
						if(resultString.equals("None") == true) {
							resultString = "";
						}
						break;
					}
				}
			} catch (IOException ie) {
			}
			try {
				// Waits for the error reader to finish, so all error lines are logged before the
				// end message.
				t1.join();
			} catch (InterruptedException e) {
			}
			proc.waitFor();
			// the readers and the script's input are done with
			outReader.close();
			proc.getOutputStream().close();

			// Log the end of the script run
			istatus = new Status(IStatus.INFO,
			        "com.mediatek.logview", "find symbol end.");
			log.log(istatus);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

		// Empty when no "path:" line was seen or the process could not be started.
		return resultString;
	}

	public String getSearchPath(){
		return mSearchPathStr;
	}
}
