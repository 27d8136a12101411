/*
 * Holds the section names and package IDs of a package query and serializes each list into a JSON
 * array of strings under "sections" and "packageIds".
 */
package cocos2dx.galnofen.ccobject;

import java.util.ArrayList;

import galnofen.android.virtualstore.ProductPackageQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenProductPackageQuery implements CCGalnofenObject 
{
	
	private ArrayList<String> sections;
	private ArrayList<String> packageIDs; 

	public CCGalnofenProductPackageQuery( ProductPackageQuery query)
	{
		// The lists are read only when toJsonString runs, so both must be non-null then; an empty
		// list gives [].
		this.sections = query.getSections();
		this.packageIDs = query.getPackageIds();
	}
	
	@Override
	public String toJsonString() {
		JSONObject object = new JSONObject(); 
		
		try
		{
			JSONArray sectionsArray = new JSONArray(); 
			// Elements keep their list order in the array.
			for( int i = 0; i < this.sections.size(); ++i)
			{
				sectionsArray.put(this.sections.get(i));
			}
			object.put("sections", sectionsArray);
			
			
			
			JSONArray packageIdsArray = new JSONArray(); 
			for( int i = 0; i < this.packageIDs.size(); ++i)
			{
				packageIdsArray.put(this.packageIDs.get(i));
			}
			object.put("packageIds", packageIdsArray);
			
			
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return object.toString();
	}
}
