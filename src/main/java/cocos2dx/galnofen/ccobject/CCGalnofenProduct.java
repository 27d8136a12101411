/*
 * Snapshots a store product into strings and an integer type code, replacing missing cargo, image
 * and name with empty strings. It serializes them with lowercase keys such as "productid" and
 * "imageurl".
 */
package cocos2dx.galnofen.ccobject;

import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductType;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenProduct implements CCGalnofenObject
{

		private String cargoJson = "";
		private String description;
		private String productID;
		private int type;
		private String imageUrl;
		private String name; 
		
		public CCGalnofenProduct (Product product) 
		{
			if ( product.getCargo() !=null)
			{
				this.cargoJson = product.getCargo().toString();
			}
			// Description and product ID are taken without a null check, so a null value leaves
			// its key out of the JSON.
			this.description = product.getDescription();
			this.productID = product.getProductId();
			
			//1 = Consumable;2 = Non-Consumable;3 = Subscription
			this.type = 1; 
			// Because of the default of 1 set above, a type matching none of these branches is
			// reported as 1; for example, NonConsumable gives 2.
			if( product.getType() == ProductType.Consumable)
			{
				this.type = 1; 
			}
			else if( product.getType() == ProductType.NonConsumable)
			{
				this.type = 2;
			}
			else if( product.getType() == ProductType.Subscription)
			{
				this.type = 3;
			}
			
			if( product.getImage() != null)
			{
				// The image value's toString form is stored as the URL text.
				this.imageUrl = product.getImage().toString(); 
			}
			else
			{
				this.imageUrl = ""; 
			}
			
			
			if( null != product.getName())
			{
				this.name = product.getName(); 
			}
			else
			{
				this.name = ""; 
			}

		}

		public String toJsonString()
		{
			
			
			JSONObject object = new JSONObject();
			
			try {
				object.put("cargo", this.cargoJson);
				object.put("description", this.description);
				object.put("productid", this.productID);
				object.put("type", this.type);
				object.put("imageurl", this.imageUrl);
				object.put("name", this.name);
				
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			return object.toString();
		}
}
