package com.mediatek.rcp.logview.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The parser folder perspective: the folder's files beside the editor area, where they open.
 */
public class PerspectiveParser implements IPerspectiveFactory {
    public void createInitialLayout(final IPageLayout layout) {
        layout.setEditorAreaVisible(true);
        layout.addView("com.mtk.logview.parserview", IPageLayout.LEFT, 0.3f,
                layout.getEditorArea());
    }
}
