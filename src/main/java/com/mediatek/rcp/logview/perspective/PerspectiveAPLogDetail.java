/*
 * Builds the initial page of a log-viewing perspective with the editor area hidden, picking one of
 * three view arrangements from two preference flags: the older LogView set in a two-by-two grid,
 * or the logcatview set either as one wide view above a row of three, or as a row of three above a
 * row of two. Each view is placed against the editor area or against a view added earlier, so the
 * order of the calls fixes the tiling.
 */
package com.mediatek.rcp.logview.perspective;

import com.mediatek.logview.preferences.PreferenceConstants;
import com.mediatek.rcp.logview.Activator;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class PerspectiveAPLogDetail implements IPerspectiveFactory {
    /**
     * Creates a layout.
     * 
     * @param layout
     *            to be created
     */
    public void createInitialLayout(final IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        // The hidden editor area still acts as the anchor that the first view of each arrangement
        // is placed against.
        layout.setEditorAreaVisible(false);
        // Not fixed, so the user may still move, resize and close the views.
        layout.setFixed(false);

        if (!Activator.getDefault().getPreferenceStore()
                .getBoolean(PreferenceConstants.IS_USE_NEW_APLOG)) {
            // Old layout: LogView:0 takes the left half of the editor area; the text after the
            // colon tells apart instances of the same view.
            layout.addStandaloneView("com.mtk.logview.LogView:0", true,
                    IPageLayout.LEFT, 0.5f, editorArea);

            // LogView:1 takes the right half of LogView:0 and LogView:2 the lower half of what
            // LogView:0 keeps; the kernel view below LogView:1 completes the two-by-two grid.
            layout.addStandaloneView("com.mtk.logview.LogView:1", true,
                    IPageLayout.RIGHT, 0.5f, "com.mtk.logview.LogView:0");
            layout.addStandaloneView("com.mtk.logview.LogView:2", true,
                    IPageLayout.BOTTOM, 0.5f, "com.mtk.logview.LogView:0");
            // kernel log
            layout.addStandaloneView("com.mtk.logview.KernelLogView", true,
                    IPageLayout.BOTTOM, 0.5f, "com.mtk.logview.LogView:1");
        } else {

            if (!Activator.getDefault().getPreferenceStore()
                    .getBoolean(PreferenceConstants.OPEN_MULTI_MAINLOG_VIEWER)) {
                layout.addStandaloneView("com.mtk.logview.logcatview:0", true,
                        IPageLayout.TOP, 0.5f, editorArea);

                layout.addStandaloneView("com.mtk.logview.logcatview:1", true,
                        IPageLayout.BOTTOM, 0.5f,
                        "com.mtk.logview.logcatview:0");

                // The ratio is the share kept by the reference view: logcatview:1 keeps 33% of the
                // lower row and logcatview:2 gets 67%, which the kernel view then halves, so the
                // row splits about 33/33.5/33.5.
                layout.addStandaloneView("com.mtk.logview.logcatview:2", true,
                        IPageLayout.RIGHT, 0.33f,
                        "com.mtk.logview.logcatview:1");

                // kernel log
                layout.addStandaloneView("com.mtk.logview.kernelview", true,
                        IPageLayout.RIGHT, 0.5f, "com.mtk.logview.logcatview:2");
            } else {
                layout.addStandaloneView("com.mtk.logview.logcatview:0", true,
                        IPageLayout.TOP, 0.5f, editorArea);

                // Same thirds along the top: logcatview:0 keeps 33%, and logcatview:11 and
                // logcatview:12 share the other 67% equally.
                layout.addStandaloneView("com.mtk.logview.logcatview:11", true,
                        IPageLayout.RIGHT, 0.33f,
                        "com.mtk.logview.logcatview:0");

                layout.addStandaloneView("com.mtk.logview.logcatview:12", true,
                        IPageLayout.RIGHT, 0.5f,
                        "com.mtk.logview.logcatview:11");

                // Placed against the editor area, not a view, so it takes the lower half;
                // logcatview:2 then halves it, and this arrangement has no kernel view.
                layout.addStandaloneView("com.mtk.logview.logcatview:1", true,
                        IPageLayout.BOTTOM, 0.5f, editorArea);

                layout.addStandaloneView("com.mtk.logview.logcatview:2", true,
                        IPageLayout.RIGHT, 0.5f,
                        "com.mtk.logview.logcatview:1");
            }

        }
    }
}
