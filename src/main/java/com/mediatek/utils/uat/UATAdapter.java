/*
 * Builds a JSON feedback record holding a tool name and an event, writes it to a temp file and
 * runs an external uat.jar on that file through cmd.exe. send drops the record when
 * CustomConfig.CUSTOMER_VERSION is set or either key is missing. A command is built only on
 * Windows; elsewhere getCommand returns an empty array and doSend stops. The jar is found relative
 * to AEEParser.getEclipseRoot.
 */
package com.mediatek.utils.uat;

import com.mediatek.rcp.logview.util.CustomConfig;
import com.branevex.aeeparser.AEEParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class UATAdapter {
    public static JSONObject createNewFeedBack(String event) {
        try {
            // Keys are the enum constant names, e.g. {"toolname":"logview","event":"launch"}.
            JSONObject feedback = new JSONObject()
                    .put(UATConstant.key.toolname.toString(), "logview");
            feedback.put(UATConstant.key.event.toString(), event);
            return feedback;
        } catch (JSONException e) {
            // On failure null is returned, which send treats as nothing to send.
            e.printStackTrace();
        }
        return null;
    }
	public static void send(JSONObject obj){
	    if (CustomConfig.CUSTOMER_VERSION) {
	        return;
	    }
        if(obj == null || obj.isNull(UATConstant.key.toolname.toString()) || obj.isNull(UATConstant.key.event.toString())){
            return;
        }	
        
        try {
            final File f = File.createTempFile("uat", ".json");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // getBytes uses the platform default charset.
                out.write(obj.toString().getBytes());
            }
            Thread sendThread = new Thread(){
                public void run(){
                    doSend(f);
                }
            };
            // run() is called instead of start(), so doSend executes on the caller's thread and
            // finishes before the file is deleted below.
            sendThread.run();
            // The result of delete is ignored.
            f.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }     
	}
	private static void doSend(File f){
        String[] command = getCommand(f.getAbsolutePath());
        if(command.length == 0){
            return;
        }
        ExecuteCommand(command);
	}
    private static String getUATtoolPath(){
        return AEEParser.getEclipseRoot().append("../../prebuilt/uat/uat.jar").toPortableString();
    }
	protected static String[] getCommand(String filePath){
	    // The empty default makes doSend a no-op on non-Windows systems.
	    String[] command = new String[0];
        if (System.getProperty("os.name").startsWith("Windows")) {
            command = new String[2];
            command[0] = "cmd.exe";
            // The whole java invocation goes to cmd.exe as one string after /c, with the quoted
            // jar path, the word "event" and the temp file path.
            command[1] = "/c java -jar \"" + getUATtoolPath() + "\"" + " event" + " \"" + filePath;
        }
        return command;
	}
    private static void ExecuteCommand(String[] command) {
        try {
            // Null environment and working directory make the child inherit both from this
            // process.
            final Process proc = Runtime.getRuntime().exec(command, null, null);
            // Output is read and discarded, only so the child never blocks on a full pipe.
            Thread t1 = new Thread("") {
                public void run() {
                    InputStreamReader is = new InputStreamReader(proc.getErrorStream());
                    BufferedReader errReader = new BufferedReader(is);
                    String sline = "";
                    try {
                        do {
                            sline = errReader.readLine();
                        } while (sline != null);
                    } catch (IOException e) {

                    }
                }
            };
            Thread t2 = new Thread("") {
                public void run() {
                    InputStreamReader is = new InputStreamReader(proc.getInputStream());
                    BufferedReader outReader = new BufferedReader(is);
                    String sline = "";
                    try {
                        do {
                            sline = outReader.readLine();
                        } while (sline != null);
                    } catch (IOException e) {

                    }
                }
            };
            t1.start();
            t2.start();
            try {
                t1.join();
            } catch (InterruptedException e) {
            }
            try {
                t2.join();
            } catch (InterruptedException e) {
            }
            // Waits for exit after both streams reach end of file; the exit code is ignored.
            proc.waitFor();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

    }
	
}
