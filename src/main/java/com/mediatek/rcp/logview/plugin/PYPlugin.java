/*
 * Runs a Python plugin with the bundled interpreter found relative to the Eclipse root, passing
 * the script and the three paths. A flag set by PluginManager can mark the plugin as inactive.
 */
package com.mediatek.rcp.logview.plugin;

import com.mediatek.rcp.logview.util.Utils;
import com.branevex.aeeparser.AEEParser;

import org.eclipse.core.runtime.IPath;

/**
 * python plugin script. 
 * According to File Extension, default runner is also provided : for .py, use python.exe/python as the runner.
 */
public class PYPlugin extends AbstractPlugin{
	/**
	 * Resolved against the Eclipse root; only the Windows form carries the .exe name.
	 */
	public final static String PYTHON = Utils.isWin32() ? "../../prebuilt/python/bin/python.exe" : "../../prebuilt/python/bin/python";
	/**
	 * False only hides the plugin from PluginManager.getActivePlugins; run does not check it.
	 */
	private boolean enable = false;
	
	public PYPlugin( IPath pyPath, boolean enable ) {
		mPluginExecutablePath=pyPath;
		this.enable = enable;
	}

	@Override
	protected String[] getCommand(String dbPath, String outPath, String symbolPath) {
		String[] command = new String[5];
		// Both branches yield the same path, the Eclipse root with PYTHON appended.
		if ( Utils.isWin32() ) {
			command[0] = getPythonPath().toPortableString();
		} else {
			command[0] = AEEParser.getEclipseRoot().append(PYTHON).toPortableString();
		}
		command[1] = mPluginExecutablePath.toString();
		command[2] = dbPath;
		command[3] = outPath;
		command[4] = symbolPath;
		return command;
	}

	public static IPath getPythonPath() {
		return AEEParser.getEclipseRoot().append(PYTHON);
	}
	
	@Override
	public boolean isEnable() {
		return enable;
	}
}
