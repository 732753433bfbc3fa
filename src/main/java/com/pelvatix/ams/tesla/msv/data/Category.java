/*
 * Serializable holder for one catalogue category. It keeps the id, display text and item count,
 * flags for sub-categories, home placement and premium content, a category type and channel name,
 * and an optional product list filled in separately.
 */
package com.pelvatix.ams.tesla.msv.data;

import java.io.Serializable;
import java.util.List;

public class Category implements  Serializable{

	private static final long serialVersionUID = 1L;

	public static  final String ROOT_CATEGORY_DATA = "root_category_data";
	/**
	 * 24 * 60 * 60 = 86400, which is one day when counted in seconds.
	 */
	public static  final int ROOT_CATEGORY_REFRESH_INTERVAL = 24 * 60 * 60;

	private String category_id;
	private String name;
	private String description;
	private String thumbnailUrl;
	private int item_count;
	private boolean has_sub_category;
	private  boolean home_category;
	
	/**
	 * Defaults to "MOV", and the channel name defaults to an empty string; Init resets neither
	 * field.
	 */
	private String categoryType = "MOV";
	private String channelName ="" ;
	private boolean isPremium; // flag to indicate if premium content is available within this category
	
	/**
	 * Null until setProductList is called; the setter stores the given list by reference.
	 */
	private List<Product> productList = null;
	
		public Category() {
		Init();	
	
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}




	/**
	 * Gives a new category an id of "0", empty strings for its text fields, a zero item count and
	 * every flag false. The text getters therefore return empty strings rather than null until
	 * they are set.
	 */
	void Init() {
		category_id = "0" ;
		name ="";
		description ="";
		thumbnailUrl = "";
		has_sub_category= false;
		home_category = false;
		isPremium = false;
		item_count= 0;
	}

	public String getId() {
		return category_id;
	}

	public void setId(String id) {
		this.category_id = id;
	}

	public String getThumbnail() {
		return thumbnailUrl;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnailUrl = thumbnail;
	}

	public int getItemCount() {
		return item_count;
	}

	public void setItemCount(int numberOfItems) {
		this.item_count = numberOfItems;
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

	public boolean ContainsSubCategories() {
		return  has_sub_category ;
	}
	public void setContainsSubCategories(boolean flg) {
		has_sub_category = flg ;
	}
	public boolean isHome_category() {
		return home_category;
	}
	public void setHome_category(boolean home_category) {
		this.home_category = home_category;
	}
	public void setCategoryType(String cType){
		categoryType = cType;
	}
	
	public String getCategoryType(){
		return categoryType;
	}

	public void setChannelName(String cName){
		channelName = cName;
	}
	
	public String getChannelName(){
		return channelName;
	}
	
	public boolean isPremium()
	{
		return isPremium;
	}

	public void setPremium(boolean isPremium)
	{
		this.isPremium = isPremium;
	}
}
