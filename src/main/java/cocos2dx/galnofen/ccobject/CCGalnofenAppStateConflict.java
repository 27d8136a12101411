/*
 * Snapshots an app-state conflict into plain fields at construction and renders them as a flat
 * JSON object whose values are all strings except the hasData flag.
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.appstate.AppStateConflict;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenAppStateConflict implements CCGalnofenObject{
	
	private String data;
	private String deviceName;
	private String lastModified; 
	private Boolean hasData; 

	public CCGalnofenAppStateConflict(AppStateConflict conflict) {
		this.data = conflict.getData().toString();
		this.deviceName = conflict.getDeviceName();
		// The modification time is stored as milliseconds since the epoch in decimal text, so
		// readers must parse it back into a number.
		this.lastModified = String.valueOf(conflict.getLastModified().getTime());
		this.hasData = conflict.hasData();
	}

	@Override
	public String toJsonString() 
	{
		JSONObject object = new JSONObject();
		
		try 
		{
			object.put("data", this.data);
			object.put("deviceName", this.deviceName);
			object.put("lastModified", this.lastModified);
			object.put("hasData", this.hasData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}
	
	

}
