/*
 * Sets a default value for every key in PreferenceConstants; the store returns these whenever no
 * value has been saved, and Restore Defaults brings them back.
 */
package com.mediatek.logview.preferences;

import com.mediatek.rcp.logview.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        // Same store that APLogPreferencePage binds to, so these defaults back its editors.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        store.setDefault(PreferenceConstants.IS_LOAD_NEW_LOG, true);
        store.setDefault(PreferenceConstants.IS_AUTO_CONNECT_TO_OTHER_LOGS, true);
        store.setDefault(PreferenceConstants.IS_NE_AUTO_START_GDB, false);
        store.setDefault(PreferenceConstants.IS_KE_AUTO_START_GDB, false);
        store.setDefault(PreferenceConstants.IS_USE_NEW_APLOG, true);
        store.setDefault(PreferenceConstants.OPEN_MULTI_MAINLOG_VIEWER, false);
        store.setDefault(PreferenceConstants.IS_FILTER_IMMEDIATE_RESPONSE, true);
        // Default line limit of 50000, stored as an int so the page's integer editor can read it.
        store.setDefault(PreferenceConstants.MAX_RESPONDING_LOG_SIZE, 50000);
    }
}
