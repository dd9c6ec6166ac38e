/*
 * Runs a Windows executable plugin directly, giving it the database, output and symbol paths as
 * its three arguments in that order.
 */
package com.mediatek.rcp.logview.plugin;

import org.eclipse.core.runtime.IPath;

public class EXEPlugin extends AbstractPlugin{

	public EXEPlugin(IPath mJarPath) {
		mPluginExecutablePath=mJarPath;
	}

	@Override
	protected String[] getCommand(String dbPath, String outPath, String symbolPath) {
		String[] command = new String[4];
		command[0] = this.mPluginExecutablePath.toString();
		command[1] = dbPath;
		command[2] = outPath;
		command[3] = symbolPath;
		return command;
	}

	@Override
	public boolean isEnable() {
		return true;
	}

}
