/*
 * Copies an attachment's cargo, checksum, file name and URL into strings when built, and emits
 * them as a flat JSON object.
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenAttachment implements CCGalnofenObject {
	private String cargoJson;
	private String checksum;
	private String fileName;
	private String url;
	
	public CCGalnofenAttachment(Attachment attachment) {
		// The cargo is held as its JSON text and emitted later as a string value, not as a nested
		// object.
		cargoJson = attachment.getCargo().toString();
		checksum = attachment.getChecksum();
		fileName = attachment.getFileName();
		url = attachment.getUrl();
		
	}
	

	public String toJsonString() {
		JSONObject object = new JSONObject();
		
		try {
			object.put("cargo", cargoJson);
			object.put("checksum", checksum);
			object.put("fileName", fileName);
			object.put("url", url);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return object.toString();
	}

}
