/*
 * Works out which content files need fetching by comparing a remote versions list with the local
 * copy. The remote file is read line by line from a URL, with a "minimalversion:" line setting the
 * minimum app version and other non-blank lines without "options" kept as entries. If the
 * installed version meets that minimum, each remote line not found in the local file becomes an
 * operation, and one line for the versions file itself is added last. An IOException while reading
 * the remote list, or an installed version that is too old, gives an empty operation list.
 */
package ixmetec.chronicbrowser.update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;

public class UpdateCheckerService {


    /**
     * Uses the platform default charset, and the caller must close the returned reader.
     */
    private BufferedReader getBufferedReader(String sURI) throws IOException {
        URL u = new URL(sURI);
        InputStream is = u.openStream();
        InputStreamReader isr = new InputStreamReader(is);
        return new BufferedReader(isr);
    }


    public UpdateResult checkforUpdates(int installedVersion, boolean initialCall,
                                        AppProperties appProperties) {

        List<String> remoteFilesOptions = new ArrayList<String>();
        List<String> localFilesOptions = new ArrayList<String>();

        List<String> updateList = new ArrayList<String>();

        String sURIversions = appProperties.getHistoryBrowserPath() + appProperties.getVersionenFile();
        String sURIversionsWeb = appProperties.getWebfilesURI() + appProperties.getVersionenFile();


        BufferedReader br = null;

        // Stays 0 if no minimalversion line exists, which any non-negative installed version
        // passes.
        int minAppVersion = 0;

        try {
            br = getBufferedReader(sURIversionsWeb);


            String strLine;

            strLine = br.readLine();
            while (strLine != null) {

                if (strLine != null && strLine.startsWith("minimalversion")) {
                    // e.g. "minimalversion:12" becomes 12. A non-numeric value throws
                    // NumberFormatException, which none of the catch blocks here handle.
                    minAppVersion =
                            Integer.parseInt(strLine.replace("minimalversion:", ""));
                }


                if (!strLine.contains("options") && !strLine.contains("minimalversion")
                        && !strLine.trim().equals("")) {

                    remoteFilesOptions.add(strLine);
                }

                strLine = br.readLine();
            }

            // It is closed again in finally, and closing a BufferedReader a second time has no
            // effect.
            br.close();

            // e.g. minimum 5 with installed 4 skips all comparison, so the result has no
            // operations but still carries 5.
            boolean checkForUpdate = minAppVersion <= installedVersion;

            if (checkForUpdate) {
                File f = new File(sURIversions);
                boolean opened = f.exists();

                if (opened) {
                    try {
                        String strLine2;

                        FileReader fstream = new FileReader(sURIversions);

                        BufferedReader br2 = new BufferedReader(fstream);

                        // The do-while also adds the closing null to the list, which matches no
                        // remote line.
                        do {

                            strLine2 = br2.readLine();
                            localFilesOptions.add(strLine2);


                        } while (strLine2 != null);

                        br2.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                for (int i = 0; i < remoteFilesOptions.size(); i++) {
                    String lineWeb = remoteFilesOptions.get(i);

                    // Lines are compared as whole strings, so a remote line that differs from the
                    // local one in any character counts as new.
                    if (!localFilesOptions.contains(lineWeb)) {
                        // Lines containing "update" are kept only on the initial call when a local
                        // file exists; otherwise they are left out.
                        if (opened) {
                            if (initialCall)
                                updateList.add(lineWeb);
                            else {
                                if (!lineWeb.contains("update"))
                                    updateList.add(lineWeb);

                            }
                        } else {
                            if (!lineWeb.contains("update"))
                                updateList.add(lineWeb);

                        }

                    }

                }
                // The versions file entry is added when anything changed or no local file exists,
                // so the local list is fetched as well.
                if (updateList.size() > 0 || !f.exists())
                    updateList.add("versions.txt" + ";" + "1" + ";" + "c");

            }


        } catch (MalformedURLException me) {
            System.out.println(me.getMessage());

        } catch (IOException ioe) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new UpdateResult(updateList, minAppVersion);
    }
}
