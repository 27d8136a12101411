/*
 * Adds the message text to the message fields, nesting the parent's JSON under "super".
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.TextSupport;
import galnofen.android.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenTextMessage extends CCGalnofenMessage
{
	private String text; 
	
	public CCGalnofenTextMessage(Message message) 
	{
		super(message);
		// The message must implement TextSupport, or this cast throws ClassCastException.
		text = ((TextSupport) message).getText("");
	}

	@Override
	public String toJsonString() 
	{
		JSONObject object = new JSONObject();
		
		try 
		{
			object.put("text", text); 
			object.put("super", super.toJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		return object.toString();
	}
	
	

}
