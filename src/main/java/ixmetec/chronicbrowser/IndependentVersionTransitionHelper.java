/*
 * Detects which of the related timeline, atlas, WW2 and demo packages are installed, how old they
 * are, and whether their content files lie on some storage directory, and uses that to decide on a
 * normal start or to launch or promote another package. Install and version checks go through
 * PackageManager lookups keyed by the package-name fields. Content checks build an ordered
 * candidate directory list in allPossibleInstallPathes and probe it with searchVersionPath for a
 * language-specific version file named by replaceLang. The app type and language come from the
 * shared AppProperties singleton and the storage roots from ChronicaApplication, so both must be
 * set up before these methods run. The two dialogs end the whole process when closed through their
 * Cancel or Ok button.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper for detecting the installed timeline, atlas, WW2 and demo apps and their content.
 */
public class IndependentVersionTransitionHelper {

	/**
	 * Version-code threshold: an installed package whose versionCode is below this counts as old
	 * in the isXOldVersion checks.
	 */
	private static int independetminimumversion=162;
    /**
     * Package names used for install checks, version lookups and launch intents; demopackage is
     * also compared with this app's own package name.
     */
    public static String timelinepackage = "ixmetec.chronicbrowser_wg_en";
	public static String atlaspackage = "ixmetec.chronicbrowser_maps_en";
	public static String demopackage = "ixmetec.chronicbrowser";
	public static String ww2package = "ixmetec.chronicbrowser_ww2_en";
	/**
	 * File name templates; replaceLang swaps the _LANG marker for the current language before any
	 * lookup.
	 */
	private static String timelineVersionFile = "fullversions_LANG.txt";
	private static String atlasVersionFile = "fullversionsmaps_LANG.txt";
	private static String ww2VersionFile = "versionsww2_LANG.txt";
	private static String demoVersionFile = "demoversions_LANG.txt";
    private static boolean timelineVersionInstalled = false;
    static boolean mapVersionInstalled = false;
    static boolean demoVersionInstalled = false;
    
    /**
     * Selects which separate package startApp tries to launch.
     */
    public enum AppType {TIMELINE,ATLAS,WW2,DEMO};
    
    /**
     * Builds a language-specific name from a template, replacing every _LANG marker: with language
     * "de" the marker is dropped, so "fullversions_LANG.txt" becomes "fullversions.txt", while
     * with "en" it becomes "fullversions_en.txt".
     */
    public static String replaceLang(String withoutLang) {
    	String lang=AppProperties.getInstance().getsAppLanguage();
    	if (lang.equals("de")) {
    		return withoutLang.replace("_LANG", "");    		
    	}		
		return withoutLang.replace("_LANG", "_"+lang);
	}
    
	public String getTimelineVersionFileName() {
		return replaceLang(timelineVersionFile);
	}

	public String getAtlasVersionFileName() {
    	return replaceLang(atlasVersionFile);    	
    }
	public String getWW2VersionFileName() {
    	return replaceLang(ww2VersionFile);    	
    }
    
    public String getDemoVersionFileName() {
    	return replaceLang(demoVersionFile);    	
    }
    
    /**
     * True only for the exact app types "WGD" and "WGD_TEST".
     */
    public static boolean isDemo() {
    	return AppProperties.getInstance().getsAppType().equals("WGD") || AppProperties.getInstance().getsAppType().equals("WGD_TEST") ;
    }
    
    public static boolean isTimeline() {
    	// Prefix test: a type such as "WG_EN" counts as timeline, while "WG_MAPS_EN" and "WGD" do
    	// not, the latter lacking the underscore after WG.
    	String apptype= AppProperties.getInstance().getsAppType();
    	return apptype.startsWith("WG_") && !apptype.startsWith("WG_MAPS") ;
    }
    
    public static boolean isAtlas() {
    	return  AppProperties.getInstance().getsAppType().startsWith("WG_MAPS");
    }
    
    public static boolean isWW2() {
        return AppProperties.getInstance().getsAppType().startsWith("WW2");
    }
    
    /**
     * A package that is not installed yields -1 from getVersionCode and is reported as not old, so
     * callers must check installation separately.
     */
    public static boolean isTimelineOldVersion(Context context) {
    	int version = getVersionCode(timelinepackage,context);
    	if (version==-1) return false;
    	return version<independetminimumversion;
    }
    
    public static boolean isAtlasOldVersion(Context context) {
    	int version = getVersionCode(atlaspackage,context);
    	if (version==-1) return false;
    	return version<independetminimumversion;
    }
    
    public static boolean isWW2OldVersion(Context context) {
        int version = getVersionCode(ww2package,context);
        if (version==-1) return false;
        return version<independetminimumversion;
    }
    
    /**
     * True when this running app is itself the demo package, whatever its configured app type.
     */
    public static boolean isTrialVersionRunning(Context context) {
    	String ownPackageName = context.getPackageName();
    	return ownPackageName.equals(demopackage);
    }
    
	public static String getAppName(Context context,String packagename) throws PackageManager.NameNotFoundException {

        // Reads the user-visible label of another package; NameNotFoundException propagates when
        // it is not installed, and the cast assumes the label is a String.
        PackageManager pm = context.getPackageManager();
        String AppName = (String) pm.getApplicationLabel(pm.getApplicationInfo(
                packagename, PackageManager.GET_META_DATA));

        return AppName;

}
    
    private static String getAppVersion(String packagename,Context context) {
    	// Returns the package's version name, or "" when the package is missing.
    	String version="";
    	try {
    	    PackageInfo _info = context.getPackageManager().getPackageInfo(packagename, 0);
    	     version = _info.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    	    e.printStackTrace();
    	}
    	return version ;
    }
    
    private static int getVersionCode(String packagename,Context context) {
    	// -1 marks a missing package; the isXOldVersion callers test for exactly that value.
    	int versionCode =-1;
    	try {
    	    PackageInfo _info = context.getPackageManager().getPackageInfo(packagename, 0);
    	    versionCode= _info.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    	    e.printStackTrace();
    	}
    	return versionCode ;
    }
    
    /**
     * Checks if the demo version is installed.
     *
     * @param context the context
     * @return true, if the demo version is installed
     */
    public static boolean  isTrialInstalled(Context context) {
    	boolean isinstalled = isPackageInstalled(context, demopackage);
    	return isinstalled;   	
    }
    
    /**
     * Checks if the FullVersion of the Timeline is installed.
     *
     * @param context the context
     * @return true, if is full version installed
     */
    public static boolean  isTimelineInstalled(Context context) {
    	boolean isinstalled = isPackageInstalled(context, timelinepackage);
    	return isinstalled;   	
    }
    
    /**
     * Checks if the FullVersion of the Atlas is installed.
     *
     * @param context the context
     * @return true, if is full version installed
     */
    public static boolean  isAtlasInstalled(Context context) {
    	boolean isinstalled = isPackageInstalled(context, atlaspackage);
    	return isinstalled;   	
    }
    
    public static boolean  isWW2installed(Context context) {
        boolean isinstalled = isPackageInstalled(context, ww2package);
        return isinstalled;
    }
    
    /**
     * Checks if a package is installed.
     *
     * @param context the context
     * @param packagename the packagename
     * @return true, if the package is installed
     */
    private static boolean isPackageInstalled(Context context,String packagename) {
        // The result depends only on whether the lookup throws NameNotFoundException; the returned
        // PackageInfo is not inspected.
        PackageManager pm = context.getPackageManager();
        boolean isfullVersionInstalled = false;
        try {
            PackageInfo  info = pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
            isfullVersionInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isfullVersionInstalled = false;
        }
		return isfullVersionInstalled;
	}
    
    /**
     * Gets the path for a Packagename that will be used for installing more Content. This is the writeable
     * path with the most free space.
     *
 * @return the possible install path
 */
public String getNewinstallPath(Context context,String packagename) {
    	// Picks, among candidate directories that exist and pass checkWrite, the one with most
    	// free megabytes, but a later path only replaces the current pick when it beats it by more
    	// than the 10 MB tolerance. Example: paths with 500, 505 and 520 MB free pick 500 first,
    	// keep it for 505 because 500 < 495 is false, then switch to 520 because 500 < 510.
    	// Returns "" when no candidate qualifies.
    	float mostfreespace = 0 ;
    	String sPathReturn = "";
    	List<String> extpathes = ChronicaApplication.getInstance().externalStoragePathes;
    	List<String> allPathes = IndependentVersionTransitionHelper.allPossibleInstallPathes(packagename, extpathes, context);     	
    	for (String actualPath : allPathes) {
    		File fcheck = new File(actualPath);
    		if (fcheck.exists()){
    			boolean bwriteable = checkWrite(actualPath);
				if (bwriteable) {    				
					StatFs stat = new StatFs(actualPath);
					// Casting to long before multiplying keeps block size times block count from
					// overflowing int on large volumes; the byte total is then divided by
					// 1024*1024 to give megabytes.
					float MBAvailable = ((long)stat.getBlockSize() * (long)stat.getAvailableBlocks()) /(1024f * 1024f ) ;
					Log.v("DEBUG_NEWSPACE", "actualPath : " + actualPath + " MBAvailable " + MBAvailable);
					int toleranz = 10;
					// A pick with exactly 0 MB free leaves mostfreespace at 0, so the next
					// writable path replaces it unconditionally.
					if (mostfreespace == 0 || mostfreespace < ( MBAvailable-toleranz)) {						
						sPathReturn = actualPath;
						mostfreespace = MBAvailable;
						Log.v("DEBUG_NEWSPACE", "new Path  : " + actualPath);
					}
				}
			}
		}
    	
    	return sPathReturn;
    }
    
    /**
     * Check write.
     *
     * @param sPath the s path
     * @return true, if successful
     */
    public boolean checkWrite(String sPath) {
    	// Probes writability by creating testwriteable.txt in the directory, writing four bytes to
    	// it and deleting it; any exception, such as a missing directory or denied permission,
    	// yields false. An existing file of that name is overwritten and then removed.
    	boolean bwriteable ;
    	try {

            String sNewPath = sPath + "/testwriteable.txt";
            File file = new File(sNewPath);
            file.createNewFile();

            byte[] data1 = new byte[] { 1, 1, 0, 0 };
            if (file.exists()) {
                OutputStream fo = new FileOutputStream(file);
                try {
                    fo.write(data1);
                } finally {
                    fo.close();
                }

            }
            file.delete();

            bwriteable = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    		bwriteable = false;
    	}
        return bwriteable;

	}
    
    public static List<String> allPossibleInstallPathes(String packagenName, List<String> alPossibleExternalStoragePathes,
                                                        Context context) {
    	// Builds the ordered candidate list: each given storage path mapped to the target package,
    	// then the primary external storage root, then fixed mount-point guesses, and finally the
    	// mount point from findExternalSDCard when one was found. Order matters because
    	// searchVersionPath returns the first match.
    	List<String> allPathes = new ArrayList<String>(); 
    	String ownPackageName = context.getPackageName();
    	boolean bextern = true;
    	if (bextern) {
    		for (int i = 0; i < alPossibleExternalStoragePathes.size(); i++) {
    			String actualPath = alPossibleExternalStoragePathes.get(i);
    			// String.replace swaps every occurrence of this app's package name; a path that
    			// does not contain it is added unchanged.
    			actualPath=actualPath.replace(ownPackageName, packagenName);
    			allPathes.add(actualPath);				
			}
		}
        allPathes.add(Environment.getExternalStorageDirectory().getPath());
        
    	// Fixed mount points are added whether or not they exist; getNewinstallPath and
    	// searchVersionPath skip absent ones through their existence checks.
    	allPathes.add("/sdcard");
        allPathes.add("/mnt/sdcard/tflash");
        allPathes.add("/mnt/external_sd");
        allPathes.add("/mnt/sdcard/external_sd");
        allPathes.add("/mnt/extSdCard");
        allPathes.add("/storage/extSdCard");
        allPathes.add("/mnt/ext_sdcard");
        allPathes.add("storage/external SD");
        allPathes.add("/sdcard/sd");
        allPathes.add("/mnt/sdcard/bpemmctest");
        allPathes.add("/mnt/sdcard/_ExternalSD");
        allPathes.add("/mnt/sdcard-ext");
        allPathes.add("/mnt/Removable/MicroSD");
        allPathes.add("/Removable/MicroSD");
        allPathes.add("/mnt/external1");
        allPathes.add("/mnt/extSdCard");
        allPathes.add("/mnt/extsd");
        allPathes.add("/mnt/sdcard2");
        allPathes.add("/mnt/sdcard3");
        allPathes.add("/mnt/sdcard4");
        allPathes.add("/mnt/sdcard5");
        allPathes.add("/mnt/sdcard6");        
        
        
        
        String sdscard = findExternalSDCard();
        
        // Compared with the sentinel text, since findExternalSDCard returns that string rather
        // than null when nothing is found.
        if (!sdscard.equals("sdcardnotfound")) {
            allPathes.add(sdscard);
		}
        return allPathes;
	}
    
    public static String searchVersionPath(String versionFileName,List<String> possiblePathes) {
		// Returns the first directory, in list order, that holds versionFileName, or "" when none
		// does; versionFileName may include a subdirectory, as the content checks pass
		// "/historybrowser/..." names.
		String s = "";
		for (String actualpath : possiblePathes) {
			String actualfilepath = actualpath+ "/"+versionFileName;
            File file = new File(actualfilepath);
            if (file.exists()) {
                return actualpath;
            }
		}
    	return s;
    }
    
    /**
     * Finds the external sd card. if available.
     * @return the absolute path to the SDCard or "sdcardnotfound"
     */
    private static String findExternalSDCard(){
    	
        // Reads the vold.fstab mount table: each "dev_mount" line's third token is taken as a
        // mount point, and the loop stops at the first one that differs from the primary external
        // storage directory. If the file cannot be opened the sentinel "sdcardnotfound" is
        // returned; if every dev_mount entry equals primary storage, the last one read is
        // returned.
        String sPath = "sdcardnotfound";        
        File file = new File("/system/etc/vold.fstab");
        FileReader fr = null ;
        BufferedReader br = null;
        try{
        	fr = new FileReader(file);
        }catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        if (fr != null) {      
        	try {
        		br = new BufferedReader(fr);                  
        		String s = br.readLine();
        		while (s != null) {
        			if (s.startsWith("dev_mount")) {
        				// Splits on single whitespace characters, so runs of spaces yield empty
        				// tokens; a line with fewer than three tokens throws
        				// ArrayIndexOutOfBoundsException, which the IOException handler does not
        				// catch.
        				String[] tokens = s.split("\\s");
        				sPath = tokens[2]; //mount_point
        				if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(sPath)) {
        					break;
        				}
        			}
        			s = br.readLine();
        		}            
        	} catch (IOException e) {
        		e.printStackTrace();
        	}  finally {
        		try {
            		if (fr != null) {
            			fr.close();
					}
            		if (br != null) {
            			br.close();
					}         			
        		} catch (IOException e) {
        			e.printStackTrace();
				}
        	}
		}     

    	return sPath;
    }

	public static boolean existVersionFile() {
		AppProperties appprop = AppProperties.getInstance();
		return MainActivityHelperClass.doesVersionFileExists(appprop);	
	}

	public static boolean isTimelineContentinDemoPath(Context context) {
		// Timeline and atlas version files sit under "/historybrowser/", WW2 under
		// "/historybrowser_ww2/"; the DemoPath variants search the demo package's directories, the
		// others the matching full-version package's.
		String versionFile ="/historybrowser/"+ replaceLang(timelineVersionFile);
		return isVersionFileinDemoPath(context,versionFile);
	}
	
	public static boolean isTimelineContentinPath(Context context) {
		String versionFile ="/historybrowser/"+ replaceLang(timelineVersionFile);
		return isVersionFileinPackagePath(context,versionFile,timelinepackage);
	}
	
	public static boolean isAtlasContentinDemoPath(Context context) {
		String versionFile ="/historybrowser/"+replaceLang(atlasVersionFile);
		return isVersionFileinDemoPath(context,versionFile);
	}
	
	public static boolean isAtlasContentinPath(Context context) {
		String versionFile = "/historybrowser/"+replaceLang(atlasVersionFile);
		return isVersionFileinPackagePath(context, versionFile, atlaspackage);
	}
	
	public static boolean isWW2ContentinDemoPath(Context context) {
		String versionFile = "/historybrowser_ww2/"+replaceLang(ww2VersionFile);
		return isVersionFileinDemoPath(context,versionFile);
	}
	
	
	
	public static boolean isWW2ContentinPath(Context context) {
		String versionFile = "/historybrowser_ww2/"+replaceLang(ww2VersionFile);
		return isVersionFileinPackagePath(context, versionFile, ww2package);
	}
	
	
	public static boolean isVersionFileinDemoPath(Context context,String versionFile) {
		return isVersionFileinPackagePath(context, versionFile, demopackage);
	}

	/**
	 * Maps the storage roots from this app's package to packagename, lets allPossibleInstallPathes
	 * append the fixed fallbacks, and reports whether any candidate holds versionFile.
	 */
	public static boolean isVersionFileinPackagePath(Context context,String versionFile,String packagename) {
		String actualPackagename = context.getPackageName();
		List<String> extpathes = ChronicaApplication.getInstance().externalStoragePathes;
		List<String> newpathes = new ArrayList<String>();
		for (String path: extpathes) {
			String newPath = path.replace(actualPackagename, packagename);
			newpathes.add(newPath);
		}
		String pathtoVersionfile = searchVersionPath(versionFile,allPossibleInstallPathes(packagename, newpathes, context));
		return !pathtoVersionfile.equals("");
	}
	
	public String getDemoPathtoVersionFile(Context context, String versionFile) {
		// Returns the demo-package directory holding versionFile, or "" if none does.
		List<String> extpathes = ChronicaApplication.getInstance().externalStoragePathes;
		String pathtoOtherContent = searchVersionPath(versionFile,allPossibleInstallPathes(demopackage,extpathes,context));
		return pathtoOtherContent;
	}

	public static String contentInDemoPackageavailable(Context context) {
		// Chooses the version file by exact app type: "WG" uses the timeline file, "WG_MAPS" the
		// atlas file and "WW2" the fixed English name versionsww2_en.txt; any other type, such as
		// "WG_EN", returns "" without searching. A hit is the directory found among the demo
		// package's candidates.
		String pathtoOtherContent = "";
		List<String> extpathes = ChronicaApplication.getInstance().externalStoragePathes;
		if (AppProperties.getInstance().getsAppType().equals("WG")) {
			String versionFile = replaceLang(timelineVersionFile);
			pathtoOtherContent = searchVersionPath(versionFile,allPossibleInstallPathes(demopackage,extpathes,context));
		} else if(AppProperties.getInstance().getsAppType().equals("WG_MAPS")) {
			String s = replaceLang(atlasVersionFile);
			pathtoOtherContent = searchVersionPath(s,allPossibleInstallPathes(demopackage,extpathes,context));
		} else if(AppProperties.getInstance().getsAppType().equals("WW2")) {
			String versionFile = "versionsww2_en.txt";
			pathtoOtherContent = searchVersionPath(versionFile,allPossibleInstallPathes(demopackage,extpathes,context));
		}
		return pathtoOtherContent;
	}
	
	public static String mustMigrateContent(Context context) {		
		// The returned value is "donotmigrate" on every path; the demo-package search only runs
		// when no local version file exists.
		String must = "donotmigrate";
		AppProperties appProperties = AppProperties.getInstance();
		Boolean bversionfile_exists=MainActivityHelperClass.doesVersionFileExists(appProperties);	
		if(!bversionfile_exists) {
			 contentInDemoPackageavailable(context);
		}
		return must;
	}

	public static void showNeedNewestFullversion(final Context context, final String packagename) throws PackageManager.NameNotFoundException {

		// getAppName runs first, so a missing package throws before any dialog appears; the
		// message uses the English resource with its APPNAME placeholder replaced by that
		// package's label.
		String appname = getAppName(context, packagename);
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		String message = getStringResourceByName(context, "neednewestfullversion_en");
		message=message.replace("APPNAME", appname);
		alertbox.setMessage(message);

		alertbox.setNeutralButton("GooglePlay",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						try {
							// Opens the store listing through the market scheme; if no activity
							// handles that scheme, the same listing is opened through its https
							// address.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="+packagename)));
						} catch (ActivityNotFoundException anfe) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id="+packagename)));
						}
					}
				});

		alertbox.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						((Activity) context).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});

		alertbox.show();
	}
	
	public static void showPleaseUninstallDemo(final Context context) throws PackageManager.NameNotFoundException {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		// The message resource is chosen by language suffix, for example "pleaseuninstalldemo_de";
		// the Ok button closes the app the same way as Cancel above.
		String message = getStringResourceByName(context, "pleaseuninstalldemo_"+AppProperties.getInstance().getsAppLanguage());
		alertbox.setMessage(message);
		alertbox.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						((Activity) context).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});

		alertbox.show();
	}

	/**
	 * Gets a Resourcestring by Name 
	 *
	 * @param context the context
	 * @param aString the a string
	 * @return the string resource by name
	 */
	public static String getStringResourceByName(Context context,String aString) {
		String sReturn ;
		try {
			// getIdentifier returns 0 for an unknown name and getString(0) then throws, so a
			// missing resource yields the text "String not found for'name'" instead of an
			// exception.
			int resId = context.getResources().getIdentifier(aString, "string", context.getPackageName());
			sReturn= context.getString(resId);
		} catch (Exception e) {
			 sReturn = "String not found for'" + aString + "'";
		}
		return sReturn;

	}
	
	public static boolean normalStart(Context context) {
	     // A demo starts normally only when no full version is installed. Timeline, atlas and WW2
	     // apps start normally when their local version file exists, or else when the demo
	     // package's directories hold no content of their type. Example: an atlas app with no
	     // local version file whose atlas file is found under the demo paths gets false.
	     boolean contentExists= existVersionFile();
	     boolean anyfullversionInstalled = isAtlasInstalled(context) || isTimelineInstalled(context) || isWW2installed(context);
	     boolean normalStartbecauseonlyDemoInstalled = isDemo() && !anyfullversionInstalled ;
	     boolean timelinenormalStart = isTimeline() && (contentExists || (!contentExists && !isTimelineContentinDemoPath(context)));
	     boolean atlasnormalStart = isAtlas() && (contentExists || (!contentExists && !isAtlasContentinDemoPath(context)));
	     boolean atlasnormalwW2 = isWW2() && (contentExists || (!contentExists && !isWW2ContentinDemoPath(context)));
	     return normalStartbecauseonlyDemoInstalled || timelinenormalStart || atlasnormalStart ||atlasnormalwW2;
	}
	
	public  boolean startApp(Context context,AppType apptype) {
		// Launches the full-version package for the given type through its launcher intent; true
		// means an intent was found and is set before startActivity runs. A missing package gives
		// a null intent and false, and DEMO has no branch, so it always returns false.
		boolean startsucceeded=false;
		if (apptype.equals(AppType.TIMELINE)) {			
	        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(timelinepackage);
	        if (launchIntent!= null) {
	        	startsucceeded=true;
	        	context.startActivity(launchIntent);
			}
		} else if (apptype.equals(AppType.ATLAS)) {
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(atlaspackage);
			 if (launchIntent!= null) {
				 startsucceeded=true;
				 context.startActivity(launchIntent);
			}
		} 
		if (apptype.equals(AppType.WW2)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(ww2package);
            if (launchIntent!= null) {
            	startsucceeded=true;
                context.startActivity(launchIntent);
            }
        } 
		
		
		return startsucceeded;
	}

	/**
	 * Follows the AsyncTask order: onPreExecute runs on the UI thread, doInBackground on a worker
	 * thread posting "messageB" then "messageC", each delivered to onProgressUpdate on the UI
	 * thread, and onPostExecute runs once the work returns. As a non-static inner class, each task
	 * holds a reference to its helper instance.
	 */
	class UIStuffTask extends AsyncTask<Void, String, Void> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			createDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {

			publishProgress("messageB");
			callHandlerB();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only the first value is read; every publishProgress call here passes exactly one.
			updateDialog(values[0]);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			dismissDialog();
		}

		// type B task
		private void callHandlerB() {
			// Runs on the worker thread; publishProgress only queues the UI update, so "messageC"
			// may appear after callHandlerC has begun.
			publishProgress("messageC");
			callHandlerC();
		}

		// type C task
		// called from type B task
		private void callHandlerC() {

		}

		private void createDialog() {
		}

		private void updateDialog(String message) {
		}

		private void dismissDialog() {
		}
	}


}
