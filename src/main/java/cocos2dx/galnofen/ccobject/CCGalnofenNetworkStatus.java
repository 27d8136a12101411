/*
 * Copies the online, Wi-Fi and WWAN flags plus the status's string form at construction, and
 * serializes them as a flat JSON object.
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.network.NetworkStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenNetworkStatus implements CCGalnofenObject 
{
	private Boolean isOnline;
	private Boolean isWifi;
	private Boolean isWWAN;
	private String status; 
	
	public CCGalnofenNetworkStatus(NetworkStatus nStatus) 
	{
		this.isOnline = nStatus.isOnline();
		this.isWifi = nStatus.isWifiAvailable();
		this.isWWAN = nStatus.isWWANAvailable();
		// The status text is whatever NetworkStatus.toString returns, so its format follows that
		// class.
		this.status = nStatus.toString();
	}
	
	

	@Override
	public String toJsonString() 
	{
		JSONObject object = new JSONObject();
		
		
		try 
		{
			object.put("isOnline", this.isOnline);
			object.put("isWifi", this.isWifi);
			object.put("isWWAN", this.isWWAN);
			object.put("status", this.status);
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
		
		return object.toString();
	}
	

}
