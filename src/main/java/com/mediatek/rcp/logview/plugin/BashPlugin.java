/*
 * Runs a shell-script plugin with /bin/sh, passing the three paths as separate arguments after the
 * script.
 */
package com.mediatek.rcp.logview.plugin;

import com.mediatek.rcp.logview.util.Utils;

import org.eclipse.core.runtime.IPath;

public class BashPlugin extends AbstractPlugin{

	public BashPlugin(IPath pyPath) {
		mPluginExecutablePath=pyPath;
	}

	@Override
	protected String[] getCommand(String dbPath, String outPath, String symbolPath) {
		String[] command = new String[2];
		
		// On Windows no command is built and null is returned; PluginManager creates this plugin
		// only for .sh files off Windows.
		if (Utils.isWin32()){
			return null;
		}
		
		command = new String[5];
		command[0] = "/bin/sh";
		command[1] = this.mPluginExecutablePath.toPortableString();
		command[2] = dbPath;
		command[3] = outPath;
		command[4] = symbolPath;
		
		return command;
	}

	@Override
	public boolean isEnable() {
		return true;
	}

}
