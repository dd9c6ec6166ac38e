/*
 * Runs a jar plugin as java -jar, then the jar path and the three paths; java is looked up through
 * the search path of the inherited environment.
 */
package com.mediatek.rcp.logview.plugin;

import com.mediatek.rcp.logview.util.Utils;

import org.eclipse.core.runtime.IPath;

public class JARPlugin extends AbstractPlugin{

	public JARPlugin(IPath mJarPath) {
		mPluginExecutablePath=mJarPath;
	}

	@Override
	protected String[] getCommand(String dbPath, String outPath, String symbolPath) {
		String[] command = new String[0];
		// The two branches differ only in the string form of the jar path: toString on Windows,
		// toPortableString elsewhere.
		if (Utils.isWin32()){
			command = new String[6];
			command[0] = "java";
			command[1] = "-jar";
			command[2] = this.mPluginExecutablePath.toString();
			command[3] = dbPath;
			command[4] = outPath;
			command[5] = symbolPath;
		} else {
			command = new String[6];
			command[0] = "java";
			command[1] = "-jar";
			command[2] = this.mPluginExecutablePath.toPortableString();
			command[3] = dbPath;
			command[4] = outPath;
			command[5] = symbolPath;
		}
		return command;
	}

	@Override
	public boolean isEnable() {
		return true;
	}

}
