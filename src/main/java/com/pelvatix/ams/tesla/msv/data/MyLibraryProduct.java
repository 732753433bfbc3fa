package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;

/**
 * My Library product data class
 * 
 */
public class MyLibraryProduct extends TVEpisodeProduct
{
    private String mediaId;
    private int productStatus;
    /**
     * Kept as the text it arrived as; it is never parsed as a number here.
     */
    private String purchasePrice;
    private int purchaseType;
    private String purchaseDate;
    private String fileName;
    private String filePath;
    private int downloadState;
    /**
     * An int, so counts above 2,147,483,647 bytes cannot be held.
     */
    private int bytesDownloaded;
    private int drmType;
    private String assetName;
    private String downloadUrl;
    private String licenseType;
    private String assetId;
    private int timeStamp;

    /**
     * Instantiates a new my library product.
     */
    public MyLibraryProduct()
    {
    	// Only this constructor starts the download state at -1.
    	super();
    	// idle download state
    	downloadState = -1;
    }
    
    /**
     * Instantiates a new my library product.
     * @param product - tv episode product
     */
    public MyLibraryProduct(TVEpisodeProduct product)
    {
        // Only the parent part is built from the given product. The fields declared in this class
        // start at null or 0, so downloadState is 0 here, not the -1 set by the no-argument
        // constructor.
        super(product);
    }
    
    /**
     * Instantiates a new my library product.
     * @param product - product
     */
    public MyLibraryProduct(Product product)
    {
        // Same as above: fields of this class are left at null or 0.
        super(product);
    }
    
    /**
     * Gets the media id.
     * @return the media id
     */
    public String getMediaId()
    {
        return mediaId;
    }
    
    /**
     * Sets the media id.
     * @param mediaId the new media id
     */
    public void setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
    }
    
    /**
     * Gets the product status.
     * @return the product status
     */
    public int getProductStatus()
    {
        return productStatus;
    }
    
    /**
     * Sets the product status.
     * @param productStatus the new product status
     */
    public void setProductStatus(int productStatus)
    {
        this.productStatus = productStatus;
    }
    
    /**
     * Gets the purchase price.
     * @return the purchase price
     */
    public String getPurchasePrice()
    {
        return purchasePrice;
    }
    
    /**
     * Sets the purchase price.
     * @param purchasePrice the new purchase price
     */
    public void setPurchasePrice(String purchasePrice)
    {
        this.purchasePrice = purchasePrice;
    }
    
    /**
     * Gets the purchase type.
     * @return the purchase type
     */
    public int getPurchaseType()
    {
        return purchaseType;
    }
    
    /**
     * Sets the purchase type.
     * @param purchasedType the new purchase type
     */
    public void setPurchaseType(int purchasedType)
    {
        this.purchaseType = purchasedType;
    }
    
    /**
     * Gets the purchase date.
     * @return the purchase date
     */
    public String getPurchaseDate()
    {
        return purchaseDate;
    }
    
    /**
     * Sets the sets the purchase date.
     * @param purchasesDate the new sets the purchase date
     */
    public void setPurchaseDate(String purchasesDate)
    {
        this.purchaseDate = purchasesDate;
    }
    
    /**
     * Gets the file name.
     * @return the file name
     */
    public String getFileName()
    {
        return fileName;
    }
    
    /**
     * Sets the file name.
     * @param fileName the new file name
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    /**
     * Gets the file path.
     * @return the file path
     */
    public String getFilePath()
    {
        return filePath;
    }
    
    /**
     * Sets the file path.
     * @param filePath the new file path
     */
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    
    /**
     * Gets the download state.
     * @return the download state
     */
    public int getDownloadState()
    {
        return downloadState;
    }
    
    /**
     * Sets the download state.
     * @param downloadState the new download state
     */
    public void setDownloadState(int downloadState)
    {
        this.downloadState = downloadState;
    }
    
    /**
     * Gets the bytes downloaded.
     * @return the bytes downloaded
     */
    public int getBytesDownloaded()
    {
        return bytesDownloaded;
    }
    
    /**
     * Sets the bytes downloaded.
     * @param bytesDownloaded the new bytes downloaded
     */
    public void setBytesDownloaded(int bytesDownloaded)
    {
        this.bytesDownloaded = bytesDownloaded;
    }
    
    /**
     * Gets the drm type.
     * @return the drm type
     */
    public int getDrmType()
    {
        return drmType;
    }
    
    /**
     * Sets the drm type.
     * @param drmType the new drm type
     */
    public void setDrmType(int drmType)
    {
        this.drmType = drmType;
    }
    
    /**
     * Gets the asset name.
     * @return the asset name
     */
    public String getAssetName()
    {
        return assetName;
    }
    
    /**
     * Sets the asset name.
     * @param assetName the new asset name
     */
    public void setAssetName(String assetName)
    {
        this.assetName = assetName;
    } 
    
    /**
     * The download URL is held in this class's own field. Reads through this object return the
     * value set here, not one kept by the parent.
     */
    @Override
    public String getDownloadUrl()
    {
        return downloadUrl;
    }
    
    @Override
    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }
    
    /**
     * Gets the license type.
     * @return the license type
     */
    public String getLicenseType()
    {
        return licenseType;
    }
    
    /**
     * Sets the license type.
     * @param licenseType the new license type
     */
    public void setLicenseType(String licenseType)
    {
        this.licenseType = licenseType;
    }
    
    /**
     * Gets the asset id.
     * @return the asset id
     */
    public String getAssetId()
    {
        return assetId;
    }
    
    /**
     * Sets the asset id.
     * @param assetId the new sets the asset id
     */
    public void setAssetId(String assetId)
    {
        this.assetId = assetId;
    }
    
    /**
     * Gets the time stamp.
     * @return the time stamp
     */
    public int getTimeStamp()
    {
        return timeStamp;
    }
    
    /**
     * Sets the time stamp.
     * @param timeStamp the new time stamp
     */
    public void setTimeStamp(int timeStamp)
    {
        this.timeStamp = timeStamp;
    }
    
   
}
