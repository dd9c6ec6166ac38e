/*
 * Shows parser output entries as a tree and sends a double-clicked entry either into the log
 * detail perspective or to a plain file opener. The top-level elements come from
 * MTKLOGBrowserView.getFAParserOutList. Any element that names a directory on disk expands to the
 * full paths Utils.listFullPath returns for it, so every node is a path string. A double-click on
 * a file whose name starts with one of the first three LogFolderTypeUtil.m_LogFileName prefixes or
 * with "kernel_log" switches perspective. It then shows a set of log views chosen by two
 * preferences, notifies listeners of the file's folder and retitles the window. The view listens
 * for MTKLOG folder changes after its controls exist, refreshes on each FolderChanged, and stops
 * listening in dispose.
 */
package com.mediatek.rcp.logview.views;

import com.mediatek.logview.preferences.PreferenceConstants;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.ILogPathChangedListener;
import com.mediatek.rcp.logview.IMTKLOGFolderChangedListener;
import com.mediatek.rcp.logview.action.OpenLogFolderAction;
import com.mediatek.rcp.logview.util.LogFolderTypeUtil;
import com.mediatek.rcp.logview.util.Utils;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.ViewPart;

public class ParserView extends ViewPart implements IMTKLOGFolderChangedListener {

    /**
     * The ID of the view as specified by the extension.
     */
    public static final String ID = "com.mtk.logview.parserview";

    /**
     * Created in createPartControl; setFocus, FolderChanged and the listeners all dereference it.
     */
    private TreeViewer mTreeView;

    class ViewContentProvider implements ITreeContentProvider {

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public Object[] getElements(Object inputElement) {
            return MTKLOGBrowserView.getFAParserOutList();
        }

        /**
         * Children are full paths, so each one can be tested again with new File; a plain file or
         * a path that does not exist returns an empty array.
         */
        @Override
        public Object[] getChildren(Object parentElement) {
            File file = new File(parentElement.toString());
            if (file.isDirectory()) {
                return Utils.listFullPath(parentElement.toString());
            } else {
                return new String[0];
            }
        }

        @Override
        public Object getParent(Object element) {
            // Elements are bare path strings with no link back to their parent, so no parent is
            // reported.
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // Matches getChildren: any existing directory counts as expandable, even one whose
            // listing turns out empty.
            File file = new File(element.toString());
            return file.isDirectory();
        }

    }

    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
        @Override
        public String getColumnText(Object obj, int index) {
            // An existing path is labelled with its file name, for example
            // "/logs/APLog/kernel_log_1" becomes "kernel_log_1"; a missing path falls back to
            // getText.
            File file = new File(obj.toString());
            if (file.exists()) {
                return file.getName();
            }
            return this.getText(obj);
        }
        @Override
        public String getText(Object element) {
            // Repeats the same exists check; for a path that does not exist, the LabelProvider
            // default text is used instead.
            File file = new File(element.toString());
            if (file.exists()) {
                return file.getName();
            }
            return super.getText(element);
        }
        @Override
        public Image getColumnImage(Object obj, int index) {
            return null;
        }
        @Override
        public Image getImage(Object obj) {
            return null;
        }
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    public void createPartControl(Composite parent) {

        // Single selection, so the double-click and menu handlers, which read only the first
        // selected element, act on exactly what the user picked.
        mTreeView = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        mTreeView.setContentProvider(new ViewContentProvider());
        mTreeView.setLabelProvider(new ViewLabelProvider());
        // The input is only a non-null trigger; getElements never reads it.
        mTreeView.setInput(getViewSite());

        mTreeView.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                String strPath = ((StructuredSelection) mTreeView.getSelection()).getFirstElement().toString();
                Path path = new Path(strPath);
                // Only the last segment is tested below; for "/logs/APLog/kernel_log_1" that is
                // "kernel_log_1", which matches the "kernel_log" prefix.
                String filename = path.lastSegment();
              // main/events/radio and kernel logs open in the log detail perspective, other files directly
              if (filename.startsWith(LogFolderTypeUtil.m_LogFileName[0])
                      || filename.startsWith(LogFolderTypeUtil.m_LogFileName[1])
                      || filename.startsWith(LogFolderTypeUtil.m_LogFileName[2])
                      || filename.startsWith("kernel_log")) {
                    try {
                        IWorkbenchPage wpage;
                        // showPerspective opens or activates the log detail perspective in the
                        // active window and returns its page, and every hide and show below works
                        // on that page.
                        wpage = PlatformUI.getWorkbench()
                                .showPerspective("com.mtk.logview.PerspectiveLogDetail",
                                        PlatformUI.getWorkbench().getActiveWorkbenchWindow());

                        // When IS_USE_NEW_APLOG is off, the logcatview and kernelview instances
                        // are hidden, and LogView instances "0", "1" and "2" plus KernelLogView
                        // are shown.
                        if (!Activator.getDefault().getPreferenceStore()
                                .getBoolean(PreferenceConstants.IS_USE_NEW_APLOG)) {
                            // The other family of views is hidden first, so only one set of log
                            // viewers stays on the page.
                            IViewReference[] viewReferences = wpage.getViewReferences();
                            for (IViewReference viewReference : viewReferences) {
                                if ("com.mtk.logview.logcatview".equals(viewReference.getId())
                                        || "com.mtk.logview.kernelview".equals(viewReference.getId())) {
                                    wpage.hideView(viewReference);
                                }
                            }
                            wpage.showView("com.mtk.logview.LogView", "0", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.LogView", "1", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.KernelLogView", null, IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.LogView", "2", IWorkbenchPage.VIEW_VISIBLE);
                        } else if (!Activator.getDefault().getPreferenceStore()
                                .getBoolean(PreferenceConstants.OPEN_MULTI_MAINLOG_VIEWER)) {
                            // New log views with a single main viewer: LogView and KernelLogView
                            // are hidden, and logcatview "0", "1" and "2" plus kernelview are
                            // shown.
                            IViewReference[] viewReferences = wpage.getViewReferences();
                            for (IViewReference viewReference : viewReferences) {
                                if ("com.mtk.logview.LogView".equals(viewReference.getId())
                                        || "com.mtk.logview.KernelLogView".equals(viewReference.getId())) {
                                    wpage.hideView(viewReference);
                                }
                            }
                            wpage.showView("com.mtk.logview.logcatview", "0", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.logcatview", "1", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.logcatview", "2", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.kernelview", null, IWorkbenchPage.VIEW_VISIBLE);
                        } else {
                            // New log views with several main viewers: the same views are hidden,
                            // and logcatview gets five instances ("0", "11", "12", "1", "2") with
                            // no kernelview.
                            IViewReference[] viewReferences = wpage.getViewReferences();
                            for (IViewReference viewReference : viewReferences) {
                                if ("com.mtk.logview.LogView".equals(viewReference.getId())
                                        || "com.mtk.logview.KernelLogView".equals(viewReference.getId())) {
                                    wpage.hideView(viewReference);
                                }
                            }
                            wpage.showView("com.mtk.logview.logcatview", "0", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.logcatview", "11", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.logcatview", "12", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.logcatview", "1", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.logcatview", "2", IWorkbenchPage.VIEW_VISIBLE);
                        }

                    } catch (WorkbenchException e) {
                        // A failure is only printed; the code still notifies listeners and changes
                        // the window title below.
                        e.printStackTrace();
                    }
                    // The folder, not the file, is sent; "/logs/APLog/kernel_log_1" notifies
                    // "/logs/APLog" with type MOBILELOG_LOG.
                    Activator.notifyLogPathChanged(path.removeLastSegments(1).toPortableString(),
                            ILogPathChangedListener.FOLDER_TYPE.MOBILELOG_LOG);
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
                    .setText("Log Path - " + path);
                } else {
                    // Any other file goes straight to doOpenFile using the full path held by the
                    // node.
                    final File file = new File(strPath);
                    OpenLogFolderAction.doOpenFile(file);
                }

            }
        });

        MenuManager menuMgr = new MenuManager();
        if (Utils.isWin32()) {
            menuMgr.add(new Action(ParserView.OPEN_CONTAINING_FOLDER) {
                @Override
				public void run() {
                    Object first = ((StructuredSelection) mTreeView.getSelection()).getFirstElement();
                    // Without a selection the action does nothing.
                    if (first == null) {
                        return;
                    }
                    // Opens the parent of the selected node, with forward slashes turned into
                    // backslashes; "logs/APLog/main_log" becomes "logs\APLog".
                    Utils.openContainingFolder(new Path(first.toString()).removeLastSegments(1).toPortableString().replaceAll("/", "\\\\"));
                }
            });
        } else {
            menuMgr.add(new Action(ParserView.OPEN_CONTAINING_FOLDER) {
                @Override
				public void run() {
                    Object first = ((StructuredSelection) mTreeView.getSelection()).getFirstElement();
                    if (first == null) {
                        return;
                    }
                    // Same parent folder, kept with the forward slashes from toPortableString.
                    Utils.openNautilus(new Path(first.toString()).removeLastSegments(1).toPortableString());
                }
            });
        }
        Menu menu = menuMgr.createContextMenu(mTreeView.getControl());
        mTreeView.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, mTreeView);

        // Registered after the tree exists; the refresh then shows the current list right away.
        Activator.addMTKLOGFolderChangedListener(this);
        mTreeView.refresh();
    }

    @Override
    public void dispose() {
        // Unregistering before super.dispose stops folder change notifications from refreshing a
        // tree that is being disposed.
        Activator.removeMTKLOGFolderChangedListener(this);
        super.dispose();
    }

    @Override
    public void setFocus() {
        mTreeView.getControl().setFocus();
    }
    private static final String OPEN_CONTAINING_FOLDER = "&Open Containing Folder";

    @Override
    public void FolderChanged() {
        // The refresh reads getFAParserOutList again and asks the disk once more for the children
        // of expanded directories.
        mTreeView.refresh();
    }
}
