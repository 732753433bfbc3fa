/*
 * Holds one movie category's fields and turns them into a ContentValues row keyed by the category
 * table's column names, writing string fields only when non-null and each boolean as "Y" or "N".
 */
package com.pelvatix.ams.tesla.database;

import android.content.ContentValues;

import com.pelvatix.ams.tesla.utils.MsvLog;

/**
 * This class belongs to data access for movie category. This class used by the data access to fetch/store data to the database.
 */
public class CategoryDatabaseItem {
	private String category_id;
	private String name;
	private String description;
	/**
	 * Written to the row on every conversion, so an unset count is stored as 0.
	 */
	private int item_count;
	private boolean has_sub_category;
	private boolean home_category;
	/**
	 * Defaults to "MOV" for items built with the no-argument constructor; the full constructor
	 * overwrites it, null included.
	 */
	private String categoryType = "MOV";	
	private boolean isPremium = false;
	private String channelName;
	private String thumbnailUrl;
	
	public CategoryDatabaseItem(){
		
	}
	
	public CategoryDatabaseItem(String category_id, String name, String description, int item_count, boolean has_sub_category, boolean home_category, String categoryType, boolean isPremium, String channelName, String thumbnailUrl){
		this.category_id = category_id;
		this.name = name;
		this.description = description;
		this.item_count = item_count;
		this.has_sub_category = has_sub_category;
		this.home_category = home_category;
		this.categoryType = categoryType;	
		this.isPremium = isPremium;
		this.channelName = channelName;
		this.thumbnailUrl = thumbnailUrl;
	}
	
	/**
	 * This method is used to convert the CategoryDatabaseItem object to ContentValues object.
	 * @return ContentValues
	 */
	public ContentValues getContentValueObject(){
    	// Null string fields are left out of the map rather than stored as null, so a row written
    	// from it does not set those columns at all.
    	ContentValues contentValue = new ContentValues();
    	try{
    		if(category_id != null)
    			contentValue.put("categoryId", category_id);
    		if(name != null)
    			contentValue.put("categoryName", name);
    		if(description != null)
    			contentValue.put("categoryDesc", description);
    		contentValue.put("categoryItemCount", item_count);
    		// Both flags are written on every call, as "Y" when true and "N" otherwise, so false
    		// and unset give the same value.
    		if(has_sub_category)
    			contentValue.put("categoryHasSub", "Y");
    		else
    			contentValue.put("categoryHasSub", "N");
    		
    		if(home_category)
    			contentValue.put("categoryHome" , "Y");
    		else
    			contentValue.put("categoryHome", "N");
    		
    		// A null type, possible only through the full constructor or the setter, drops the key
    		// even though the field has a default.
    		if (categoryType != null) {
				contentValue.put("categoryType" , categoryType);
			}
    		
			if(isPremium) {
				contentValue.put("categoryPremium" , "Y");
			}else {
				contentValue.put("categoryPremium", "N");
			}
			
			if (channelName != null) {
				contentValue.put("categoryChannelName" , channelName);
			}
			
			if (thumbnailUrl != null) {
				contentValue.put("categoryThumbnailURL" , thumbnailUrl);
			}
    	}catch(Exception e){
    		// On any exception the error is logged and the values put so far are still returned,
    		// so the caller gets a partial map rather than an exception.
    		MsvLog.e("CategoryDatabaseItem ","EXCETION OCCURED.........."+e.getMessage());	
    	}
    	
    	return contentValue;
    }
	
	@Override
	public String toString(){
		// Prints only the id and name; the other fields are left out.
		return "CategoryId: "+category_id + " , CategoryName: "+name;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getItem_count() {
		return item_count;
	}

	public void setItem_count(int item_count) {
		this.item_count = item_count;
	}

	public boolean isHas_sub_category() {
		return has_sub_category;
	}

	public void setHas_sub_category(boolean has_sub_category) {
		this.has_sub_category = has_sub_category;
	}

	public boolean isHome_category() {
		return home_category;
	}

	public void setHome_category(boolean home_category) {
		this.home_category = home_category;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

}
