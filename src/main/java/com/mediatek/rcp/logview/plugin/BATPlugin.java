/*
 * Runs a Windows batch plugin through cmd.exe /c, packing the script and the three paths into one
 * argument string.
 */
package com.mediatek.rcp.logview.plugin;

import org.eclipse.core.runtime.IPath;

public class BATPlugin extends AbstractPlugin{

	public BATPlugin(IPath mJarPath) {
		mPluginExecutablePath=mJarPath;
	}

	@Override
	protected String[] getCommand(String dbPath, String outPath, String symbolPath) {
		String[] command = new String[2];
		command[0] = "cmd.exe";
		// cmd drops the first and last quote of such a line, so the doubled leading quote leaves
		// every path quoted, e.g. /c ""C:\p\r.bat" "a" "b" "c".
		command[1] = "/c "+
				"\""+"\"" + this.mPluginExecutablePath + "\""+ " " + 
				"\"" + dbPath + "\""+ " " + 
				"\"" + outPath+ "\""+ " " + 
				"\"" + symbolPath+ "\"";
		return command;
	}

	@Override
	public boolean isEnable() {
		return true;
	}

}
