/*
 * Pairs a product snapshot with a quantity and serializes them as "qty" and the product's JSON,
 * nested as a string.
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.virtualstore.ProductPackageBundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenProductPackageBundle implements CCGalnofenObject{

	private CCGalnofenProduct product;
	private int quantity;
	
	public CCGalnofenProductPackageBundle(ProductPackageBundle ppb)
	{
		// The product is converted here, once, rather than at serialization time.
		product = new CCGalnofenProduct(ppb.getProduct());
		quantity = ppb.getQuantity();
	}
	
	@Override
	public String toJsonString() 
	{
		JSONObject object = new JSONObject(); 
		
		try 
		{
			object.put("qty", this.quantity);
			object.put("product", this.product.toJsonString());
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}

}
