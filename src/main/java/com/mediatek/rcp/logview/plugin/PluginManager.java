/*
 * Keeps one static list of plugins built from the files in the plugin-scripts folder relative to
 * the Eclipse root. scanPlugin lists and sorts those files, generatePlugin replaces the list with
 * one plugin per recognised extension, and getPlugins and getActivePlugins return new arrays taken
 * from it. Both getters return empty arrays until scanPlugin has run, and the gdb preferences are
 * read only during a scan, so a change takes effect on the next one.
 */
package com.mediatek.rcp.logview.plugin;

import com.mediatek.logview.preferences.PreferenceConstants;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.util.Utils;
import com.branevex.aeeparser.AEEParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class focus on plugin management.
 * 
 */
public class PluginManager {

	public final static IPath PLUGIN_SCRIPT_PATH = AEEParser.getEclipseRoot().append("../../plugin-scripts/");
	
	private static ArrayList<ILogViewPlugin> PluginList = new ArrayList<ILogViewPlugin>();

	public static void scanPlugin() {
		String[] files = Utils.listFullPath(PLUGIN_SCRIPT_PATH.toPortableString());
		// Case-insensitive order, so a.py sorts before B.sh.
		Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
		generatePlugin(files);
	}

	private static void generatePlugin(String[] files) {
		// Clearing first makes a rescan drop plugins whose files are gone instead of adding
		// duplicates.
		PluginList.clear();
		for (String fileName : files) {
			IPath path = new Path(fileName);
			// The first matching branch wins; .exe and .bat count only on Windows, .sh only
			// elsewhere, and files with any other extension are skipped.
			if(fileName.endsWith(".jar")){
				PluginList.add(new JARPlugin(path));
			} else if(Utils.isWin32() && fileName.endsWith(".exe")){
				PluginList.add(new EXEPlugin(path));
			} else if(Utils.isWin32() && fileName.endsWith(".bat")){
				PluginList.add(new BATPlugin(path));
			} else if(!Utils.isWin32() && fileName.endsWith(".sh")){
				PluginList.add(new BashPlugin(path));
			} else if( fileName.endsWith(".py") || fileName.endsWith(".pyc")){ 
                // dump report scripts are only enabled when auto-start gdb is set
                if ( ( fileName.endsWith("coredumpreport.py") || fileName.endsWith("coredumpreport.pyc") ) && !Activator.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.IS_NE_AUTO_START_GDB)) {
                    // The test is on the end of the full path, so a file named mycoredumpreport.py
                    // is disabled the same way.
                    PluginList.add(new PYPlugin(path, false));
                } else if ( ( fileName.endsWith("kedumpreport.py") || fileName.endsWith("kedumpreport.pyc")) && !Activator.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.IS_KE_AUTO_START_GDB)) {
                    PluginList.add(new PYPlugin(path, false));
                } else {
                    PluginList.add(new PYPlugin(path, true));
                }
			}
		}
	}

	public static ILogViewPlugin[] getPlugins() {
		// A fresh array is returned each time, zero-length for an empty list, so callers cannot
		// change the list through it.
		if (PluginList.size() > 0) {
			ILogViewPlugin[] temp = new ILogViewPlugin[PluginList.size()];
			PluginList.toArray(temp);
			return temp;
		}	else {
			return new ILogViewPlugin[0];
		}
	}

	public static ILogViewPlugin[] getActivePlugins() {
		ArrayList<ILogViewPlugin> list = new ArrayList<ILogViewPlugin>();
		for (ILogViewPlugin iLogViewPlugin : PluginList) {
			// Only a PYPlugin can be filtered out here, since the other plugin types return true
			// from isEnable.
			if(iLogViewPlugin.isEnable()){
				list.add(iLogViewPlugin);
			}
		}
		if (list.size() > 0) {
			ILogViewPlugin[] temp = new ILogViewPlugin[list.size()];
			list.toArray(temp);
			return temp;
		}	else {
			return new ILogViewPlugin[0];
		}
	}
}
