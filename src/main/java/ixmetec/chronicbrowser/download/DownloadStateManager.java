package ixmetec.chronicbrowser.download;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * Task: This class keeps the state files of the download.
 *       - statedownloading lists the paths whose download has started.
 *       - statedownloaded lists the paths whose download has completed.
 *       - paths that were started but not completed are collected for resuming;
 *         any started download marks the process as interrupted.
 *******************************************************************************/
public class DownloadStateManager {

    /**
     * Start state is empty lists and not interrupted; only init fills them from the files.
     */
    private ArrayList<String> aldownloading = new ArrayList<>();
    private ArrayList<String> aldownloaded = new ArrayList<>();
    private ArrayList<String> altoresume = new ArrayList<>();

    private boolean wasinterrupted = false;         // param for interrupt

    public String sPath = "";
    /**
     * Both state files live directly under sPath. java.io.File collapses the doubled separator in
     * sPath + "//" + name.
     */
    private static String sFilenameDownloaded = "statedownloaded";
    private static String sFilenameDownloading = "statedownloading";

    
    public DownloadStateManager(String strHistoryBrowserPath) {
        init(strHistoryBrowserPath, new ArrayList<String>());
    }

    public DownloadStateManager(String strHistoryBrowserPath, List<String> updateOperations) {
        init(strHistoryBrowserPath, updateOperations);
    }
    
    /**
     * Appends the path to statedownloaded unless it is already listed, so repeated calls leave one
     * line. The file is re-read on every call. An IOException is only printed, and the path then
     * stays unrecorded.
     */
    public void downloaded(String path) {               // download is completed

        ArrayList<String> al = readFile(sPath + "//" + sFilenameDownloaded);   // read statedownloaded
        
        if (!al.contains(path)) {                       // path not yet recorded
            File f1 = new File(sPath + "//" + sFilenameDownloaded);
            
            // true opens the file in append mode; earlier entries are kept and the file is
            // created if missing.
            try (FileWriter fileWriter = new FileWriter(f1, true);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                bufferedWriter.write(path + "\n");
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        al.add(path);
    }

    /**
     * Same as downloaded, but for statedownloading; a path listed here marks the download as
     * started.
     */
    public void downloading(String path) {              // download has started

        ArrayList<String> al = readFile(sPath + "//" + sFilenameDownloading);       // read statedownloading
        
        if (!al.contains(path)) {                       // path not yet recorded
            File f1 = new File(sPath + "//" + sFilenameDownloading);

            try (FileWriter fileWriter = new FileWriter(f1, true);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                bufferedWriter.write(path + "\n");
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        al.add(path);
    }

    public ArrayList<String> getAldownloaded() {
        return aldownloaded;
    }

    public ArrayList<String> getAldownloading() {
        return aldownloading;
    }

    public ArrayList<String> getAltoresume() {
        return altoresume;
    }
    
    /**
     * Resume list: paths of updateOperations that were started but never completed, kept in
     * updateOperations order. Example: downloading {a,b}, downloaded {a}, operations [a,b,c] gives
     * [b].
     */
    public void init(String rs, List<String> updateOperations) {
        sPath = rs;

        aldownloaded = readFile(sPath + "//" + sFilenameDownloaded);        // read statedownloaded into aldownloaded
        aldownloading = readFile(sPath + "//" + sFilenameDownloading);      // read statedownloading into aldownloading

        for (int i = 0; i < updateOperations.size(); i++) {
            String path = updateOperations.get(i);
            if (aldownloading.contains(path) && !aldownloaded.contains(path)) {
                altoresume.add(path);
            }
        }

        // Any line in statedownloading sets interrupted, even when every started path also
        // completed. Only removestatefiles clears this for the next instance.
        if (aldownloading.size() > 0) {
            wasinterrupted = true;
        }
    }

    public boolean isWasinterrupted() {
        return wasinterrupted;
    }

    /**
     * A missing file yields an empty list. If a read fails partway, the lines read so far are
     * returned.
     */
    public ArrayList<String> readFile(String sFilename) {
        ArrayList<String> al = new ArrayList<>(); // lines of the file
        
        File f1 = new File(sFilename);  // get the file for reading
        if (!f1.exists()) {
            return al;                  // missing file means an empty list
        }

        try (FileReader fileReader = new FileReader(sFilename);     // sFilename exists-> create bufferedReader.
                BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            
            String strLine = null;
            do {                        // build up array list from lines of fileReader
                strLine = bufferedReader.readLine();
                if (strLine != null) {
                    al.add(strLine);
                }
            } while (strLine != null);  // get line until null
            bufferedReader.close();
        } 
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        return al;                      // return the content of the state file
    }
    
    /**
     * The result of delete is ignored, so a file that cannot be removed keeps its entries. The
     * in-memory lists and wasinterrupted are not reset.
     */
    public void removestatefiles(){
        try {
            new File(sPath+"//"+sFilenameDownloaded).delete();
            new File(sPath+"//"+sFilenameDownloading).delete();                
        } catch (Exception e){};
    }

    /**
     * These setters change only the in-memory state; the state files stay as they are.
     */
    public void setAldownloaded(ArrayList<String> aldownloaded) {
        this.aldownloaded = aldownloaded;
    }

    public void setAldownloading(ArrayList<String> aldownloading) {
        this.aldownloading = aldownloading;
    }

    public void setAltoresume(ArrayList<String> altoresume) {
        this.altoresume = altoresume;
    }
    
    public void setWasinterrupted(boolean wasinterrupted) {
        this.wasinterrupted = wasinterrupted;
    }
}
