/*
 * Shows the files of the AEE internal folder, supplied by MTKLOGBrowserView, in a table and acts
 * on them. Double-clicking an ordinary file opens it. Double-clicking one of the DB log names or
 * SYS_KERNEL_LOG instead opens the log perspective for that file's folder. The context menu is
 * rebuilt each time it opens, from the current selection and OS: GDB launch entries for the dump
 * files, plus editor and folder entries. The view registers with the Activator for database
 * changes, refreshes the table on each notice, and unregisters on dispose. The double-click and
 * the GDB entries send usage feedback through UATAdapter.
 */
package com.mediatek.rcp.logview.views;

import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.IDBChangedListener;
import com.mediatek.rcp.logview.action.OpenLogFolderAction;
import com.mediatek.rcp.logview.util.LogFolderTypeUtil;
import com.mediatek.rcp.logview.util.Utils;
import com.mediatek.utils.uat.UATAdapter;
import com.mediatek.utils.uat.UATConstant;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this view shows the files of the AEE internal root folder.
 */
public class DBView extends ViewPart implements IDBChangedListener {
    // shortcut action.
    public static final String OPEN_CONTAINING_FOLDER = "&Open Containing Folder";
    /**
     * Menu labels; the ampersand marks the mnemonic letter of each entry.
     */
    public static final String OPEN_BY_ULTRA_EDIT_32 = "Open by &UltraEdit-32";
    public static final String OPEN_BY_GEDIT = "Open by &gedit";
    public static final String ID = "com.mtk.logview.DBView";
    private TableViewer viewer;

    /**
     * The content provider class is responsible for providing objects to the
     * view. It can wrap existing objects in adapters or simply return objects
     * as-is. These objects may be sensitive to the current input of the view,
     * or ignore it and always show the same content.
     */

    class ViewContentProvider implements IStructuredContentProvider {
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        public void dispose() {
        }

        /**
         * Ignores the viewer input and always returns MTKLOGBrowserView's current AEE internal
         * files, so a refresh picks up whatever that view holds at that moment.
         */
        public Object[] getElements(Object parent) {
            return MTKLOGBrowserView.getAEEInternalFiles();
        }
    }

    class ViewLabelProvider extends LabelProvider implements
            ITableLabelProvider {
        /**
         * Every column shows the element's text, which LabelProvider takes from toString.
         */
        public String getColumnText(Object obj, int index) {
            return getText(obj);
        }

        public Image getColumnImage(Object obj, int index) {
            return null;
        }

        public Image getImage(Object obj) {
            return PlatformUI.getWorkbench().getSharedImages()
                    .getImage(ISharedImages.IMG_OBJ_ELEMENT);
        }
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {
        // SWT.MULTI lets several rows be selected, but every action below uses only the first
        // selected element.
        viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ViewContentProvider());
        viewer.setLabelProvider(new ViewLabelProvider());
        // The input value only triggers the first content query; the content provider never reads
        // it.
        viewer.setInput(getViewSite());

        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // The row text is the file name relative to the AEE internal root.
                String name = ((StructuredSelection) viewer.getSelection())
                        .getFirstElement().toString();

                // track
                JSONObject obj = UATAdapter
                        .createNewFeedBack(UATConstant.key.doubleclick_dbfile
                                .toString());
                try {
                    obj.put(UATConstant.key.db_filename.toString(), name);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                UATAdapter.send(obj);

                // Joins the row name to the root path, then compares its last segment by exact,
                // case-sensitive equality with the three DB log names and SYS_KERNEL_LOG. Any
                // other name is opened as a file.
                String strPath = MTKLOGBrowserView.getAEEInternalRootPath()
                        + File.separator + name;
                Path path = new Path(strPath);
                String filename = path.lastSegment();

                if (filename.compareTo(LogFolderTypeUtil.m_DBLogFileName[0]) != 0
                        && filename
                                .compareTo(LogFolderTypeUtil.m_DBLogFileName[1]) != 0
                        && filename
                                .compareTo(LogFolderTypeUtil.m_DBLogFileName[2]) != 0
                        && filename.compareTo("SYS_KERNEL_LOG") != 0) {
                    File file = new File(strPath);
                    OpenLogFolderAction.doOpenFile(file);
                    return;
                }
                // Gives the log perspective the parent folder of the clicked item. For a row named
                // SYS_KERNEL_LOG directly under the root, that folder is the root itself.
                String dateDirPath = path.removeLastSegments(1).toPortableString();
                MTKLOGBrowserView.openLogPerspective(dateDirPath);
            }
        });

        final MenuManager menuManager = new MenuManager("Name");
        // setRemoveAllWhenShown below clears this entry before every display, so the menu only
        // ever holds what the listener adds.
        menuManager.add(new Action("never shown entry") {
        });
        menuManager.setRemoveAllWhenShown(true);

        IMenuListener listener = new IMenuListener() {

            // SYS_MINI_RDUMP, SYS_COREDUMP and PROCESS_COREDUMP each add a GDB entry, passing their
            // GDB mode. The editor and folder entries are always added, also with no row selected.
            public void menuAboutToShow(final IMenuManager menuManager) {
                // String.valueOf turns an empty selection into the text null rather than throwing.
                // That text matches no dump name, so no GDB entry is added.
                String name = String.valueOf(((StructuredSelection) viewer.getSelection())
                        .getFirstElement());
                if (name.compareTo("SYS_MINI_RDUMP") == 0) {
                    menuManager.add(new Action("&Launch GDB to load minidump") {
                        public void run() {
                            // track
                            JSONObject obj = UATAdapter
                                    .createNewFeedBack(UATConstant.key.open_kernelminidump
                                            .toString());
                            UATAdapter.send(obj);

                            // get Kernel Symbol Path
                            String symbolPath = MTKLOGBrowserView
                                    .getSymbolPath();
                            // A stored symbol path that is null or the literal text null counts as
                            // unset, and the user is asked to choose one. If that also yields
                            // nothing, no GDB is launched. A chosen path is saved, so later
                            // launches reuse it without asking.
                            if (symbolPath == null
                                    || symbolPath.compareTo("null") == 0) {
                                symbolPath = MTKLOGBrowserView
                                        .chooseSymbolPath("null");
                            }
                            if (symbolPath != null
                                    && symbolPath.compareTo("null") != 0) {
                                MTKLOGBrowserView.setSymbolPath(symbolPath);
                                MTKLOGBrowserView.launchGDB(MTKLOGBrowserView
                                        .getAEEInternalRootPath(), symbolPath,
                                        MTKLOGBrowserView.KE_MINIDUMP_GDB);
                            }
                        }
                    });
                }
                if (name.compareTo("SYS_COREDUMP") == 0) {
                    menuManager.add(new Action("&Launch GDB to load MRDUMP") {
                        public void run() {
                            // track
                            JSONObject obj = UATAdapter
                                    .createNewFeedBack(UATConstant.key.open_kernelfulldump
                                            .toString());
                            UATAdapter.send(obj);

                            // get Kernel Symbol Path
                            String symbolPath = MTKLOGBrowserView
                                    .getSymbolPath();
                            // Same symbol-path steps as the minidump entry, but GDB is started in
                            // full-dump mode on the AEE internal root.
                            if (symbolPath == null
                                    || symbolPath.compareTo("null") == 0) {
                                symbolPath = MTKLOGBrowserView
                                        .chooseSymbolPath("null");
                            }
                            if (symbolPath != null
                                    && symbolPath.compareTo("null") != 0) {
                                MTKLOGBrowserView.setSymbolPath(symbolPath);
                                MTKLOGBrowserView.launchGDB(MTKLOGBrowserView
                                        .getAEEInternalRootPath(), symbolPath,
                                        MTKLOGBrowserView.KE_FULLDUMP_GDB);
                            }
                        }
                    });
                }
                if (name.compareTo("PROCESS_COREDUMP") == 0) {
                    menuManager
                            .add(new Action("&Launch GDB load to coredump") {
                                public void run() {
                                    // track
                                    JSONObject obj = UATAdapter
                                            .createNewFeedBack(UATConstant.key.open_necoredump
                                                    .toString());
                                    UATAdapter.send(obj);

                                    // get Kernel Symbol Path
                                    String aeeroot = MTKLOGBrowserView
                                            .getAEEInternalRootPath();
                                    String symbolPath = MTKLOGBrowserView
                                            .getSymbolPath();
                                    if (symbolPath == null
                                            || symbolPath.compareTo("null") == 0) {
                                        symbolPath = MTKLOGBrowserView
                                                .chooseSymbolPath("null");
                                    }

                                    if (symbolPath != null
                                            && symbolPath.compareTo("null") != 0) {
                                        MTKLOGBrowserView
                                                .setSymbolPath(symbolPath);
                                        MTKLOGBrowserView.launchGDB(aeeroot,
                                                symbolPath, MTKLOGBrowserView.NE_COREDUMP_GDB);
                                    }
                                }
                            });
                }

                if (Utils.isWin32()) { // for windows
                    menuManager
                            .add(new Action(OPEN_BY_ULTRA_EDIT_32) {
                                public void run() {
                                    // The selection is read again when the entry runs, not when
                                    // the menu was built, and the selected name is joined to the
                                    // AEE root as on double-click.
                                    String name = ((StructuredSelection) viewer
                                            .getSelection()).getFirstElement()
                                            .toString();
                                    String strPath = MTKLOGBrowserView
                                            .getAEEInternalRootPath()
                                            + File.separator + name;
                                    Utils.openByUEditor32(strPath);
                                }
                            });
                    menuManager.add(new Action(OPEN_CONTAINING_FOLDER) {
                        public void run() {
                            String name = ((StructuredSelection) viewer
                                    .getSelection()).getFirstElement()
                                    .toString();
                            // Explorer receives the full path of the selected item, so that item
                            // is highlighted in its folder.
                            String strPath = MTKLOGBrowserView
                                    .getAEEInternalRootPath()
                                    + File.separator + name;
                            Utils.openContainingFolder(strPath);
                        }
                    });
                } else { // for linux
                    menuManager
                            .add(new Action(OPEN_BY_GEDIT) {
                                public void run() {
                                    String name = ((StructuredSelection) viewer
                                            .getSelection()).getFirstElement()
                                            .toString();
                                    String strPath = MTKLOGBrowserView
                                            .getAEEInternalRootPath()
                                            + File.separator + name;
                                    Utils.openGEDIT(strPath);
                                }
                            });
                    menuManager.add(new Action(OPEN_CONTAINING_FOLDER) {
                        public void run() {
                            // On Linux this entry opens the AEE root itself, whatever row is
                            // selected.
                            Utils.openNautilus(MTKLOGBrowserView
                                    .getAEEInternalRootPath());
                        }
                    });
                }
            }
        };

        menuManager.addMenuListener(listener);

        // Attaches the menu to the table control and registers it with the site, which lets the
        // workbench add contributions. Then the view subscribes to database change notices.
        Menu menu = menuManager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuManager, viewer);

        Activator.addDBChangedListener(this);
    }

    /**
     * Asks the user for a kernel symbol file, with filters for vmlinux and for any file. A
     * cancelled dialog or an empty choice returns null.
     */
    private String chooseVmlinux() {
        FileDialog dialog = new FileDialog(this.getViewSite().getShell(),
                SWT.OPEN);
        dialog.setText("Select Kernel symbol \"vmlinux\"");
        dialog.setFilterExtensions(new String[] { "vmlinux", "*.*" });
        String path = dialog.open();
        if (path == null || path.length() <= 0) {
            return null;
        }
        return path;
    }

    /**
     * For a directory D, returns D/vmlinux if that is a file, otherwise obj/KERNEL_OBJ/vmlinux
     * under D's parent, otherwise null. Example: for /src/out/target it checks
     * /src/out/target/vmlinux, then /src/out/obj/KERNEL_OBJ/vmlinux. A null path, the text null,
     * or a path that is not a directory gives null, even when it names a vmlinux file.
     */
    private static String resolveVMLINUX(String symbolPath) {
        if (symbolPath == null || symbolPath.compareTo("null") == 0) {
            return null;
        }
        File targetFile = new File(symbolPath);
        if (targetFile.isDirectory()) {
            IPath path = new Path(symbolPath);
            IPath path1 = path.append("./vmlinux");
            IPath path2 = path.append("../obj/KERNEL_OBJ/vmlinux"); // for obj vmlinux
            if (new File(path1.toPortableString()).isFile()) {
                return path1.toPortableString();
            } else if (new File(path2.toPortableString()).isFile()) {
                return path2.toPortableString();
            }
        }
        return null;
    }

    @Override
    public void dispose() {
        // Unregistering before super.dispose stops DBChanged from refreshing a viewer whose
        // control is being disposed.
        Activator.removeDBChangedListener(this);
        super.dispose();
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * Notification from the listener registration with the Activator. refresh queries the content
     * provider again, so the table shows the current AEE internal files.
     */
    public void DBChanged() {
        viewer.refresh();
    }

}
