package galnofen.android.membership;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.util.GalnofenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity is a reference to an user at an identity provider.
 * An 'Identity' can be 'linked' to a Member.<br/> 
 * An 'Identity' is representable through an id and a provider.
 */
public class Identity implements Serializable{

	
	
	/**
	 * Both fields are final, so an Identity cannot change once built.
	 */
	private final String id;
	private final String provider;

	public Identity(String id, String provider){
		this.id = id;
		this.provider = provider;
	}
	
	public Identity(String id, Provider provider){
		// Stores the enum's lowercase name, so Provider.Facebook and the string "facebook" produce
		// identical identities.
		this(id, provider.toString());
	}
	
	/**
	 * Throws JSONException if either "provider" or "id" is missing.
	 */
	public Identity(JSONObject json) throws JSONException{
		provider = json.getString("provider");
		id = json.getString("id");
	}	
	
	public static ArrayList<Identity> parse(JSONObject member) throws JSONException{
		ArrayList<Identity> identities = new ArrayList<Identity>();
		// A member with no "identities" array gives an empty list rather than an error; one
		// malformed entry fails the whole parse.
		JSONArray identityList = GalnofenUtil.getOrElse(member.optJSONArray("identities"), new JSONArray());
		for (int j=0; j<identityList.length(); j++){
			identities.add(new Identity(identityList.getJSONObject(j)));
		}
		return identities;
	}
	
	/**
	 * Get the identity id
	 * @return the identity id
	 */
	public String getId(){
		return id;
	}
	
	/**
	 * Get the identity provider. 
	 * @return the identity provider
	 */
	public String getProvider(){
		return provider;
	}
	
	@Override
	public int hashCode(){
		// Throws NullPointerException if either field is null. equals is not overridden, so equal
		// hashes do not make two instances equal.
		return 31 * provider.hashCode() + id.hashCode();
	}
	
	public JSONObject toJson(){
		HashMap<String, Object> mapToJson = new HashMap<String, Object>();
		mapToJson.put("provider", getProvider());
		mapToJson.put("id", getId());
		return new JSONObject(mapToJson);
	}
	
	/**
	 * Enum for Identity Provider
	 */
	public enum Provider {
		GooglePlus {
			// These strings are the provider names used in JSON, so changing them changes what is
			// sent and matched.
			public String toString(){
				return "googleplus";
			}
		}, 
		Facebook {
			public String toString(){
				return "facebook";
			}
		},
		TinyId {
			public String toString(){
				return "tinyid";
			}
		}
		
	}
	
}
