/*
 * Converts data between Android Bundles, JSON text and Java collections. Bundles go out as JSON
 * strings, built recursively for nested bundles. JSON strings come in as Bundles, permission lists
 * or string maps, and exceptions become small JSON objects. Every method is static and keeps no
 * state, and each catches JSONException, prints its stack trace and returns whatever it had built
 * so far.
 */
package cocos2dx.galnofen;

import android.os.Bundle;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenCocosUtil {
	
	/**
	 * The four constants give the input shape translateFacebookParamsToBundle expects: an object
	 * holding BUNDLE_FIELDS and BUNDLE_BINARY arrays whose entries each carry key and value
	 * strings.
	 */
	private static final String BUNDLE_BINARY = "BUNDLE_BINARY";
	private static final String BUNDLE_FIELDS = "BUNDLE_FIELDS";
	private static final String BUNDLE_KEY = "key";
	private static final String BUNDLE_VALUE = "value";
	
	/**
	 * Walks every key and keeps only nested Bundle, String, Integer, Float, Double and Boolean
	 * values; a value of any other type is skipped and leaves no trace in the output.
	 */
	public static String translateFBBundleToString(Bundle bundle){
		Iterator<String> iterator = bundle.keySet().iterator();
		JSONObject jsonObject = new JSONObject();
		while(iterator.hasNext()){
			String key = iterator.next();
			Object object = bundle.get(key);
			if(object instanceof Bundle){
				Bundle subBundle = (Bundle)object;
				if(subBundle != null){
					try {
						// The recursive call returns JSON text, which is parsed back so the nested
						// bundle is stored as an object rather than as a quoted string.
						jsonObject.put(key, new JSONObject(translateFBBundleToString(subBundle)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
				continue;
			}
			if(object instanceof String){
				String string = (String)object;
				if(string != null){
					try {
						jsonObject.put(key, string);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				continue;
			}
			if(object instanceof Integer){
				Integer integer = (Integer)object;
				if(integer != null){
					try {
						jsonObject.put(key, integer.intValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				continue;
			}
			if(object instanceof Float){
				Float floatingNumber = (Float)object;
				if(floatingNumber != null){
					try {
						jsonObject.put(key, floatingNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				continue;
			}
			if(object instanceof Double){
				Double doubleNumber = (Double)object;
				if(doubleNumber != null){
					try {
						jsonObject.put(key, doubleNumber.doubleValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				continue;
			}
			if(object instanceof Boolean){
				Boolean booleanNumber = (Boolean)object;
				if(booleanNumber != null){
					try {
						jsonObject.put(key, booleanNumber.booleanValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return jsonObject.toString();
	}

	public static Bundle translateFacebookParamsToBundle(String p_json){		
		Bundle bundle = new Bundle();
		if(p_json != null && p_json.length() > 0){
			try {
				JSONObject paramObject = new JSONObject(p_json);
				// If either array is absent, getJSONArray throws before any key is added, so an
				// empty Bundle comes back.
				JSONArray fieldsArray = paramObject.getJSONArray(BUNDLE_FIELDS);
				JSONArray binaryArray = paramObject.getJSONArray(BUNDLE_BINARY);
				
				JSONObject currentObject = null;
				String key = null;
				String value = null;
				for(int index = 0; index < fieldsArray.length(); index++){
					currentObject = fieldsArray.getJSONObject(index);
					key = currentObject.getString(BUNDLE_KEY);
					value = currentObject.getString(BUNDLE_VALUE);
					bundle.putString(key, value);
				}
				
				// Binary entries are added after the text entries, so a key present in both ends
				// up holding the decoded bytes; for example, value "AQI=" decodes to the two bytes
				// 1 and 2.
				for(int index = 0; index < binaryArray.length(); index++){
					currentObject = binaryArray.getJSONObject(index);
					key = currentObject.getString(BUNDLE_KEY);
					value = currentObject.getString(BUNDLE_VALUE);					
					bundle.putByteArray(key, Base64.decode(value, android.util.Base64.DEFAULT));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return bundle;
	}
	
	public static List<String> translateFacebookPermissionToList(String p_json){
		List<String> permission = new ArrayList<String>();
		try {
			JSONArray permissionArray = new JSONArray(p_json);
			int total = permissionArray.length();
			for(int index = 0; index < total; index++){
				// Each element is turned into text, so ["email", 5] yields "email" and "5".
				permission.add(permissionArray.get(index).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return permission;
	}
	
	public static JSONObject translateGalnofenExceptionToJson(Exception p_exception){
		JSONObject jsonObject = new JSONObject();
		try {
			// Class.toString prefixes the name with "class ", and a null message leaves
			// description out because JSONObject drops null values.
			jsonObject.put("name", p_exception.getClass().toString());
			jsonObject.put("description", p_exception.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public static HashMap<String, String> translateParamToHashMap(String p_json){
		HashMap<String, String> hashMap = null;
		
		// An empty string yields null rather than an empty map, while a string that fails to parse
		// yields an empty or partly filled map.
		if(p_json.length() != 0){
			hashMap = new HashMap<String, String>();
			
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(p_json);
				Iterator<String> iterator = jsonObject.keys();
				while(iterator.hasNext()){
					String key = iterator.next();
					// Nested objects are stored as their JSON text and other values by toString,
					// so {"a":1,"b":{"c":2}} gives "a" -> "1" and "b" -> "{\"c\":2}".
					if(jsonObject.get(key) instanceof JSONObject){
						hashMap.put(key, jsonObject.getString(key));
						continue;
					}
					
					if(jsonObject.get(key) != null){
						hashMap.put(key, jsonObject.get(key).toString());
					}
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return hashMap;
	}

}
