/*
 * Extracts the localized price with currency from app-store info, defaulting to an empty string
 * when the info or its price is null, and emits it under "localPrice".
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.virtualstore.AppStoreInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenProductPackageAppStoreInfo implements CCGalnofenObject 
{
	private String localPriceWithCurrency = ""; 
	
	public CCGalnofenProductPackageAppStoreInfo(AppStoreInfo info)
	{
		if( info != null )
		{
			// Both checks keep the field at "" when data is missing, so "localPrice" is always
			// present.
			if( info.getLocalPriceWithCurrency() != null)
			{
				this.localPriceWithCurrency = info.getLocalPriceWithCurrency();
			}
		}
		
	}

	@Override
	public String toJsonString() 
	{
		JSONObject object = new JSONObject();
		
		try 
		{
			object.put("localPrice", this.localPriceWithCurrency);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		
		
		return object.toString();
	}
	

}
