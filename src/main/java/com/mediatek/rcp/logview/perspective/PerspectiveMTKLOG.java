package com.mediatek.rcp.logview.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The mtklog perspective: the browser tree and the preview of the selected entry.
 */
public class PerspectiveMTKLOG implements IPerspectiveFactory {
    public void createInitialLayout(final IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);
        layout.addView("com.mtk.logview.MTKLOGBrowserView", IPageLayout.LEFT, 0.3f, editorArea);
        layout.addView("com.mtk.logview.PreViewView", IPageLayout.RIGHT, 0.3f,
                "com.mtk.logview.MTKLOGBrowserView");
    }
}
