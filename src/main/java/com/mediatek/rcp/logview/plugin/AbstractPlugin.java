/*
 * Runs an external plugin program and copies its output into the platform log. run asks a subclass
 * for the argument array and hands it to ExecuteCommand, which starts the process, logs a Start
 * entry, forwards stderr lines as ERROR and stdout lines as INFO on two threads, waits for both
 * streams and then the process, and logs an End entry. Each subclass constructor sets the
 * executable path, which also gives the plugin its name.
 */
package com.mediatek.rcp.logview.plugin;

import com.mediatek.rcp.logview.Activator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

abstract public class AbstractPlugin implements ILogViewPlugin {

	protected IPath mPluginExecutablePath;
	
	public String getName(){
		// The last path segment, so a script at plugin-scripts/report.py is named report.py.
		return mPluginExecutablePath.lastSegment();
	}
		
	/**
	 * Subclasses return the whole argument array, program first, with the three paths kept in the
	 * given order.
	 */
	protected abstract String[] getCommand(String dbPath, String outPath, String symbolPath);

	public void run(String dbPath, String outPath, String symbolPath) {
		String[] command = getCommand(dbPath, outPath, symbolPath);
		// Blocks the caller until the process has exited and both of its output streams are
		// drained.
		ExecuteCommand(command);
	}

	protected void ExecuteCommand(String[] command){
		try {
			// Null environment and directory make the child inherit those of this process.
			final Process proc = Runtime.getRuntime().exec(command, null, null);
			
            final ILog log = Activator.getDefault().getLog();
            IStatus istatus = new Status(IStatus.INFO, "com.mediatek.logview", "Start:" + getName());
            log.log(istatus);

			// forwards the process's stderr to the log as errors
			final Thread t1 = new Thread(""){
				public void run(){
					InputStreamReader is = new InputStreamReader(proc.getErrorStream());
					BufferedReader errReader = new BufferedReader(is);
					String line;
					try {
						while ((line = errReader.readLine()) != null) {
                            IStatus istatus = new Status(IStatus.ERROR, "com.mediatek.logview", line);
                            log.log(istatus);
						}
					} catch (IOException e) {
						return;
					}
					return;
				}
			};
			
			// forwards the process's stdout to the log as info
			final Thread t2 = new Thread(""){
				public void run(){
					InputStreamReader is = new InputStreamReader(proc.getInputStream());
					BufferedReader outReader = new BufferedReader(is);
					String line;
					try {
						while ((line = outReader.readLine()) != null) {
                            IStatus istatus = new Status(IStatus.INFO, "com.mediatek.logview", line);
                            log.log(istatus);
						}
					} catch (IOException e) {
						return;
					}
					return;
				}
			};

			// Both readers start before either join, so stdout and stderr drain together and the
			// child cannot stall on a full pipe while the other stream is awaited.
			t1.start();
			t2.start();
			try {
				// An interrupt while joining is ignored and the method moves on to the next wait.
				t1.join();
			} catch (InterruptedException e) {
			}
			try {
				t2.join();
			} catch (InterruptedException e) {
			}

			proc.waitFor();
            istatus = new Status(IStatus.INFO, "com.mediatek.logview", "End:" + getName());
            log.log(istatus);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// a plugin that cannot be started shows in the log like its own errors
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.mediatek.logview", ioe.toString()));
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}
}
