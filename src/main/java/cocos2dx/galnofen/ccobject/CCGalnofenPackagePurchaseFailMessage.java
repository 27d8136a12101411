/*
 * Pairs a product package with the exception from a failed purchase and serializes both as nested
 * JSON strings under "package" and "exception".
 */
package cocos2dx.galnofen.ccobject;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenPackagePurchaseFailMessage implements CCGalnofenObject 
{

	CCGalnofenProductPackage m_package;
	CCGalnofenException exp; 
	
	/**
	 * Both arguments must be non-null, since toJsonString calls toJsonString on each.
	 */
	public CCGalnofenPackagePurchaseFailMessage(CCGalnofenProductPackage cPackage, CCGalnofenException exp)
	{
		this.m_package = cPackage;
		this.exp = exp; 
	}
	
	@Override
	public String toJsonString() 
	{
		JSONObject object = new JSONObject();
		
		try 
		{
			object.put("package", this.m_package.toJsonString());
			object.put("exception", exp.toJsonString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return object.toString();
	}

}
