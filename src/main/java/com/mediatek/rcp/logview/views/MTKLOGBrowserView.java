/*
 * Shows a tree view with three fixed category roots whose children are the subfolders found under
 * a shared log root path, and opens whichever entry the user double-clicks. A dump entry is opened
 * by openDBDetail: it extracts the database with AEEParser, runs the active log-view plugins on
 * the extracted folder and switches to the database detail perspective. A mobilelog entry is
 * opened by openLogPerspective: it classifies the folder and opens either the parser perspective
 * or the log detail views. Results are kept in static fields, which other views read through the
 * static getters. These include the root path, the extracted folder and files, plugin output names
 * and the chosen symbol path. Static helpers also launch external Python scripts and tools as
 * processes, each wrapped in a busy-cursor progress runnable.
 */
package com.mediatek.rcp.logview.views;

import com.mediatek.logview.preferences.PreferenceConstants;
import com.mediatek.rcp.logview.Activator;
import com.mediatek.rcp.logview.ILogPathChangedListener;
import com.mediatek.rcp.logview.IMTKLOGFolderChangedListener;
import com.mediatek.rcp.logview.IPreviewChangedListner;
import com.mediatek.rcp.logview.action.OpenAEEDBAction;
import com.mediatek.rcp.logview.action.OpenmtklogFolderAction;
import com.mediatek.rcp.logview.plugin.ILogViewPlugin;
import com.mediatek.rcp.logview.plugin.PYPlugin;
import com.mediatek.rcp.logview.plugin.PluginManager;
import com.mediatek.rcp.logview.util.FindSymbol;
import com.mediatek.rcp.logview.util.LogFolderTypeUtil;
import com.mediatek.rcp.logview.util.SelectSymbolPathDialog;
import com.mediatek.rcp.logview.util.Utils;
import com.branevex.aeeparser.AEEParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;

/**
 * Tree view listing the AEE, data AEE and mobilelog folders below the
 * current mobile log root folder.
 */
public class MTKLOGBrowserView extends ViewPart implements IMTKLOGFolderChangedListener {

    public static final String PARSER_DIR = "parser";
    /**
     * Resolved once, when the class loads, to the plugin-scripts/parser folder two levels above
     * the Eclipse root, so AEEParser.getEclipseRoot must already work at that point.
     */
    private static final String PARSER_FULL_DIR = AEEParser.getEclipseRoot().toOSString() + File.separator + ".." + File.separator + ".." + File.separator + "plugin-scripts" + File.separator + PARSER_DIR;
    /**
     * Read again on each call to getNeedParserFiles, so edits to this file take effect on the next
     * parser run.
     */
    private static final String PARSER_CONFIG = PARSER_FULL_DIR + File.separator + "config.ini";
    
    /**
     * Memento child type and key under which saveState stores the root path and init restores it.
     */
    private static final String KEY_PATH = "path";
    private static final String TYPE_LAST_DIR = "last_dir";
    /**
     * Appended to each plugin name to build its output file name; a plugin named ke writes to
     * <extracted>/parser/ke.txt.
     */
    private static final String OUT_EXT = ".txt";
    
    /**
     * The three category names are the tree's root elements, the subfolder names searched below
     * the root path and the type tag given to every TreeElement child.
     */
    private static final String _AEE_EXP = "";
    private static final String _DATA_AEE_EXP = "data_aee_exp";
    private static final String _MOBILELOG = "mobilelog";

    /**
     * Buffer size for the streams used while unzipping a taglog.
     */
    private static final int BUFFER = 2048;

    /**
     * View id passed to showView by openMTKLOGPerspective to open this view.
     */
    public static final String ID = "";

    private TreeViewer viewer;

    /**
     * Child arrays start empty, so the tree shows bare category roots until refreshView finds a
     * non-empty root path.
     */
    private TreeElement[] m_listLogFolders = new TreeElement[0];
    private TreeElement[] m_listAEEFolders = new TreeElement[0];
    private TreeElement[] m_listDataAEEFolders = new TreeElement[0];
    private ContentProvider mViewContentProvider;
    /**
     * Shared by all instances and static callers; an empty value means no root has been chosen
     * yet, and refreshView then skips scanning.
     */
    private static String mMobileLogRootPath = "";
    
	public static String getmMobileLogRootPath() {
		return mMobileLogRootPath;
	}

	/**
	 * Set to <extracted folder>/parser by runPluginScript and launchGDB before the plugins write
	 * there.
	 */
	private static IPath mParserOutputRootPath = new Path("");
    /**
     * Set from AEEParser.extract by openDBDetail; set to null when extraction throws.
     */
    private static String mAEEInternalRootPath;
    /**
     * Sorted list of files in the extracted folder, refilled after each database is opened.
     */
    private static String[] mAEEInternalFiles = new String[0];
    /**
     * Output file names of the last plugin run, index-aligned with the plugin list that run used.
     */
    private static String[] outList = new String[0];
    /**
     * Full paths of the files in the last folder handled by parserFiles.
     */
    private static String[] mFAParserOutList = new String[0];
    /**
     * Path of the database actually extracted, which is the rewritten copy when the header was
     * changed.
     */
    private static String mAEEDBPath;
    
    /**
     * Static, so preview listeners registered once are notified by selections in any instance of
     * this view.
     */
    private static ArrayList<IPreviewChangedListner> m_listner = new ArrayList<IPreviewChangedListner>();
   
    /**
     * Set by the extraction and unzip runnables; the callers wait for it and reset it to false so
     * the next call waits again.
     */
    private static boolean mIsFinish = false;
    
    /**
     * Returns the AEEInternalRootPath.
     * @return the AEEInternalRootPath
     */
    public static String getAEEInternalRootPath() {
        return mAEEInternalRootPath;
    }

    /**
     * Returns the ParserOutputPath.
     * @return the ParserOutputPath
     */
    public static String getParserOutputPath() {
        return mParserOutputRootPath.toOSString();
    }

    /**
     * Returns the AEEInternalFiles.
     * @return the AEEInternalFiles
     */
    public static String[] getAEEInternalFiles() {
        return mAEEInternalFiles;
    }

    /**
     * Returns the ParserOutList.
     * @return the ParserOutList
     */
    public static String[] getParserOutList() {
        return outList;
    }
    
    /**
     * Returns the FAParserOutList.
     * @return the FAParserOutList
     */
    public static String[] getFAParserOutList() {
        return mFAParserOutList;
    }
    
    /**
     * The constructor.
     */
    public MTKLOGBrowserView() {
    }
    
    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {
        // SINGLE selection means getFirstElement is always the one selected item.
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        mViewContentProvider = new ContentProvider();
        viewer.setContentProvider(mViewContentProvider);
        viewer.setLabelProvider(new ViewLabelProvider());
        // The content provider ignores this input and always returns the fixed category roots.
        viewer.setInput(getViewSite());
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                final ISelection selection = viewer.getSelection();
                if (selection == null) {
                    return;
                }
                Object firstElement = ((StructuredSelection) selection).getFirstElement();
                if (firstElement == null) {
                    return;
                }

                if (firstElement instanceof TreeElement) {
                    TreeElement elem = (TreeElement) firstElement;
                    // The element's text is used as the folder name when building its path.
                    String name = ((StructuredSelection) selection).getFirstElement().toString();
                    String fullpath = "";
                    // Dump entries point to a file named after their folder, inside that folder,
                    // e.g. name db1 gives <root>/data_aee_exp/db1/db1 plus the _AEE_EXP suffix.
                    if (elem.getType().compareTo(MTKLOGBrowserView._DATA_AEE_EXP) == 0) {
                        fullpath = MTKLOGBrowserView.mMobileLogRootPath + File.separator
                                + MTKLOGBrowserView._DATA_AEE_EXP + File.separator
                                + name + File.separator + name + _AEE_EXP;
                        openDBDetail(fullpath);
                    } else if (elem.getType().compareTo(MTKLOGBrowserView._AEE_EXP) == 0) {
                        fullpath = MTKLOGBrowserView.mMobileLogRootPath + File.separator
                                + MTKLOGBrowserView._AEE_EXP + File.separator
                                + name + File.separator + name + _AEE_EXP;
                        openDBDetail(fullpath);
                    } else if (elem.getType().compareTo(MTKLOGBrowserView._MOBILELOG) == 0) {
                        fullpath = MTKLOGBrowserView.mMobileLogRootPath + File.separator
                                + MTKLOGBrowserView._MOBILELOG + File.separator
                                + name;
                        openLogPerspective(fullpath);
                    }
                }
            }
        });
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                final ISelection selection = viewer.getSelection();
                if (selection == null) {
                    return;
                }
                Object firstElement = ((StructuredSelection) selection).getFirstElement();
                if (firstElement == null) {
                    return;
                }
                String name = firstElement.toString();
                String fullpath = "";
                // Category roots are plain Strings, not TreeElements, so selecting one takes the
                // else branch and sends an empty preview path.
                if (firstElement instanceof TreeElement) {
                    TreeElement elem = (TreeElement) firstElement;
                    if (elem.getType().compareTo(MTKLOGBrowserView._AEE_EXP) == 0) {
                        // Dump entries preview their ZZ_INTERNAL subfolder; every other selection
                        // sends an empty string so listeners can clear their preview.
                        fullpath = MTKLOGBrowserView.mMobileLogRootPath + File.separator
                                + MTKLOGBrowserView._AEE_EXP + File.separator
                                + name + File.separator + "ZZ_INTERNAL";

                        notifyPreviewChanged(fullpath);
                    } else if (elem.getType().compareTo(MTKLOGBrowserView._DATA_AEE_EXP) == 0) {
                        fullpath = MTKLOGBrowserView.mMobileLogRootPath + File.separator
                                + MTKLOGBrowserView._DATA_AEE_EXP + File.separator
                                + name + File.separator + "ZZ_INTERNAL";
                        notifyPreviewChanged(fullpath);
                    } else {
                        notifyPreviewChanged("");
                    }
                } else {
                    notifyPreviewChanged("");
                }
            }
        });

        IActionBars bars = getViewSite().getActionBars();
        bars.getToolBarManager().add(new OpenmtklogFolderAction());
        bars.getToolBarManager().add(new RefreshAction());
        
        // Registration lets FolderChanged rescan when the root folder changes; dispose removes it
        // again.
        Activator.addMTKLOGFolderChangedListener(this);
        // Runs last because refreshView needs the viewer created above.
        refreshView();
    }

    /**
     * @see IWorkbenchPart#dispose
     */
    @Override
    public void dispose() {
        // Unregisters before disposing, so the Activator no longer calls refreshView on this
        // view's disposed viewer.
        Activator.removeMTKLOGFolderChangedListener(this);
        super.dispose();
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * Children are matched by comparing the parent's toString with each category name, and
     * getParent is always null, so the tree has only two levels.
     */
    private final class ContentProvider implements ITreeContentProvider {
        public void dispose() {
        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
        public Object[] getElements(Object inputElement) {
            String[] elements = {
            		MTKLOGBrowserView._AEE_EXP, 
            		MTKLOGBrowserView._DATA_AEE_EXP,
            		MTKLOGBrowserView._MOBILELOG};
            return elements;
        }
        public Object[] getChildren(Object parentElement) {
            if (parentElement.toString().compareTo(MTKLOGBrowserView._AEE_EXP) == 0) {
                return m_listAEEFolders;
            }
            if (parentElement.toString().compareTo(MTKLOGBrowserView._DATA_AEE_EXP) == 0) {
                return m_listDataAEEFolders;
            }
            if (parentElement.toString().compareTo(MTKLOGBrowserView._MOBILELOG) == 0) {
                return m_listLogFolders;
            }
            // Elements that are not a category root have no children; hasChildren reports false
            // for them.
            return null;
        }
        public Object getParent(Object element) {
            return null;
        }
        /**
         * True only when the category's array is non-empty, so an empty category shows no expand
         * arrow.
         */
        public boolean hasChildren(Object element) {
            if (element.toString().compareTo(MTKLOGBrowserView._AEE_EXP) == 0) {
                if (m_listAEEFolders.length > 0) {
                    return true;
                } else {
                    return false;
                }
            }
            if (element.toString().compareTo(MTKLOGBrowserView._DATA_AEE_EXP) == 0) {
                if (m_listDataAEEFolders.length > 0) {
                    return true;
                } else {
                    return false;
                }
            }
            if (element.toString().compareTo(MTKLOGBrowserView._MOBILELOG) == 0) {
                if (m_listLogFolders.length > 0) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Text comes from LabelProvider.getText, i.e. the element's toString; no images are shown.
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
        public String getColumnText(Object obj, int index) {
            return getText(obj);
        }
        public Image getColumnImage(Object obj, int index) {
            return null;
        }
        public Image getImage(Object obj) {
            return null;
        }
    }

    /**
     * Called through IMTKLOGFolderChangedListener when the root folder changes, e.g. by
     * openMTKLOGPerspective.
     */
    public void FolderChanged() {
        refreshView();   
    }
    
    public static void addPreviewListner(IPreviewChangedListner listner) {
        m_listner.add(listner);
    }

    /**
     * Removes only the first equal entry; breaking right after the removal stops the loop from
     * iterating the modified list.
     */
    public static void removePreviewListner(IPreviewChangedListner listner) {
        for(IPreviewChangedListner it : m_listner) {
            if (it.equals(listner)) {
                m_listner.remove(it);
                break;
            }
        }
    }

    /**
     * Calls listeners synchronously in registration order on the caller's thread.
     */
    public static void notifyPreviewChanged(String path) {
        for(IPreviewChangedListner it : m_listner) {
            it.update(path);
        }  
    }
    
  
    /**
     * Steps run in a fixed order. The file is checked, then a zcore header is rewritten. Next the
     * database is extracted, a write failure is reported, and the detail perspective is shown.
     * Finally plugins run and the extracted files are listed before listeners are notified.
     */
    public static void openDBDetail(String fullPath) {
        File file = new File(fullPath);
        if (!file.exists() || file.isDirectory()) {
            MessageDialog.openWarning(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "", "File not found: "
                            + fullPath + "\nPlease refresh view.");
            return;
        } else {
            if (file.isDirectory()) {
                MessageDialog.openWarning(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), "", "It is not a file: "
                                + fullPath + "\n");
                return;
            } else {
                // Later steps use the returned path, which is either fullPath or the rewritten
                // copy.
                final String fullDBPath = modified_file_header(fullPath); // xor the header of zcore dumps
                mAEEDBPath = fullDBPath;
                
                OpenAEEDBAction.saveLastPath(mAEEDBPath);
                IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
                try {
                    // busyCursorWhile runs the runnable outside the UI thread and returns when it
                    // has finished, showing a busy cursor or progress dialog meanwhile.
                    progressService.busyCursorWhile(new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) {
                            monitor.setTaskName("Extract DB:" + fullDBPath);
                            // extract returns the extracted root folder or the sentinel string
                            // checked below.
                            mAEEInternalRootPath = new AEEParser().extract(fullDBPath);
                            mIsFinish = true;
                            monitor.done();
                        }
                     });
                } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        // the extraction failed, so it gave no folder; the wait below ends
                        mAEEInternalRootPath = null;
                        mIsFinish = true;
                } catch (InterruptedException e) {
                        e.printStackTrace();
                }
                // Waits until the runnable or the failure handler has set the flag, then clears it
                // for the next call.
                while(!mIsFinish) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mIsFinish = false;

                if (mAEEInternalRootPath != null) {
                    // This sentinel from extract means the database's folder is not writable; the
                    // message names that parent folder.
                    if ("Can not write".equals(mAEEInternalRootPath)) {
                        MessageBox errorMBox = new MessageBox(
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                SWT.ICON_ERROR | SWT.OK);
                        errorMBox.setText("Error");
                        File dbFile = new File(fullDBPath);
                        File fileParentDir = dbFile.getParentFile();
                        errorMBox.setMessage("The directory \"" + fileParentDir +"\" can not be writen!");
                        errorMBox.open();
                        return;
                    }
                }
                
                try {
                    // Switches to the database detail perspective and opens its output views
                    // before the plugins run.
                    IWorkbenchPage wpage = PlatformUI.getWorkbench()
                            .showPerspective("com.mtk.logview.PerspectiveDBDetail",
                                    PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                    wpage.showView("");
                    wpage.showView("com.mtk.logview.parseroutput");
                    wpage.showView("org.eclipse.pde.runtime.LogView");
                } catch (WorkbenchException e1) {
                    e1.printStackTrace();
                }
                
                // runPluginScript reads mAEEInternalRootPath, so it must follow the extraction
                // above.
                runPluginScript();
                mAEEInternalFiles = findExtractedFiles(mAEEInternalRootPath);
                // Case-insensitive order, e.g. b.txt and A.log become A.log, b.txt.
                Arrays.sort(mAEEInternalFiles, String.CASE_INSENSITIVE_ORDER);
                // Listeners are notified only after the file list and plugin outputs are in place.
                Activator.notifyDBChanged();
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
                        .setText("" + mAEEDBPath);
            }
        }
    }

    /**
     * Key bytes cycled over the first 256 bytes of a matching zcore dump by modified_file_header.
     */
    static final byte xorBuffer[] = {
    };
    
    /**
     * Only paths matching the whole pattern are rewritten: /x/zcore-3.zip matches,
     * /x/zcore-3.zip.bak does not. The copy gets the XORed 256-byte header followed by the rest of
     * the file unchanged. The method returns the copy's path, or fullPath when the path does not
     * match or any read or write fails.
     */
    private static String modified_file_header(String fullPath) {
        Pattern pShit = Pattern.compile(".*zcore-\\d+\\.zip");
        Matcher mShit = pShit.matcher(fullPath);
        if (mShit.matches()) {
            try {
                BufferedInputStream fi = new BufferedInputStream(
                        new FileInputStream(fullPath));
                byte[] header = new byte[256];
                fi.read(header, 0, 256);
                // Each header byte i is XORed with key byte i modulo the key length, so the key
                // repeats over the 256 bytes.
                for (int i=0; i<256; ++i)
                	header[i] ^= xorBuffer[i%xorBuffer.length];  // do the xor
                String newDBGPath = fullPath + "";
                BufferedOutputStream fo = new BufferedOutputStream(
                        new FileOutputStream(newDBGPath));
                fo.write(header);
                int i;
                // Copies the remaining bytes one at a time until end of file.
                while ((i = fi.read()) != -1) {
                    fo.write(i);
                }
                fi.close();
                fo.close();
                return newDBGPath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return fullPath;
            } catch (IOException e) {
                e.printStackTrace();
                return fullPath;
            }
        } else {
            return fullPath;
        }
    }
    
    
    /**
     * do the Choose Decoded Path dialog with decoded path input.
     * @param symbolPath
     * @return user decided symbol path
     */
    public static String chooseSymbolPath(String symbolPath){
			// mSearchPathStr holds the search path of the last symbol search, shown as the
			// dialog's message.
			SelectSymbolPathDialog dlg = new SelectSymbolPathDialog(PlatformUI
					.getWorkbench().getActiveWorkbenchWindow().getShell(),
					symbolPath);
			dlg.setMessage(mSearchPathStr);
			dlg.open();
			// The returned path is whatever the dialog holds after it closes.
			symbolPath = dlg.getSymbolPath();
		return symbolPath;
    }
    
    /**
     * The string "null", not a null reference, is stored when no symbol is used and is passed to
     * plugins as it is.
     */
    private static String mSymbolPath = "null";
    private static String mSearchPathStr = "";
    public static String getSymbolPath()
    {
    	return mSymbolPath;
    }
    public static void setSymbolPath(String symbolpath)
    {
    	mSymbolPath = symbolpath;
    }
    
    /**
     * Runs in two phases. When Utils.needDecode says the extracted folder needs decoding, a symbol
     * search runs under the busy cursor and the user confirms the result in a dialog. Otherwise
     * the symbol is reset to "null". Then all active plugins run on the extracted folder.
     */
    private static void runPluginScript(){
        // Depends on openDBDetail having set the extracted root path first.
        final IPath aeeInternalRootPath = new Path(MTKLOGBrowserView.getAEEInternalRootPath());
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        try {
            if(Utils.needDecode(aeeInternalRootPath)){
            progressService.busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor){
                    monitor.setTaskName("Find symbol ...");
                    FindSymbol findSymbol = new FindSymbol();
                    mSymbolPath = findSymbol.find(aeeInternalRootPath.toPortableString());
                    mSearchPathStr = findSymbol.getSearchPath();
                    monitor.done();
                }
            });
            // The dialog opens after busyCursorWhile returns, on the calling thread, because the
            // search runs outside the UI thread.
            mSymbolPath = chooseSymbolPath(mSymbolPath);
            }
            else
            {
        		mSymbolPath = "null";
            }
            progressService.busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor){
                    monitor.setTaskName("Scan Plugin ...");
                    PluginManager.scanPlugin();
                    ILogViewPlugin[] list = PluginManager.getActivePlugins();
                    // outList[i] is the output file of list[i], so the array is replaced with one
                    // slot per active plugin.
                    outList = new String[list.length];
                    monitor.setTaskName("Run Plugin ...");
                    mParserOutputRootPath = aeeInternalRootPath.append(PARSER_DIR);
                    File output_Dir = new File(mParserOutputRootPath.toPortableString());
                    // Creates the output folder before any plugin writes to it; an existing folder
                    // is left as is.
                    output_Dir.mkdirs();

                    for (int i=0; i<list.length; i++) {
                        ILogViewPlugin p = list[i];
                        monitor.subTask("Running: " +  p.getName());
                        outList[i] = p.getName() + OUT_EXT;
                        // Each plugin gets the input folder, its own output file and the symbol
                        // path; root /d and plugin ke give output /d/parser/ke.txt.
                        p.run(aeeInternalRootPath.toPortableString(),
                              aeeInternalRootPath.append(PARSER_DIR)
                                                 .append(outList[i])
                                                 .toPortableString(),
                                                                  mSymbolPath);
                    }
                    monitor.done(); 
                }
            });
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @param coreFilePathName
     * @param vmlinuxPath
     */
    public static void launchGDBforMRDump(final String coreFilePathName,final String vmlinuxPath){

        // Runs under the busy cursor; exec starts the process and returns without waiting for it,
        // so the cursor ends once the process has started.
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        try {
            progressService.busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor){
                    try {
                        ArrayList<String> command = new ArrayList<String>();
                        String currentDir = AEEParser.getEclipseRoot().toOSString();
                        // Script location is fixed relative to the Eclipse root, one level up in
                        // MRDump-tools.
                        String GDB_SCRIPT_PATH =  currentDir
								+ File.separator
								+ ".." + File.separator + "MRDump-tools"
								+ File.separator + "mrdump-gdb";

                        String commandStr = currentDir + File.separator + PYPlugin.PYTHON;

                        commandStr += "\"" + GDB_SCRIPT_PATH + " " + vmlinuxPath + " " + coreFilePathName + "\"";

                        command.add("xterm");
                        command.add("");
                        command.add(";bash");
                        Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
                        
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    monitor.done(); 
                }
            });
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    
    
    }


    /**
     * Values for launchGDB_type: they choose which plugins run and which folder they read.
     */
    public static final int NE_COREDUMP_GDB = 0;
    public static final int KE_MINIDUMP_GDB = 1;
    public static final int KE_FULLDUMP_GDB = 2;
    
    /**
     * Works like the plugin phase of runPluginScript but on all scanned plugins, not only the
     * active ones. Only plugins whose name contains coredumpreport run, for NE_COREDUMP_GDB, or
     * kedumpreport for the other types. Output still goes under strPath/parser.
     */
    public static void launchGDB(final String strPath,final String symbolPath,final int launchGDB_type){
        final IPath aeeInternalRootPath = new Path(strPath);
       
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        try {
            progressService.busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor){
                   
                    monitor.setTaskName("Scan Plugin ...");
                    PluginManager.scanPlugin();
                    ILogViewPlugin[] list = PluginManager.getPlugins();

                    // Sized to all plugins, so slots of skipped plugins stay null.
                    outList = new String[list.length];
                    monitor.setTaskName("Run Plugin ...");
                    mParserOutputRootPath = aeeInternalRootPath.append(PARSER_DIR);
                    File output_Dir = new File(mParserOutputRootPath.toPortableString());
                    output_Dir.mkdirs();
                    
                    IPath gdbrootpath=aeeInternalRootPath;
                    // A full kernel dump reads from the SYS_COREDUMP subfolder of strPath; the
                    // other types read strPath itself.
                    if(launchGDB_type==KE_FULLDUMP_GDB){
                        gdbrootpath=aeeInternalRootPath.append("./SYS_COREDUMP");// for full coredump.
                    }
                    for (int i=0; i<list.length; i++) {
                        ILogViewPlugin p = list[i];
                        if(!p.getName().contains(launchGDB_type==NE_COREDUMP_GDB?"coredumpreport":"kedumpreport"))
                            continue;

                        monitor.subTask("Running: " +  p.getName());
                        outList[i] = p.getName() + OUT_EXT;
                        p.run(
                                gdbrootpath.toPortableString(),
                                aeeInternalRootPath.append(PARSER_DIR)
                                                 .append(outList[i])
                                                 .toPortableString(),
                                symbolPath);
                    } 
                    monitor.done(); 
                }
            });
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Accepts only an existing folder of a known type. A parser folder runs the parser scripts,
     * opens the parser perspective and returns before the log-path notification. Any other type
     * opens the log detail perspective, with the views chosen by two preferences, and then
     * notifies log-path listeners.
     */
    public static void openLogPerspective(String fullPath){
        File file = new File(fullPath);
        if (!file.exists()) {
            MessageDialog.openWarning(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "", "Folder not found: "
                            + fullPath + "\nPlease refresh view.");
            return;
        } else {
            if (file.isFile()) {
                MessageDialog.openWarning(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), "", "It is not a folder: "
                                + fullPath + "\n");
                return;
            } else {
                // check folder type
                ILogPathChangedListener.FOLDER_TYPE type = LogFolderTypeUtil.getFolderType(fullPath);
                if (type == ILogPathChangedListener.FOLDER_TYPE.UNKOWN) {
                    MessageDialog.openWarning(PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow().getShell(), "", "Unsupported log format!");
                    return;
                }
                try {
                    if (type == ILogPathChangedListener.FOLDER_TYPE.PARSER_FOLDER) {
                        // parser the log folder
                        parserFiles(fullPath);
                        IWorkbenchPage wpage = PlatformUI.getWorkbench()
                                .showPerspective("com.mtk.logview.Parser",
                                        PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                        wpage.showView("com.mtk.logview.parserview");
                        Activator.notifyMTKLOGFolderChanged();
                        return;
                    } else {
                        IWorkbenchPage wpage = PlatformUI.getWorkbench()
                                .showPerspective("com.mtk.logview.PerspectiveLogDetail",
                                        PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                        
                        // False keeps the older LogView and KernelLogView set; true uses
                        // logcatview and kernelview instead.
                        boolean isNewAPLog = Activator.getDefault().getPreferenceStore().getBoolean(
                                PreferenceConstants.IS_USE_NEW_APLOG);
                        if (!isNewAPLog) {
                            // Hides the views of the other set first, so both sets are never shown
                            // at once.
                            for (IViewReference viewReference : wpage.getViewReferences()) {
                                if ("com.mtk.logview.logcatview".equals(viewReference.getId())
                                    || "com.mtk.logview.kernelview".equals(viewReference.getId())) {
                                    wpage.hideView(viewReference);
                                }
                            }
                            // Each secondary id, such as 0, 1 or 2, opens a separate instance of
                            // the same view.
                            wpage.showView("com.mtk.logview.LogView", "0", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.LogView", "1", IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.KernelLogView", null, IWorkbenchPage.VIEW_VISIBLE);
                            wpage.showView("com.mtk.logview.LogView", "2", IWorkbenchPage.VIEW_VISIBLE);
                        } else {
                            boolean multiMainlogViewer = Activator.getDefault().getPreferenceStore()
                                    .getBoolean(PreferenceConstants.OPEN_MULTI_MAINLOG_VIEWER);
                            if (!multiMainlogViewer) {
                                for (IViewReference viewReference : wpage.getViewReferences()) {
                                    if ("com.mtk.logview.LogView".equals(viewReference.getId()) || "com.mtk.logview.KernelLogView".equals(viewReference.getId())) {
                                        wpage.hideView(viewReference);
                                    }
                                }
                                wpage.showView("com.mtk.logview.logcatview", "0", IWorkbenchPage.VIEW_VISIBLE);
                                wpage.showView("com.mtk.logview.logcatview", "1", IWorkbenchPage.VIEW_VISIBLE);
                                wpage.showView("com.mtk.logview.logcatview", "2", IWorkbenchPage.VIEW_VISIBLE);
                                wpage.showView("com.mtk.logview.kernelview", null, IWorkbenchPage.VIEW_VISIBLE);
                            } else {
                                for (IViewReference viewReference : wpage.getViewReferences()) {
                                    if ("com.mtk.logview.LogView".equals(viewReference.getId()) || "com.mtk.logview.KernelLogView".equals(viewReference.getId())) {
                                        wpage.hideView(viewReference);
                                    }
                                }
                                // The multi-viewer layout adds instances 11 and 12, giving five
                                // logcat views and no kernel view.
                                wpage.showView("com.mtk.logview.logcatview", "0", IWorkbenchPage.VIEW_VISIBLE);
                                wpage.showView("com.mtk.logview.logcatview", "11", IWorkbenchPage.VIEW_VISIBLE);
                                wpage.showView("com.mtk.logview.logcatview", "12", IWorkbenchPage.VIEW_VISIBLE);
                                wpage.showView("com.mtk.logview.logcatview", "1", IWorkbenchPage.VIEW_VISIBLE);
                                wpage.showView("com.mtk.logview.logcatview", "2", IWorkbenchPage.VIEW_VISIBLE);
                                
                            }

                        }
                    }
                } catch (WorkbenchException e) {
                    // A view that fails to open is only printed, so the notification below still
                    // runs.
                    e.printStackTrace();
                }
                // log path changed
                Activator.notifyLogPathChanged(fullPath, type);
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
                        .setText("Log Path - " + fullPath);
            }
        }
    }
    
    /**
     * Scripts run first, then the title is set; the file list is taken after the scripts have
     * finished.
     */
    private static void parserFiles(String path) {
        runFAParserScript(path);
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
                .setText("ParserFolder - " + path);
        mFAParserOutList = Utils.listFullPath(path);
    }
    
    /**
     * Processes only the first file whose name starts with one of the PARSER_FILE_NAMES prefixes.
     * With a prefix p and files a.log and p_1, only p_1 is parsed. Every script enabled in
     * config.ini then runs on that file in config order.
     */
    private static void runFAParserScript(final String path){
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        try {
            progressService.busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor){
                    monitor.setTaskName("Framework Analyzer ...");
                    String[] files = Utils.listFiles(path);
                    for (String fileName : files) {
                        for (String name_start : LogFolderTypeUtil.PARSER_FILE_NAMES) {
                            if (fileName.startsWith(name_start)) {
                                // it is file to parser.
                                for (String parserFileName : getNeedParserFiles()) {
                                    monitor.subTask(parserFileName + " Parsing ...");
                                    parserFile(path + File.separator + fileName, parserFileName + "");
                                }
                                // parser complete
                                return;
                            }
                        }
                    }
                    monitor.done(); 
                }
            });
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A line counts only when splitting on single spaces gives exactly two fields and the second
     * is true in any case. So "sys.py TRUE" is kept, "sys.py false" is dropped and "sys.py  true"
     * with two spaces is dropped, because it splits into three fields. A missing or unreadable
     * file yields the lines read so far, or an empty list.
     */
    private static List<String> getNeedParserFiles() {
        List<String> needParserFiles = new ArrayList<String>();
        // read parser file
        try {
            FileReader fr = new FileReader(new File(PARSER_CONFIG));
            BufferedReader br = new BufferedReader(fr);
            String line = null;
            while ((line = br.readLine()) != null) {
                String[] parsers = line.split(" ");
                if (parsers.length == 2 && "true".equalsIgnoreCase(parsers[1])) {
                    needParserFiles.add(parsers[0]);
                }
            }
            br.close();
            fr.close();
            return needParserFiles;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return needParserFiles;
    }
    
    public static void parserFile(String file, String scriptFile) {
        if (file == null || !new File(file).exists()) {
            // if the log file is not exists ,do not run the parser.
            return;
        }
        // Command is the bundled Python interpreter, the script from plugin-scripts/parser and the
        // log file.
        String[] cmd = new String[3];
        String currentDir = AEEParser.getEclipseRoot().toOSString();
        cmd[0] = currentDir + File.separator + PYPlugin.PYTHON;
        cmd[1] = currentDir + File.separator + ".." + File.separator + ".." + File.separator
         + "plugin-scripts" + File.separator + PARSER_DIR + File.separator
         + scriptFile;
        cmd[2] = file;
        try {
            // nothing reads the parser's own output, so it is discarded rather than left to fill
            // the pipes and block the parser
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Blocks the caller until the script exits, so scripts run one after another.
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Result handed from the unzip runnable back to openTaglogZipFile.
     */
    private static boolean mIsUnzipMobileLog = false;
    /**
     * Unzips the entries below <zip name>/ next to the zip file. The extracted folder is then
     * opened only when the unzip succeeded and the zip path was classified as a mobilelog log.
     */
    public static void openTaglogZipFile(String fullPath) {
        final File file = new File(fullPath);
        if (!file.exists() || file.isDirectory()) {
            MessageDialog.openWarning(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "", "File not found: "
                            + fullPath + "\nPlease refresh view.");
            return;
        } else {
            if (file.isDirectory()) {
                MessageDialog.openWarning(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), "", "It is not a file: "
                                + fullPath + "\n");
                return;
            } else {
                IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
                try {
                    progressService.busyCursorWhile(new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor){
                            monitor.setTaskName("Unzip taglog file:" + file.getName());
                            try {
                                // Set before the unzip, so the wait loop below ends once
                                // busyCursorWhile returns, whether the unzip succeeded or threw.
                                mIsFinish = true;
                                ILogPathChangedListener.FOLDER_TYPE type = LogFolderTypeUtil.getFolderType(file.getAbsolutePath());
                                // The type is taken from the zip file's own path; both conditions
                                // must hold.
                                mIsUnzipMobileLog = unzipFile(file, monitor) && (type == ILogPathChangedListener.FOLDER_TYPE.MOBILELOG_LOG);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                monitor.done();
                            }
                        }
                    });
                    while(!mIsFinish) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mIsFinish = false;
                    if (mIsUnzipMobileLog) {
                        String filePath = file.getAbsolutePath();
                        // Drops the last four characters, the .zip extension: /t/log1.zip opens
                        // /t/log1.
                        openLogPerspective(filePath.substring(0, filePath.length() - 4));
                    }
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }   
        }
    }
    
    /**
     * Unzips the mobile log entries of the zip file into the folder that
     * contains it.
     * 
     * @param unZipFile
     * @param monitor
     * @return true if the zip file existed and was read
     * @throws IOException 
     */
    private static boolean unzipFile(File unZipFile, IProgressMonitor monitor) throws IOException {
        // Returns false without reading when the path is not an existing file; otherwise returns
        // true, even when no entry matched.
        if (unZipFile.exists() && unZipFile.isFile()) {
            FileInputStream fis = new FileInputStream(unZipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis, BUFFER));
            ZipEntry zipEntry = null;
            String parentPath = unZipFile.getParent();
            // The trailing separator makes the containment check below match whole folder names
            // only.
            String parentCanonicalPath = new File(parentPath).getCanonicalPath() + File.separator;
            // the log folder named after the zip, which is opened afterwards
            String logFolder = unZipFile.getName().substring(0, unZipFile.getName().length() - 4) + "/";
            while ((zipEntry = zis.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                System.out.println(zipEntry.getName());
                if (!zipEntry.getName().startsWith(logFolder)) {
                    continue;
                }
                File file = new File(parentPath + File.separator + zipEntry.getName());
                // skip entries that would be written outside the target folder
                if (!file.getCanonicalPath().startsWith(parentCanonicalPath)) {
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // createNewFile fails for a file that already exists, so existing files are kept
                // and that entry's data is skipped.
                if (file.createNewFile()) {
                    monitor.subTask("" + zipEntry.getName());
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
                    int data = -1;
                    // Reads the current entry byte by byte until its end.
                    while ((data = zis.read()) != -1) {
                        bos.write(data);
                    }
                    bos.flush();
                    bos.close();
                    // Gives the extracted file the timestamp stored in the zip entry.
                    file.setLastModified(zipEntry.getTime());
                }
            }
            zis.close();
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        if (memento != null) {
            IMemento m = memento.getChild(TYPE_LAST_DIR);
            if (m != null) {
                if (mMobileLogRootPath.length() == 0) {
                    mMobileLogRootPath = m.getString(KEY_PATH);
                }
            }
        }
        super.init(site, memento);
    }
    
    @Override
    public void saveState(IMemento memento) {
        // Stores the root path under the child type and key that init reads back.
        IMemento m = memento.createChild(TYPE_LAST_DIR);
        m.putString(KEY_PATH, mMobileLogRootPath);
        super.saveState(memento);
    }
    
    /**
     * Lists the subfolders of <root>/mobilelog and wraps each as a TreeElement of that type owned
     * by this view.
     */
    private TreeElement[] findMobileLogFolders(String rootPath) {
        String temp = rootPath + File.separator + MTKLOGBrowserView._MOBILELOG;
        String[] strList = Utils.listFolders(temp);
        TreeElement[] elemetList = new TreeElement[strList.length];
        for (int i = 0; i < strList.length; i++) {
            elemetList[i] = new TreeElement(this, MTKLOGBrowserView._MOBILELOG, strList[i]);
        }
        return elemetList;
    }
    
    /**
     * Same as findMobileLogFolders, but for the _AEE_EXP folder.
     */
    private TreeElement[] findAEEFolders(String rootPath) {
        String temp = rootPath + File.separator + MTKLOGBrowserView._AEE_EXP;
        String[] strList = Utils.listFolders(temp);
        TreeElement[] elemetList = new TreeElement[strList.length];
        for (int i = 0; i < strList.length; i++) {
            elemetList[i] = new TreeElement(this, MTKLOGBrowserView._AEE_EXP, strList[i]);
        }
        return elemetList;
    }
    
    /**
     * Same as findMobileLogFolders, but for the data_aee_exp folder.
     */
    private TreeElement[] findDataAEEFolders(String rootPath) {
        String temp = rootPath + File.separator + MTKLOGBrowserView._DATA_AEE_EXP;
        String[] strList = Utils.listFolders(temp);
        TreeElement[] elemetList = new TreeElement[strList.length];
        for (int i = 0; i < strList.length; i++) {
            elemetList[i] = new TreeElement(this, MTKLOGBrowserView._DATA_AEE_EXP, strList[i]);
        }
        return elemetList;
    }
    
    /**
     * With an empty root the old arrays are kept. The viewer is still refreshed and expanded, and
     * the window title is set to the root path.
     */
    private void refreshView() {
        if (mMobileLogRootPath != null && mMobileLogRootPath.length() > 0) {
            m_listLogFolders = findMobileLogFolders(mMobileLogRootPath);
            m_listAEEFolders = findAEEFolders(mMobileLogRootPath);
            m_listDataAEEFolders = findDataAEEFolders(mMobileLogRootPath);
        }
        viewer.refresh();
        viewer.expandAll();
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setText("" + mMobileLogRootPath);
    }
    
    public static String[] findExtractedFiles(String rootPath) {
        return Utils.listFiles(rootPath);
    }

    /**
     * Toolbar action that rescans the root folder; it uses a shared workbench image.
     */
    private class RefreshAction extends Action {
        /**
         * RefreshAction.
         */
        public RefreshAction() {
            Image img = PlatformUI.getWorkbench().getSharedImages()
                    .getImage("IMG_ETOOL_CLEAR");
            ImageDescriptor imageDesc = ImageDescriptor.createFromImage(img);
            setHoverImageDescriptor(imageDesc);
            setHoverImageDescriptor(imageDesc);
            setToolTipText("Refresh");
        }
        public void run() {
            refreshView();
        }
    }
    
    public static void openMTKLOGPerspective(String path){
    	// Set before the view opens so init keeps this path instead of the saved one.
    	mMobileLogRootPath = path;
    	try {
            IWorkbenchPage wpage = PlatformUI.getWorkbench()
                    .showPerspective("com.mtk.logview.PerspectiveMTKLOG",
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        	wpage.showView(MTKLOGBrowserView.ID);
        	wpage.showView("com.mtk.logview.PreViewView");
        } catch (WorkbenchException e1) {
            e1.printStackTrace();
        }
    	// Listeners, including any open instance of this view, rescan the new root.
    	Activator.notifyMTKLOGFolderChanged();
    }
    
    /**
     * Runs log_tag_count.py from plugin-scripts/log_tag_count with the bundled Python on the file,
     * under the busy cursor.
     */
    public static void logTagCount(final String fullPath) {
        File file = new File(fullPath);
        if (!file.exists() || file.isDirectory()) {
            MessageDialog.openWarning(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "", "File not found: "
                            + fullPath + "\nPlease refresh view.");
            return;
        } else {
            if (file.isDirectory()) {
                MessageDialog.openWarning(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), "", "It is not a file: "
                                + fullPath + "\n");
                return;
            } else {
                try {
                    IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
                    progressService.busyCursorWhile(new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor){
                            monitor.setTaskName("Log Tag Count : " + fullPath);
                                try {
                                    ArrayList<String> command = new ArrayList<String>();
                                    String currentDir = AEEParser.getEclipseRoot().toOSString();
                                    String logTagCountTool = currentDir + File.separator + ".." 
                                           + File.separator + ".." + File.separator
                                           + "plugin-scripts" + File.separator + "log_tag_count"
                                           + File.separator + "log_tag_count.py";
                                    command.add(currentDir + File.separator + PYPlugin.PYTHON);
                                    command.add(logTagCountTool);
                                    command.add(fullPath);
                                        
                                    Process process = Runtime.getRuntime().exec(
                                             command.toArray(new String[command.size()]));
                                    InputStream is = process.getInputStream();
                                    InputStreamReader isr = new InputStreamReader(is);
                                    BufferedReader br = new BufferedReader(isr);
                                    String line = null;
                                    // Reads and discards the script's output until it closes its
                                    // stdout; this keeps the pipe from filling and holds the busy
                                    // cursor until then.
                                    while ((line = br.readLine()) != null) {
                                        
                                    }
                                    br.close();
                                    process.getErrorStream().close();
                                    process.getOutputStream().close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                    });
                 } catch (InvocationTargetException e) {
                         e.printStackTrace();
                 } catch (InterruptedException e) {
                         e.printStackTrace();
                 }
            }
        }

    }
    
    /**
     * Validates the file, then runs doMmltsParser directly on the calling thread.
     */
    public static void openMmltsFile(String fullPath) {
        File file = new File(fullPath);
        if (!file.exists() || file.isDirectory()) {
            MessageDialog.openWarning(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "", "File not found: "
                            + fullPath + "\nPlease refresh view.");
            return;
        } else {
            if (file.isDirectory()) {
                MessageDialog.openWarning(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), "", "It is not a file: "
                                + fullPath + "\n");
                return;
            } else {
                doMmltsParser(fullPath);
            }
        }
    
    }
    
    /**
     * Runs doMmltsParser in a busy-cursor runnable, with the file name as the task name.
     */
    private static void runMmltsParserScript(final String path){
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        try {
             progressService.busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor){
                    File file = new File(path);
                    monitor.setTaskName("Extract Mmlts File:" + file.getName());
                    
                    doMmltsParser(path);
                    
                    monitor.done(); 
                }
             });
        } catch (InvocationTargetException e) {
                e.printStackTrace();
        } catch (InterruptedException e) {
                e.printStackTrace();
        }
    }
    
    // run the logParse tool on the given file
    public static void doMmltsParser(final String path) {
        ArrayList<String> command = new ArrayList<String>();
        String currentDir = AEEParser.getEclipseRoot().toOSString();
        String toolDir = currentDir + File.separator + ".." + File.separator + ".."
                + File.separator + "tools" + File.separator;
        // The command differs by platform, logParse.bat on Windows and logParse.sh elsewhere, both
        // from the tools folder two levels above the Eclipse root; waitFor blocks until it exits.
        if (Utils.isWin32()) {
            command.add("");
            command.add("");
            command.add("start");
            command.add(toolDir + "logParse.bat");
            command.add(path);
        } else {
            command.add("bash");
            command.add("");
            command.add("start");
            command.add(toolDir + "logParse.sh");
            command.add(path);
        }
        try {
            Process process = Runtime.getRuntime().exec(
                command.toArray(new String[command.size()]));
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    public static void openDfdFile(String fullPath){
        File file = new File(fullPath);
        // The platform is checked before the file, so non-Windows users get this warning for any
        // path.
        if (!Utils.isWin32()) {
            MessageDialog.openWarning(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "", "HEAD is only support in windows platform!");
            return;
        }
        if (!file.exists() || file.isDirectory()) {
            MessageDialog.openWarning(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "", "File not found: "
                            + fullPath + "\nPlease refresh view.");
            return;
        } else {
            if (file.isDirectory()) {
                MessageDialog.openWarning(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), "", "It is not a file: "
                                + fullPath + "\n");
                return;
            } else {
                runDfdScript(fullPath);
            }
        }
    
    }
    
    /**
     * Runs the dump post tool from the tools folder under the busy cursor. Outside Windows it
     * returns before starting anything; otherwise it drains the tool's output until it is closed.
     */
    public static void runDfdScript(final String path) {
        try {
            IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
            progressService.busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    monitor.setTaskName("Dfd dump post : " + path);
                    try {
                        ArrayList<String> command = new ArrayList<String>();
                        String currentDir = AEEParser.getEclipseRoot().toOSString();
                        String toolDir = currentDir + File.separator + ".."
                                + File.separator + ".." + File.separator + "tools"
                                + File.separator;
                        
                        if (!Utils.isWin32()) {
                            return;
                        }
                        command.add("");
                        command.add("");
                        command.add("start");
                        command.add(toolDir + "");
                        command.add(path);
                        Process process = Runtime.getRuntime().exec(
                                command.toArray(new String[command.size()]));
                        InputStream is = process.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);
                        String line = null;
                        while ((line = br.readLine()) != null) {
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
