/*
 * Builds a grid-layout preference page of checkboxes and one integer field, bound to the plug-in's
 * preference store under the PreferenceConstants keys; the base page loads and saves their values.
 * propertyChange ties the "Open Multi Mainlog Viewer" checkbox to "Use new APLog", and init sends
 * a usage-feedback event each time the page is initialized.
 */
package com.mediatek.logview.preferences;

import com.mediatek.rcp.logview.Activator;
import com.mediatek.utils.uat.UATAdapter;
import com.mediatek.utils.uat.UATConstant;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for AP log settings.
 */
public class APLogPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    private BooleanFieldEditor mUseNewAPLog;
    private BooleanFieldEditor mMultiMainlogViewer;
    private IntegerFieldEditor mMaxLogSize;

    public APLogPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        // Must be set before createFieldEditors runs, so that each editor loads from and stores to
        // this store.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("");
    }

    @Override
    public void createFieldEditors() {
        addField(new BooleanFieldEditor(PreferenceConstants.IS_AUTO_CONNECT_TO_OTHER_LOGS,
                "Auto &skip to other logs' selection by synchrony time", getFieldEditorParent()));
        addField(new BooleanFieldEditor(PreferenceConstants.IS_NE_AUTO_START_GDB, "&NE auto start GDB", getFieldEditorParent()));
        addField(new BooleanFieldEditor(PreferenceConstants.IS_KE_AUTO_START_GDB, "&KE auto start GDB", getFieldEditorParent()));

        // Kept in fields so propertyChange can compare the event source and toggle the dependent
        // editor.
        mUseNewAPLog = new BooleanFieldEditor(PreferenceConstants.IS_USE_NEW_APLOG, "&Use new APLog", getFieldEditorParent());
        addField(mUseNewAPLog);

        mMultiMainlogViewer = new BooleanFieldEditor(PreferenceConstants.OPEN_MULTI_MAINLOG_VIEWER, "&Open Multi Mainlog Viewer", getFieldEditorParent());
        addField(mMultiMainlogViewer);

        // The integer editor rejects non-numeric text, which leaves the page invalid until the
        // text is corrected.
        mMaxLogSize = new IntegerFieldEditor(PreferenceConstants.MAX_RESPONDING_LOG_SIZE, "&Instant responding log lines limit size:", getFieldEditorParent());
        addField(mMaxLogSize);

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The base page keeps its valid state (an integer field's check among them) from here.
        super.propertyChange(event);
        // Enables the multi-mainlog checkbox only while new APLog is checked; changes from other
        // editors do not touch it.
        if (event.getSource().equals(mUseNewAPLog)) {
            mMultiMainlogViewer.setEnabled(mUseNewAPLog.getBooleanValue(), getFieldEditorParent());
        }
    }

    @Override
    public void init(IWorkbench workbench) {
        UATAdapter.send(UATAdapter
                .createNewFeedBack(UATConstant.key.open_preferences.toString()));
    }

}
