/*
 * Captures the device identifiers exposed by a DeviceId once, at construction, and serializes them
 * as one flat JSON object of strings, so later changes on the source are not seen.
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.core.services.DeviceId;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenDeviceID implements CCGalnofenObject
{
	private String androidID;
	private String installID;
	private String dictionary;
	private String macAddress; 
	private String odin1;
	private String openudid;
	private String serialNo;
	private String telephonyDeviceID;
	
	public CCGalnofenDeviceID(DeviceId did) 
	{
		this.androidID = did.getAndroidId();
		this.installID = did.getInstallId();
		// The identifier set in JSON form is stored as text and later written as a string value
		// under "dictionary".
		this.dictionary = did.getJson().toString();
		this.macAddress = did.getMacAddress();
		this.odin1 = did.getOdin1();
		this.openudid = did.getOpenUdid();
		this.serialNo = did.getSerialNo();
		this.telephonyDeviceID = did.getTeleponyDeviceId();
	}

	@Override
	public String toJsonString() {
		JSONObject object = new JSONObject();
		
		try
		{	
			// With org.json, putting a null value removes the key, so any identifier the source
			// returned as null is absent from the output.
			object.put("androidID", this.androidID);
			object.put("installID", this.installID);
			object.put("dictionary", this.dictionary);
			object.put("macAddress", this.macAddress);
			object.put("odin1", this.odin1);
			object.put("openudid", this.openudid);
			object.put("serialNo", this.serialNo);
			object.put("telephonyDeviceID", this.telephonyDeviceID);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return object.toString();
	}

}
