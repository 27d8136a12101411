/*
 * Holds four strings for a reward item and carries them across an Android Parcel. writeToParcel
 * and readFromParcel both use the order imageUrl, name, itemKey, quantity. The two must stay in
 * step, or the fields arrive in the wrong slots.
 */
package com.igaworks.adpopcorn.cores.jsonparser;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardItemInfo implements Parcelable{

	private String imageUrl;		    
    private String name;		    
    private String itemKey; 		    
    /**
     * Kept as a string, so nothing here checks that it is numeric.
     */
    private String quantity;
    
    
    /**
     * Android looks up CREATOR to rebuild instances, which it does through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

		@Override
		public RewardItemInfo createFromParcel(Parcel source) {
			return new RewardItemInfo(source);
		}

		@Override
		public RewardItemInfo[] newArray(int size) {
			return new RewardItemInfo[size];
		}		
	};
    
    
    public RewardItemInfo() {}
    
    public RewardItemInfo(Parcel in) {
		readFromParcel(in);
	}
    
    @Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeString(itemKey);
		dest.writeString(quantity);
	}
	
	private void readFromParcel(Parcel in){
		imageUrl = in.readString();
		name = in.readString();
		itemKey = in.readString();
		quantity= in.readString();
	}

    
	public String getImageUrl() {
		return imageUrl;
	}

	public String getItemKey() {
		return itemKey;
	}

	public String getName() {
		return name;
	}

	public String getQuantity() {
		return quantity;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
    
}
