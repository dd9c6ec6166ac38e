package com.mediatek.rcp.logview.plugin;

public interface ILogViewPlugin {

	/**
	 * @return filename of the plugin
	 */
	public abstract String getName();

	/**
	 * Runs the plugin with the three given paths.
	 */
	public abstract void run(String aeefile , String coredump, String symbols);

	public abstract boolean isEnable();
}
