/*
 * Finds media files in the SD media directory and saves a library product for each file whose name
 * yields an id and that the library does not hold yet. It also offers queries that select library
 * products by offer type, status, title and file name. Whether a name contains "_sub_" decides
 * between subscription and other handling, both when a product is built and when the queries
 * filter. All reads and writes go through the shared MSVDatabaseAccessLayer instance, and the scan
 * asks DownloadManager whether each new file is still a download target.
 */
package com.pelvatix.ams.tesla.utils;

import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.service.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaLibUtils {
	
	private static final String CLASSTAG = MediaLibUtils.class.getSimpleName();
	
	private static final String SDMediaDir = MSVConstants.SDMediaDir;
	private static final String PhoneMediaDir = MSVConstants.PhoneMediaDir;
	
	public static void scanForMedia(){
		scanForMediaFiles(SDMediaDir);
	}
	
	/**
	 * An exception anywhere in the loop is caught by the outer handler, so a failure on one file
	 * ends the scan for the remaining files; products already saved stay saved.
	 */
	private static void scanForMediaFiles(String locn){
		
		long fileSize = 0;
		
		try{
			
			File mMediaFile = new File(locn);
			
			if (mMediaFile.exists() && mMediaFile.isDirectory()) {
				String allMediaFileNames[] = mMediaFile.list();
					for (int i = 0; i < allMediaFileNames.length; i++) {
						String filenm = allMediaFileNames[i];
						String itemId = isValidFileName(filenm);
						
						if(itemId.length() > 0){
							MyLibraryProduct existingProduct = getProductInMyLib(itemId);
							if(existingProduct == null){
								try{
									// The path is joined by plain concatenation, so locn must end
									// with a separator or the directory name runs straight into
									// the file name.
									File ft = new File(locn + filenm);
									try{
										fileSize = ft.length();
									}catch(Exception ex){
										MsvLog.e(CLASSTAG, "scanForMediaFiles():Exception-ft", ex);
									}
								}catch(Exception ex){
									MsvLog.e(CLASSTAG, "scanForMediaFiles():Exception-ft", ex);
								}
								MyLibraryProduct newProduct = new MyLibraryProduct();
								newProduct.setContentFileName(filenm);
								newProduct.setFileSize(fileSize);
								newProduct.setLocalMediaPath(locn + filenm);
								if(isSubscriptionAsset(filenm)){
									newProduct.setSubscription(true);
									newProduct.setOfferType(2);
									newProduct.setContentItemId(itemId);
								}else{
									newProduct.setSubscription(false);
									newProduct.setOfferType(1);
									// Non-subscription files get a "_TEMP_"-prefixed content id
									// and keep the raw id as media id. On the next scan the
									// content-id lookup misses, and the media-id fallback in
									// getProductInMyLib finds this product instead of saving a
									// duplicate.
									newProduct.setContentItemId("_TEMP_" + itemId);
									newProduct.setMediaId(itemId);
								}
								// A file that DownloadManager still knows by its destination name
								// gets status 3; any other file gets status 4, which is the status
								// both "NeedingData" queries below select.
								if(DownloadManager.getInstance().findByDestFilename(filenm) != null) {
									newProduct.setProductStatus(3);
									newProduct.setDownloadState(8);		
								} else {
									newProduct.setProductStatus(4);
									if (filenm.endsWith("mp4")) {
										newProduct.setDownloadState(4);
									} else {
										newProduct.setDownloadState(2);
									}
								}
								newProduct.setMobileFileSize(fileSize);
								addProductToMyLib(newProduct);
							}
						}
					}
			}

		}catch(Exception e){
			MsvLog.e(CLASSTAG, "scanForMediaFiles()", e);
		}
		
	}
	
	private static MyLibraryProduct getProductInMyLib(String itemId){
		MyLibraryProduct product = MSVDatabaseAccessLayer.getInstance().getProductFromMyLibraryByContentId(itemId);
		if(product == null){
			product = MSVDatabaseAccessLayer.getInstance().getProductFromMyLibraryByMediaId(itemId);
		}
		return product;
	}
	
	private static void addProductToMyLib(MyLibraryProduct product){
		MSVDatabaseAccessLayer.getInstance().saveMyLibraryProduct(product);
	}
	
	/**
	 * Returns the media id taken from a file name, or "" when the name doesn't fit. Subscription
	 * names yield the text between the first "_sub_" and the next dot, so "show_sub_5521.mp4"
	 * gives "5521". Other names must be at most 16 characters and end in ".wmv" or ".mp4". For
	 * them, the digits between the last underscore and the extension form the id: "ab_1234.wmv"
	 * gives "1234" and "ab_12x4.wmv" gives "". With no underscore, the whole stem must be digits.
	 */
	private static String isValidFileName(String fileName){
		int nChars = fileName.length();
		int i;
		boolean gotUScore = false;
		boolean stillValid = true;
		String mediaId = "";
		int mediaIdStartIndex = 0;
		
		if(isSubscriptionAsset(fileName)){
			if(fileName.endsWith(".wmv") || fileName.endsWith(".mp4")){
				// The id runs from just after the first "_sub_" to the first dot after it, with no
				// length limit, so "a_sub_12.part.mp4" gives "12".
				int startIndex = fileName.indexOf("_sub_") + 5;
				int endIndex = fileName.indexOf(".", startIndex);
				mediaId = fileName.substring(startIndex, endIndex);
			}
		}else{
			// nChars-1-i walks leftwards from the character before the extension: for
			// "ab_1234.wmv" (11 chars), i=4..7 read "4","3","2","1" and leave mediaIdStartIndex at
			// 3, i=8 hits the underscore, and the result is substring(3, 7).
			if(nChars <= 16 && (fileName.endsWith(".wmv") || fileName.endsWith(".mp4"))){
				for(i=4; i<nChars; i++){	// start character 4 position leftwards from end
					if(!gotUScore){
						if(fileName.charAt(nChars-1-i)=='_'){
							if(i == 4){	// no digits between the underscore and the extension
								return mediaId;
							}
							gotUScore = true;
							continue;
						}
					}
					if(!gotUScore){	// haven't found an underscore char yet
						stillValid = Character.isDigit(fileName.charAt(nChars-1-i));
						mediaIdStartIndex = nChars-1-i;
					}else{	// An underscore char already encountered before
						// Once the underscore is found stillValid can no longer turn false, so
						// only the first underscore from the right splits the id and characters
						// left of it are not checked.
						if(Character.isLetter(fileName.charAt(nChars-1-i)) || fileName.charAt(nChars-1-i)=='-'){
							stillValid = true;
						}
					}
					if(!stillValid){
						return mediaId;
					}
				}
				mediaId = fileName.substring(mediaIdStartIndex, nChars-4);	// the 4 is for the .wmv length
				return mediaId;
			}
		}
		
		return mediaId;
	}
	
	private static boolean isSubscriptionAsset(String fileName){
		return fileName.contains("_sub_") ? true : false;
	}
	
	/**
	 * Keeps products with a null or empty title, status 4 and a non-subscription file name; the
	 * cast assumes every element returned is a MyLibraryProduct.
	 */
	public static List<MyLibraryProduct> getPurchaseRentalObjectsNeedingData(){
		
		List<MyLibraryProduct> pList = new ArrayList<MyLibraryProduct>();
		
		List<Product> productList = MSVDatabaseAccessLayer.getInstance().getProductsFromMyLibraryForPurchaseRentals();
		
		for(int i=0; i < productList.size(); i++){
			MyLibraryProduct temp = (MyLibraryProduct) productList.get(i);
			String title = temp.getTitle();
			if((title == null || 
					title.length() == 0 )
					&& (temp.getProductStatus() == 4) 
					&& !isSubscriptionAsset(temp.getContentFileName())){
				pList.add(temp);
			}
		}
		
		return pList;
	}
	
	/**
	 * Unlike the purchase and rental query, this calls getTitle().length() directly, so each
	 * offer-type-2 product needs a non-null title and content file name.
	 */
	public static List<MyLibraryProduct> getSubObjectsNeedingData(){
		
		List<MyLibraryProduct> pList = new ArrayList<MyLibraryProduct>();
		
		List<MyLibraryProduct> productList = MSVDatabaseAccessLayer.getInstance().getProductsFromMyLibraryByOfferType(2);
		
		for(int i=0; i < productList.size(); i++){
			MyLibraryProduct temp = productList.get(i);
			if((temp.getTitle().length() == 0) && (temp.getProductStatus() == 4) && isSubscriptionAsset(temp.getContentFileName())){
				pList.add(temp);
			}
		}
		return pList;
	}
	
	public static List<MyLibraryProduct> getSubObjects(){
		
		List<MyLibraryProduct> pList = new ArrayList<MyLibraryProduct>();
		
		List<MyLibraryProduct> productList = MSVDatabaseAccessLayer.getInstance().getProductsFromMyLibraryByOfferType(2);
		
		for(int i=0; i < productList.size(); i++){
			MyLibraryProduct temp = productList.get(i);
			if(isSubscriptionAsset(temp.getContentFileName())){
				pList.add(temp);
			}
		}
		return pList;
	}
	
}
