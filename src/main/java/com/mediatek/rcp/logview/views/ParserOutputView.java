/*
 * Lists the files in the parser output folder in a table and lets the user open them. The content
 * provider asks Utils.listFiles for that folder on every refresh, and the label provider shows
 * only the last path segment of each entry. A double-click reports the chosen name through
 * UATAdapter, then opens the file built from the folder path plus that name. A context menu whose
 * actions depend on the platform acts on the selection or on the folder. The view starts listening
 * for DB changes once its table exists and stops in dispose. Each DBChanged call refreshes the
 * table and opens the first parser output whose name starts with "findowner".
 */
package com.mediatek.rcp.logview.views;

import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.IDBChangedListener;
import com.mediatek.rcp.logview.action.OpenLogFolderAction;
import com.mediatek.rcp.logview.util.Utils;
import com.mediatek.utils.uat.UATAdapter;
import com.mediatek.utils.uat.UATConstant;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserOutputView extends ViewPart implements IDBChangedListener {
    public static final String ID = "com.mtk.logview.parseroutput";
    /**
     * Created in createPartControl and used by setFocus and DBChanged, so those calls rely on the
     * control having been built first.
     */
    private TableViewer viewer;

    /**
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    @Override
    public void dispose() {
        // Unregistering before super.dispose keeps later DB change notifications from reaching a
        // view whose table is being torn down.
        Activator.removeDBChangedListener(this);
        super.dispose();
    }

    /**
     * Ignores the viewer input and reads the folder again on each getElements call, so
     * viewer.refresh() is enough to pick up new or removed files.
     */
    class ViewContentProvider implements IStructuredContentProvider {
        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }
        @Override
        public void dispose() {
        }
        public Object[] getElements(Object parent) {
            return findExtractedFiles();
        }

        private String[] findExtractedFiles() {
        	return Utils.listFiles(MTKLOGBrowserView.getParserOutputPath());
		}

    }

    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
        @Override
        public String getColumnText(Object obj, int index) {
            // The element is cast to String, so the content provider must supply strings; an entry
            // such as "sub/result.txt" is shown as "result.txt".
            return new Path((String) obj).lastSegment();
        }
        @Override
        public Image getColumnImage(Object obj, int index) {
            return null;
        }
        @Override
        public Image getImage(Object obj) {
            return PlatformUI.getWorkbench().getSharedImages().getImage(
                ISharedImages.IMG_OBJ_ELEMENT);
        }
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    public void createPartControl(Composite parent) {

        viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ViewContentProvider());
        viewer.setLabelProvider(new ViewLabelProvider());
        // The view site only serves as a non-null input that makes the viewer ask for elements;
        // the content provider never reads it.
        viewer.setInput(getViewSite());

        viewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
            public void doubleClick(DoubleClickEvent event) {
				// The element text is treated as a name relative to the parser output folder,
				// which is how the path is rebuilt further down.
				String name = ((StructuredSelection) viewer.getSelection()).getFirstElement().toString();
                JSONObject obj = UATAdapter.createNewFeedBack(UATConstant.key.doubleclick_parserfile.toString());
                try {
					obj.put(UATConstant.key.parser_filename.toString(), name);
				} catch (JSONException e) {
					// A failed put is only printed, and the feedback object is still sent without
					// the file name.
					e.printStackTrace();
				}
                UATAdapter.send(obj);
                // With folder "out" and name "a.txt" this gives "out" + separator + "a.txt", for
                // example "out\a.txt" on Windows.
                String strPath = MTKLOGBrowserView.getParserOutputPath() + File.separator + name;
				final File file = new File(strPath);
				OpenLogFolderAction.doOpenFile(file);

            }
        });

		MenuManager menuMgr = new MenuManager();
		// Windows gets Utils.openByUEditor32 and a containing-folder action for the selected file;
		// other systems get Utils.openGEDIT and Utils.openNautilus.
		if (Utils.isWin32()) {
			menuMgr.add(new Action("Open by &UltraEdit-32") {
				public void run() {
					String name = ((StructuredSelection) viewer.getSelection())
							.getFirstElement().toString();
					String strPath = MTKLOGBrowserView.getParserOutputPath()
							+ File.separator + name;
					Utils.openByUEditor32(strPath);
				}
			});
			menuMgr.add(new Action(ParserOutputView.OPEN_CONTAINING_FOLDER) {
				public void run() {
					String name = ((StructuredSelection) viewer.getSelection())
							.getFirstElement().toString();
					String strPath = MTKLOGBrowserView.getParserOutputPath()
							+ File.separator + name;
					Utils.openContainingFolder(strPath);
				}
			});
		} else {
			menuMgr.add(new Action("Open by &gedit") {
				public void run() {
					String name = ((StructuredSelection) viewer.getSelection())
							.getFirstElement().toString();
					String strPath = MTKLOGBrowserView.getParserOutputPath()
							+ File.separator + name;
					Utils.openGEDIT(strPath);
				}
			});
			menuMgr.add(new Action(ParserOutputView.OPEN_CONTAINING_FOLDER) {
				public void run() {
					// This variant ignores the selection and always opens the parser output folder
					// itself.
					Utils.openNautilus(MTKLOGBrowserView.getParserOutputPath());
				}
			});
		}
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, viewer);

        // Registered last, so DB change callbacks can only arrive after the viewer has been
        // created.
        Activator.addDBChangedListener(this);
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    @Override
    public void DBChanged() {
        viewer.refresh();
			// The table is refreshed first; the scan then uses MTKLOGBrowserView.getParserOutList
			// rather than the table, matches "findowner" in any letter case, and stops at the
			// first hit, so it opens at most one file.
			for (String parserOut : MTKLOGBrowserView.getParserOutList()) {
				if (parserOut.toLowerCase().startsWith("findowner")) {
					File file = new File(MTKLOGBrowserView
							.getParserOutputPath()
							+ File.separator + parserOut);
					OpenLogFolderAction.doOpenFile(file);
					break;
				}
			}
    }
    /**
     * One label for both platforms' folder actions; the ampersand marks the menu mnemonic.
     */
    private static final String OPEN_CONTAINING_FOLDER = "&Open Containing Folder";

}
