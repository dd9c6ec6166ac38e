/*
 * Shows a modal dialog that takes a backtrace text file and a symbol directory, lets the user pick
 * NE or KE decoding, and shows the decoder's output lines in a message box. open builds the
 * widgets through createUI, then runs the SWT event loop until Cancel or the window close disposes
 * the shell. The Decode handler reads the path field, checks it with checkValidPath, then calls
 * NeDecoder or KeDecoder according to the mNe/mKe flags that the radio handlers set. queryFile
 * picks the symbol directory and remembers the last choice in the plug-in preference store.
 */
package com.mediatek.iboxuilib.debug;

import com.mediatek.ibox.DataToUi;
import com.mediatek.ibox.KeDecoder;
import com.mediatek.ibox.NeDecoder;
import com.mediatek.rcp.logview.Activator;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BackTraceDecodeDialog extends Dialog {

    /**
     * Top-level dialog shell, created in createUI; closing it ends the event loop in open.
     */
    private Shell mShell;
    private Shell mParent;
    private Text textSymbolPath;
    private String mSymbolPath = null;
    /**
     * Backtrace file path, set by Browse and overwritten from the text field on each Decode.
     */
    private String backTracePath = null;

    /**
     * Decoder choice flags; they start out matching the NE radio, which is preselected, and each
     * radio handler sets them to opposite values.
     */
    private boolean mNe = true;
    private boolean mKe = false;
    private static final int DLG_WIDTH = 350;
    private static final int DLG_HEIGHT = 230;

    /**
     * @wbp.parser.constructor
     */
    public BackTraceDecodeDialog(final Shell parent) {
        // Modal to the whole application, with a title bar and close box; getStyle hands these
        // bits to the shell built in createUI.
        super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
    }

    /**
     * Blocks the caller until the dialog shell is disposed; nothing is returned, and results
     * appear only in message boxes.
     */
    public void open() {
        createUI();
        if (mParent == null || this.mShell == null) {
            return;
        }
        mShell.open();

        // Standard SWT modal loop: it dispatches pending events, sleeps when the queue is empty,
        // and exits once the shell is disposed.
        Display display = mParent.getDisplay();
        while (!mShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return;

    }

    /**
     * Create the dialog.
     */
    private void createUI() {
        mParent = getParent();
        if (mParent == null) {
            return;
        }
        // Fixed 575 by 170 pixel size; the FormData offsets below are absolute pixels that assume
        // this width, e.g. both Browse buttons sit at x=504 and each text field stretches to 6
        // pixels left of its button.
        mShell = new Shell(mParent, getStyle());
        mShell.setSize(575, 170);

        if (mShell == null) {
            return;
        }
        mShell.setText("Backtrace Decode");
        // Always lets the close go ahead, so the title-bar close disposes the shell just as Cancel
        // does.
        mShell.addListener(SWT.Close, new Listener() {

            public void handleEvent(final Event event) {
                event.doit = true;
            }

        });

        mShell.setLayout(new FormLayout());

        final Label backTracePathLable = new Label(mShell, SWT.NONE);
        final FormData fd_backTracePathLable = new FormData();
        backTracePathLable.setLayoutData(fd_backTracePathLable);
        backTracePathLable.setText("Back Trace File:");

        final Text backTracePathText = new Text(mShell, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        // The label's top is 3 pixels below the field's top so their text lines up, and its right
        // edge sits 6 pixels before the field.
        fd_backTracePathLable.top = new FormAttachment(backTracePathText, 3, SWT.TOP);
        fd_backTracePathLable.right = new FormAttachment(backTracePathText, -6);
        final FormData fd_backTracePathText = new FormData();
        fd_backTracePathText.bottom = new FormAttachment(0, 30);
        fd_backTracePathText.left = new FormAttachment(0, 91);
        fd_backTracePathText.top = new FormAttachment(0, 7);
        backTracePathText.setLayoutData(fd_backTracePathText);
        // setEditable(true) lifts the READ_ONLY style, so the path can be typed as well as filled
        // by Browse; Decode reads whatever the field holds.
        backTracePathText.setEditable(true);
        backTracePathText.setText("");

        final Button bacTraceButton = new Button(mShell, SWT.PUSH);
        fd_backTracePathText.right = new FormAttachment(bacTraceButton, -6);
        final FormData fd_bacTraceButton = new FormData();
        fd_bacTraceButton.left = new FormAttachment(0, 504);
        fd_bacTraceButton.top = new FormAttachment(0, 5);
        bacTraceButton.setLayoutData(fd_bacTraceButton);
        bacTraceButton.setText("&Browse...");
        // labelSymbolPath

        final Label lblSymbolPath = new Label(mShell, SWT.NONE);
        final FormData fd_lblSymbolPath = new FormData();
        lblSymbolPath.setLayoutData(fd_lblSymbolPath);
        lblSymbolPath.setText("Symbol Path:");

        textSymbolPath = new Text(mShell, SWT.BORDER);
        fd_lblSymbolPath.right = new FormAttachment(textSymbolPath, -6);
        fd_lblSymbolPath.top = new FormAttachment(textSymbolPath, 3, SWT.TOP);

        final FormData fd_textSymbolPath = new FormData();
        fd_textSymbolPath.left = new FormAttachment(0, 91);
        fd_textSymbolPath.top = new FormAttachment(0, 37);
        textSymbolPath.setLayoutData(fd_textSymbolPath);

        final Button btnSymbolPathSelect = new Button(mShell, SWT.NONE);
        fd_textSymbolPath.right = new FormAttachment(btnSymbolPathSelect, -6);
        fd_textSymbolPath.bottom = new FormAttachment(btnSymbolPathSelect, 0, SWT.BOTTOM);
        final FormData fd_btnSymbolPathSelect = new FormData();
        fd_btnSymbolPathSelect.left = new FormAttachment(0, 504);
        fd_btnSymbolPathSelect.top = new FormAttachment(0, 37);
        btnSymbolPathSelect.setLayoutData(fd_btnSymbolPathSelect);
        // Replaces the symbol path only when a directory was chosen; cancelling leaves the field
        // as it was.
        btnSymbolPathSelect.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {

                String path = queryFile();
                if (path != null) {
                    textSymbolPath.setText(path);
                }
            }
        });

        btnSymbolPathSelect.setText("B&rowse...");

        final Button neButton = new Button(mShell, SWT.RADIO);
        final FormData fd_neButton = new FormData();
        fd_neButton.left = new FormAttachment(0, 111);
        neButton.setLayoutData(fd_neButton);
        neButton.setText("NE");
        neButton.setSelection(true);
        final Button keButton = new Button(mShell, SWT.RADIO);
        fd_neButton.top = new FormAttachment(0, 77);
        final FormData fd_keButton = new FormData();
        fd_keButton.top = new FormAttachment(0, 77);
        fd_keButton.left = new FormAttachment(0, 166);
        keButton.setLayoutData(fd_keButton);
        keButton.setText("KE");

        final Button decodeButton = new Button(mShell, SWT.PUSH);
        final FormData fd_decodeButton = new FormData();
        // Decode sits 6 pixels below the KE radio, shares its left edge, is 112 pixels wide and
        // stretches down to 6 pixels above the shell's bottom.
        fd_decodeButton.top = new FormAttachment(keButton, 6);
        fd_decodeButton.right = new FormAttachment(keButton, 112);
        fd_decodeButton.left = new FormAttachment(keButton, 0, SWT.LEFT);
        fd_decodeButton.bottom = new FormAttachment(100, -6);
        decodeButton.setLayoutData(fd_decodeButton);
        decodeButton.setText("&Decode");

        final Button cancelButton = new Button(mShell, SWT.PUSH);
        final FormData fd_cancelButton = new FormData();
        fd_cancelButton.bottom = new FormAttachment(decodeButton, 0, SWT.BOTTOM);
        fd_cancelButton.top = new FormAttachment(decodeButton, 0, SWT.TOP);
        fd_cancelButton.left = new FormAttachment(decodeButton, 45);
        // Cancel starts 45 pixels right of Decode, matches its height, and ends 125 pixels before
        // the shell's right edge.
        fd_cancelButton.right = new FormAttachment(100, -125);
        cancelButton.setLayoutData(fd_cancelButton);
        cancelButton.setText("&Cancel");
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                mShell.close();
            }
        });
        decodeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {

                // The field is read on every click, so a typed path overrides one chosen earlier
                // through Browse.
                backTracePath = backTracePathText.getText();

                // checkValidPath shows its own warning on failure, so the handler only returns
                // here.
                if (!checkValidPath(backTracePath)) {
                    return;
                }
                if (null == backTracePath || backTracePath.equals("")) {
                    final MessageBox warningBox = new MessageBox(mShell, SWT.ICON_WARNING | SWT.OK);
                    warningBox.setMessage("Invalid Back Trace Path");
                    warningBox.open();
                } else {

                    DataToUi ret = null;

                    if (mNe) {
                        NeDecoder neDecoder = new NeDecoder();
                        // Both decoders take the backtrace file and the raw symbol field text,
                        // which is passed even when empty.
                        ret = neDecoder.decode(backTracePath, textSymbolPath.getText());

                    }
                    if (mKe) {

                        KeDecoder keDecoder = new KeDecoder();
                        ret = keDecoder.decode(backTracePath, textSymbolPath.getText());

                    }

                    // join the decoded lines into one message
                    String info = "";
                    // Each result line gets a trailing newline, e.g. the lines "a" and "b" give
                    // "a\nb\n".
                    for (int i = 0; i < ret.mResult.size(); i++) {
                        info += ret.mResult.get(i) + "\n";
                    }
                    MessageBox warningBox = new MessageBox(mShell, SWT.ICON_WARNING | SWT.OK);
                    warningBox.setMessage(info);
                    warningBox.open();

                }

            }
        });
        // SWT sends Selection both to the radio being selected and to the one losing selection;
        // each handler sets both flags outright rather than reading getSelection.
        keButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                System.out.println("run 2 times  keButton");
                mKe = true;
                mNe = false;

            }
        });
        neButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {

                System.out.println("run 1 times  neButton");
                mNe = true;
                mKe = false;

            }
        });
        bacTraceButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {

                final FileDialog fileDialog = new FileDialog(mParent.getShell(), SWT.OPEN);
                // sets the Text of the dialog
                fileDialog.setText("Back Trace");
                // sets the description of FilterExtensions
                fileDialog.setFilterNames(new String[] { "txt Files","All Files" }); 
                // sets an array of allowed file name extensions
                fileDialog.setFilterExtensions(new String[] { "*.txt", "*.*" }); 
                // open returns null on cancel, which leaves the field and backTracePath unchanged.
                String fileName = fileDialog.open();
                if (fileName != null) {
                    backTracePath = fileName;
                    backTracePathText.setText(backTracePath);
                }

            }
        });

    }

    /**
     * Picks a directory, not a file. The last choice is stored under the key given by the class's
     * toString ("class " plus the fully qualified name), so the next dialog starts there. Returns
     * null when the user cancels or the path is empty.
     */
    private String queryFile() {

        DirectoryDialog dialog = new DirectoryDialog(mShell);
        dialog.setText("Select Symbol path");

        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        String strPath = store.getString(this.getClass().toString());
        if (strPath != null && strPath.length() > 0) {
            dialog.setFilterPath(strPath);
        }
        String path = dialog.open();
        if (path != null && path.length() > 0) {
            store.setValue(this.getClass().toString(), path);
            return path;
        }

        return null;
    }

    /**
     * True only when the path names an existing regular file; a directory, a missing file or an
     * empty string shows a warning that asks for __exp_main.txt and returns false.
     */
    protected boolean checkValidPath(final String path) {

        final File file = new File(path);

        if (file.isFile()) {
            return true;
        } else {
            final MessageBox msg = new MessageBox(mShell, SWT.ICON_WARNING | SWT.OK);
            msg.setMessage("Invalid backtrace file "
                    + "(__exp_main.txt from db is required): " + path);
            msg.open();
            return false;
        }
    }

}
