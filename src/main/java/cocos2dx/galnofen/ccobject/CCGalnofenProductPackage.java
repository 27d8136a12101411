/*
 * Snapshots a store product package into plain fields at construction, including its bundles,
 * optional app-store price info, cargo and flags. toJsonString writes them into one JSON object,
 * with bundles and info nested as JSON strings. A missing image or cargo becomes an empty string.
 */
package cocos2dx.galnofen.ccobject;

import java.util.ArrayList;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPackageBundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenProductPackage implements CCGalnofenObject
{	
	
	private String packageID;
	private ArrayList<CCGalnofenProductPackageBundle> productPackageBundles;
	private String name; 
	private String description; 
	private String price;
	private String imageUrl; 
	private String cargoJson; 
	private long duration;
	private CCGalnofenProductPackageAppStoreInfo info;
	private String section;
	private String flagsJson; 
	private boolean visible;
	private int order;
	
	public CCGalnofenProductPackage(ProductPackage pp)
	{
		this.packageID = pp.getPackageId();
		
		// Requires a non-null bundle list; an empty list yields an empty "bundles" array.
		ArrayList<ProductPackageBundle> bundles = pp.getProductPackageBundles();
		this.productPackageBundles = new ArrayList<CCGalnofenProductPackageBundle>();
		
		for( int i = 0; i < bundles.size(); ++i)
		{
			this.productPackageBundles.add(new CCGalnofenProductPackageBundle(bundles.get(i)));
		}
		
		this.name = pp.getName(); 
		this.description = pp.getDescription();
		this.price = pp.getPrice();
		
		if( pp.getImage() != null)
		{
			this.imageUrl = pp.getImage().toString();
		}
		else
		{
			this.imageUrl = ""; 
		}
		
		this.cargoJson = "";
		if( pp.getCargo() != null)
		{
			this.cargoJson = pp.getCargo().toString(); 
		}
		
			
		this.duration = pp.getDuration();
		
		// Stays null when the package has no app-store info, and toJsonString then writes "" for
		// it.
		if( pp.getAppStoreInfo() != null) 
		{
			this.info = new CCGalnofenProductPackageAppStoreInfo(pp.getAppStoreInfo());
		}
		
		this.section = pp.getSection();
		
		
		// Unlike cargo, flags stay null when absent, and putting null with org.json removes the
		// key, so "flags" is omitted rather than written as "".
		if( pp.getFlags() != null)
		{
			this.flagsJson = pp.getFlags().toString();
		}
		
		this.visible = pp.isVisible();
		this.order = pp.getOrder(); 
		
	}
	
	@Override
	public String toJsonString()
	{
		JSONObject object = new JSONObject();
		
		try 
		{
			object.put("packageid", this.packageID);
			
			// Built in bundle order; each element is a bundle's JSON as a string, such as
			// {"qty":2,"product":"..."} held as text.
			JSONArray bundlesArray = new JSONArray(); 
			
			for( int i = 0; i < this.productPackageBundles.size(); ++i)
			{
				bundlesArray.put(this.productPackageBundles.get(i).toJsonString());
			}
			
			object.put("bundles", bundlesArray); 
			object.put("name", this.name);
			object.put("description", this.description);
			object.put("price", this.price);
			object.put("imageurl", this.imageUrl);
			object.put("cargo", this.cargoJson);
			object.put("duration", this.duration);
			
			if( null != this.info)
			{
				object.put("info", this.info.toJsonString());
			}
			else
			{
				object.put("info", "");
			}
			
			
			object.put("section", this.section);
			object.put("flags", this.flagsJson);
			object.put("isVisible", this.visible);
			object.put("order", this.order);
			
			
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		
		
		
		return object.toString();
	}

}
