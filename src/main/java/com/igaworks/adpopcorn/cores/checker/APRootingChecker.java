/*
 * Reports whether the device looks rooted. isRootingDevice first tries to launch a su process and
 * answers true if that launch does not throw. Otherwise it builds File objects for four fixed
 * paths and answers true when any of them is an existing regular file.
 */
package com.igaworks.adpopcorn.cores.checker;

import java.io.File;

public class APRootingChecker {
	/**
	 * The candidate paths are absolute: each check looks at the filesystem root.
	 */
	private static final String ROOT_PATH = "";
	
	private static final String ROOTING_PATH_1 = "/system/bin/su";
	private static final String ROOTING_PATH_2 = "/system/xbin/su";
	private static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
	private static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
	
	private static String[] RootFilesPath = {
		ROOT_PATH + ROOTING_PATH_1,
		ROOT_PATH + ROOTING_PATH_2,
		ROOT_PATH + ROOTING_PATH_3,
		ROOT_PATH + ROOTING_PATH_4
	};
	
	public static boolean isRootingDevice(){
		boolean hasRootingFile = false;		
		
		try {
			// The started process is destroyed at once; only whether exec throws decides the
			// result.
			Runtime.getRuntime().exec("su").destroy();
			hasRootingFile = true;
		} catch (Exception e) {
			//No root 
		}
		
		if(!hasRootingFile){			
			File[] files = createFiles(RootFilesPath);
			return checkRootingFiles(files);			
		}
		else
			return hasRootingFile;		
	}

	private static boolean checkRootingFiles(File... files) {
		boolean bool = false;
		for(File f : files){
			// A directory at a candidate path does not count, because isFile must also hold. The
			// loop stops at the first match.
			if(f != null && f.exists() && f.isFile()){
				bool = true;
				break;			
			}
			else
				bool = false;						
		}	
		return bool;		
	}

	private static File[] createFiles(String[] RootingPathArray) {
		File[] file_arr = new File[RootingPathArray.length];
		for(int i=0; i < RootingPathArray.length; i++){			
			file_arr[i] = new File(RootingPathArray[i]);
		}
		return file_arr;
	}
}
