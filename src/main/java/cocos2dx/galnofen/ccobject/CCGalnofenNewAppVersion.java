/*
 * Captures whether a new app version is a critical update, along with its store URL, and emits
 * both as JSON. The URL is read from the private appStoreUrl field by reflection.
 */
package cocos2dx.galnofen.ccobject;

import java.lang.reflect.Field;

import galnofen.android.appversioncheck.NewAppVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenNewAppVersion implements CCGalnofenObject 
{

	boolean isCritialUpdate;
	String storeUrl; 
	
	public CCGalnofenNewAppVersion(NewAppVersion version)
	{
		isCritialUpdate = version.isCriticalUpdate();

		
		// Kept when reflection fails. If the field exists but holds null, storeUrl becomes null
		// and org.json drops the key.
		storeUrl = "";
		
		// hack to retrieve store URL 
		// access private member 
		try {
			// If NewAppVersion has no field by this name, this throws NoSuchFieldException and the
			// empty URL remains.
			Field appStoreUrl = NewAppVersion.class.getDeclaredField("appStoreUrl");
			appStoreUrl.setAccessible(true);
			storeUrl = (String) appStoreUrl.get(version);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

	}
	
	
	@Override
	public String toJsonString() 
	{
		JSONObject json = new JSONObject();
		
		try {
			json.put("critical", isCritialUpdate);
			json.put("storeUrl", storeUrl);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}

}
