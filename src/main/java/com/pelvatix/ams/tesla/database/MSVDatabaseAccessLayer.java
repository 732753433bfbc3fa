package com.pelvatix.ams.tesla.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.service.download.DownloadItem;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.userrating.UserRatingManager;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * This class interacts with the layer that retrieves/inserts/updates/deletes
 * data in the database.
 */
public class MSVDatabaseAccessLayer {
		
	private static MSVDatabaseAccessLayer msvDatabaseLayerSingleTonObject; 
	
	private static String TAG = "MSVDATABASEACCESSLAYER";
	private MSVDatabase dbInstance;
	
	private MSVDatabaseAccessLayer(){
		
		dbInstance = MSVDatabase.getInstance();
	}

	/**
	 * getInstance gets instance of this class.
	 * 
	 * @return MSVDatabaseAccessLayer the instance of this class.
	 */
	public static MSVDatabaseAccessLayer getInstance() {

		if(msvDatabaseLayerSingleTonObject == null) {
			msvDatabaseLayerSingleTonObject = new MSVDatabaseAccessLayer();
		}
		return msvDatabaseLayerSingleTonObject;
	}
	
	
	/**
	 * This returns watch list from the database.
	 * 
	 * @return calls the getProductsDataBasedOnTableID which queries the watch list 
	 * joined with the product details and returns list of products present in watch list.
	 *  
	 */
	public ArrayList<MyLibraryProduct> getWatchList(){
		
		//code to get watch list from database
		MsvLog.i(TAG, "GETTING WATCHLIST FROM DATABASE");
		// Table id 2 selects the watch list in getProductsDataBasedOnTableID, with no extra
		// condition.
		return getProductsDataBasedOnTableID(2, null);
	}
	
	
	public List<String> getWatchListIDs(){
		
		//code to get watch list ids from database
		MsvLog.i(TAG, "GETTING WATCHLIST IDs FROM DATABASE");
		return getIDs(2, null);
	}
	
	/**
	 * This returns purchase list from the database.
	 * 
	 * @return calls the getProductsDataBasedOnTableID which queries the purchase data 
	 * joined with the product details and returns all products that user has purchased.
	 *  
	 */
	public ArrayList<MyLibraryProduct> getPurchaseList(){
		
		MsvLog.i(TAG, "GETTING PURCHASE LIST FROM DATABASE");
		
		// offerType 1 or 2 counts as a purchase here. The column is qualified with the table name
		// because the condition is applied to a join.
		String whereCondition = "WHERE "+MSVDatabase.getTableName(4)+".offerType =  1 or "
				+MSVDatabase.getTableName(4)+".offerType = 2";
		
		ArrayList<MyLibraryProduct> product = getProductsDataBasedOnTableID(1, whereCondition);
		return product;
	}
	
	public List<String> getPurchaseListIDs(){
		
		MsvLog.i(TAG, "GETTING PURCHASE LIST IDs FROM DATABASE");
		
		// Same condition as getPurchaseList, so the ids line up with that list.
		String whereCondition = "WHERE "+MSVDatabase.getTableName(4)+".offerType =  1 or "
				+MSVDatabase.getTableName(4)+".offerType = 2";
		
		ArrayList<String> purchaseTableIds = getIDs(1, whereCondition);
		return purchaseTableIds;
	}
	
	
	/**
	 * This function will save the user rating into user myratings table.
	 * 
	 * @param userRatings, list of user ratings to save
	 */
	public void saveUserRatings(Vector<UserRatingManager.UserRating> userRatings){
		
		MsvLog.i(TAG, " SAVING USER RATING INTO  DATABASE");
		
		// Null or empty input leaves the stored ratings untouched. Otherwise the table is emptied
		// and refilled, so it then holds exactly the given list.
		if ((userRatings != null)&&(userRatings.size()>0)){
			// The table is emptied before the transaction below begins, so that step is outside
			// it.
			cleanTable(MSVDatabase.getTableName(3));
			
			try {
				dbInstance.beginTransaction();
				
				for (int i = 0; i < userRatings.size(); i++) {					
					UserRatingManager.UserRating rating = userRatings.get(i);
					
					ContentValues content = new ContentValues();	
					content.put("_id", rating.contentID);
					// Put the my rating in to the table
					content.put("myRating", rating.rating);
					long insertionId = dbInstance.insert(content, MSVDatabase.getTableName(3));
					
					MsvLog.i(TAG, "INSERTION SUCCESSFUL FOR USER RATING "+" WITH INSERTION_ID-> "+insertionId);
				}
				
				dbInstance.transactionSuccess();
				
			} catch (Exception e) {
				MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING USER RATING INTO DATABASE-> "+e.getMessage());
			}
			finally {
				dbInstance.endTransaction();
			}
		}
	}
	
	/**
	 * This function sets the bookmark state to watch list table based on the inputState variable.
	 * 
	 * @param product, product object
	 * 
	 * @param inputState, inputState
	 * 
	 */
	 public void setBookmarkState(Product product, boolean inputState){
		
		MsvLog.i(TAG, " SAVING BOOKMARK STATE "+" INTO WATCHLIST_PRODUCTS_TABLE IN DATABASE");
		try {
			dbInstance.beginTransaction();			
			
			// Adding inserts a watchlist_products row stamped with the current time in seconds;
			// product details are saved only when that insert did not return -1. Removing deletes
			// by content id from watchlist_products only.
			if(inputState){
				ContentValues content = new ContentValues();	
				content.put("_id", product.getContentItemId());
				content.put("watchList", 1);
				content.put("date_added", getCurrentDate());
				long insertId = dbInstance.insert(content,"watchlist_products");
				if(insertId != -1)
				{	
					//insert data into product details table
					insertDataIntoTable(product);
				}
			}
			else{
				
				//delete from watchlist table.
				dbInstance.deleteItem(product.getContentItemId(), "watchlist_products");
			}
			dbInstance.transactionSuccess();
			
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING BOOKMARK STATE INTO DATABASE-> "+e.getMessage());
		}
		finally {
			dbInstance.endTransaction();
		}
	}		

	
	/**
	 * This function returns current date and time
	 * 
	 * @return the current date and time in seconds
	 */
	private long getCurrentDate() {

		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		long dateAdded = 0l;
		try {
			
			// date_added is stored in whole seconds. For example, 1345954764246 ms becomes
			// 1345954764.
			dateAdded = date.getTime()/1000;
			
		} catch (Exception e) {
			MsvLog.i("TAG", "Error Occured ..." + e.getMessage());
		}

		return dateAdded;
	}
	
	/**
	 * This function sets the purchase type associated with product into database
	 * 
	 * @param purchaseType, 
	 * 
	 * @param product, product object.
	 * 
	 */
	public void setPurchaseType(MyLibraryProduct product, int purchaseType){
				
		// The item is built before the transaction starts and supplies the row for a first insert.
		MSVDatabaseItem item = getProductItem(product);
		
		MsvLog.i(TAG, " SAVING PURCHASE TYPE "+" INTO DATABASE");
		try {
			dbInstance.beginTransaction();		
	
			// Product details are upserted first, whichever branch runs below.
			insertDataIntoTable(product);
			// Upsert on content id in mylibrary_data. A new row takes every field from the product
			// item built above. An existing row only has offerType set to purchaseType.
			if(!dbInstance.checkDataExistsInTable(item.getContentId(), "mylibrary_data")){
				
				dbInstance.insert(item.getContentValueObjectToInsertIntoMyLibraryTable(), "mylibrary_data");
			}
			else{
				ContentValues content = new ContentValues();
                content.put("offerType", purchaseType);
                String whereCondition = "_id='"+ escapeSql(product.getContentItemId()) +"'";
                long updateID = dbInstance.updateTableItem(content, "mylibrary_data", whereCondition);
                MsvLog.i(TAG,"UPDATE SUCCESSFUL FOR CONTENT ID IN MY LIBRARY_DATA TABLE ---> "+updateID);
                content.clear();
			}
			
			dbInstance.transactionSuccess();
			
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING PURCHASE TYPE INTO DATABASE-> "+e.getMessage());
		}
		finally {
			dbInstance.endTransaction();
		}
	}
	
	/**
	 * This function sets the user rating associated with product into database
	 * 
	 * @param myRating product rating
	 * 
	 * @param product, product object.
	 * 
	 */
	public void setMyRating(MyLibraryProduct product, float myRating){
		
		MsvLog.i(TAG, " SAVING MYRATINGS FOR INDIVIDUAL PRODUCT INTO MY RATING TABLE IN DATABASE");
		try {
			dbInstance.beginTransaction();		
	
			ContentValues content = new ContentValues();	
			content.put("myRating", myRating);

			String whereCondition = "_id='"+ escapeSql(product.getContentItemId()) +"'";
			long updateID = dbInstance.updateTableItem(content, "myratings_products", whereCondition);
				
	        // An update count of 0 means no rating row matched. In that case the product details
	        // are saved and a new row is inserted with the content id added.
	        if(updateID == 0)
			{		
	        	
	        	getProductItem(product);
	        	insertDataIntoTable(product);
	        	content.put("_id", product.getContentItemId());
				long insertionId = dbInstance.insert(content,"myratings_products");
				MsvLog.i(TAG, "INSERTION SUCCESSFUL FOR CONTENT ID IN MY RATING TABLE ---> "+insertionId);
			}
			
			dbInstance.transactionSuccess();
			
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING MY RATINGS INTO DATABASE-> "+e.getMessage());
		}
		finally {
			dbInstance.endTransaction();
		}
	}
	
	/**
	 * This function saves watch list data into database.
	 * Only the watch list data type (2) is stored; other data types are ignored.
	 * 
	 * @param productList, list of products to save.
	 * 
	 * @param dataType, datatype.
	 * 
	 */
	public void saveUserPersonalFVData(List<MyLibraryProduct> productList,int dataType){
		
		MsvLog.i(TAG, " SAVING PURCHASE HISTORY AND WATCH LIST INTO DATABASE");
		
		try {
			dbInstance.beginTransaction();		
			ContentValues content;
			
			long insertionId = -1;			
			//in case of watchlist, clean the db and store the new list.
			if(dataType == 2){
				cleanTable(MSVDatabase.getTableName(dataType));
			
				for (int i = 0; i < productList.size(); i++) {
					MyLibraryProduct product = productList.get(i);
					
					content = MSVDatabaseItem.getContentValueObjectToInsertIntoWatchListTable(product);
					
					// insert the values into DB.
					insertionId = dbInstance.insert(content,MSVDatabase.getTableName(dataType));		
					// Product details are written only for products whose watch list row was
					// inserted. transactionSuccess is reached only for data type 2.
					if(insertionId != -1)
					{	
						
						//insert data into product details table
						insertDataIntoTable(product);
					}
				}	
				
				dbInstance.transactionSuccess();
			}
			
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING WATCHLIST AND PURCHASE HISTORY INTO DATABASE-> "+e.getMessage());
		}
		finally {
			dbInstance.endTransaction();
		}
	}
	
	/**
	 * This returns cursor object for querying the watch list.
	 * 
	 * @return This cursor object returned by this function will be used by any view 
	 * for loading the existing data to populate the listview.
	 *  
	 */
	public Cursor getWatchListCursor(int dataType,String whereCondition,Context context){
	
		// The order comes from the stored watch list sort options. The context is needed to read
		// the sort labels from resources.
		String orderBy = getOrderByString(context);
		return dbInstance.getWatchListCursor(dataType,whereCondition,orderBy);
	}
 
	/**
	 * Builds the ORDER BY clause for the watch list from the stored display string for data type
	 * 2. The string is matched, ignoring case, against the sort_criteria_bookmarks array, and its
	 * position picks the clause: 0 title ascending, 1 date added newest first, 2 user rating
	 * highest first, 3 year newest first. No match falls back to position 0. A matching position
	 * above 3 leaves the clause null.
	 */
	private String getOrderByString(Context context){
		String orderBy = null;
		
		String[] arraySortOptions = context.getResources().getStringArray(R.array.sort_criteria_bookmarks);	
	    ArrayList<String> sortOptions = getSortOptions(2);			
	    // Relies on getSortOptions returning column, order and display string in that order, so
	    // index 2 holds the display string.
	    String displayString = sortOptions.get(2);		
		int selectedSortOption = 0;
		for(int i=0; i<arraySortOptions.length; i++){
		
			if(arraySortOptions[i].equalsIgnoreCase(displayString)){
				selectedSortOption = i;
				break;
			}
		}    
		if(selectedSortOption == 0)
			orderBy = " ORDER BY pd.title ASC";
		else if(selectedSortOption == 1)
			orderBy = " ORDER BY watchlist_products.date_added DESC";
		else if(selectedSortOption == 2)
			orderBy = " ORDER BY pd.userRating DESC";
		else if(selectedSortOption == 3 )
			orderBy = " ORDER BY pd.year DESC";
		return orderBy;
	}

	
	/**
	 * This returns the corresponding user myrating for individual product.
	 * 
	 * @param _contentId the string representing product content id.
	 * 
	 * @return This returns the user rating value related to the given content id.
	 *  
	 */
	public float getMyRating(String _contentId){
		
		MsvLog.i(TAG, " RETRIEVING MYRATING FROM DATABASE");
		float returnValue = 0f;
		
		String whereCondition =  "where "+MSVDatabase.getTableName(3)+"._id ='" + escapeSql(_contentId) +"'";
		Cursor cur = dbInstance.getCursorToGetWholeDataForIndividualTable(3,whereCondition);
		// A null cursor also returns 0.
		if(cur != null){
			try {
			
				// Only an exact single match is read. No row, or more than one, returns 0.
				if(cur.getCount() == 1){
					cur.moveToFirst();
					returnValue = cur.getFloat(cur.getColumnIndex("myRating"));
				}
				
				cur.close();
			
			} catch (Exception e) {
				MsvLog.e(TAG, " ERROR OCCURED WHILE RETRIEVING MYRATING FROM DATABASE-> "+e.getMessage());
			}			
		}
		return returnValue;
	}
	
	
	/**
	 * This function sets the sort column and sort order to database.
	 * 
	 * @param dataType 
	 * 
	 * @param sortColumn the column to sort the data.
	 * 
	 * @param sortOrder This value is ascending or descending, 
	 * will be :"ASC" or "DESC" only.
	 * 
	 */
	public long setSortOptions(String dataType,String sortColumn, String sortOrder,String sortDisplayString){
		
		MsvLog.i(TAG, " SAVING SORT ORDER & SORT COLUMN "+" IN DATABASE");
		long insertId = 0;
		ContentValues values = new ContentValues();
		values.put("sortColumn", sortColumn);
		values.put("sortOrder", sortOrder);
		values.put("displayString", sortDisplayString);
		try {
		    dbInstance.beginTransaction();		
		
			values.put("productType", dataType);
			// sortoptions_data is keyed by productType. An insert returning -1 is taken to mean
			// the key already exists, and the values are then written over that row.
			insertId = dbInstance.insert(values,"sortoptions_data");
		
			if (insertId == -1) {
				// we are already inserted this value. Need to update the
				// corresponding value.
				values.remove("productType");
				// The key is matched in the condition, so it is removed from the values being
				// updated.
				String whereCondition = "productType= '" + escapeSql(dataType) + "'";
				insertId = dbInstance.updateTableItem(values,"sortoptions_data", whereCondition);
			}
		    dbInstance.transactionSuccess();			
		    
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING SORT ORDER INTO DATABASE-> "+e.getMessage());
		}
		finally {
		    dbInstance.endTransaction();
		}
		
		// Returns the new row id, or the updateTableItem result on the update path. Returns 0 if
		// the first write threw.
		return insertId;
	}

	
	/**
	 * This returns sort detail for the given data type.
	 * 
	 * @param dataType
	 * 
	 * @return it returns sort column, sort order and sort display string.
	 *  
	 */
	public ArrayList<String> getSortOptions(int dataType){
		
		ArrayList<String> sortOptions = new ArrayList<String>();		
		MsvLog.i(TAG, " RETRIEVING SORT ORDER FROM DATABASE");
		
		String sortColumn = null; 
		String sortOrder = null; 
		String sortDisplayString = null; 
		
		Cursor cursor;
		
		//Default values.
		boolean isDefaultEntry = false;
		// Defaults exist only for data type 1 and 13 (purchase date, newest first) and data type 2
		// (date added, newest first). Any other type starts with all three values null. Only one
		// of these branches can match, because dataType equals at most one of the values.
		if(!isDefaultEntry && dataType == 1) {
			sortColumn = "product_purchasedDate";
			sortOrder = "DESC";
			sortDisplayString = "Purchase Date";
			isDefaultEntry = true;
		}
		if(sortColumn == null && dataType == 13) {
			sortColumn = "product_purchasedDate";
			sortOrder ="DESC";
			sortDisplayString = "Purchase Date";
			isDefaultEntry = true;
		}
		if(sortColumn == null && dataType == 2){
			sortColumn = "product_dtmcreateDate";
			sortOrder ="DESC";
			sortDisplayString = "Date Added";
			isDefaultEntry = true;
		}
		
		// If reading the row throws, the values set above are returned.
		try{	
		    // Positions in a sort options row: 1 sort order, 2 sort column, 3 display string, 4
		    // filter type. The single-value getters below read the same positions. Here a stored
		    // row replaces all three values as they are, with no null check.
		    cursor = dbInstance.getSortCursor(""+dataType);
		    		
		    //Get a cursor on sort order and sort column
		    cursor.moveToFirst();
			
		    /*
			 * if there is an entry in the sort options table, then use it,
			 * else use the default values.
			 */
			if(cursor.getCount() > 0)
			{
				
				//Sort column
				sortColumn = cursor.getString(2);
				
				//Sort order
				sortOrder = cursor.getString(1);
				
				//Sort display string
				sortDisplayString = cursor.getString(3);
			}			
			cursor.close();		
		}
		catch(Exception e){
			
			MsvLog.e(TAG, " ERROR OCCURED WHILE RETRIEVING SORT ORDER FROM DATABASE-> "+e.getMessage());
		}				
		
		//Add values to sort options array
		if(sortColumn != null)
		{
			// Null values are left out, which shifts later entries to lower indexes. Callers that
			// read by index, such as getOrderByString, need all three values present.
			sortOptions.add(sortColumn);
		}
		if(sortOrder != null)
		{
			sortOptions.add(sortOrder);
		}
		if(sortDisplayString != null)
		{
			sortOptions.add(sortDisplayString);
		}
		
		return sortOptions;
	}
	
	/**
	 * Returns the stored display string for the data type. Data types 1, 13 and 2 fall back to the
	 * same defaults as getSortOptions when there is no row, the column is null or the read fails.
	 * Other types without a stored value return null.
	 */
	public String getSortDisplayString(int dataType){
		String sortDisplayString = null; 
		Cursor cursor;
		
		MsvLog.i(TAG, " RETRIEVING SORT DISPLAY STRING FROM DATABASE");
		//Default values.
		boolean isDefaultEntry = false;
		if(!isDefaultEntry && dataType == 1) {
			sortDisplayString = "Purchase Date";
			isDefaultEntry = true;
		}
		if(!isDefaultEntry && dataType == 13) {
			sortDisplayString = "Purchase Date";
			isDefaultEntry = true;
		}
		if(!isDefaultEntry && dataType == 2){
			sortDisplayString = "Date Added";
			isDefaultEntry = true;
		}
		
		try{	
			cursor = dbInstance.getSortCursor("" + dataType);

		    //Get a cursor on sort order and sort column
		    cursor.moveToFirst();
			
		    /*
			 * if there is an entry in the sort options table, then use it,
			 * else use the default values.
			 */
			if(cursor.getCount() > 0)
			{
			    //Sort display string
				if(cursor.getString(3) != null)
					sortDisplayString = cursor.getString(3);
			}			
			cursor.close();		
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED WHILE RETRIEVING SORT DISPLAY STRING FROM DATABASE-> "+e.getMessage());
		}				
		MsvLog.i(TAG, " >> SORT DISPLAY STRING  RETRIEVED FROM DB-> "+sortDisplayString);
		
		return sortDisplayString;
	}
	
	/**
	 * Method for saving the filter details in the sortoptions table.
	 * @param _categoryId
	 * @param _filterType
	 * 
	 */
	public long setFilterType(String _categoryId,String _filterType){
		
		MsvLog.i(TAG, "SAVING FILTER TYPE IN DATABASE");
		long insertId = 0;
		ContentValues values = new ContentValues();
		values.put("filterType", _filterType);		
		try {
		    dbInstance.beginTransaction();		
		
			values.put("productType", _categoryId);
			// Shares sortoptions_data and its productType key with setSortOptions. A category id
			// saved here sits in the same row as any sort settings saved under that id, and only
			// filterType is written.
			insertId = dbInstance.insert(values,"sortoptions_data");
		
			MsvLog.i(TAG, "INSERTION SUCCESSFUL IN SORT_OPTIONS_TABLE WITH ID->" + insertId);
			if (insertId == -1) {
				// we are already inserted this value. Need to update the
				// corresponding value.
				values.remove("productType");
				String whereCondition = "productType= '" + escapeSql(_categoryId) + "'";
				insertId = dbInstance.updateTableItem(values,"sortoptions_data", whereCondition);
			}
		    dbInstance.transactionSuccess();	
		}catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING FILTER TYPE INTO  DATABASE-> "+e.getMessage());
		}
		finally {
		    dbInstance.endTransaction();
		}
		return insertId;
	}
	
	/**
	 * This returns filter type.
	 * 
	 * @param _categoryId
	 * 
	 * @return it returns the stored filter type, "ALL" by default.
	 *  
	 */
	public String getFilterType(String _categoryId){
		
		MsvLog.i(TAG, " RETRIEVING FILTER TYPE FROM DATABASE");
		String filterType = "ALL";//Default value
		Cursor cursor;
		try{	
			// Reads position 4 of the row for this category. A missing row, a null value or a
			// failed read keeps "ALL".
			cursor = dbInstance.getSortCursor(_categoryId);

		    //Get a cursor on sort order and sort column
		    cursor.moveToFirst();
			
		    /*
			 * if there is an entry in the sort options table, then use it,
			 * else use the default values.
			 */
			if(cursor.getCount() > 0)
			{				
				//Filter Type
				if(cursor.getString(4) != null)
				filterType = cursor.getString(4);
			}			
			cursor.close();		
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED WHILE RETRIEVING FILTER TYPE FROM DATABASE-> "+e.getMessage());
		}				
		MsvLog.i(TAG, " >> FILTER TYPE RETRIEVED FROM DB-> "+filterType);
		//Return filtertype
		return filterType;
	}
	
	/**
	 * This returns sort column.
	 * 
	 * @param _categoryId
	 * 
	 * @return this returns sort column.
	 *  
	 */
	public String getSortColumn(String _categoryId){

		MsvLog.i(TAG, " RETRIEVING SORT COLUMN FROM DATABASE");
		String sortColumn = "product_releaseDate";
		Cursor cursor;
		try{	
			// Reads position 2 of the row for this category. A missing row, a null value or a
			// failed read keeps product_releaseDate.
			cursor = dbInstance.getSortCursor(_categoryId);

		    //Get a cursor on sort order and sort column
		    cursor.moveToFirst();
			
		    /*
			 * if there is an entry in the sort options table, then use it,
			 * else use the default values.
			 */
			if(cursor.getCount() > 0)
			{
				
				//Sort column
				if(cursor.getString(2) != null)
				sortColumn = cursor.getString(2);
			}			
			cursor.close();		
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED WHILE RETRIEVING SORT COLUMN FROM DATABASE-> "+e.getMessage());
		}				
		MsvLog.i(TAG, " >> SORT COLUMN RETRIEVED FROM DB-> "+sortColumn);
		
		return sortColumn;
	}
	
	/**
	 * This returns sort order type.
	 * 
	 * @param _categoryId
	 * 
	 * @return this returns sort order type based on the category id.
	 *  
	 */
	public String getSortOrderType(String _categoryId){
		
		MsvLog.i(TAG, "RETRIEVING SORT ORDER TYPE FROM DATABASE");
		
		String sortorderType = "DESC";
		Cursor cursor;
		
		try{	
			// Reads position 1 of the row for this category. A missing row, a null value or a
			// failed read keeps DESC.
			cursor = dbInstance.getSortCursor(_categoryId);

		    //Get a cursor on sort order and sort column
		    cursor.moveToFirst();
			
		    /*
			 * if there is an entry in the sort options table, then use it,
			 * else use the default values.
			 */
			if(cursor.getCount() > 0)
			{				
				//Sort order
				if(cursor.getString(1) != null)
				sortorderType = cursor.getString(1);
			}			
			cursor.close();		
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED WHILE RETRIEVING SORT ORDER TYPE FROM DATABASE-> "+e.getMessage());
		}				
		MsvLog.i(TAG, " >> SORT ORDER TYPE RETRIEVED FROM DB-> "+sortorderType);
		
		return sortorderType;
	}
	
	/**
	 * This returns sort display string for sort view in MovieorTV Episode list.
	 * 
	 * @param _categoryId
	 * 
	 * @return this returns sort display string for sort view 
	 * present in Movie or TV episode list adapter.
	 *  
	 */
	public String getSortDisplayStringForSortViewInMovieorTVEpisodeList(String _categoryId){
		
		MsvLog.i(TAG, "RETRIEVING SORT DISPLAY STRING FROM DATABASE");
		
		String sortDisplayString = "Original Release Date";
		Cursor cursor;
		
		try{	
			// Reads position 3 of the row for this category. A missing row, a null value or a
			// failed read keeps "Original Release Date".
			cursor = dbInstance.getSortCursor(_categoryId);

		    //Get a cursor on sort order and sort column
		    cursor.moveToFirst();
			
		    /*
			 * if there is an entry in the sort options table, then use it,
			 * else use the default values.
			 */
			if(cursor.getCount() > 0)
			{			
			    //Sort display string
				if(cursor.getString(3) != null)
				sortDisplayString = cursor.getString(3);
			}			
			cursor.close();		
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED WHILE RETRIEVING SORT DISPLAY STRING FROM DATABASE-> "+e.getMessage());
		}				
		MsvLog.i(TAG, " DISPLAY STRING->"+sortDisplayString);
		return sortDisplayString;
	}
	
	/**
	 * Method for saving category data into Database
	 * 
	 * @param categoryList, list of categories
	 * 
	 */
	public void saveCategoryData(List<Category> categoryList){
		
		MsvLog.i(TAG, "SAVING CATEGORY DATA INTO DATABASE");
		CategoryDatabaseItem cItem;
		
		//Clean existing category table data first
		cleanTable(MSVDatabase.getTableName(5));
		
		try {
			dbInstance.beginTransaction();
			
			for (int i = 0; i < categoryList.size(); i++) {
			
				cItem = getCategoryItem(categoryList.get(i));
				
				dbInstance.insert(cItem.getContentValueObject(),MSVDatabase.getTableName(5));
			}
			
			dbInstance.transactionSuccess();
			
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING CATEGORY DATA INTO DATABASE-> "+e.getMessage());
		}
		finally {
			dbInstance.endTransaction();
		}		
	}	
	
	/**
	 * Method for getting catalog data from Database; it always returns an empty list.
	 * 
	 * @param cType, content type (Movie/TVEpisode)
	 * 
	 * @param catId, category id.
	 * 
	 */
	private ArrayList<Product> getCatalogData(String cType,int catId){
		
		MsvLog.i(TAG, "RETRIEVING CATALOG DATA FROM DATABASE");
  		final ArrayList<Product> categorylist = new ArrayList<Product>();
		return categorylist;
	}
	
	public ArrayList<Category> getCategoryList(String cType ,boolean homeCat, boolean isPremium){

		return getCategoryData(cType, homeCat, isPremium);
	}
	
	public ArrayList<Category> getCategoryList(String cType ,boolean homeCat, boolean isPremium, String channelName){

		return getCategoryData(cType, homeCat, isPremium, channelName);
	}

	public Category getCategory(String cType, boolean homeCat, boolean isPremium, String channelName, String catName) {

		return getCategoryItem(cType, homeCat, isPremium, channelName, catName);

	}

	public int getCategoryListCount(){
		
		MsvLog.i(TAG, "GETTING CATEGORY LIST COUNT FROM DATABASE");
		return getCategoryDataCount();
	}
	
	/**
	 * Method for getting movie list or episode list for particular category Id
	 * 
	 * @param cType, content type movie/TV episode.
	 * 
	 * @param catId, category id.
	 * 
	 */
	public ArrayList<Product> getCatalogList(String cType ,int catId){
		
		MsvLog.i(TAG, "GETTING PRODUCT LIST FOR SPECIFIED CATEGORY ID FROM DATABASE->" + catId);
		return getCatalogData(cType, catId);
	}
	
	/**
	 * This method returns the number of stored categories.
	 */
	public int getCatalogListCount(){
		
		MsvLog.i(TAG, "GETTING CATEGORY LIST COUNT FROM DATABASE");
		return getCategoryDataCount();
	}
	
	
	private int getCategoryDataCount(){
		
		int count = 0;
			
		// A null cursor counts as 0 categories.
		Cursor cursor = dbInstance.getCategoryCursor();
		if(cursor != null){
			
			count = cursor.getCount();
			cursor.close();
		}			
		return count;		
	}

	
	private ArrayList<Category> getCategoryData(String cType, boolean homeCategory, boolean isPremium){
		
		MsvLog.i(TAG, "RETRIEVING CATEGORY FROM DATABASE");
		final ArrayList<Category> categorylist = new ArrayList<Category>();
		
	
  		// Flags are stored as "Y" or "N" text, the encoding createCategoryFromCursor reads back.
  		String homeSub = homeCategory ? "Y" : "N";
  		String premium = isPremium ? "Y" : "N";
  		
		final Cursor cursor = dbInstance.getCategoryCursor(cType, homeSub, premium);
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			categorylist.add(createCategoryFromCursor(cursor));
			cursor.moveToNext();
		}

		cursor.close();
		return categorylist;
	}
	
	
	private ArrayList<Category> getCategoryData(String cType, boolean homeCategory, boolean isPremium,String channelName){
		
		MsvLog.i(TAG, "RETRIEVING CATEGORY FROM DATABASE");
		final ArrayList<Category> categorylist = new ArrayList<Category>();
		
  		String homeSub = homeCategory ? "Y" : "N";
  		String premium = isPremium ? "Y" : "N";
  		// A null channel name is looked up as the empty string.
  		if(channelName ==  null)
  			channelName = "";
  		
		final Cursor cursor = dbInstance.getCategoryCursor(cType, homeSub, premium,channelName);
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			categorylist.add(createCategoryFromCursor(cursor));
			cursor.moveToNext();
		}

		cursor.close();
		return categorylist;
	}

	/**
	 * Returns the first matching category, or null when none matches. Null channel and category
	 * names are looked up as empty strings.
	 */
	private Category getCategoryItem(String cType, boolean homeCategory, boolean isPremium, String channelName, String catName) {

		MsvLog.i(TAG, "RETRIEVING CATEGORY FROM DATABASE");
		Category category = null;

		String homeSub = homeCategory ? "Y" : "N";
		String premium = isPremium ? "Y" : "N";
		if(channelName ==  null)
			channelName = "";
		if(catName ==  null)
			catName = "";

		final Cursor cursor = dbInstance.getCategoryItemCursor(cType, homeSub, premium, channelName, catName);
		cursor.moveToFirst();

		if (cursor.getCount() > 0) {
			category = createCategoryFromCursor(cursor);
		}

		cursor.close();
		return category;
	}

	private CategoryDatabaseItem getCategoryItem(Category category){
		
		MsvLog.i(TAG, "RETRIEVING CATEGORY FROM DATABASE");
				
		return  new CategoryDatabaseItem(category.getId(),category.getName(),category.getDescription(),
						category.getItemCount(),category.ContainsSubCategories(), category.isHome_category(), category.getCategoryType(), category.isPremium(), category.getChannelName(), category.getThumbnail());
	}
	
	/**
	 * Each column is optional; one missing from the cursor leaves that field at the Category
	 * default. Flag columns are true only for "Y" in any case, while null or any other text gives
	 * false.
	 */
	private Category createCategoryFromCursor(Cursor cursor){
		
		Category category = new Category();
		
		int index = cursor.getColumnIndex("categoryId");
		if(index >= 0)		
			category.setId(cursor.getString(index));
		
		index = cursor.getColumnIndex("categoryName");
		if(index >= 0)
			category.setName(cursor.getString(index));
		
		index = cursor.getColumnIndex("categoryDesc");
		if(index >= 0)
			category.setDescription(cursor.getString(index));
		
		index = cursor.getColumnIndex("categoryItemCount");
		if(index >= 0)
			category.setItemCount(cursor.getInt(index));

		index = cursor.getColumnIndex("categoryHasSub");
		if(index >= 0) {
			String hasSub = cursor.getString(index);
			if(hasSub != null && (hasSub.equalsIgnoreCase("Y"))){
				category.setContainsSubCategories(true);
			}
			else{
				category.setContainsSubCategories(false);
			}
		}
		
		//Home category flag
		index = cursor.getColumnIndex("categoryHome");
		if(index >= 0) {
			String hasSub = cursor.getString(index);
			if(hasSub != null && (hasSub.equalsIgnoreCase("Y"))){
				category.setHome_category(true);
			}
			else{
				category.setHome_category(false);
			}
		}
		
		//Content type (Movie/TVShow)
		index = cursor.getColumnIndex("categoryType");
		if(index >= 0)
			category.setCategoryType(cursor.getString(index));
				
		index = cursor.getColumnIndex("categoryChannelName");
		if(index >= 0)
			category.setChannelName(cursor.getString(index));
		
		index = cursor.getColumnIndex("categoryPremium");
		if(index >= 0) {
			String isPremium = cursor.getString(index);
			if(isPremium != null && (isPremium.equalsIgnoreCase("Y"))){
				category.setPremium(true);
			}
			else{
				category.setPremium(false);
			}
		}
		
		index = cursor.getColumnIndex("categoryThumbnailURL");
		if(index >= 0)
			category.setThumbnail(cursor.getString(index));
		return category;		
	}
	
	/**
	 * Maps the current row of a my library cursor onto a MyLibraryProduct without moving or
	 * closing the cursor. Columns missing from the cursor are skipped, except watchList, whose
	 * absence marks the product as not in the watch list.
	 */
	private MyLibraryProduct createProductFromMyLibraryCursor(Cursor cursor) {
		
		MyLibraryProduct product = new MyLibraryProduct();
		
		// ratingMpaa holds the TV rating for content type TVS and the MPAA rating otherwise.
		// Without a contentType column, neither rating is set.
		int index = cursor.getColumnIndex("ratingMpaa");
		if(index >= 0){
			int j = cursor.getColumnIndex("contentType");
			if(j >= 0){
				String value = cursor.getString(j);
				if(value != null && (value.equalsIgnoreCase("TVS"))){
					if(index >= 0)
						product.setRatingTV(cursor.getString(index));
				} else {
					if(index >= 0)
						product.setMpaaType(cursor.getString(index));
				}
			}
		}
		
		index = cursor.getColumnIndex("title");
		if(index >= 0)
			product.setTitle(cursor.getString(index));
		
		index = cursor.getColumnIndex("_id");
		if(index >= 0)
			product.setContentItemId(cursor.getString(index));
		
		index = cursor.getColumnIndex("userId");
		if(index >= 0)
			product.setUserId(cursor.getString(index));
		
		index = cursor.getColumnIndex("thumbnailURL");
		if(index >= 0)
			product.setProductThumbnailUrl(cursor.getString(index));
		
		index = cursor.getColumnIndex("contentType");
		if (index >= 0)
			product.setContentType(cursor.getString(index));

		index = cursor.getColumnIndex("offerType");
		if (index >= 0)
			product.setOfferType(cursor.getInt(index));

		index = cursor.getColumnIndex("purchaseType");
		if (index >= 0)
			product.setPurchaseType(cursor.getInt(index));
		
		// productId also seeds the target purchase product id. A targetPurchaseprodid column read
		// later overrides it.
		index = cursor.getColumnIndex("productId");
		if(index >= 0) {
			product.setProductId(cursor.getString(index));
			product.setTargetPurchaseProductId(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex("mediaId");
		if(index >= 0)
			product.setMediaId(cursor.getString(index));
				
		index = cursor.getColumnIndex("purchasedate");
		if(index >= 0)
			product.setPurchaseDate(cursor.getString(index));
		
		index = cursor.getColumnIndex("year");
		if(index >= 0)
			product.setYear(cursor.getString(index));
		
		index = cursor.getColumnIndex("userRating");
		if(index >= 0)
			product.setRating(cursor.getFloat(index));

		index = cursor.getColumnIndex("myRating");
		if(index >= 0)
			product.setMyRating(cursor.getFloat(index));
		
		index = cursor.getColumnIndex("genres");
		if(index >= 0)
			product.setGenres(cursor.getString(index));
		
		index = cursor.getColumnIndex("duration");
		if(index >= 0)
			product.setLength(String.valueOf(cursor.getInt(index)));			
		
		index = cursor.getColumnIndex("expiryDate");
		if(index >= 0)
			product.setExpiryDate(cursor.getString(index));

		index = cursor.getColumnIndex("rentalViewType");
		if(index >= 0)
			product.setRentalViewType(cursor.getInt(index));

		index = cursor.getColumnIndex("deviceId");
		if(index >= 0)
			product.setDeviceId(cursor.getString(index));
		
		index = cursor.getColumnIndex("productId");
		if(index >= 0)
			product.setProductId(cursor.getString(index));
		
		index = cursor.getColumnIndex("productstatus");
		if(index >= 0)
			product.setProductStatus(cursor.getInt(index));
		
		index = cursor.getColumnIndex("localMediaPath");
		if(index >= 0)
			product.setLocalMediaPath(cursor.getString(index));
		
		// Stored as an int flag; only 1 means the asset is on the file system.
		index = cursor.getColumnIndex("assetOnFS");
		if(index >= 0) {
			int fsBool = cursor.getInt(index);
			if(fsBool == 1){
				product.setAssetOnFS(true);
			}
			else{
				product.setAssetOnFS(false);
			}
		}
		
		index = cursor.getColumnIndex("watchList");
		if(index >= 0){
			if(cursor.getInt(index) == 1 ){	
				product.setIsInWatchList(true);
			}else{				
				product.setIsInWatchList(false);
			}
		} else {				
			product.setIsInWatchList(false);
		}
		
		index = cursor.getColumnIndex("firstName");
		if(index >= 0)
			product.setFirstName(cursor.getString(index));
			
		index = cursor.getColumnIndex("serverTime");				
		if(index >= 0)
			product.setStrServerTime(cursor.getString(index));
		
		index = cursor.getColumnIndex("smallThumbnailURL");			
		if(index >= 0)
			product.setProductSmallImgUrl(cursor.getString(index));
		
		index = cursor.getColumnIndex("largeThumbnailURL");			
		if(index >= 0)
			product.setProductLargeImgUrl(cursor.getString(index));
		
		index = cursor.getColumnIndex("mediaId");			
		if(index >= 0)
			product.setMediaId(cursor.getString(index));
        
		index = cursor.getColumnIndex("transactionId");			
		if(index >= 0)
			product.setTransactionId(cursor.getString(index));
		
		index = cursor.getColumnIndex("contentfilename");			
		if(index >= 0)
			product.setContentFileName(cursor.getString(index));
			
		index = cursor.getColumnIndex("fileName");			
		if(index >= 0)
			product.setFileName(cursor.getString(index));
			
        index = cursor.getColumnIndex("filePath");			
        if(index >= 0)
			product.setFilePath(cursor.getString(index));
			
		index = cursor.getColumnIndex("fileSize");			
		if(index >= 0)
			product.setFileSize(cursor.getInt(index));
		
		index = cursor.getColumnIndex("downloadState");			
		if(index >= 0)
			product.setDownloadState(cursor.getInt(index));
		
		index = cursor.getColumnIndex("bytesDownloaded");			
		if(index >= 0)
			product.setBytesDownloaded(cursor.getInt(index));
			
		index = cursor.getColumnIndex("drmType");			
		if(index >= 0)
			product.setDrmType(cursor.getInt(index));
			
		// Any positive value marks a subscription.
		index = cursor.getColumnIndex("isSubscription");			
	    if(index >= 0) {
	       int val = cursor.getInt(index);
	       if(val > 0){
	    	    product.setSubscription(true);
	       }
	       else{
	    	   product.setSubscription(false);
	       }
	    } 
	    
		index = cursor.getColumnIndex("subscriptionStartDate");			
		if(index >= 0)
			product.setSubscriptionStartDate(cursor.getString(index));
			
		index = cursor.getColumnIndex("subscriptionEndDate");			
		if(index >= 0)
			product.setSubscriptionEndDate(cursor.getString(index));
		
		// The channel is used both as the subscription name and as an added subscription channel.
		index = cursor.getColumnIndex("subscriptionChannel");			
		if(index >= 0)
		{
			product.setSubscriptionName(cursor.getString(index));
			product.addSubscriptionChannel(cursor.getString(index));
		}
		index = cursor.getColumnIndex("subscriptionSdprodId");			
		if(index >= 0)
			product.setSubscriptionSDProductId(cursor.getString(index));
		
		index = cursor.getColumnIndex("subscriptionHdprodId");			
		if(index >= 0)
			product.setSubscriptionHDProductId(cursor.getString(index));
			
		index = cursor.getColumnIndex("targetPurchaseprodid");			
		if(index >= 0)
			product.setTargetPurchaseProductId(cursor.getString(index));
			
		index = cursor.getColumnIndex("assetName");				
		if(index >= 0)
			product.setAssetName(cursor.getString(index));
			
		index = cursor.getColumnIndex("downloadurl");				
		if(index >= 0)
			product.setDownloadUrl(cursor.getString(index));	
			
		index = cursor.getColumnIndex("licenseType");				
		if(index >= 0)
			product.setLicenseType(cursor.getString(index));
        
		index = cursor.getColumnIndex("assetId");				
		if(index >= 0)
			product.setAssetId(cursor.getString(index));
		
		index = cursor.getColumnIndex("timeStamp");				
		if(index >= 0) {
			product.setTimeStamp(cursor.getInt(index));
		}		
		return product;
	}
	
	/**
	 * This function creates the DBItem based on Download item.
	 * @param downloadItem
	 * @return the database item holding the download data
	 */
	private MSVDatabaseItem getDownloadItem(DownloadItem downloadItem) {
			
		MSVDatabaseItem item = new MSVDatabaseItem();
		item.setFileName(downloadItem.getDisplayFilename());		
		item.setFilePath(downloadItem.getFilePath());
		item.setDrmType(downloadItem.getDRMType());
		item.setDownloadState(downloadItem.getStateID());		
		item.setDomain(downloadItem.getDomain());
		item.setPackageId(downloadItem.getPackageId());
		
		return item;
	}
	
	/**
	 * This method returns array list of products from DB to populate getter's
	 * 'purchase list'/'watch list'/'history' view
	 * @param cursor
	 */
	
	public ArrayList<Product> getProductsFromMyLibrary(Cursor cursor) {

		// The cursor must not be null. It is read from the first row and closed here, so callers
		// must not use it afterwards.
		ArrayList<Product> productList = new ArrayList<Product>();

		// Move cursor to first position
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {

			//Create product from MyLibrary cursor
			Product product = createProductFromMyLibraryCursor(cursor);
			productList.add(product);
			
			// Move cursor to next position
			cursor.moveToNext();
		}

		cursor.close();

		return productList;
	}
	
	/**
	 * This method returns a MyLibrary product
	 * @param cursor
	 */
	public MyLibraryProduct getProductFromMyLibrary(Cursor cursor) {
		// Reads the row the cursor is on without moving or closing it. Returns null only when the
		// cursor is null.
		MyLibraryProduct product = null;

		if(cursor != null){
			//Create Purchase product from MyLibrary cursor
			product = createProductFromMyLibraryCursor(cursor);
		}
		return product;
	}
	
	/**
	 * This method updates the product status field of specified product in my
	 * library table
	 * 
	 * @param _contentId, content id.
	 * 
	 * @param status, status of the product like suspended.
	 */

	public void updateProductStatus(String _contentId, int status) {

		MsvLog.i(TAG, "UPDATING MY LIBRARY PRODUCT STATE IN MY_LIBRARY_DATA_TABLE");
		String whereCondition = "_id= '"+ escapeSql(_contentId) + "'";
        
		try {
			
			dbInstance.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("productstatus",status);

			// Writes one column of the row in getTableName(4) with this content id. When no row
			// has that id, nothing is written and no row is created. The other update methods
			// below follow the same pattern.
			dbInstance.updateTableItem(values,MSVDatabase.getTableName(4),whereCondition);
						
			dbInstance.transactionSuccess();

		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE UPDATING MY LIBRARY PRODUCT STATE IN DATABASE-> "+ e.getMessage());
		} finally {

			dbInstance.endTransaction();
		}		
	}
	
	/**
	 * This method updates the expiry date field of specified product in my
	 * library table
	 * 
	 * @param _contentId, content id.
	 * 
	 * @param expiryDate, expiry date of product.
	 */

	public void updateExpirationInfo(String _contentId, String expiryDate) {

		MsvLog.i(TAG, "UPDATING MY LIBRARY EXPIRY DATE IN MY_LIBRARY_DATA_TABLE");
		String whereCondition = "_id= '"+ escapeSql(_contentId) + "'";
        
		try {
			
			dbInstance.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("expiryDate",expiryDate);

			dbInstance.updateTableItem(values,MSVDatabase.getTableName(4),whereCondition);
						
			dbInstance.transactionSuccess();

		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE UPDATING MY LIBRARY EXPIRY DATE IN DATABASE-> "+ e.getMessage());
		} finally {

			dbInstance.endTransaction();
		}		
	}
	

	/**
	 * This method updates the rental type field of specified product in my
	 * library table
	 * 
	 * @param _contentId, content id.
	 * 
	 * @param type, rental type of the product.
	 */
	public void updateRentalViewType(String _contentId, int type) {

		MsvLog.i(TAG, "UPDATING MY LIBRARY PRODUCT STATE IN MY_LIBRARY_DATA_TABLE");
		String whereCondition = "_id= '"+ escapeSql(_contentId) + "'";
        
		try {
			
			dbInstance.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("rentalViewType",type);

			dbInstance.updateTableItem(values,MSVDatabase.getTableName(4),whereCondition);
						
			dbInstance.transactionSuccess();

		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE UPDATING MY LIBRARY RENTAL VIEW TYPE IN DATABASE-> "+ e.getMessage());
		} finally {

			dbInstance.endTransaction();
		}		
	}
	
	
	/**
	 * This updates local file path to product
	 * 
	 */

	public void updateProductLocalMediaPath(String _contentId, String value) {

		MsvLog.i(TAG, "UPDATING MY LIBRARY LOCAL MEDIA PATH IN MY_LIBRARY_DATA_TABLE");
		String whereCondition = "_id= '"+ escapeSql(_contentId) + "'";
        
		try {
			
			dbInstance.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("localMediaPath",value);

			dbInstance.updateTableItem(values,MSVDatabase.getTableName(4),whereCondition);
						
			dbInstance.transactionSuccess();

		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE UPDATING MY LIBRARY PRODUCT STATE IN DATABASE-> "+ e.getMessage());
		} finally {

			dbInstance.endTransaction();
		}		
	}
	
	/**
	 * This function saves the user details into database.
	 * 
	 * @param productList, list of products to save.
	 * 
	 */
	public void saveMyLibraryProducts(List<MyLibraryProduct> productList) {

		MsvLog.i(TAG, "SAVING PURCHASE HISTORY IN MY_LIBRARY_DATA_TABLE");

		try {
			dbInstance.beginTransaction();
			long insertionId = -1;			
			
			for (int i = 0; i < productList.size(); i++) {
				
				//Create Database Item for each product
				MSVDatabaseItem currentItem = getProductItem(productList.get(i));		
				Product product = productList.get(i);
				
				// Existence is checked on both the content id and the media id.
				if (!dbInstance.checkDataExistsInTable(currentItem.getContentId(),currentItem.getMediaId(), 
						MSVDatabase.getTableName(4))){
				
					// insert the values into DB.
					insertionId = dbInstance.insert(currentItem.getContentValueObjectToInsertIntoMyLibraryTable(),MSVDatabase.getTableName(4));
					if(insertionId != -1)
					{
						insertDataIntoTable(product);
					}
				}
				else{
					//Update the dataBase
					String whereCondition = null; 
					String cId = currentItem.getContentId();
					String mId = currentItem.getMediaId();
					
					// Choice of update condition: with both ids present, a row matching either id
					// is updated. With only a content id, the match is on _id; with only a media
					// id, it is on mediaId. With neither, the condition stays null and the product
					// is skipped. Example: content id A1 with an empty media id gives _id = 'A1'.
					if((cId != null && !cId.equals("")) &&  (mId != null && !mId.equals(""))){
						
					
					whereCondition = "_id = '"+ escapeSql(currentItem.getContentId()) + "'"
					            + " or mediaId = '"+ escapeSql(currentItem.getMediaId()) + "'";
					}
					else if( ( cId != null && !cId.equals("")) || (mId == null || mId.equals("") ) ){
					
						if(cId != null && !cId.equals(""))
							whereCondition = "_id = '"+ escapeSql(currentItem.getContentId()) + "'";
					}
					else{
					
					whereCondition = "mediaId = '"+ escapeSql(currentItem.getMediaId()) + "'";
					}
					
					if(whereCondition != null ){
					 int updateId = dbInstance.updateTableItem(currentItem.getContentValueObjectToInsertIntoMyLibraryTable(), MSVDatabase.getTableName(4), whereCondition);
					 // Product details are written after any update that does not report -1.
					 // Because the condition may use OR, one product can update more than one row.
					 if(updateId != -1){
						 
						 insertDataIntoTable(product);
					 }
					 MsvLog.i(TAG, "UPDATION OF 'MY_LIBRARY_DATA_TABLE' IS SUCCESSFUL WITH ID-> "+updateId);
					}
	
				}

			}
			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING PURCHASE HISTORY FOR MY LIBRARY INTO DATABASE-> "+ e.getMessage());
		} finally {
			dbInstance.endTransaction();
		}
	}
	

	/**
	 * This function saves the user details of a single product into database.
	 * 
	 * @param product, product to save.
	 * 
	 */
	public void saveMyLibraryProduct(MyLibraryProduct product) {

		MsvLog.i(TAG, "SAVING PURCHASE HISTORY IN MY_LIBRARY_DATA_TABLE");

		try {
			dbInstance.beginTransaction();
			long insertionId = -1;			
			
				
				//Create Database Item for the product
				MSVDatabaseItem currentItem = getProductItem(product);		
				
				if (!dbInstance.checkDataExistsInTable(currentItem.getContentId(),currentItem.getMediaId(), 
						MSVDatabase.getTableName(4))){
				
					// insert the values into DB.
					insertionId = dbInstance.insert(currentItem.getContentValueObjectToInsertIntoMyLibraryTable(),MSVDatabase.getTableName(4));
					if(insertionId != -1)
					{
						insertDataIntoTable(product);
					}
				}
				else{
					//Update the dataBase
					String whereCondition = null; 
					// Unlike saveMyLibraryProducts, this always matches on the content id, and
					// also on the media id joined with OR when that id is not empty.
					whereCondition = "_id = '"+ escapeSql(currentItem.getContentId()) + "'";
					if(currentItem.getMediaId() != null && !currentItem.getMediaId().equals(""))
						whereCondition += " or mediaId = '"+ escapeSql(currentItem.getMediaId()) + "'";

					int updateId = dbInstance.updateTableItem(currentItem.getContentValueObjectToInsertIntoMyLibraryTable(), MSVDatabase.getTableName(4), whereCondition);
					if(updateId != -1){
						insertDataIntoTable(product);
					}
					 MsvLog.i(TAG, "UPDATION OF 'MY_LIBRARY_DATA_TABLE' IS SUCCESSFUL WITH ID-> "+updateId);
				}

			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING PURCHASE HISTORY FOR MY LIBRARY INTO DATABASE-> "+ e.getMessage());
		} finally {
			dbInstance.endTransaction();
		}
	}

	
	/**
	 * This function deletes the user details from my library table
	 * 
	 * @param productList, list of products to remove.
	 * 
	 */
	public void deleteMyLibraryProducts( List<Product> productList) {

		MsvLog.i(TAG, "DELETING PRODUCTS FROM MY_LIBRARY_DATA_TABLE");

		try {
			dbInstance.beginTransaction();

			for (int i = 0; i < productList.size(); i++) {
				
				//Delete each product from the list
				dbInstance.deleteItem(productList.get(i).getContentItemId(), MSVDatabase.getTableName(4));
			}		
			dbInstance.transactionSuccess();
		} catch (Exception ex) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING PRODUCTS FROM MY LIBRARY-> "+ ex.getMessage());
		} finally {
			dbInstance.endTransaction();
		}
	}
	
	/**
	 * This function deletes the user details from my library table
	 * 
	 * @param product, deletes from mylibrary table
	 * 
	 */
	public void deleteMyLibraryProduct(Product product) {

		MsvLog.i(TAG, "DELETING PRODUCT FROM MY_LIBRARY_DATA_TABLE");

		try {
			dbInstance.beginTransaction();
			dbInstance.deleteItem(product.getContentItemId(), MSVDatabase.getTableName(4));
		
			dbInstance.transactionSuccess();
		} catch (Exception ex) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING A PRODUCT FROM MY LIBRARY-> "+ ex.getMessage());
		} finally {
			dbInstance.endTransaction();
		}
	}
	
	/**
	 * This function deletes the user details from my library table
	 * 
	 * @param contentId of the product to delete from mylibrary
	 * 
	 */
	public void deleteMyLibraryProduct(String contentId) {

		MsvLog.i(TAG, "DELETING PRODUCT FROM MY_LIBRARY_DATA_TABLE");

		try {
			dbInstance.beginTransaction();
			dbInstance.deleteItem(contentId, MSVDatabase.getTableName(4));
		
			dbInstance.transactionSuccess();
		} catch (Exception ex) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING A PRODUCT FROM MY LIBRARY-> "+ ex.getMessage());
		} finally {
			dbInstance.endTransaction();
		}
	}

	/**
	 * This function deletes the purchased products from my library table
	 * whose download state is -1 or 0.
	 * 
	 */
	public void clearMyLibrary() {

		MsvLog.i(TAG, "DELETING PRODUCTS FROM MY_LIBRARY_DATA_TABLE");

		// Removes only offerType 1 rows whose download state is -1 or 0. Rows of other offer types
		// are kept, as are offerType 1 rows in any other state.
		String whereCondition = "offerType = 1 and downloadState IN (-1,0)";
		try {
			dbInstance.beginTransaction();
						
			//Clear the table based on the offer type and download state
			dbInstance.deleteItems(whereCondition, MSVDatabase.getTableName(4));
			
			dbInstance.transactionSuccess();
			
		} catch (Exception ex) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING PRODUCTS FROM MY LIBRARY-> "+ ex.getMessage());
		} finally {

			dbInstance.endTransaction();
		}
	}
	
	
	/**
	 * This function deletes the purchased products from my library table
	 * 
	 */
	public void deleteMyLibraryPurchaseList() {

		MsvLog.i(TAG, "DELETING PRODUCTS FROM MY_LIBRARY_DATA_TABLE");

		// Removes every offerType 1 row, whatever its download state.
		String whereCondition = "offerType = 1";
		try {
			dbInstance.beginTransaction();
						
			//Clear the table based on the offer type
			dbInstance.deleteItems(whereCondition, MSVDatabase.getTableName(4));
			
			dbInstance.transactionSuccess();
			
		} catch (Exception ex) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING PRODUCTS FROM MY LIBRARY-> "+ ex.getMessage());
		} finally {

			dbInstance.endTransaction();
		}
	}

	
	/**
	 * This function deletes the products from my library table whose
	 * download state is one of (-1,0,1,3,5,6,7,8)
	 */
	public void cleanMyLibraryList() {

		MsvLog.i(TAG, "DELETING PRODUCTS FROM MY_LIBRARY_DATA_TABLE");

		// Rows in download states 2 and 4, and in any state outside -1 to 8, are kept. The offer
		// type is not checked.
		String whereCondition = "downloadState IN (-1,0,1,3,5,6,7,8)";
		try {
			dbInstance.beginTransaction();
						
			//Clear the table based on the download state.
			dbInstance.deleteItems(whereCondition, MSVDatabase.getTableName(4));
			
			dbInstance.transactionSuccess();
			
		} catch (Exception ex) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING PRODUCTS FROM MY LIBRARY-> "+ ex.getMessage());
		} finally {

			dbInstance.endTransaction();
		}
	}
	
	/**
	 * This returns a cursor for my library based on input where condition. 
	 * @param where
	 * @return cursor ordered by download state
	 */
	public Cursor getMyLibraryCursor(String where) {
		
		String orderBy;
		// Highest download state first. The where argument is a whole clause including WHERE, as
		// the callers in this class build it against the myLib alias.
		orderBy = " ORDER BY downloadState DESC";
				
		return dbInstance.getMyLibraryCursor(where,orderBy);
	}
	
	/**
	 * This returns a cursor for my library based on input where and order by condition. 
	 * @param where
	 * @return cursor
	 */
	public Cursor getMyLibraryCursor(String where, String orderBy) {
		
		return dbInstance.getMyLibraryCursor(where,orderBy);
	}

	public int getMyLibraryPurchaseCount() {
		
		int purchaseCount = 0;
		
		String where = "WHERE myLib.offerType = '"+1+"'";
        Cursor cursor = getMyLibraryCursor(where, null);   
        if(cursor!=null){
			purchaseCount= cursor.getCount();
			cursor.close();
        }
        return purchaseCount;
	}
	

	public boolean isProductInPurchaseList(Product product){
		
		boolean resValue = false;
		// Membership is decided by purchaseType 1 or 2, not by offerType as in getPurchaseList.
		String where = "WHERE myLib._id = '"+escapeSql(product.getContentItemId())+"' and (myLib.purchaseType =  1 or myLib.purchaseType = 2)";
        Cursor cursor = getMyLibraryCursor(where, null); 
        if(cursor != null){
        	if(cursor.getCount() > 0)
        		resValue = true;
			cursor.close();
        }
        return resValue;
	}


	/**
	 * This updates the item with downloading data in database.
	 * @param product, product
	 * @param downloadItem, Downloadable item 
	 */

	public void startDownload(MyLibraryProduct product,DownloadItem downloadItem){
		
		long insertionID = 0;
		getProductItem(product);

		try {
			dbInstance.beginTransaction();

			// Whether a new library row is inserted is decided by the my library table
			// (getTableName(4)). A product without a library row gets its details saved, plus a new
			// row holding the content id and the download fields. Otherwise the existing row has its
			// file name, path, state and DRM type updated by content id.
			if (!dbInstance.checkDataExistsInTable(product.getContentItemId(),MSVDatabase.getTableName(4))) {				                                          
				
				// Make a new entry into product details table
				insertDataIntoTable(product);
				
				MSVDatabaseItem downitem = getDownloadItem(downloadItem);
				downitem.setContentId(product.getContentItemId());
				MsvLog.i("TAG", " INSERTION ID " + insertionID);
				
				insertionID = dbInstance.insert(downitem.getContentValueObjectToInsertIntoMyLibraryTable(),MSVDatabase.getTableName(4));
				
				MsvLog.i("TAG", " INSERTION ID " + insertionID);
			} else {
				//Entry is already present, update the download data.
				String whereCondition = "_id= '"+ escapeSql(product.getContentItemId()) + "'";

				ContentValues values = new ContentValues();

			    values.put("fileName",downloadItem.getDisplayFilename());
				values.put("filePath",downloadItem.getFilePath());
				values.put("downloadState",downloadItem.getStateID());
				values.put("drmType",downloadItem.getDRMType());
				
				
				long updateID = dbInstance.updateTableItem(values,MSVDatabase.getTableName(4),whereCondition);
				
				MsvLog.i("TAG", " ************** UPDATE ID **********"+ updateID);
			}
			
			dbInstance.transactionSuccess();

		} catch (Exception e) {
			MsvLog.i("TAG", " >>>>> ERROR IN DELETION >>>>>" + e.toString());
		} finally {

			dbInstance.endTransaction();
		}
	}


	/**
	 * This updates the file size of the product with the specified content id.
	 * @param _contentId
	 * @param fileSize
	 */
	public void updateDownloadFileSize(String _contentId, long fileSize) {

		MsvLog.i(TAG, "UPDATING DOWNLOADING_FILE INFO IN MY_LIBRARY_DATA_TABLE");
		String whereCondition = "_id= '"+ escapeSql(_contentId) + "'";

		try {
			dbInstance.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("fileSize",fileSize);

			dbInstance.updateTableItem(values,MSVDatabase.getTableName(4),whereCondition);
			dbInstance.transactionSuccess();

		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTION IN MY_LIBRARY_DATA_TABLE IN DB-> "+ e.getMessage());
		} finally {

			dbInstance.endTransaction();
		}		
	}

	
	public void updateBytesDownloaded(String _contentId, long mBytesDownloaded) {


	    String whereCondition = "_id= '"+ escapeSql(_contentId) + "'";

		try {
			dbInstance.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("bytesDownloaded",mBytesDownloaded);

			dbInstance.updateTableItem(values,MSVDatabase.getTableName(4),whereCondition);

			dbInstance.transactionSuccess();

		} catch (Exception e) {
			MsvLog.i("TAG", " >>>>> ERROR IN DELETION >>>>>" + e.toString());
		} finally {

			dbInstance.endTransaction();
		}
	}
	
	/**
	 * This updates the download state of the item with specified contentID
	 * @param _contentId
	 * @param state
	 */
	public void updateDownloadState(String _contentId, int state) {

		MsvLog.i(TAG, "UPDATING DOWNLOAD STATE OF PRODUCT IN MY_LIBRARY_DATA_TABLE");
		String whereCondition = "_id= '"+ escapeSql(_contentId) + "'";

		try {
			
			dbInstance.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("downloadState",state);

			dbInstance.updateTableItem(values,MSVDatabase.getTableName(4),whereCondition);
						
			dbInstance.transactionSuccess();

		} catch (Exception e) {
			MsvLog.e(TAG, "ERROR OCCURED WHILE UPDATING DOWNLOAD STATE IN MY_LIBRARY_DATA_TABLE -> "+ e.getMessage());
			
		} finally {
			dbInstance.endTransaction();
		}
	}
	
	/**
	 * This resets the purchase type, rental view type and user id of all
	 * items in my library.
	 */
	public void resetMyLibrary() {
		String whereCondition; 
		

		try {
			// whereCondition stays null, so no row filter is given and, as the method comment
			// says, every row is reset. The user id becomes the empty string, not null.
			whereCondition = null;
			dbInstance.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("purchaseType", 0);
			values.put("rentalViewType", 0);
			values.put("userId","");			   
			dbInstance.updateTableItem(values,MSVDatabase.getTableName(4),whereCondition);
			dbInstance.transactionSuccess();
			
		} catch (Exception e) {
			MsvLog.i("TAG", " >>>>> ERROR IN DELETION >>>>>" + e.toString());
		} finally {

			dbInstance.endTransaction();
		}
	}

	/**
	 * This returns list of products from my library table.
	 * @return list of products from my library table.
	 */
	public List<Product> getProductsFromMyLibrary() {

		// A null condition selects the whole library, highest download state first.
		ArrayList<Product> productList = new ArrayList<Product>();
		
		//Get a cursor on My Library
		final Cursor cursor = getMyLibraryCursor(null);		
		cursor.moveToFirst();
		
		while (cursor.isAfterLast() == false) {			

			// Create Product from My Library cursor
			Product product = createProductFromMyLibraryCursor(cursor);
			productList.add(product);				
			cursor.moveToNext();
		}
		cursor.close();
		
		return productList;
	}
	
	/**
	 * This returns list of products from my library table based on the Offer Type
	 * @param offerType
	 * @return list of products from my library table.
	 */
	public List<MyLibraryProduct> getProductsFromMyLibraryByOfferType( int offerType) {
		
		MsvLog.i(TAG, "RETRIEVING PRODUCTS FROM MY_LIBRARY USING OFFER TYPE");
		
		ArrayList<MyLibraryProduct> productList = new ArrayList<MyLibraryProduct>();
		
		//Get a cursor on My Library
		String whereCondition = "WHERE myLib.offerType = "+offerType;
		final Cursor cursor = getMyLibraryCursor(whereCondition);		
		cursor.moveToFirst();
		
		while (cursor.isAfterLast() == false) {			

			// Create Product from My Library cursor
			MyLibraryProduct product = createProductFromMyLibraryCursor(cursor);
			productList.add(product);				
			cursor.moveToNext();
		}
		cursor.close();
		
		return productList;
	}
	
	
	/**
	 * This returns list of products from my library table whose offer type is 1
	 * @return list of products from my library table.
	 */
	public List<Product> getProductsFromMyLibraryForPurchaseRentals() {
		
		MsvLog.i(TAG, "RETRIEVING PRODUCTS FROM MY_LIBRARY FOR PURCHASE RENTALS ");
		
		ArrayList<Product> productList = new ArrayList<Product>();
		
		//Get a cursor on My Library
		String whereCondition = "WHERE myLib.offerType = 1";
		final Cursor cursor = getMyLibraryCursor(whereCondition);		
		cursor.moveToFirst();
		
		while (cursor.isAfterLast() == false) {			

			// Create Product from My Library cursor
			Product product = createProductFromMyLibraryCursor(cursor);
			productList.add(product);				
			cursor.moveToNext();
		}
		cursor.close();
		
		return productList;
	}
	
	/**
	 * This returns a single product from myLibrary using the content id of the object.
	 * @param _contentId
	 * @return  a MylIbrary product.
	 */
	public MyLibraryProduct getProductFromMyLibraryByContentId(String _contentId) {
		
		MsvLog.i(TAG, "RETRIEVING PRODUCTS FROM MY_LIBRARY USING CONTENT ID -> "+_contentId);
		
		MyLibraryProduct product = null;		
		//Get a cursor on My Library
		String whereCondition = "WHERE myLib._id = '"+escapeSql(_contentId)+"'";
		final Cursor cursor = getMyLibraryCursor(whereCondition);		
		
		// Null when no row matches. When several rows match, the first one in download state order
		// is used.
		if((cursor != null ) && ( cursor.getCount()  > 0)){
			
			cursor.moveToFirst();
			// Create Product from My Library cursor
			product = createProductFromMyLibraryCursor(cursor);
		}
		cursor.close();
		
		return product;
	}
	
	/**
	 * This returns a single product from myLibrary using the mediaID of the object.
	 * @param mediaId
	 * @return  a MylIbrary product.
	 */
	public MyLibraryProduct getProductFromMyLibraryByMediaId(String mediaId) {

		MsvLog.i(TAG, "RETRIEVING PRODUCTS FROM MY_LIBRARY USING MEDIA ID-> "+mediaId);

		MyLibraryProduct product = null;		
		//Get a cursor on My Library
		String whereCondition = "WHERE myLib.mediaId = '"+escapeSql(mediaId)+"'";
		final Cursor cursor = getMyLibraryCursor(whereCondition);		

		if((cursor != null ) && ( cursor.getCount()  > 0)){

			cursor.moveToFirst();
			// Create Product from My Library cursor
			product = createProductFromMyLibraryCursor(cursor);
		}
		cursor.close();

		return product;
	}
	
	/**
	 * This writes the movie list for the category into the database.
	 * @param movieList list of movies.
	 * @param categoryId category id.
	 * @param isExistingDataToBeCleaned whether the stored data of the category is cleaned first.
	 */

	public void saveMovieListForParticularCategoryID(List<MyLibraryProduct> movieList,String categoryId, boolean isExistingDataToBeCleaned){
		
		MsvLog.i(TAG, "SAVING TOTAL NUMBER OF MOVIES/TV EPISODES AVAILABLE FOR SPECIFIED CATEGORY_ID INTO "
				+ "'TOTAL_AVAILABLE_MOVIES_TABLE' "+categoryId);
		
		MyLibraryProduct product = null;
		// Category keys in the mapping, count and timestamp tables carry a content type prefix:
		// category 42 becomes MOV42.
		String _categoryID = "MOV" + categoryId;
		
		try{
			long insertionId = 0;
			dbInstance.beginTransaction();
			
			//Delete the existing data if there is any
			if(isExistingDataToBeCleaned){
				// cleanCategoryData and saveTimeStampForDataFetch open their own transactions
				// inside this one. The fresh timestamp is saved before the new rows, so the
				// category counts as fetched from now on.
				cleanCategoryData(categoryId, "MOV");
				saveTimeStampForDataFetch(_categoryID);
			}
			
			for(int i = 0;i<movieList.size(); i++){
				
				product = movieList.get(i);
				
				//check if the category and content id mapping already exists.
				if(!checkIfCategoryAndContentIdMappingAlreadyExists(_categoryID, product.getContentItemId())){
					
					insertionId = dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoCategoryContentIdMappingTable(_categoryID, product.getContentItemId()), MSVDatabase.getTableName(7));
				}
				
				// When the mapping already exists, insertionId keeps the previous item's value. It
				// starts at 0, so an existing mapping on the first item still goes on to the
				// details check.
				if(insertionId >= 0)
				{
					//Check if the details of the movie already exists in the DB, if not, insert data
					//into the database
					if(!dbInstance.checkDataExistsInTable(product.getContentItemId(), MSVDatabase.getTableName(6))){
						
						insertionId = dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoProductDetailsTable(product), MSVDatabase.getTableName(6));
						
						//if insertion is unsuccessful, then delete the corresponding category id content id mapping.
						if(insertionId <=0 ){
							// Details that could not be inserted take their mapping row with them,
							// so no mapping is left pointing at a product without details.
							dbInstance.deleteItemFromCategoryContentIDMappingTable(_categoryID,product.getContentItemId());
						}	
					}					
					MsvLog.i(TAG, " INSERTION SUCCESSFUL FOR CONTENT_ID-> "+product.getContentItemId()+" IN 'DETAIL_PRODUCT_DATA_TABLE'");
				}				
			}
			dbInstance.transactionSuccess();
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING CATEGORY_ID/CONTENT_ID INFO INTO 'CATEGORY_CONTENTID_MAPPING_TABLE'-> "+e.getMessage());
		}
		finally{
			dbInstance.endTransaction();
		}		
	}
	
	
	public Cursor getMovieListProductsCursorForInputCategoryID(String categoryId){
		// Same MOV prefix as saveMovieListForParticularCategoryID, so the cursor sees what that
		// method stored.
		String _categoryID = "MOV" + categoryId;
		
		return dbInstance.getMovieListCursor(_categoryID);
	}
	
	public void saveTotalAvailableProductsForGivenCategoryID(String categoryId, int _total, String contentType){
		
		MsvLog.i(TAG, "SAVING TOTAL NUMBER OF MOVIES/TV EPISODES AVAILABLE FOR SPECIFIED CATEGORY_ID->"+categoryId+
				"INTO 'TOTAL_AVAILABLE_MOVIES_TABLE' ");
		
		// The key is content type plus category id; for example, MOV and 42 give MOV42.
		// transactionSuccess is called only when the insert does not return -1. There is no update
		// path, unlike saveTotalAvailableEpisodesForGivenSeasonID.
		String _categoryID = contentType + categoryId;
		ContentValues values = new ContentValues();
		values.put("categoryId", _categoryID);
		values.put("totalAvailableMovies", _total);
		
		try {
			dbInstance.beginTransaction();
			long insertId = dbInstance.insert(values,MSVDatabase.getTableName(8));
			if(insertId != -1)
			{				
				dbInstance.transactionSuccess();
			}
			values.clear();	
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING AVAILABLE MOVIES/TVEPISODE COUNT INTO 'TOTAL_AVAILABLE_MOVIES_TABLE'-> "+e.getMessage());
		}		
		finally{
			dbInstance.endTransaction();			
		}		
	}
	
	public int getTotalAvailableProductsForGivenCategoryID(String _categoryId, String _contentType){
		
		int count = 0;
		
		MsvLog.i(TAG, "RETRIEVING TOTAL NUMBER OF MOVIES/TV EPISODES AVAILABLE FOR SPECIFIED CATEGORY ID ->"+_categoryId);
				
		// Must build the key the same way as saveTotalAvailableProductsForGivenCategoryID.
		String _categoryID = _contentType + _categoryId;
		count = dbInstance.getTotalAvailableMovies(_categoryID);
		return count;
	}
	
	
	
	/**
	 * @param seriesId
	 * @param seasonId
	 * This returns the product/asset count in the database for the specified season.
	 * 
	 * @return int
	 */
	public int getAssetCountForSeasonStoredInDatabase(String seriesId,String seasonId){
		
		MsvLog.i(TAG, "RETRIEVING PRODUCT/ASSET COUNT FROM DATABASE FOR SPECIFIED SEASON_ID"+seasonId+" &SERIES ID "+seriesId);		
		return dbInstance.getAssetCount(seriesId,seasonId, "seasons_data");
	}
	
	/**
	 * @param seriesId
	 * @param seasonId
	 * This cleans tv episode data based on the series and season id.
	 * @return boolean
	 */
	public boolean cleanSeasonEpisodeData(String seriesId,String seasonId){
		boolean response = false;
		
		try {
			dbInstance.beginTransaction();
			
			dbInstance.deleterow(seriesId, seasonId);
			
			// Season entries are keyed by the series id followed directly by the season id; for
			// example, series S1 and season 3 give S13. saveSeasonsInfo and
			// saveTotalAvailableEpisodesForGivenSeasonID use the same key.
			dbInstance.deleteItem(seriesId+seasonId, "categoryId", "total_available_movies");
			
			deleteTimeStampEntryBasedOnId(seriesId+seasonId);
			// true once all three deletes have run without an exception.
			response = true;
			
			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING FROM 'TOTAL_AVAILABLE_MOVIES_TABLE'/'SERIES_SEASONS_MAPPING_TABLE'-> "+e.getMessage());
		}
		finally {
			dbInstance.endTransaction();
		}
		
		return response;
	}	
	
	
	public boolean cleanCategoryData(String categoryId,String contentType){
		boolean response = false;
		
		try {
			dbInstance.beginTransaction();
			
			// Mapping rows, the stored count and the fetch time are all removed under the same
			// prefixed key, contentType + categoryId.
			deleteCategoryTablerow(contentType+categoryId);
			
			dbInstance.deleteItem(contentType+categoryId, "categoryId", "total_available_movies");
			
			deleteTimeStampEntryBasedOnId(contentType+categoryId);
			response = true;
			
			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING FROM 'TOTAL_AVAILABLE_MOVIES_TABLE'/'CATEGORY_CONTENTID_MAPPING_TABLE'-> "+e.getMessage());
		}
		finally {
			dbInstance.endTransaction();
		}
		
		return response;
	}	
	
	
	/**
	 * @param categoryId
	 * @param contentType
	 * This returns the product/asset count in the database for the specified category Id.
	 * 
	 * @return int
	 */
	public int getAssetCountStoredInDatabase(String categoryId,String contentType){
		
		MsvLog.i(TAG, "RETRIEVING PRODUCT/ASSET COUNT FROM DATABASE FOR SPECIFIED CATEGORY ID->"+categoryId+" & SPECIFIED CONTENT TYPE-> "+contentType);
		
		// Counts mapping rows under the prefixed key contentType + categoryId.
		return dbInstance.getAssetCount(contentType+categoryId,"category_contentid_mapping");
	}
	
	private boolean deleteCategoryTablerow(String categoryId){
		MsvLog.i(TAG,
				"DELETING CATEGORY DATA FROM 'CATEGORY_ID-CONTENT_ID MAPPING TABLE' FOR SPECIFIED CATEGORY ID->"
						+ categoryId);
		return dbInstance.deleterow(categoryId);
	}
	
	/**
	 * This writes the movie product into the product details table.
	 * 
	 * @param movieProduct MovieProduct.
	 * 
	 * @return  Boolean
	 */

	public boolean saveMovieProduct(Product movieProduct){
		
		MsvLog.i(TAG, "SAVING MOVIE PRODUCT IN DETAIL_PRODUCT_DATA_TABLE");
		
		boolean response = true;
		
		try {
			// Upsert on content id in the details table. response becomes false when the insert or
			// update reports 0 or less. The transaction is marked successful in either case.
			dbInstance.beginTransaction();
			//Check if the details of the movie already exists in the DB, if not, insert data
			//into the database
			if (!dbInstance.checkDataExistsInTable(movieProduct.getContentItemId(),MSVDatabase.getTableName(6))) {
								
				long insertionId = dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoProductDetailsTable(movieProduct),
							MSVDatabase.getTableName(6));
				
				// if insertion is unsuccessful, report the failure.
				if (insertionId <= 0) {
					response = false;
				} else {
					MsvLog.i(TAG, " INSERTION SUCCESSFUL FOR CONTENT_ID->" + movieProduct.getContentItemId()
									+ " IN DETAIL_PRODUCT_DATA_TABLE");
				}
				
				dbInstance.transactionSuccess();
			} else {
				
				String whereCondition = "_id= '" + escapeSql(movieProduct.getContentItemId()) + "'";
				long insertionId = dbInstance.updateTableItem(
						MSVDatabaseItem.getContentValueObjectToInsertIntoProductDetailsTable(movieProduct),
						MSVDatabase.getTableName(6),
						whereCondition);
				
				// if update is unsuccessful, report the failure.
				if (insertionId <= 0) {
					response = false;
				} else {
					MsvLog.i("TAG ", " UPDATION SUCCESSFUL FOR CONTENT_ID->" + movieProduct.getContentItemId()
									+ " IN DETAIL_PRODUCT_DATA_TABLE");
				}
				
				dbInstance.transactionSuccess();
			}
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED DURING INSERTION IN 'DETAIL_PRODUCT_DATA_TABLE'-> "+e.getMessage());
		}
		finally{
			dbInstance.endTransaction();		
		}
		
		return response;
	}
	
	/**
	 * This writes the tv episode product into the product details and tv episode tables.
	 * 
	 * @param tvEpisodeProduct Product.
	 * 
	 * @return  Boolean
	 */

	public boolean saveTVEpisodeProduct(Product tvEpisodeProduct){
		
		MsvLog.i(TAG, "SAVING TV EPISODE PRODUCT IN DETAIL_TVEPISODE_PRODUCT_DATA_TABLE");
		boolean response = true;
		
		try{
			dbInstance.beginTransaction();

			// The branch is chosen by the episode table (getTableName(9)). Both branches also
			// write the details table, but response reflects only the episode table write.
			if (!dbInstance.checkDataExistsInTable(tvEpisodeProduct.getContentItemId(),MSVDatabase.getTableName(9))){
				
					dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoProductDetailsTable(tvEpisodeProduct),
							MSVDatabase.getTableName(6));				
						
				long insertionId = dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoTVEpisodeTable(tvEpisodeProduct),MSVDatabase.getTableName(9));
				//if insertion is unsuccessful, report the failure.
				if(insertionId <=0 ){
					response = false;
				}	
				else{
					MsvLog.i(TAG, " INSERTION SUCCESSFUL FOR CONTENT_ID->"+tvEpisodeProduct.getContentItemId()+" INTO DETAIL_TVEPISODE_PRODUCT_DATA_TABLE");
				}
				
				dbInstance.transactionSuccess();
			}
			else{
				String whereCondition = "_id= '"+ escapeSql(tvEpisodeProduct.getContentItemId()) + "'";
				
					dbInstance.updateTableItem(MSVDatabaseItem.getContentValueObjectToInsertIntoProductDetailsTable(tvEpisodeProduct),
							MSVDatabase.getTableName(6),whereCondition);				
						
				long insertionId = dbInstance.updateTableItem(MSVDatabaseItem.getContentValueObjectToInsertIntoTVEpisodeTable(tvEpisodeProduct),MSVDatabase.getTableName(9),whereCondition);
				//if update is unsuccessful, report the failure.
				if(insertionId <=0 ){
					response = false;
				}	
				else{
					MsvLog.i("TAG ", " UPDATION SUCCESSFUL FOR CONTENT_ID->"+tvEpisodeProduct.getContentItemId()+" INTO DETAIL_TVEPISODE_PRODUCT_DATA_TABLE");
				}
				
				dbInstance.transactionSuccess();
			}
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED DURING INSERTION IN 'DETAIL_TVEPISODE_PRODUCT_DATA_TABLE'-> "+e.getMessage());
		}
		finally{
			dbInstance.endTransaction();		
		}
		
		return response;
	}
	
	/**
	 * @param uniqueId, uniqueId TVEPISODE- SEASONID_SERIES ID for TV Episode.
	 * 
	 * @return Boolean, True if the operation is successful, else false.
	 * 
	 * This method saves the time stamp value of the current moment in miliseconds,
	 * since 1/1/1970  00:00:00:000.
	 * 
	 */
	public boolean saveTimeStampForDataFetch(String uniqueId){
		
		MsvLog.i(TAG, "SAVING TIMESTAMP ENTRY IN DATA_FETCH_TABLE");
		boolean response = false;
		
		ContentValues values = new ContentValues();			
		try {
			dbInstance.beginTransaction();		
			
			// Upsert on _id. An existing row gets a new time and a new row gets the id and the
			// time. Only the time column is written, so a fetch status already stored in the row
			// stays as it is.
			if(dbInstance.isUniqueIdAlreadyPresent(uniqueId)){
				
				String whereCondition = "_id= '"+ escapeSql(uniqueId) + "'";
				values.put("time", getCurrentTime());
				
				long updateId = dbInstance.updateTableItem(values,"data_fetch_time",whereCondition);
				if(updateId > 0 ){					
					response = true;
				}
			}
			else{				
				values.put("_id", uniqueId);
				values.put("time", getCurrentTime());
				long insertId = dbInstance.insert(values,"data_fetch_time");		
				if(insertId > 0)
				{	
					response = true; 
				}
			}
			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED DURING INSERTION IN 'DATA_FETCH_TIME_TABLE'-> "+e.getMessage());
		}
		finally {
			dbInstance.endTransaction();		
		}
		
		values.clear();
		return response;
	}
	
	/**
	 * @param uniqueId uniqueId TVEPISODE- SEASONID_ SERIES ID for TV Episode.
	 * @return Boolean, True if the operation is successful, else false.
	 * 
	 * This method clears the stored time stamp value for the unique id.
	 * 
	 */
	private boolean deleteTimeStampEntryBasedOnId(String uniqueId){
		
		MsvLog.i(TAG, "DELETING TIMESTAMP ENTRY FROM DATA_FETCH_TABLE");
		
		boolean response = false;
		
		ContentValues values = new ContentValues();
			
		try {
			dbInstance.beginTransaction();		
			
			// The row is kept and only its time is blanked, so the fetch status survives.
			// isRefreshRequiredForTableData then finds no usable time and asks for a refresh. An
			// id with no row is left alone and false is returned.
			if(dbInstance.isUniqueIdAlreadyPresent(uniqueId)){
				
				String whereCondition = "_id= '"+ escapeSql(uniqueId) + "'";
				//Make the column value blank!!
				values.put("time", "");				
				long updateId = dbInstance.updateTableItem(values,"data_fetch_time",whereCondition);
				if(updateId > 0 ){					
					response = true;
				}
			}
			
			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING FROM 'DATA_FETCH_TIME_TABLE'-> "+e.getMessage());
		}
		finally {
			dbInstance.endTransaction();		
		}
		
		values.clear();
		
		return response;
	}
	
	/**
	 * @param uniqueId uniqueId TVEPISODE- SEASONID_ SERIES ID for TV Episode.
	 * 
	 * @return String
	 * 
	 * Gets the time stamp value of the unique id (can be seasond id/category id) 
	 * when the data has been fetched, which can be used for comparing with current time to
	 * perform a refresh, if necessary.
	 * 
	 */
	private String getTimeStampWhenDataWasFetched(String uniqueId){
		
		MsvLog.i(TAG, "RETRIEVING TIMESTAMP, WHEN DATA FOR UNIQUE_ID WAS FETCHED ");
		return dbInstance.getTimeValueForGiveUniequeID(uniqueId);		
	}
	
	/**
	 * This writes the tv episode list for the category into the database.
	 * 
	 * @param categoryId,category ID for the list.
	 * 
	 * @param tvEpisodeList,List<Product>.
	 * 
	 * @return  Nothing
	 */

	public void saveTVEpisodeListForParticularCategoryID(String categoryId,List<MyLibraryProduct> tvEpisodeList,boolean isExistingDataToBeCleaned){
		
		MsvLog.i(TAG, "SAVING TV EPISODE LIST FOR SPECIFIED CATEGORY ID INTO DATABASE->"+categoryId );
		
		Product tvEpisode = null;
		long insertionId = 0;
		// TVS prefix: category 42 becomes TVS42.
		String _categoryId = "TVS"+categoryId;
		
		try{
			dbInstance.beginTransaction();
			
			//Delete the existing Tv Episodes data if there is any.
			if(isExistingDataToBeCleaned){
				cleanCategoryData(categoryId, "TVS");
				saveTimeStampForDataFetch(_categoryId);
			}
			
			for(int i=0;i<tvEpisodeList.size();i++){
				
				tvEpisode = tvEpisodeList.get(i);
				
				//check if the category and content id mapping already exists.
				if(!checkIfCategoryAndContentIdMappingAlreadyExists(_categoryId, tvEpisode.getContentItemId())){
					
					insertionId = dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoCategoryContentIdMappingTable(_categoryId, tvEpisode.getContentItemId()), MSVDatabase.getTableName(7));
				}
				//Insert only if the tvEpisode product data does not exist in either table.
				if(insertionId>=0
						&& !dbInstance.checkDataExistsInTable(tvEpisode.getContentItemId(),MSVDatabase.getTableName(9))
						&& !dbInstance.checkDataExistsInTable(tvEpisode.getContentItemId(),MSVDatabase.getTableName(6))){
					// Details are written only when the content id is in neither the episode table
					// nor the details table. An episode already stored is left unchanged.
					dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoProductDetailsTable(tvEpisode), MSVDatabase.getTableName(6));
					insertionId = dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoTVEpisodeTable(tvEpisode),MSVDatabase.getTableName(9));
					
					//if insertion is unsuccessful, then delete the corresponding category id content id mapping.
					if(insertionId <=0 ){
						// A failed episode insert removes the mapping made for it.
						dbInstance.deleteItemFromCategoryContentIDMappingTable(_categoryId,tvEpisode.getContentItemId());
					}	
				}
				MsvLog.i(TAG, " INSERTION SUCCESSFUL FOR TV EPISODE LIST WITH INSERTION_ID ->" + insertionId);
			}
			dbInstance.transactionSuccess();
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED DURING INSERTION OF TVEPISODE LIST FOR SPECIFIED CATEGORY_ID INTO DATABASE'-> "+e.getMessage());
		}
		finally{
			dbInstance.endTransaction();
		}		
	}
	
	/**
	 * This writes the tv episode list into the seasons data of the database.
	 * 
	 * @param tvEpisodeList,List<Product>.
	 *            
	 * @param seriesId, seasonId
	 * 
	 * @return  Nothing
	 */

	public void saveSeasonsInfo(List<MyLibraryProduct> tvEpisodeList, String seriesId, String seasonId, boolean isExistingDataToBeCleaned){
		
		MsvLog.i(TAG, "SAVING SEASONS INFO INTO DATABASE");
		
		TVEpisodeProduct tvEpisode = null;
		
		try{
			long insertionId = 0;
			dbInstance.beginTransaction();
			
			//Delete the existing data if there is any
			if(isExistingDataToBeCleaned){
				cleanSeasonEpisodeData(seriesId, seasonId);
				saveTimeStampForDataFetch(seriesId+seasonId);
			}
			
			for(int i=0;i<tvEpisodeList.size();i++){
				
				tvEpisode = tvEpisodeList.get(i);
				
				//check if the series, season and content id mapping already exists.	
				if(!checkIfSeriesSeasonAndContentIdMappingAlreadyExists(tvEpisode.getSeriesId(), tvEpisode.getSeasonId(), tvEpisode.getContentItemId())){
				
				// Mapping rows use the series and season ids carried by each episode. The seriesId
				// and seasonId arguments only choose what is cleaned and the timestamp key.
				ContentValues values = new ContentValues();
				values.put("seasonId", tvEpisode.getSeasonId());
				values.put("seriesId", tvEpisode.getSeriesId());
				values.put("_id",tvEpisode.getContentItemId());
				
					insertionId = dbInstance.insert(values, MSVDatabase.getTableName(10));
				}
				
				if(!dbInstance.checkDataExistsInTable(tvEpisode.getContentItemId(),MSVDatabase.getTableName(9))
						&& !dbInstance.checkDataExistsInTable(tvEpisode.getContentItemId(),MSVDatabase.getTableName(6))){
					dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoProductDetailsTable(tvEpisode), MSVDatabase.getTableName(6));
					// A failed episode insert removes the series, season and content id mapping,
					// so no mapping points at a missing episode.
					insertionId = dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoTVEpisodeTable(tvEpisode),MSVDatabase.getTableName(9));
						
					//if insertion is unsuccessful, then delete the corresponding mapping.
					if(insertionId <=0 ){
							
						//delete the series season and content id mapping table
						dbInstance.deleteItemFromSeriesSeasonContentIdMappingTable(tvEpisode.getSeriesId(), tvEpisode.getSeasonId(),tvEpisode.getContentItemId());
					}
				}
				
				MsvLog.i(TAG, " INSERTION OF SEASONS INFO SUCCESSFUL WITH INSERTION_ID->" + insertionId);
			}
			dbInstance.transactionSuccess();
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED DURING INSERTION OF SEASON INFO INTO DATABASE'-> "+e.getMessage());
		}
		finally{
			dbInstance.endTransaction();
		}		
	}
	

	public Cursor getTVEpisodeListCursorForParticularCategoryID(String categoryId){

		MsvLog.i(TAG, "RETRIEVING TVEPISODE PRODUCT DATA  FOR SPECIFIED CATEGORY ID->" + categoryId);
		
		return dbInstance.getTVEpisodeListCursor("TVS"+categoryId);
	}
	
	public Cursor getSeasonData(String seasonId, String seriesId){

		MsvLog.i(TAG, "RETRIEVING TVEPISODE LIST  FOR SPECIFIED SERIES ID->"+seriesId+" & SEASON ID->"+seasonId);
		return dbInstance.getSeriesDetailsCursor(seasonId, seriesId);
	}
	
	
	public ArrayList<String> getSeasonIds(String seriesId){
		
		MsvLog.i(TAG, "RETRIEVING SEASONS ID FOR SPECIFIED SERIES ID->"+seriesId);
		ArrayList<String> seasonsIds = new ArrayList<String>();
		
		Cursor cursor = dbInstance.getSeriesSeasonsMappingCursor(seriesId);
		
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			
			seasonsIds.add(cursor.getString(cursor.getColumnIndex("seasonId")));
			cursor.moveToNext();
		}
		cursor.close();
		MsvLog.i(TAG, " SIZE OF SEASONS IDS ->"+seasonsIds.size());
		
		return seasonsIds;
	}
	
	public void setSeasonIds(String seriesId,List<String> seasonsId){
		
		MsvLog.i(TAG, "SAVING SEASONS_ID IN SERIES - SEASONS MAPPING TABLE");
		
		try{
			dbInstance.beginTransaction();
							
			for(int i=0;i<seasonsId.size();i++){
				
				ContentValues values = new ContentValues();
				values.put("seriesId", seriesId);
				values.put("seasonId", seasonsId.get(i));
				// Pairs already mapped are skipped, so repeating a call with the same list adds no
				// rows.
				if(!checkIfSeasonIdAlreadyExistsforSeriesId(seriesId, seasonsId.get(i))){

				long insertionId = dbInstance.insert(values, MSVDatabase.getTableName(11));
				MsvLog.i(TAG, " INSERTION SUCCESSFUL IN SERIES - SEASONS MAPPING TABLE WITH INSERTION_ID->"+insertionId);	
				}
			}
			
			dbInstance.transactionSuccess();
		}
		
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED WHILE INSERTING IN 'SERIES-SEASONS MAPPING TABLE'-> "+e.getMessage());
			
		}
		finally{
			dbInstance.endTransaction();
		}			
	}
	
	public Product getDetailedProduct(String contentType,String contentId){
		Product product = null;
		
		MsvLog.i(TAG, "RETRIEVING PRODUCT DATA BASED ON CONTENT ID->"+contentId+" & CONTENT TYPE->"+contentType);
		
		Cursor cursor = dbInstance.getDetailedProductCursor(contentType,contentId);
		
		try{			
		
			cursor.moveToFirst();
			
			if(cursor.getCount() > 0)
			{
				//Check all the column indexes for the table present again.
				MSVDatabaseColumns.setProductDetailsTableColumnIndexes(cursor);
			    // creatProductDataBasedOnCursor reads through those shared static indexes, so they
			    // must be set from this cursor first.
			    product = creatProductDataBasedOnCursor(cursor);
			}
			cursor.close();
		}
		catch(Exception e){
			
			MsvLog.e(TAG, " ERROR OCCURED WHILE RETRIEVING PRODUCT_DATA FROM DB-> "+e.getMessage());
		}
		
		// Null when no row matches or the read fails.
		return product;		
	}
	
	/**
	 * Fills a MyLibraryProduct using the indexes set by setProductDetailsTableColumnIndexes, where
	 * -1 marks a missing column. Integer fields and ratings are copied only when greater than 0,
	 * so a stored 0 keeps the product default. Any exception, such as a non-numeric file size,
	 * stops the filling, and the product built so far is returned.
	 */
	private Product creatProductDataBasedOnCursor(Cursor cursor){
		
		int index = -1;
		MyLibraryProduct product = null;
		String contentType = null;

		try {

			product = new MyLibraryProduct();
			
			// ContentId
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_CONTENT_ID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setContentItemId(cursor.getString(index));

			// Product Id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PRODUCT_ID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setProductId(cursor.getString(index));

			// Title
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_TITLE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setTitle(cursor.getString(index));

			// Thumb Url
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_THUMB_URL_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setProductThumbnailUrl(cursor.getString(index));

			// Small thumbnail Url
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SMALL_THUMB_URL_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setProductSmallImgUrl(cursor.getString(index));

			// Large thumbnail Url
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_LARGE_THUMB_URL_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setProductLargeImgUrl(cursor.getString(index));

			// Preview Url
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PREVIEW_URL_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setContentPreviewUrl(cursor.getString(index));

			// HD Preview Url
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PREVIEW_HD_URL_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setContentPreviewHDUrl(cursor.getString(index));

			// Content Type
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_CONTENT_TYPE_INDEX;
			if (index > -1 && cursor.getString(index) != null) {
				product.setContentType(cursor.getString(index));
				contentType = cursor.getString(index);
			}

			// Product Status
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PRODUCT_STATUS_INDEX;
			if (index > -1 && cursor.getInt(index) > 0)
				product.setProductStatus(cursor.getInt(index));

			// Download State
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_DOWNLOAD_STATE_INDEX;
			if (index > -1 && cursor.getInt(index) > 0)
				product.setDownloadState(cursor.getInt(index));

			// Offer Type
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_OFFER_TYPE_INDEX;
			if (index > -1 && cursor.getInt(index) > 0)
				product.setOfferType(cursor.getInt(index));

			// Purchase Type
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PURCHASE_TYPE_INDEX;
			if (index > -1 && cursor.getInt(index) > 0)
				product.setPurchaseType(cursor.getInt(index));

			// Media Id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_MEDIA_ID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setMediaId(cursor.getString(index));

			// Play Duration
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PLAY_DURATION_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setLength(cursor.getString(index));

			// Release year
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_RELEASE_YEAR_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setYear(cursor.getString(index));

			// Genre
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_GENRE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setGenres(cursor.getString(index));

			// Providers
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PROVIDER_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setProviders(cursor.getString(index));

			// User Rating
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_USER_RATING_INDEX;
			if (index > -1 && cursor.getFloat(index) > 0.0f)
				product.setRating(cursor.getFloat(index));

			// Mpaa Rating
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_RATING_MPAA_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setMpaaType(cursor.getString(index));

			// Transaction Id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_TRANSACTION_ID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setTransactionId(cursor.getString(index));

			// Description
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_DESCRIPTION_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setDescription(cursor.getString(index));

			// Cast
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_CAST_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setCast(cursor.getString(index));

			// Director
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_DIRECTOR_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setDirector(cursor.getString(index));

			// My Rating
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_MY_RATING_INDEX;
			if (index > -1 && cursor.getFloat(index) > 0.0f)
				product.setMyRating(cursor.getFloat(index));

			// Purchase SD Price
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PURCHASE_SD_PRICE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setPurchaseSDPrice(cursor.getString(index));

			// Purchase HD Price
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PURCHASE_HD_PRICE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setPurchaseHDPrice(cursor.getString(index));

			// Purchase SD ProductId
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PURCHASE_SD_PRODID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setPurchaseSDProductId(cursor.getString(index));

			// Purchase HD Product Id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PURCHASE_HD_PRODID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setPurchaseHDProductId(cursor.getString(index));

			// Rent Is Real Hd
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_RENT_IS_REAL_HD_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setIsRealHD(cursor.getString(index));

			// Download Url
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_DOWNLOAD_URL_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setDownloadUrl(cursor.getString(index));

			// Content File Name
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_CONTENT_FILE_NAME_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setContentFileName(cursor.getString(index));

			// Rental SD Price
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_RENT_SD_PRICE_INDEX;
			if (index > 0 && cursor.getString(index) != null)
				product.setRentSDPrice(cursor.getString(index));

			// Rental HD Price
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_RENT_HD_PRICE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setRentHDPrice(cursor.getString(index));

			// Rental SD Product Id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_RENT_SD_PRODID_INDEX;
			if (index > 0 && cursor.getString(index) != null)
				product.setRentSDProductID(cursor.getString(index));

			// Rental HD Product Id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_RENT_HD_PRODID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setRentHDProductID(cursor.getString(index));

			// PId Paid
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_STR_PID_PAID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setStrPIDPAID(cursor.getString(index));

			// Purchase price
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PURCHASE_PRICE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setPurchasePrice(cursor.getString(index));

			// Nick Name
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_NICK_NAME_INDEX;
			if (index > 0 && cursor.getString(index) != null)
				product.setNickName(cursor.getString(index));

			// Last Name
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_LAST_NAME_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setLastName(cursor.getString(index));

			// Date Create Date
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_DTM_CREATE_DATE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setDtmCreateDate(cursor.getString(index));

			// Mobile File Size
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_MOBILE_FILE_SIZE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setMobileFileSize(Integer.parseInt(cursor.getString(index)));

			// Media Format
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_MEDIA_FORMAT_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setMediaFormat(cursor.getString(index));

			// Rental viewing window
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_RENTAL_VIEWING_WINDOW_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setRentalViewingWindow(Integer.parseInt(cursor.getString(index)));

			// Blackout Indicator state
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_BLACKOUT_INDICATOR_STATUS_INDEX;
			// Blackout defaults to true. It is false only when the column is present and holds 0.
			if (index > 0 && cursor.getInt(index) == 0) {
				product.setBlackOutIndicatorStatus(false);
			} else {
				product.setBlackOutIndicatorStatus(true);
			}

			// Blackout Start Date
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_BLACKOUT_START_DATE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setBlackOutStartDate(cursor.getString(index));

			// Black out end date
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_BLACKOUT_END_DATE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setBlackOutEndDate(cursor.getString(index));

			// Black out reason
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_BLACKOUT_REASON_INDEX;
			if (index > 0 && cursor.getString(index) != null)
				product.setBlackOutReason(cursor.getString(index));

			// Blackout active state
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_IS_BLACKOUT_ACTIVE_INDEX;
			if (index > 0 && cursor.getInt(index) == 0) {
				product.setBlackOutActive(false);
			} else {
				product.setBlackOutActive(true);
			}

			// Subscription state
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_IS_SUBSCRIPTION_INDEX;
			// Subscription is true only for the value 1.
			if (index > 0 && cursor.getInt(index) == 1) {
				product.setSubscription(true);
			} else {
				product.setSubscription(false);
			}

			// Subscription channel
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SUBSCRIPTION_CHANNEL_INDEX;
			if (index > 0) {
				product.addSubscriptionChannel(cursor.getString(index));
			}

			// Subscription start date
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SUBSCRIPTION_START_DATE_INDEX;
			if (index > 0)
				product.setSubscriptionStartDate(cursor.getString(index));

			// Subscription End Date
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SUBSCRIPTION_END_DATE_INDEX;
			if (index > 0)
				product.setSubscriptionEndDate(cursor.getString(index));

			// Subscription Sd product id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SUBSCRIPTION_SD_PRODID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setSubscriptionSDProductId(cursor.getString(index));

			// Subcription HD product id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SUBSCRIPTION_HD_PRODID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setSubscriptionHDProductId(cursor.getString(index));

			// Local file path
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_LOCAL_MEDIA_PATH_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setLocalMediaPath(cursor.getString(index));

			// Target Purchase Product Id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_TARGET_PURCHASE_PRODID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setTargetPurchaseProductId(cursor.getString(index));

			// User Id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_USER_ID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setUserId(cursor.getString(index));

			// Purchase Date
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_PURCHASE_DATE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setPurchaseDate(cursor.getString(index));

			// Exipry Date
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_EXPIRY_DATE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setExpiryDate(cursor.getString(index));

			// Rental View Type
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_RENTAL_VIEW_TYPE_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setRentalViewType(cursor.getInt(index));

			// Device id
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_DEVICE_ID_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setDeviceId(cursor.getString(index));

			// First name
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_FIRSTNAME_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setFirstName(cursor.getString(index));

			// Server time
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SERVER_TIME_INDEX;
			if (index > -1 && cursor.getString(index) != null)
				product.setStrServerTime(cursor.getString(index));

			// Book mark's state
			index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_WATCH_LIST_INDEX;
			MsvLog.i(TAG, "BOOKMARK INDEX-> " + index);
			if (index > -1) {
				MsvLog.i(TAG, " BOOKMARK_STATE-> " + cursor.getInt(index));
				if (cursor.getInt(index) == 1)
					product.setIsInWatchList(true);
				else
					product.setIsInWatchList(false);
			} else
				product.setIsInWatchList(false);

			// Series and episode fields are read only for content type TVS, in any case.
			if ((contentType != null) && (contentType.equalsIgnoreCase("TVS"))) {

				// Series Id
				index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SERIES_ID_INDEX;
				if (index > -1 && cursor.getString(index) != null) {
					MsvLog.i(TAG, " >>> SERIES ID FROM CURSOR-> " + cursor.getString(index));
					product.setSeriesId(cursor.getString(index));
				}

				// Series Name
				index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SERIES_NAME_INDEX;
				if (index > -1 && cursor.getString(index) != null) {
					product.setSeriesName(cursor.getString(index));
					MsvLog.i(TAG, " >>>  SERIES NAME FROM CURSOR->" + cursor.getString(index));
				}
				// Episode Name
				index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_EPISODE_NAME_INDEX;
				if (index > -1 && cursor.getString(index) != null)
					product.setEpisodeName(cursor.getString(index));

				// TV Rating
				index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_TV_RATING_INDEX;
				if (index > -1 && cursor.getString(index) != null)
					product.setRatingTV(cursor.getString(index));

				// Episode Id
				index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_EPISODE_ID_INDEX;
				if (index > -1 && cursor.getString(index) != null)
					product.setEpisodeId(cursor.getString(index));

				// Original Air Date
				index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_ORIGINAL_AIR_DATE_INDEX;
				if (index > 0 && cursor.getString(index) != null)
					product.setOriginalAirDate(cursor.getString(index));

				// Season number
				index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SEASON_INDEX;
				if (index > -1 && cursor.getString(index) != null)
					product.setSeason(cursor.getString(index));

				// Season Id
				index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_SEASON_ID_INDEX;
				if (index > -1 && cursor.getString(index) != null)
					product.setSeasonId(cursor.getString(index));

				// Episode Number
				index = MSVDatabaseColumns.MSVDatabaseColumnsForProductDetailsTable.TABLE_COLUMN_EPISODE_NUMBER_INDEX;
				if (index > -1 && cursor.getString(index) != null)
					product.setEpisodeNumber(cursor.getString(index));
			}
		} catch (Exception e) {

			MsvLog.e(TAG, " ERROR OCCURED WHILE MAKING CONTENT VALUES_PAIRS...------> " + e.getMessage());
		}
		
		return product;
	}
	
	
	/**
	 * This writes the number of episodes for the season and series id.
	 * @param seriesId.
	 * @param seasonId.
	 * @param _total number of episodes.
	 * @return  Nothing.
	 */

	public void saveTotalAvailableEpisodesForGivenSeasonID(String seriesId,String seasonId, int _total) {
		
		MsvLog.i(TAG, "SAVING TOTAL NUMBER OF TV EPISODE AVAILABLE FOR SPECIFIED SEASON ID->"+seasonId+" &SERIES ID->"+seriesId);
		
		// The key is the series id followed directly by the season id. Unlike the category count,
		// an existing key has its count updated.
		String _categoryID = seriesId+seasonId;
		ContentValues values = new ContentValues();
		values.put("categoryId", _categoryID);
		values.put("totalAvailableMovies", _total);
		
		try{
			dbInstance.beginTransaction();
			
			long insertId = dbInstance.insert(values, MSVDatabase.getTableName(8));
			// -1 from the insert is taken to mean the key already exists, so the count is written
			// over it.
			if(insertId == -1){

				// we are already inserted this season/series id. Need to update the corresponding value.						
				String whereCondition = "categoryId='"+ escapeSql(_categoryID)+ "'";
				
				MsvLog.i(TAG, "ALREADY INSERTED THE CATEGORY ID SO UPDATE THE TOTAL NUMBER OF MOVIES");
				
				values.remove("categoryId");
				dbInstance.updateTableItem(values,MSVDatabase.getTableName(8), whereCondition);
			}
			values.clear();
			dbInstance.transactionSuccess();
			
		}
		catch(Exception e){
			MsvLog.e(TAG, " ERROR OCCURED WHILE SAVING TOTAL AVAILABLE EPISODES -> "+e.getMessage());
			
		}
		finally{
			dbInstance.endTransaction();
		}		
	}
	
	/**
	 * This returns the stored total number of episodes for the given season and series id.
	 * @param seriesId.
	 * @param seasonId.
	 * 
	 * @return num count.
	 */

	public int getTotalAvailableEpisodesForGivenSeasonID(String seriesId ,String seasonId) {

		MsvLog.i(TAG, "RETRIEVING TOTAL NUMBER OF TV EPISODE AVAILABLE FOR SPECIFIED SEASON_ID-> "+seasonId+" & SERIES ID->"+seriesId);
		return dbInstance.getTotalAvailableMovies(seriesId+seasonId);
	}
	
	//Private function helpers to create instances of database items from other objects
	private MSVDatabaseItem getProductItem(MyLibraryProduct currentProduct){
		
		MSVDatabaseItem item = new MSVDatabaseItem();
		item.setContentId(currentProduct.getContentItemId());
		item.setTitle(currentProduct.getTitle());
		item.setThumbnailURL(currentProduct.getProductThumbnailUrl());
		if(currentProduct.getLength() != null)
		{
			try
			{
				// A length that is not a whole number is logged and leaves the duration unset.
				item.setDuration(Integer.parseInt(currentProduct.getLength()));
			}
			catch(NumberFormatException e)
			{
				MsvLog.e(TAG, "Number Format Exception while converting the Duration -> "+e.getMessage());
			}
		}
		item.setYear(currentProduct.getYear());
		item.setPurchaseDate(currentProduct.getPurchaseDate());
		item.setPurchasePrice(currentProduct.getPurchasePrice());
		item.setGenres(currentProduct.getGenres());
		item.setUserId(currentProduct.getUserId());
		item.setOfferType(currentProduct.getOfferType());	
		item.setPurchaseType(currentProduct.getPurchaseType());
		item.setUserRating(currentProduct.getRating());
		// The single rating field holds the TV rating for TVS content and the MPAA rating
		// otherwise, matching how createProductFromMyLibraryCursor reads it back.
		if(currentProduct.getContentType() != null){
			if(currentProduct.getContentType().equalsIgnoreCase("TVS")){
				item.setRatingTVorMOV(currentProduct.getRatingTV());
			}
			else{
				item.setRatingTVorMOV(currentProduct.getMpaaType());
			}
		}		
		if(currentProduct.isInWatchList())
			item.setWatchList(1);
		else
			item.setWatchList(0);
		if(currentProduct.getContentType() != null)
			item.setContentType(currentProduct.getContentType());
		item.setExpiryDate(currentProduct.getExpiryDate());
		item.setRentalViewType(currentProduct.getRentalViewType());
		item.setDeviceId(currentProduct.getDeviceId());
		item.setServerTime(currentProduct.getStrServerTime());
		item.setFirstName(currentProduct.getFirstName());
		item.setMyRating(currentProduct.getMyRating());
		item.setSmallThumbnailUrl(currentProduct.getProductSmallImgUrl());
		item.setLargeThumbNailUrl(currentProduct.getProductLargeImgUrl());
		item.setTransactionId(currentProduct.getTransactionId());
		item.setContentFileName(currentProduct.getContentFileName());
		item.setMediaId(currentProduct.getMediaId());
		item.setProductId(currentProduct.getProductId());
		item.setProductStatus(currentProduct.getProductStatus());
		item.setLocalMediaPath(currentProduct.getLocalMediaPath());
		item.setAssetOnFS(currentProduct.isAssetOnFS());
		item.setFileSize(currentProduct.getFileSize());
		item.setSubscription(currentProduct.isSubscriptionItem()); 
		// getSubscriptionChannelEmu() must not return null here, since toString is called on it.
		item.setSubscriptionChannel(currentProduct.getSubscriptionChannelEmu().toString());
		item.setDownloadState(currentProduct.getDownloadState());

		return item;
	}

	/**
	 * This function returns the products present from the input table, based on the inputTableType [Watch list/purchase list]
	 * @param baseTableID
	 *            [Watch list table ID or purchase list table ID]
	 * @return list of products
	 */
	private ArrayList<MyLibraryProduct> getProductsDataBasedOnTableID(
			int baseTableID, String whereCondition) {

		// baseTableID 2 is the watch list and 1 the purchase list, as the callers use them.
		// whereCondition, when given, includes its WHERE keyword.
		ArrayList<MyLibraryProduct> product = new ArrayList<MyLibraryProduct>();

		// Creates cursor
		Cursor cursor = dbInstance
				.getCursorObjectForProductsBasedOnInputTableJoinedWithProducts(
						baseTableID, whereCondition);
		// Creates a product for every row
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			product.add(new MyLibraryProduct(createProductFromCursor(cursor)));
			cursor.moveToNext();
		}

		cursor.close();

		return product;
	}
	
	private ArrayList<String> getIDs(int dataType, String whereCondition) {

		ArrayList<String> ids = new ArrayList<String>();

		// Creates cursor
		Cursor cursor = dbInstance.getCursorContainingProductIDsBasedOnInputTableJoinedWithProducts(dataType, whereCondition);
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			// The id is taken from the first column of each row.
			ids.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return ids;
	}
	public boolean cleanMSVDatabase(){
		MsvLog.i(TAG, "DELETING ALL TABLES DATA FROM DB ..");
		boolean response = true;
		try {						
			dbInstance.beginTransaction();
			// Clears the catalog, detail, mapping, count, fetch time and user tables in one
			// transaction. The my library table is not in this list.
			dbInstance.cleanTable("watchlist_products");
			dbInstance.cleanTable("myratings_products");
			dbInstance.cleanTable("sortoptions_data");
			dbInstance.cleanTable("categories_data");
			dbInstance.cleanTable("detail_product_data");
			dbInstance.cleanTable("category_contentid_mapping");
			dbInstance.cleanTable("total_available_movies");
			dbInstance.cleanTable("details_tvepisode_data");
			dbInstance.cleanTable("seasons_data");
			dbInstance.cleanTable("series_seasons_mapping");
			dbInstance.cleanTable("data_fetch_time");
			dbInstance.cleanTable("seasons_data");				
			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING ALL TABLES DATA FROM DB -> "+e.getMessage());
			response = false;
		}
		finally {
		dbInstance.endTransaction();
		}
		return response;
	}
	
	public boolean cleandDatabaseOnUserSignOut(){
		MsvLog.i(TAG, "DELETING DATA ON USER SIGN OUT ..");
		boolean response = true;
		try {						
			dbInstance.beginTransaction();
			// Sign out drops the watch list and ratings. It removes offerType 1 library rows in
			// download state -1 or 0 and resets purchase fields on the rest, so downloads in other
			// states stay. The helpers called here open their own transactions inside this one.
			dbInstance.cleanTable("watchlist_products");
			dbInstance.cleanTable("myratings_products");
			clearMyLibrary();
			resetMyLibrary();
			// Only the sort options for data types 1 and 2 are removed. Per-category sort and
			// filter rows stay.
			deleteSortOptionsForUserData();
			// With its MY_LIBRARY_REQUEST row gone, isDataFetchRequestRequired reports a request
			// as needed for that id. The purchase history and watch list statuses are then set
			// back to 0 where their rows exist.
			deleteEntryFromDataFetchTable();
			
			//Make database status fetch requests to false.
			resetDataFetchRequest("PURCHASE_HISTORY_ID");
			resetDataFetchRequest("WATCH_LIST_ID");
			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.e(TAG, " ERROR OCCURED WHILE DELETING ALL TABLES DATA FROM DB -> "+e.getMessage());
			response = false;
		}
		finally {
		dbInstance.endTransaction();
		}
		return response;
	}
	
	/**
	 * This function resets the data fetch status flags of the purchase history
	 * and the watch list requests.
	 */
	public void resetDatabaseStatusFlags(){
		
		resetDataFetchRequest("PURCHASE_HISTORY_ID");
		resetDataFetchRequest("WATCH_LIST_ID");
	}
	
	private void deleteEntryFromDataFetchTable(){		
		dbInstance.deleteItem("MY_LIBRARY_REQUEST", "_id", "data_fetch_time");
	}
	
	private void deleteSortOptionsForUserData(){
		//Clear sort options
		MsvLog.i(TAG,"DELETING SORT OPTIONS FROM SORT_OPTIONS_TABLE FOR PURCHASE & BOOKMARKS");		
		dbInstance.deleteItem("1", "productType", "sortoptions_data");
		dbInstance.deleteItem("2", "productType", "sortoptions_data");
	}
	/**
	 * Thie function will delete the table data present in the input table
	 * @param tableName DB table name.
	 * @return true for success and false for failure
	 */
	public boolean cleanTable(String tableName) {
		MsvLog.i(TAG, "DELETING ALL ROWS IN SPECIFIED TABLE->" + tableName);
		return dbInstance.cleanTable(tableName);		
	}
	

	/**
	 * This function will return the list of columns present in 
	 * the string array passed as input parameter.
	 * @param array of column names
	 * @return returns the array list containing the names of the columns
	 */
	public ArrayList<String> getArrayListofColumns(String[] array) {
		MsvLog.i(TAG, "RETRIEVING LIST OF COLUMNS FROM DATABASE");
		return dbInstance.getArrayList(array);
	}
	
	//private function to create product data from the cursor 
	private Product createProductFromCursor(Cursor cursor){
		
		MyLibraryProduct product = new MyLibraryProduct();
						
		// The cursor must have a non-null contentType column, because it chooses whether
		// ratingMpaa is stored as the TV or the MPAA rating.
		if(cursor.getString(cursor.getColumnIndex("contentType")).equalsIgnoreCase("TVS")){
			product.setRatingTV(cursor.getString(cursor.getColumnIndex("ratingMpaa")));
		}
		else{
			product.setMpaaType(cursor.getString(cursor.getColumnIndex("ratingMpaa")));
		}
		
		int index = cursor.getColumnIndex("title");
		if(index >= 0)
			product.setTitle(cursor.getString(index));
		
		index = cursor.getColumnIndex("_id");
		if(index >= 0)
			product.setContentItemId(cursor.getString(index));
		
		index = cursor.getColumnIndex("userId");
		if(index >= 0)
			product.setUserId(cursor.getString(index));
		
		index = cursor.getColumnIndex("thumbnailURL");
		if(index >= 0)
			product.setProductThumbnailUrl(cursor.getString(index));
		
		index = cursor.getColumnIndex("contentType");
		if (index >= 0)
			product.setContentType(cursor.getString(index));

		index = cursor.getColumnIndex("offerType");
		if (index >= 0)
			product.setPurchaseType(cursor.getInt(index));

		index = cursor.getColumnIndex("productId");
		if(index >= 0)
			product.setProductId(cursor.getString(index));
		
		index = cursor.getColumnIndex("mediaId");
		if(index >= 0)
			product.setMediaId(cursor.getString(index));
				
		index = cursor.getColumnIndex("purchasedate");
		if(index >= 0)
			product.setPurchaseDate(cursor.getString(index));
		
		index = cursor.getColumnIndex("year");
		if(index >= 0)
			product.setYear(cursor.getString(index));
		
		index = cursor.getColumnIndex("userRating");
		if(index >= 0)
			product.setRating(cursor.getFloat(index));

		index = cursor.getColumnIndex("myRating");
		if(index >= 0)
			product.setMyRating(cursor.getFloat(index));
		
		index = cursor.getColumnIndex("genres");
		if(index >= 0)
			product.setGenres(cursor.getString(index));
		
		index = cursor.getColumnIndex("duration");
		if(index >= 0)
			product.setLength(String.valueOf(cursor.getInt(index)));			
		
		index = cursor.getColumnIndex("expiryDate");
		if(index >= 0)
			product.setExpiryDate(cursor.getString(index));

		index = cursor.getColumnIndex("rentalViewType");
		if(index >= 0)
			product.setRentalViewType(cursor.getInt(index));

		index = cursor.getColumnIndex("deviceId");
		if(index >= 0)
			product.setDeviceId(cursor.getString(index));

		index = cursor.getColumnIndex("watchList");
		if(index >= 0){
			if(cursor.getInt(index) == 1 ){	
				product.setIsInWatchList(true);
			}else{				
				product.setIsInWatchList(false);
			}
		} else {				
			product.setIsInWatchList(false);
		}
		
		index = cursor.getColumnIndex("firstName");
		if(index >= 0)
			product.setFirstName(cursor.getString(index));
			
		index = cursor.getColumnIndex("serverTime");				
		if(index >= 0)
			product.setStrServerTime(cursor.getString(index));
		
		index = cursor.getColumnIndex("smallThumbnailURL");			
		if(index >= 0)
			product.setProductSmallImgUrl(cursor.getString(index));
		
		index = cursor.getColumnIndex("largeThumbnailURL");			
		if(index >= 0)
			product.setProductLargeImgUrl(cursor.getString(index));
		
		index = cursor.getColumnIndex("mediaId");			
		if(index >= 0)
			product.setMediaId(cursor.getString(index));
        
		index = cursor.getColumnIndex("transactionId");			
		if(index >= 0)
			product.setTransactionId(cursor.getString(index));	
			
		return product;		
	}

	//private functions to check whether mappings already exist
	private boolean checkIfSeasonIdAlreadyExistsforSeriesId(String seriesId , String seasonsId){
		
		boolean response = false;		
		MsvLog.i(TAG, "CHECKING WHETHER SERIESID->"+seriesId+" & SEASON_ID->"+seasonsId+"  MAPPING EXISTS IN 'SERIES_SEASONS_MAPPING_TABLE'");
		
		Cursor cursor = dbInstance.getCursorforCheckingSeasonsId(seriesId, seasonsId);	
		int count = cursor.getCount();
		cursor.close();
		if(count>0){
			MsvLog.v(TAG, "SERIESID->"+seriesId+" & SEASON_ID->"+seasonsId+"  MAPPING EXISTS IN 'SERIES_SEASONS_MAPPING_TABLE'");
			response = true;
		}
		return response;
	}
	
	private boolean checkIfSeriesSeasonAndContentIdMappingAlreadyExists(String seriesId,String seasonsId,String contentId){
		
		boolean response = false;		
		MsvLog.i(TAG, "CHECKING WHETHER SERIES_ID->"+seriesId+"&SEASON_ID->"+seasonsId+" & CONTENT_ID->"+contentId+" MAPPING EXISTS IN 'SERIES_SEASONS_MAPPING_TABLE'");
		
		Cursor cursor = dbInstance.getCursorforCheckingItemInSeriesSeasonCotentIdMappingTable(seriesId, seasonsId, contentId);	
		int count = cursor.getCount();
		cursor.close();
		if(count>0){
				MsvLog.v(TAG, "SERIES_ID->"+seriesId+"&SEASON_ID->"+seasonsId+" & CONTENT_ID->"+contentId+"  MAPPING EXISTS IN 'SERIES_SEASONS_MAPPING_TABLE'");
				response = true;
		}
		return response;
	}
	
	private boolean checkIfCategoryAndContentIdMappingAlreadyExists(String categoryId, String contentId){
		
		boolean response = false;		
		MsvLog.i(TAG, "CHECKING WHETHER CATEGORYID->"+categoryId+" & CONTENTID->"+contentId+" MAPPING EXISTS IN 'CATEGORY_CONTENTID_MAPPING_TABLE '");
				
		Cursor cursor = dbInstance.getCursorforCheckingCategoryAndContentIdMapping(categoryId,contentId);	
				int count = cursor.getCount();
				cursor.close();
				if(count>0){
						MsvLog.v(TAG, " CATEGORYID "+categoryId+" & CONTENTID "+contentId+"MAPPING EXISTS IN 'CATEGORY_CONTENTID_MAPPING_TABLE '");
						response = true;
				}
				return response;
	}

	
	/**
	 * Writes the product into the details table (getTableName(6)), inserting or updating by
	 * content id. For TV episodes it also adds a row to getTableName(9). Returns false for a null
	 * or empty content id, a failed insert, or an update that changed no row, and true once every
	 * needed write is done.
	 */
	private boolean insertDataIntoTable(Product product){
		
		boolean response = false;
		long insertionId = -1;
		// Nothing is written without a content id, because every write below is keyed on it.
		if((product.getContentItemId() != null) && !product.getContentItemId().equalsIgnoreCase("")){
			
			//Check if the content already exists in product data table and insert/update
			if(!dbInstance.checkDataExistsInTable(product.getContentItemId(),MSVDatabase.getTableName(6))){
			
				insertionId = dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoProductDetailsTable(product), MSVDatabase.getTableName(6));
				MsvLog.i(TAG, "INSERTION SUCCESSFUL IN  DETAIL_PRODUCT_DATA_TABLE  WITH INSERTION_ID->"+insertionId);
				if(insertionId == -1){
					MsvLog.i(TAG, " ERROR IN INSERTING IN DETAIL_PRODUCT_DATA_TABLE");
					return response;
				}
			}
			else{				
				//Do the updation					
				String whereCondition = "_id= '" + escapeSql(product.getContentItemId()) + "'";
				
				int updateId = dbInstance.updateTableItem(MSVDatabaseItem.getContentValueObjectToInsertIntoProductDetailsTable(product), MSVDatabase.getTableName(6), whereCondition);
				// An update that matches no row returns false before the episode step is reached.
				if(updateId > 0){
					MsvLog.i(TAG, " UPDATION  SUCCESSFUL FOR  CONTENT_ID-> "+product.getContentItemId() );
				}
				else{
					return response;
				}				
			}
			
			//If it is TV Episode, then insert into the tv episode table also
			if((product instanceof TVEpisodeProduct) && (product.getContentType() != null) && (product.getContentType().equals("TVS"))){
				
				//Insert only if the content doesn't exist in tv episode data table
				if((!dbInstance.checkDataExistsInTable(product.getContentItemId(),MSVDatabase.getTableName(9)))){
				
					// The episode table is filled only for a TVEpisodeProduct whose content type
					// equals "TVS" exactly, with case significant here. It is filled only when no
					// episode row exists yet, so an existing episode row is not updated.
					insertionId = dbInstance.insert(MSVDatabaseItem.getContentValueObjectToInsertIntoTVEpisodeTable(product),MSVDatabase.getTableName(9));	
					MsvLog.i(TAG,"INSERTION SUCCESSFUL IN TVEPISODE_DETAIL_PRODUCT_DATA_TABLE WITH INSERTION_ID"+insertionId );
					if(insertionId == -1 ){
						MsvLog.i(TAG, " ERROR IN INSERTING IN DETAIL_TVEPISODE_PRODUCT_DATA_TABLE");
						return response;
					}						
				}	
			}
			response = true;			
		}		
		return response;
	}
	
	//Fetches the current time.
	private String getCurrentTime(){
		
		long currentTime = Calendar.getInstance().getTime().getTime();
		// Format is "T" plus epoch milliseconds, for example T1345954764246.
		// isRefreshRequiredForTableData strips exactly one leading character before parsing, so
		// the prefix must stay one character long.
		return "T"+currentTime;
	}

	//Escapes single quotes so that the value can be used inside a quoted SQL literal.
	private String escapeSql(String value){
		
		// Each single quote is doubled so the value stays inside the '...' literals the callers
		// build; for example, O'Brien becomes O''Brien. Every value this class places between
		// quotes in a where condition passes through here. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	
	/**
	 * This function decides whether the data needs to be refreshed or not for the stored
	 * entry in the database, based on the provided unique id and the refresh time
	 * @param uniqueId UniqueID (can be SeriesId+SeasonId or categoryID)
	 * @param refreshTime refresh time for data in seconds.
	 * @return boolean, "True" if the refresh is required, else it returns false.
	 */
	public boolean isRefreshRequiredForTableData(String uniqueId,long refreshTime){
		
		MsvLog.i(TAG, "CHECKING WHETHER REFRESH IS REQUIRED FOR SPECIFIED UNIQUE_ID->"+uniqueId);
		boolean response = false;		
		long currentTime; 
		long prevTime;		
				
		String getLastFetchTimeFromDB = getTimeStampWhenDataWasFetched(uniqueId);
		
		// The stored value is "T" followed by epoch milliseconds, as written by getCurrentTime.
		// Anything shorter than two characters has no time to read and counts as never fetched, so
		// a refresh is required. That includes the blanked value written by
		// deleteTimeStampEntryBasedOnId.
		if((getLastFetchTimeFromDB != null) && (getLastFetchTimeFromDB.length() > 1)){			
			
			//From the second position in the string, we have the long value of the time which is converted to string.
			//Format of generated time is T1345954764246
			getLastFetchTimeFromDB = getLastFetchTimeFromDB.substring(1);				
			try{
				// The parse expects exactly one prefix character before the digits. A stored value
				// that does not parse as a long is logged, and the method then returns false.
				prevTime = Long.parseLong(getLastFetchTimeFromDB);				
				currentTime = Calendar.getInstance().getTime().getTime(); 
				long timeDiff = (currentTime - prevTime);
				// refreshTime is in seconds while the difference is in milliseconds, hence the
				// factor 1000. Example: refreshTime 3600 gives 3,600,000 ms, so data stored as
				// T1345954764246 needs a refresh once the clock reaches 1345958364246.
				if(timeDiff >= (refreshTime * 1000))
				{
					//We need to go and fetch the data from the server.
					response = true;					
				}
			}
			catch(NumberFormatException e){
				MsvLog.e(TAG, "EXCEPTION OCCURED->"+e.getMessage());
			}
		}
		else{
			//No stored fetch time, a refresh is needed.
			MsvLog.v(TAG, " REFRESH IS REQUIRED FOR THE PARTICULAR ENTRY IN DB WITH ID-> "+uniqueId);
			
			response = true;
		}
		return response;
		
	}
	
	/**
	 * This function starts the data fetch request.
	 *
	 * @param uniqueId UniqueId
	 * @return boolean, true if the operation is successful, else false.
	 * 
	 */
	public boolean startDataFetchRequest(String uniqueId){
		
		boolean response = false;
		ContentValues values = new ContentValues();			
		try {
			dbInstance.beginTransaction();		
			
			// Upsert on _id. An existing row keeps its time and only has datafetchstatus set to 1.
			// A new row is given only the id and the status.
			if(dbInstance.isUniqueIdAlreadyPresent(uniqueId)){
				
				String whereCondition = "_id= '"+ escapeSql(uniqueId) + "'";				
				values.put("datafetchstatus", 1);
				
				int updateId = dbInstance.updateTableItem(values, "data_fetch_time", whereCondition);
				if(updateId > 0 ){					
					response = true;
				}
			}
			else{				
				values.put("_id", uniqueId);				
				values.put("datafetchstatus", 1);				
				long insertId = dbInstance.insert(values, "data_fetch_time");		
				if(insertId > 0)
				{	
					response = true; 
				}
			}
			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.i("TAG", " >>>>> ERROR IN endDataFetchRequest Method >>>>>" + e.toString());
		}
		finally {
			dbInstance.endTransaction();		
		}
		
		values.clear();
		return response;
	}
	
	/**
	 * This function resets the data fetch request.
	 * 
	 * @param uniqueId UniqueId
	 * 
	 * 
	 */
	public void resetDataFetchRequest(String uniqueId){
		
		// Same as endDataFetchRequest, with the result dropped.
		endDataFetchRequest(uniqueId);
	}
	
	/**
	 * This function ends the data fetch request.
	 * 
	 * @param uniqueId UniqueId
	 * @return boolean, true if the operation is successful, else false.
	 * 
	 */
	public boolean endDataFetchRequest(String uniqueId){
		boolean response = false;
		ContentValues values = new ContentValues();			
		try {
			dbInstance.beginTransaction();		
			
			// Only an existing row is changed. For an unknown id nothing is written and false is
			// returned.
			if(dbInstance.isUniqueIdAlreadyPresent(uniqueId)){
				
				String whereCondition = "_id= '"+ escapeSql(uniqueId) + "'";				
				values.put("datafetchstatus", 0);
				
				int updateId = dbInstance.updateTableItem(values, "data_fetch_time", whereCondition);
				if(updateId > 0 ){					
					response = true;
				}
			}
			dbInstance.transactionSuccess();
		} catch (Exception e) {
			MsvLog.i("TAG", " >>>>> ERROR IN endDataFetchRequest Method>>>>>" + e.toString());
		}
		finally {
			dbInstance.endTransaction();		
		}
		
		values.clear();
		return response;
	}
	
	/**
	 * This function checks whether an data fetch request for specified UniqueId is in progress or not.
	 *
	 * @param uniqueId UniqueId
	 * @return boolean
	 */
	public boolean isDataFetchRequestInProgress(String uniqueId) {
	
		boolean response = false;
		// The status is read only when a row for the id exists, so an unknown id is never reported
		// as in progress.
		try {
			
			//Check the datafetch status for the given unique id
			if(dbInstance.isUniqueIdAlreadyPresent(uniqueId) && (dbInstance
					.getDataFetchRequestStatusForGiveUniqueID(uniqueId) == 1)){
				
				response = true;				
			} 
				
		} catch (Exception e) {
			MsvLog.i("TAG", " >>>>> ERROR IN isDataFetchRequestRequired Method>>>>>" + e.toString());
		}	
		return response;
	}
	
	/**
	 * This function checks whether a network request is required for data refresh or not for given unique id.
	 *
	 * @param uniqueId UniqueId
	 * @param refreshTime refresh time for data in seconds
	 * @return true if a request is required, else false
	 */
	public boolean isDataFetchRequestRequired(String uniqueId,long refreshTime){
		
		// Starts as true. An id with no row in data_fetch_time reports a request as needed, and so
		// does an exception thrown before the answer is set.
		boolean response = true;
		// START A TRANSACTION IN DB
		try {
			dbInstance.beginTransaction();
			
			//Step I: Check the datafetch status for the given unique id
			if (dbInstance.isUniqueIdAlreadyPresent(uniqueId)) {

				// Status 1 is set by startDataFetchRequest and set back to 0 by
				// endDataFetchRequest. While it is 1, no second request is reported as needed,
				// however old the stored data is.
				if (dbInstance.getDataFetchRequestStatusForGiveUniqueID(uniqueId) == 1) {
					//A data fetch request is already in progress, 
					//no other request should be fired for now.
					response = false;					
				}
				else{

					response = isRefreshRequiredForTableData(uniqueId, refreshTime);
				}				
			} 
			dbInstance.transactionSuccess();
				
		} catch (Exception e) {
			MsvLog.i("TAG", " >>>>> ERROR IN isDataFetchRequestRequired Method>>>>>" + e.toString());
		}
		finally {
			// END THE TRANSACTION OF DB
			dbInstance.endTransaction();
		}
		
		return response;
	}
	
	
}
