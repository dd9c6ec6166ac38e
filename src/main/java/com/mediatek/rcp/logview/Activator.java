/*
 * Keeps the plug-in instance and four static listener lists through which the log views tell each
 * other about a new log path, a selected time, a database change and a folder change. Views add
 * and remove themselves; each notify method calls the listeners of one list in registration order,
 * iterating over a copy so a listener may change the list during the call. The last notified log
 * path and folder type are kept too, so a view created later can read them through getLogPath and
 * getLogType.
 */
package com.mediatek.rcp.logview;

import java.util.ArrayList;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle and holds the listeners
 * the views register for log path, time sync, DB and mtklog folder changes.
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside the plug-in's active
	 * life.
	 */
	private static Activator plugin;

	/**
	 * An empty path and the UNKOWN type until the first notifyLogPathChanged call.
	 */
	private static String mLogPath = "";
	private static ILogPathChangedListener.FOLDER_TYPE mLogType = ILogPathChangedListener.FOLDER_TYPE.UNKOWN;

	/**
	 * Plain lists: a listener added twice is called twice, and each remove drops one entry.
	 */
	private static ArrayList<ILogPathChangedListener> mLogPathListeners = new ArrayList<ILogPathChangedListener>();
	private static ArrayList<ITimeSyncChangedListener> mSyncTimeListeners = new ArrayList<ITimeSyncChangedListener>();
	private static ArrayList<IDBChangedListener> mDBListeners = new ArrayList<IDBChangedListener>();
	private static ArrayList<IMTKLOGFolderChangedListener> mMTKLOGFolderListeners = new ArrayList<IMTKLOGFolderChangedListener>();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static String getLogPath() {
		return mLogPath;
	}

	public static ILogPathChangedListener.FOLDER_TYPE getLogType() {
		return mLogType;
	}

	public static void addLogPathChangedListener(ILogPathChangedListener listener) {
		mLogPathListeners.add(listener);
	}

	public static void removeLogPathChangedListener(ILogPathChangedListener listener) {
		mLogPathListeners.remove(listener);
	}

	public static void addSyncTimeChangedListener(ITimeSyncChangedListener listener) {
		mSyncTimeListeners.add(listener);
	}

	public static void removeSyncTimeChangedListener(ITimeSyncChangedListener listener) {
		mSyncTimeListeners.remove(listener);
	}

	public static void addDBChangedListener(IDBChangedListener listener) {
		mDBListeners.add(listener);
	}

	public static void removeDBChangedListener(IDBChangedListener listener) {
		mDBListeners.remove(listener);
	}

	public static void addMTKLOGFolderChangedListener(IMTKLOGFolderChangedListener listener) {
		mMTKLOGFolderListeners.add(listener);
	}

	public static void removeMTKLOGFolderChangedListener(IMTKLOGFolderChangedListener listener) {
		mMTKLOGFolderListeners.remove(listener);
	}

	public static void notifyLogPathChanged(String path, ILogPathChangedListener.FOLDER_TYPE type) {
		// Stored before any listener runs, so a listener that calls getLogPath or getLogType sees
		// the new values.
		mLogPath = path;
		mLogType = type;
		// A copy, since a listener may register or unregister views while it is called.
		for (ILogPathChangedListener listener : new ArrayList<ILogPathChangedListener>(mLogPathListeners)) {
			listener.pathChanged();
		}
	}

	/**
	 * Carries the numeric time that LogPanel derives from a row's Time text.
	 */
	public static void notifyTimeSyncChanged(long time) {
		for (ITimeSyncChangedListener listener : new ArrayList<ITimeSyncChangedListener>(mSyncTimeListeners)) {
			listener.syncTimeChanged(time);
		}
	}

	/**
	 * Carries the logcat time text that LogCatPanel sends; each listener receives whichever
	 * overload was called.
	 */
	public static void notifyTimeSyncChanged(String time) {
		for (ITimeSyncChangedListener listener : new ArrayList<ITimeSyncChangedListener>(mSyncTimeListeners)) {
			listener.syncTimeChanged(time);
		}
	}

	public static void notifyDBChanged() {
		for (IDBChangedListener listener : new ArrayList<IDBChangedListener>(mDBListeners)) {
			listener.DBChanged();
		}
	}

	public static void notifyMTKLOGFolderChanged() {
		for (IMTKLOGFolderChangedListener listener : new ArrayList<IMTKLOGFolderChangedListener>(mMTKLOGFolderListeners)) {
			listener.FolderChanged();
		}
	}
}
