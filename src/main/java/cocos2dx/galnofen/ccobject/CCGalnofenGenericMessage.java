/*
 * Base message holding cargo JSON text and an optional wrapped exception; subclasses add their own
 * fields and nest this output under "super".
 */
package cocos2dx.galnofen.ccobject;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenGenericMessage implements CCGalnofenObject {

	/**
	 * Stays empty when no cargo is given, so "cargo" is always written, as "" for a null cargo.
	 */
	private String cargoJson = ""; 
	private CCGalnofenException ccexception; 
	
	public CCGalnofenGenericMessage(JSONObject cargo, Exception e) {
		
		if( cargo != null)
		{
			this.cargoJson = cargo.toString();
		}
		
		if( e != null )
		{
			this.ccexception = new CCGalnofenException(e); 
		}
		else
		{
			this.ccexception = null;
		}
		
		
	}

	@Override
	public String toJsonString() {
		JSONObject object = new JSONObject();
		
		try {
			object.put("cargo", this.cargoJson);
			
			// The exception key is emitted only when an exception was supplied.
			if( null != this.ccexception)
			{
				object.put("exception", this.ccexception.toJsonString());
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

}
