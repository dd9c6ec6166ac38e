/*
 * Builds a filter box above a multi-select table whose input is mLines, a list of raw line bytes.
 * Opening a file refills that same list in place and refreshes the viewer, so the viewer never
 * gets a new input object. Typing applies the filter at once when a preference allows it and the
 * log is small enough; otherwise it waits for Enter, which always applies it. readLines,
 * createColumns, createViewerFilter and lineSelected are the points a subclass changes.
 * createControl must run before the other public methods, since they all use mViewer.
 */
package com.mediatek.rcp.logview.kernel;

import com.android.ddmuilib.TableHelper;
import com.mediatek.logview.preferences.PreferenceConstants;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A filter text over a table of the lines of a kernel log (columns Level, Kernel Time, Text).
 * LogCatPanel shows logcat lines the same way.
 */
public class KernelPanel {
    protected IPreferenceStore mStore;
    protected TableViewer mViewer;
    private Text mFilterText;
    /**
     * Serves as the viewer's input; it is only cleared and refilled, never replaced.
     */
    private List<byte[]> mLines = new ArrayList<byte[]>();
    /**
     * One receiver is reused for every file, which is why readLines clears it first.
     */
    private KernelReceiver mReceiver = new KernelReceiver();

    public KernelPanel(IPreferenceStore store) {
        mStore = store;
    }

    public void createControl(Composite parent) {
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The label and the filter box share the first row, and the table spans both columns below
        // them.
        top.setLayout(new GridLayout(2, false));

        Label label = new Label(top, SWT.NONE);
        label.setText("Filter:"); //$NON-NLS-1$
        mFilterText = new Text(top, SWT.BORDER | SWT.SINGLE);
        mFilterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mFilterText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Large logs wait for Enter, as does every log with the preference off.
                if (mStore.getBoolean(PreferenceConstants.IS_FILTER_IMMEDIATE_RESPONSE)
                        && mLines.size() <= mStore.getInt(PreferenceConstants.MAX_RESPONDING_LOG_SIZE)) {
                    // For example, with the default maximum of 50000, a log of 60000 lines is
                    // filtered only when Enter is pressed.
                    applyFilter();
                }
            }
        });
        mFilterText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Both the main Enter key and the keypad Enter key apply the filter.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    applyFilter();
                }
            }
        });

        // MULTI lets copySelectionToClipboard collect several rows at once.
        Table table = new Table(top, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        table.setLayoutData(gd);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        mViewer = new TableViewer(table);
        mViewer.setContentProvider(ArrayContentProvider.getInstance());
        createColumns(table);
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the first selected row is reported; its element is one of the byte arrays
                // from mLines.
                Object line = ((IStructuredSelection) mViewer.getSelection()).getFirstElement();
                if (line != null) {
                    lineSelected((byte[]) line);
                }
            }
        });
        // The same list object stays the input from here on; later loads change only its contents.
        mViewer.setInput(mLines);
    }

    protected void createColumns(Table table) {
        // One provider instance serves all three columns.
        CellLabelProvider provider = new KernelMessageLabelProvider(table.getFont());
        // The sample text sets the column's width only when no width is stored under the
        // preference name; after that, resizes are saved in mStore.
        addColumn("Level", "  D  ", "kernel.level", provider); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        addColumn("Kernel Time", "00000.000000", "kernel.time", provider); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        addColumn("Text", "abcdefghijklmnopqrstuvwxyz0123456789", "kernel.text", provider); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    protected void addColumn(String title, String sampleText, String prefName, CellLabelProvider provider) {
        new TableViewerColumn(mViewer, TableHelper.createTableColumn(mViewer.getTable(), title,
                SWT.LEFT, sampleText, prefName, mStore)).setLabelProvider(provider);
    }

    /** Reads the log file and its rotated companions. Runs outside the UI thread. */
    protected List<byte[]> readLines(String logFile) {
        // Without clearing, the messages of the previously read file would be kept ahead of the
        // new ones.
        mReceiver.clearMessages();
        mReceiver.fileParser(logFile);
        return mReceiver.getMessagesListByte();
    }

    protected ViewerFilter createViewerFilter(String text) {
        return new KernelViewerFilter(new KernelFilter(text));
    }

    /** Called when the user selects a line. */
    protected void lineSelected(byte[] line) {
    }

    private void applyFilter() {
        mViewer.setFilters(new ViewerFilter[] { createViewerFilter(mFilterText.getText()) });
    }

    /**
     * Shows the lines of logFile and its companions in place of what was shown.
     */
    public void openLogFileInProcess(final String logFile) {
        // The read runs away from the UI thread and fills this local list; mLines is changed only
        // after busyCursorWhile returns, back on the UI thread.
        final List<byte[]> lines = new ArrayList<byte[]>();
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    monitor.setTaskName("Open " + logFile); //$NON-NLS-1$
                    lines.addAll(readLines(logFile));
                    monitor.done();
                }
            });
        } catch (InvocationTargetException e) {
            // On failure the trace is printed and the code continues with whatever was collected,
            // so the old lines are still replaced.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mLines.clear();
        mLines.addAll(lines);
        // The viewer is not told when the list changes, so it must be refreshed; the current
        // filter still applies to the new lines.
        mViewer.refresh();
    }

    public void copySelectionToClipboard(Clipboard clipboard) {
        StringBuilder text = new StringBuilder();
        for (Object line : ((IStructuredSelection) mViewer.getSelection()).toList()) {
            // Bytes are decoded with the platform's default charset, and every row ends with '\n',
            // so rows "a" and "b" give "a\nb\n".
            text.append(new String((byte[]) line)).append('\n');
        }
        // With no selection the clipboard is left as it is.
        if (text.length() > 0) {
            clipboard.setContents(new Object[] { text.toString() },
                    new Transfer[] { TextTransfer.getInstance() });
        }
    }

    public void selectAll() {
        // SWT does not send a selection event for this programmatic select, so lineSelected is not
        // called.
        mViewer.getTable().selectAll();
    }

    public void setFocus() {
        mViewer.getTable().setFocus();
    }
}
