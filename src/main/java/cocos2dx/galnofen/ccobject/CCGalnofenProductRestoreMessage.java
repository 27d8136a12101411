/*
 * Serializes a list of restored product packages as a top-level JSON array, converting each
 * package only when toJsonString is called.
 */
package cocos2dx.galnofen.ccobject;

import java.util.List;

import galnofen.android.virtualstore.ProductPackage;

import org.json.JSONArray;

public class CCGalnofenProductRestoreMessage implements CCGalnofenObject
{
	private List<ProductPackage> productPackageList;
	
	public CCGalnofenProductRestoreMessage(List<ProductPackage> productPackageList)
	{
		this.productPackageList = productPackageList;
	}
	
	@Override
	public String toJsonString() 
	{
		
		JSONArray array = new JSONArray();
		
		for (int i = 0; i < productPackageList.size(); ++i)
		{
			ProductPackage pp = productPackageList.get(i);
			CCGalnofenProductPackage ccpp = new CCGalnofenProductPackage(pp);
			// Each element is the package's JSON text, and an empty list yields "[]".
			array.put(ccpp.toJsonString());
		}
		
		return array.toString();
	}

}
