package com.mediatek.rcp.logview.views;

import com.mediatek.rcp.logview.IPreviewChangedListner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows, read-only, the text of the file that the mtklog browser selects (the ZZ_INTERNAL of an
 * AEE entry).
 */
public class PreViewView extends ViewPart implements IPreviewChangedListner {
    public static final String ID = "com.mtk.logview.PreViewView";
    private Text mText;

    @Override
    public void createPartControl(Composite parent) {
        mText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        MTKLOGBrowserView.addPreviewListner(this);
    }

    @Override
    public void dispose() {
        MTKLOGBrowserView.removePreviewListner(this);
        super.dispose();
    }

    @Override
    public void setFocus() {
        mText.setFocus();
    }

    /**
     * Shows the text of the file at path; nothing for "" or a missing file.
     */
    public void update(String path) {
        String text = "";
        File file = new File(path);
        if (path.length() > 0 && file.isFile()) {
            try {
                text = new String(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mText.setText(text);
    }
}
