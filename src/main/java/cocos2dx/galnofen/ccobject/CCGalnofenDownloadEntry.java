/*
 * Snapshots a download entry's metadata and maps its status enum to a fixed integer code, so the
 * JSON consumer can read the status as a number. All conversion happens in the constructor;
 * toJsonString only writes the stored fields.
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.downloadmanager.DownloadEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenDownloadEntry implements CCGalnofenObject{
	
	/**
	 * Codes written to JSON are canceled 1, paused 2, downloading 3, downloaded 4 and init 5;
	 * changing these numbers changes their meaning for the reader.
	 */
	private final int GalnofenDownloadEntryStatusCanceled = 1;
	private final int GalnofenDownloadEntryStatusPaused = 2;
	private final int GalnofenDownloadEntryStatusDownloading = 3;
	private final int GalnofenDownloadEntryStatusDownloaded = 4; 
	private final int GalnofenDownloadEntryStatusInit = 5;  
	
	private String checksum; 
	private String cargoJson;
	private String url; 
	private String fileName; 
	private String contentType; 
	private boolean isExpired; 
	private String filePath; 
	private int GalnofenDownloadEntryStatus; 
	
	
	public CCGalnofenDownloadEntry(DownloadEntry entry)
	{
		checksum = entry.getChecksum();
		url = entry.getUrl();
		cargoJson = entry.getCargo().toString();
		fileName = entry.getFileName();
		contentType = entry.getContentType();
		isExpired = entry.isExpired();
		// Requires getFile() to return a file; only its absolute path is kept.
		filePath = entry.getFile().getAbsolutePath(); 
		
		DownloadEntry.STATUS status = entry.getStatus();
		// Each of the five listed statuses maps to its code, so PAUSED gives 2. A status outside
		// these cases leaves the field at its int default of 0.
		switch(status)
		{
		case CANCELED:
			GalnofenDownloadEntryStatus = GalnofenDownloadEntryStatusCanceled;
			break;
		case DOWNLOADED:
			GalnofenDownloadEntryStatus = GalnofenDownloadEntryStatusDownloaded;
			break;
		case DOWNLOADING:
			GalnofenDownloadEntryStatus = GalnofenDownloadEntryStatusDownloading;
			break;
		case PAUSED:
			GalnofenDownloadEntryStatus = GalnofenDownloadEntryStatusPaused; 
			break;
		case INIT:
			GalnofenDownloadEntryStatus = GalnofenDownloadEntryStatusInit; 
			break; 
		}
		
	}

	@Override
	public String toJsonString() 
	{
		JSONObject object = new JSONObject();
		
		try {
			object.put("checksum", this.checksum);
			object.put("cargo", this.cargoJson);
			object.put("url", this.url);
			object.put("fileName", this.fileName);
			object.put("contentType", this.contentType);
			object.put("isExpired", this.isExpired);
			object.put("filePath", this.filePath);
			object.put("status", this.GalnofenDownloadEntryStatus);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return object.toString();
	}

}
