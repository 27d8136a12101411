/*
 * Extends the text message with a package ID and product package bundles, each converted when the
 * message is built. The output nests the text message's JSON under "super", which nests further
 * parents in turn.
 */
package cocos2dx.galnofen.ccobject;

import java.util.ArrayList;

import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductPackageBundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenProductMessage extends CCGalnofenTextMessage implements CCGalnofenObject
{

	private String packageId;
	ArrayList <CCGalnofenProductPackageBundle> productPackageBundles; 
	
	public CCGalnofenProductMessage(ProductMessage message) 
	{
		super(message);
		
		ArrayList<ProductPackageBundle> bundles = message.getProductPackageBundles();
		this.productPackageBundles = new ArrayList<CCGalnofenProductPackageBundle>();
		
		// Bundles are converted in list order, and each bundle converts its product immediately.
		for( int i = 0; i < bundles.size(); ++i)
		{
			this.productPackageBundles.add(new CCGalnofenProductPackageBundle(bundles.get(i)));
		}
		
		this.packageId = message.getPackageId();
	}
	
	public String toJsonString ()
	{
		JSONObject object = new JSONObject(); 
		
		try 
		{
			JSONArray bundlesArray = new JSONArray(); 
			
			for( int i = 0; i < this.productPackageBundles.size(); ++i)
			{
				// Each bundle goes into the array as its JSON text, so the array holds strings,
				// not objects.
				bundlesArray.put(this.productPackageBundles.get(i).toJsonString());
			}
			
			object.put("bundles", bundlesArray); 
			object.put("super", super.toJsonString());
			object.put("packageId", this.packageId);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}
	
	
	
}
