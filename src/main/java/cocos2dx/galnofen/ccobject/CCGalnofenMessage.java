/*
 * Converts a platform message into source, optional attachment and data fields on top of the
 * generic cargo message. The constructor passes the cargo up with no exception, and toJsonString
 * nests the parent's JSON under "super".
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenMessage extends CCGalnofenGenericMessage
{
	private String source;
	private CCGalnofenAttachment attachment;
	private String dataJson;

	
	public CCGalnofenMessage (Message message) 
	{
		super(message.getCargo(), null);
		this.source = message.getSource();
		
		if (null != message.getAttachment())
		{
			this.attachment = new CCGalnofenAttachment(message.getAttachment()); 
		}
		else
		{
			this.attachment = null;
		}
		
		// Always the empty object text; no constructor input changes it.
		this.dataJson = "{}";
	}

	@Override
	public String toJsonString() 
	{
		JSONObject object = new JSONObject();
		
		try 
		{
			object.put("source", source); 
			
			if (null != attachment)
			{
				object.put("attachment", attachment.toJsonString());
			}
			else
			{
				// A missing attachment is written as "" so the key is always present.
				object.put("attachment", "");
			}
			
			object.put("data", this.dataJson);
			
			object.put("super", super.toJsonString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}
	
	
	
	
    
}
