package com.android.ddmuilib.logcat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads logcat messages from a log file and its rotated companions and keeps
 * each line as raw bytes.
 */
public final class LogCatReceiver {

    private Set<ILogCatMessageEventListener> mLogCatMessageListeners
                    = new HashSet<ILogCatMessageEventListener>();
    private List<byte[]> mLogMessagesListByte = new ArrayList<byte[]>();

    public LogCatReceiver()
    {
    }

	public void fileParser(String logFile) {
		openLogFile(logFile);
	}
    
	private void openLogFile(String logFile) {
		if (logFile==null || logFile.equals("")) return;

		// Files are read in array order, so entries keep that order.
		String[] files = getListFiles(logFile);

		for (String fname : files) {
			File file = new File(fname);
			if (!file.exists())
				continue;

			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				String line = "";

				// Header mode: a line wrapped in "[...]" is held and joined to the line after it,
				// giving one entry in the sLogPattern_DDMS shape. This state starts fresh for each
				// file.
				boolean haveddms = true;
				boolean ddms_startflag = false;
				boolean checkflag = true;
				int cnt = 0;
				int ddms_cnt = 0;

				while (br.ready()) {
					if (haveddms) {
						if (checkflag)
							cnt++;

						// After a header, line still holds it, so the next line read is appended
						// to it.
						line += br.readLine();

						// a DDMS header line "[ ... ]" is joined with the following line, even when
						// that line is empty or ends with ']' itself
						if (!ddms_startflag && line.startsWith("[") && line.endsWith("]")) {
							ddms_startflag = true;
							if (checkflag)
								ddms_cnt++;
							continue;
						}

						// A joined header is kept even with an empty body. Other empty lines are
						// dropped.
						if (ddms_startflag) {
							mLogMessagesListByte.add(line.getBytes());
							ddms_startflag = false;
						} else if (line.length() != 0) {
							mLogMessagesListByte.add(line.getBytes());
						}
						line = "";

						// no DDMS header within the first 10 lines: treat as plain logcat
						if (checkflag && cnt == 10) {
							checkflag = false;
							if (ddms_cnt == 0)
								haveddms = false;
						}
					} else {
						line = br.readLine();
						if (line.length() == 0)
							continue;
						mLogMessagesListByte.add(line.getBytes());
					}
				}
				// a header on the file's last line has no body to wait for
				if (ddms_startflag)
					mLogMessagesListByte.add(line.getBytes());
			} catch (FileNotFoundException e1) {
				// A file removed between exists() and opening is skipped.
				continue;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (br != null)
						br.close();
					if (fr != null)
						fr.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}		
	}    
	
	/**
	 * With a "gat" entry beside the log, the base file is read first, then .1 to .10. Otherwise
	 * .ipo and .boot come first, then .4 down to .1, and the base file last.
	 */
	private String[] getListFiles(String logFile){
		File f = new File(logFile).getParentFile();
		File gat = new File(f.getAbsolutePath()+File.separator+"gat");
	
		String[] files = null;
		if(gat.exists()){
			files = new String[] {
			    	logFile,
					logFile + ".1", 
					logFile + ".2", 
					logFile + ".3", 
					logFile + ".4", 
					logFile + ".5",
					logFile + ".6", 
					logFile + ".7",
					logFile + ".8", 
					logFile + ".9",
					logFile + ".10"
					};	
		}else{
			files = new String[] {
				    logFile + ".ipo", 
					logFile + ".boot",
					logFile + ".4", 
					logFile + ".3", 
					logFile + ".2",
					logFile + ".1",
					logFile};
		}
		return files;
	}

    public List<byte[]> getMessagesListByte() {
        // Returns the live list, so later reads and clears show through.
        return mLogMessagesListByte;
	}

    public int getMessagesLineCount() {
        if(mLogMessagesListByte == null)
            return 0;
        return mLogMessagesListByte.size();
    }

    public void clearMessages() {
        mLogMessagesListByte.clear();
    }

    /**
     * Registers a {@link ILogCatMessageEventListener}.
     * @param l the {@link ILogCatMessageEventListener} to register.
     */
     public void addMessageReceivedEventListener(ILogCatMessageEventListener l) {
        mLogCatMessageListeners.add(l);
     }

     /**
      * Removes the registration for a {@link ILogCatMessageEventListener}.
      * @param l the {@link ILogCatMessageEventListener} to unregister.
      */
     public void removeMessageReceivedEventListener(ILogCatMessageEventListener l) {
        mLogCatMessageListeners.remove(l);
     }
}
