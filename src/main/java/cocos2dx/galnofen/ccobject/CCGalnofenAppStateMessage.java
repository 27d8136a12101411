/*
 * Reports the outcome of an app-state operation for a named owner, optionally carrying either a
 * conflict or an exception. The constructor chosen fixes which of the two is set, and the other
 * stays null.
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.appstate.AppStateConflict;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenAppStateMessage implements CCGalnofenObject 
{

	private CCGalnofenAppStateConflict conflict;
	private String owner;
	private CCGalnofenException ccexception; 
	
	
	public CCGalnofenAppStateMessage(String owner)
	{
		this.owner = owner;
		this.conflict = null;
		this.ccexception = null;
	}
	
	
	public CCGalnofenAppStateMessage(String owner, Exception e)
	{
		this.owner = owner;
		this.conflict = null;
		this.ccexception = new CCGalnofenException(e);
	}
	
	public CCGalnofenAppStateMessage(String owner, AppStateConflict conflict)
	{
		this.owner = owner;
		this.conflict = new CCGalnofenAppStateConflict(conflict);
		this.ccexception = null;
	}
	

	
	@Override
	public String toJsonString() 
	{
		JSONObject object = new JSONObject();
		
		try 
		{
			object.put("owner", this.owner);
			
			// Absent parts are written as empty strings rather than omitted, so the "conflict" and
			// "exception" keys are always present. A present part is its own JSON, nested as a
			// string.
			if( null == this.conflict)
			{
				object.put("conflict", "");
			}
			else 
			{
				object.put("conflict", this.conflict.toJsonString());
			}
			
			if( null == this.ccexception )
			{
				object.put("exception", "");
			}
			else
			{
				object.put("exception", this.ccexception.toJsonString());
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return object.toString();
	}
	
	

}
