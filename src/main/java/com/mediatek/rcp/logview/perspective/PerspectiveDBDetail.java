package com.mediatek.rcp.logview.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The AEE DB perspective: the extracted files, the plugin outputs and the Error Log around the
 * editor area, where the files open.
 */
public class PerspectiveDBDetail implements IPerspectiveFactory {
    public void createInitialLayout(final IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(true);
        layout.addView("com.mtk.logview.DBView", IPageLayout.LEFT, 0.3f, editorArea);
        layout.addView("com.mtk.logview.parseroutput", IPageLayout.BOTTOM, 0.5f,
                "com.mtk.logview.DBView");
        layout.addView("org.eclipse.pde.runtime.LogView", IPageLayout.BOTTOM, 0.7f, editorArea);
    }
}
