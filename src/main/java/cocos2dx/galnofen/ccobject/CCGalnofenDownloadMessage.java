/*
 * Packages a download progress notification: the entry snapshot, an integer progress value and an
 * optional exception. The entry and the exception are serialized as nested JSON strings.
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.downloadmanager.DownloadEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenDownloadMessage implements CCGalnofenObject 
{
	private CCGalnofenDownloadEntry entry; 
	private int progress; 
	private CCGalnofenException exception;

	
	public CCGalnofenDownloadMessage(DownloadEntry entry, int progress, Exception e)
	{
		this.entry = new CCGalnofenDownloadEntry(entry); 
		this.progress = progress;
		
		if( e != null )
		{
			this.exception = new CCGalnofenException(e); 
		}
		else
		{
			this.exception = null;
		}
	}
	
	@Override
	public String toJsonString() {
		JSONObject object = new JSONObject();
		
		try {
			object.put("entry", this.entry.toJsonString());
			object.put("progress", this.progress);
			
			// Unlike the app-state message, a missing exception leaves out the "exception" key
			// entirely instead of writing an empty string.
			if(this.exception != null)
			{
				object.put("exception", exception.toJsonString());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return object.toString();
	}
	

}
