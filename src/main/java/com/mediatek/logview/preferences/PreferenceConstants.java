/*
 * Holds the string keys for the log viewer's settings in the preference store;
 * PreferenceInitializer gives each key a default, and APLogPreferencePage edits six of them.
 */
package com.mediatek.logview.preferences;

public class PreferenceConstants {
    public static final String IS_LOAD_NEW_LOG = "isLoadNewLog";
    public static final String IS_AUTO_CONNECT_TO_OTHER_LOGS = "isAutoConnectToOtherLogs";
    public static final String IS_NE_AUTO_START_GDB = "isNeAutoStartGdb";
    public static final String IS_KE_AUTO_START_GDB = "isKeAutoStartGdb";
    public static final String IS_USE_NEW_APLOG = "isUseNewAPLog";
    public static final String IS_FILTER_IMMEDIATE_RESPONSE = "isFilterImmediateResponse";
    public static final String MAX_RESPONDING_LOG_SIZE = "MaxRespondingLogSize";
    public static final String OPEN_MULTI_MAINLOG_VIEWER = "openMultiMainlogViewer";
}
