/*
 * Classifies a log path by trying the tests in a fixed order and returning the first that
 * succeeds: an AEE suffix on the path, then a parser folder, then a mobile-log folder name, then a
 * CLDI file prefix. The order settles overlaps, so a folder holding both DebugZones.ini and a
 * "droid_main_" file is reported as a parser folder. The AEE and mobile-log tests read only the
 * path, not the folder contents.
 */
package com.mediatek.rcp.logview.util;

import com.mediatek.rcp.logview.ILogPathChangedListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Path;

/**
 * Provide Log Folder Type to user.
 * 
 */

public class LogFolderTypeUtil {	
	public static final String[] m_LogFileName = {
		"main_log", "events_log", "radio_log"
	};
	public static final String m_kernelLogFileName = "kernel_log";
	
	
	public static final String[] m_DBLogFileName = {
		"SYS_ANDROID_LOG", "SYS_ANDROID_EVENT_LOG", "SYS_ANDROID_RADIO_LOG"
	};
		
	public static final String[] m_CLDILogFileName = {
		"droid_main_", "droid_event_", "droid_radio_", "uart_log_"
	};
		
	/**
	 * The first name from each of the three lists above.
	 */
	public static final  String[] PARSER_FILE_NAMES = {
		m_LogFileName[0], m_DBLogFileName[0], m_CLDILogFileName[0]
	};
		
	public static final  String m_DebugZonesFileName = "DebugZones.ini";
		
	/**
	 * Four digits followed by five underscore-joined two-digit groups, then anything.
	 */
	static Pattern pattern_old = Pattern.compile("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}.*");
	/**
	 * "APLog_" followed by groups of four, four and six digits, then anything.
	 */
	static Pattern pattern_new = Pattern.compile("APLog_\\d{4}_\\d{4}_\\d{6}.*");
	
	/**
	 * Get log folder type
	 * 
	 * @see com.mediatek.rcp.logview.ILogPathChangedListener.FOLDER_TYPE
	 * @param fullPath The folder full path
	 * @return Folder type
	 */
	public static ILogPathChangedListener.FOLDER_TYPE getFolderType(final String fullPath) {
		if(isAEEFolder(fullPath)){
			return ILogPathChangedListener.FOLDER_TYPE.AEE_LOG;
		}else if(isParserFolder(fullPath)){
			return ILogPathChangedListener.FOLDER_TYPE.PARSER_FOLDER;
		}else if(isMobileLogFolder(fullPath)){
			return ILogPathChangedListener.FOLDER_TYPE.MOBILELOG_LOG;
		}
		else if(isCLDIFolder(fullPath)){
			return ILogPathChangedListener.FOLDER_TYPE.CLDI_LOG;
		}
		
		return ILogPathChangedListener.FOLDER_TYPE.UNKOWN;
	}
	
	private static boolean isAEEFolder(String strPath){
		// Checks only the path text; the file system is not consulted.
		if(strPath.endsWith(".dbg.DEC")){
			return true;
		}
		return false;
	}
	
	private static boolean isParserFolder(String strPath){
		
		String[] listFiles = Utils.listFiles(strPath);
		// DebugZones.ini anywhere in the listing is enough on its own.
		for (String fileName: listFiles)
		{
			if(fileName.equals(m_DebugZonesFileName)){
				return true;
			}
		}
		
		Path path = new Path(strPath);
		String folderName = path.lastSegment();
		// Failing that, the folder name must start with "out_" and the folder must hold a file
		// starting with "MainLog_".
		if(folderName.startsWith("out_")){
			for (String fileName: listFiles)
			{
				if(fileName.startsWith("MainLog_")){
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isMobileLogFolder(String strPath){
		Path path = new Path(strPath);
		String folderName = path.lastSegment();

		// Only the last path segment is tested.
		Matcher m_old = pattern_old.matcher(folderName);
		Matcher m_new = pattern_new.matcher(folderName);
		if (m_old.matches() || m_new.matches()){	
				return true;
			}
		return false;
	}
	
    private static boolean isCLDIFolder(String Path){
    	
		String[] list = Utils.listFiles(Path);
        // Any file starting with one of the four CLDI prefixes qualifies.
        for(String str:list){
            for (String prefix : m_CLDILogFileName){
                if(str.startsWith(prefix))
                    return true;
            }
        }
		return false;
    }
}
