/*
 * Wraps a raw Facebook response string together with the generic cargo-and-exception message, and
 * serializes both into one JSON object in which the parent's output is nested as a string under
 * "super".
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.GalnofenException;

import org.json.JSONException;
import org.json.JSONObject;

public class CCFacebookResponseMessage extends CCGalnofenGenericMessage 
{
	/**
	 * Kept verbatim and written as a string value, not parsed into nested JSON.
	 */
	private String responseJson;

	public CCFacebookResponseMessage(String responseJson, JSONObject responseObject, GalnofenException exception) 
	{
		super(responseObject, exception);
		this.responseJson = responseJson;
	}
	
	public String toJsonString()
	{
		JSONObject object = new JSONObject();
		
		try {
			object.put("response", this.responseJson);
			object.put("super", super.toJsonString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}
	

}
