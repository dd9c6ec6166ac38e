/*
 * Asks the user to confirm or pick a symbol directory through an editable combo and a Browse
 * button. The path history and the last browsed folder are kept in a section of the plugin's
 * dialog settings. restoreComboState loads the history when the area is built, and saveComboState
 * writes it when OK is pressed with text. A message stored through setMessage before opening is
 * shown as a warning when no initial path was given, and getSymbolPath returns the outcome after
 * closing.
 */
package com.mediatek.rcp.logview.util;

import com.android.ddmuilib.ImageLoader;
import com.mediatek.rcp.logview.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Symbol path select dialog
 * 
 * 
 */
public class SelectSymbolPathDialog extends TitleAreaDialog {

	private String mPath;
	private String mMessage;
	
	private static final String DIALOG_SETTINGS = "SELECTE_SYMBOL_DIALOG_SETTINGS"; //$NON-NLS-1$
	private static final String KEY_LASTPATH = "KEY_LASTPATH"; //$NON-NLS-1$
	private static final String KEY_RECENT_PATH = "RECENT_PATH"; //$NON-NLS-1$
    /**
     * Caps the entries loaded into the combo and its visible rows; saving does not trim the list.
     */
    private static final int HISTORY_LIMIT = 5;

    private Combo mComboPath;    	

	public SelectSymbolPathDialog(Shell parentShell, String initPath)
	{
		super(parentShell);	
		mPath = initPath;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{	
		Composite composite = (Composite) super.createDialogArea(parent);
		final Composite pannel = new Composite(composite, SWT.NONE);

		GridLayout gridLayout = new GridLayout(1, true);
		pannel.setLayout (gridLayout);

		GridData data_left= new GridData (GridData.VERTICAL_ALIGN_END );
		data_left.widthHint= 800;
		data_left.heightHint = 20;
		
		GridData data_right= new GridData (GridData.VERTICAL_ALIGN_END );
		data_right.widthHint= 100;
		data_right.heightHint = 20;
				
		// Created before the combo, so in the one-column grid the button sits above the path
		// field.
		Button browseButton = new Button(pannel, SWT.NONE);
		browseButton.setText("&Browse..."); //$NON-NLS-1$
		browseButton.setLayoutData(data_right);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(pannel
						.getShell(), SWT.OPEN);
				directoryDialog.setMessage("Select symbol path");
				// Starts in the last browsed folder, which is remembered across dialogs through
				// the settings section.
				directoryDialog.setFilterPath(getDialogBoundsSettings().get(
						KEY_LASTPATH)); //$NON-NLS-1$
				String filePath = directoryDialog.open();

				if (filePath != null) {
					mComboPath.setText(filePath);
					getDialogBoundsSettings().put(KEY_LASTPATH, filePath);//$NON-NLS-1$
				}
			}
		});

        // Create path Combo to save path history
        mComboPath = new Combo(pannel, SWT.NONE);
        mComboPath.setVisibleItemCount(HISTORY_LIMIT);
        mComboPath.setLayoutData(data_left);
        restoreComboState();
        // The initial path replaces the combo text, while the restored items stay in the
        // drop-down.
        if (mPath != null) {
            mComboPath.setText(mPath);
        }
		return composite;
	}

	@Override
	protected Control createContents(Composite parent) {  
		Control contents = super.createContents(parent);

		setTitle("Comfirm Symbol path");

		// With no initial path the stored mMessage is shown with a warning image; the two-argument
		// setMessage used here is the base class method, not the override below.
		if(mPath == null || "".equals(mPath)) {
			setMessage("Symbol path was not exist:" + System.getProperty("line.separator") 
					+ mMessage,
					IMessageProvider.NONE);
			setTitleImage(ImageLoader.getDdmUiLibLoader().loadImage("warning.png",   //$NON-NLS-1$
                    contents.getDisplay()));
		}else {	
			setMessage("path to /alps/out/target/product/mtxxxx_phone_vx/symbols", IMessageProvider.INFORMATION);
		}
		
		// Only OK stays visible, so okPressed is the normal way out.
		getButton(IDialogConstants.CANCEL_ID).setVisible(false);

		return contents;
	}
	
	public String getSymbolPath(){
		return mPath;
	}

	/**
	 * Only stores the text for createContents and no longer updates the title area, so it must be
	 * called before the dialog opens.
	 */
	@Override
	public void setMessage( String message)
	{
		mMessage = message;
	}	

    /**
     * Read the combo state from the settings file.
     */
    private void restoreComboState() {
        String[] p = getDialogBoundsSettings().getArray(KEY_RECENT_PATH);
        if (p != null && p.length > 0) {
            for (int i = 0; i < p.length && i < HISTORY_LIMIT; i++) {
                mComboPath.add(p[i]);
            }
        }
    }
    
    /**
     * Save the history into settings file.
     */
    private void saveComboState() {
        List<String> list = new ArrayList<String>();
        String newPath = mComboPath.getText();
        boolean add = true;

        // The new path is put first only if no item equals it exactly; otherwise the saved order
        // is unchanged. Example: items A, B, C, D, E with new text F save as F, A, B, C, D, E, and
        // the next restore shows F through D.
        for (int i = 0; i < mComboPath.getItemCount(); i++) {
            String unit = mComboPath.getItem(i);
            if (unit.compareTo(newPath) == 0) {
                add = false;
            }
        }

        if (add) {
            list.add(newPath);
        }

        for (String string : mComboPath.getItems()) {
            list.add(string);
        }

        String[] temp = new String[list.size()];
        list.toArray(temp);
        getDialogBoundsSettings().put(KEY_RECENT_PATH, temp);
    }
    
    /**
     * Get dialog setting.
     * @return IDialogSettings
     */
    protected IDialogSettings getDialogBoundsSettings() {
        // Creates the section on first use. JFace Dialog also stores the dialog's size and
        // location in whatever this method returns.
        IDialogSettings settings = Activator.getDefault().getDialogSettings();
        IDialogSettings section = settings.getSection(DIALOG_SETTINGS);

        if (section == null) {
            section = settings.addNewSection(DIALOG_SETTINGS);
        }
        return section;
    }

    
    @Override
    protected void okPressed() {
        String newPath = mComboPath.getText();
        // Empty text sets mPath to the literal string "null", not to null, and leaves the history
        // unsaved.
        if (newPath == null || newPath.length() <=0) {
            mPath="null";
        } else {
            mPath = newPath;
            saveComboState();
        }

        super.okPressed();
    }
}
