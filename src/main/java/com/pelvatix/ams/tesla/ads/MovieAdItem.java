/*
 * Carries one catalog title: IDs, descriptive text, image and preview URLs, sale and rental prices
 * with their product IDs, purchase and download details, and blackout information, each behind a
 * plain getter and setter. writeToParcel and the Parcel constructor move the fields in one fixed
 * order, so an edit to either must be mirrored in the other; CREATOR lets Android rebuild items
 * from a Parcel. The gallery reads the content item ID and the small or large image URL. poster,
 * view and posterData are not written to the parcel, so they come back null after a round trip.
 */
package com.pelvatix.ams.tesla.ads;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.msv.widget.AdItem;

public class MovieAdItem extends AdItem implements Parcelable{

    /**
     * content_item_id is public and is the value the gallery's click handler appends to the detail
     * URI.
     */
    protected String product_id;
    public String content_item_id;
    protected String title;
    protected String name;
    protected String description;
    /**
     * Three image sizes; the gallery loads the small URL on normal buckets and the large URL on
     * large and xlarge, and the thumbnail is not read in this class.
     */
    protected String productThumbnailUrl;
    protected String productSmallImgUrl;
    protected String productLargeImgUrl;

    protected String playback_length;
    protected String mediaId;
    protected String year;
    /**
     * Integer codes whose meanings are not defined here; both travel through the parcel as ints.
     */
    protected int productStatus;
    protected int purchaseType;
    protected String purchaseDate;

    protected String contentPreviewUrl;
    protected String contentPreviewHDUrl;
    protected String genres;
    protected String cast;
    protected String director;
    protected String mpaa_type;
    /**
     * user_rating is returned by getRating and myrating by getMyRating; both are parcelled as
     * floats.
     */
    protected float user_rating;
    protected float myrating;
    protected String dtmExpiryDate;
    /**
     * Price and product-ID strings start as empty strings rather than null, so their getters
     * return "" until set; values read from a parcel replace these defaults, null included.
     */
    protected String purchaseSDPrice = "";
    protected String purchaseHDPrice = "";
    protected String purchaseHDProductId = "";
    protected String purchaseSDProductId = "";

    protected String downloadUrl;
    protected String contentFileName;
    protected String transcId;
    protected String contentMediaItemID;
    protected String providers;
    /**
     * Written with writeLong, so values above the int range survive a round trip.
     */
    protected long mobileFileSize;
    /**
     * Rental integers with no meaning assigned in this class; written after strServerTime.
     */
    protected int rentalViewType;
    protected int rentalViewingWindow;
    protected String rentSDPrice = "";
    protected String rentHDPrice = "";
    protected String rentSDProductID = "";
    protected String rentHDProductID = "";
    protected String contentType = "";
    protected String strPIDPAID = "";
    protected String purchasePrice = "";
    protected String userId = "";
    protected String dtmCreateDate;
    /**
     * Unlike the nearby strings, deviceId, mediaFormat and the blackout fields default to null.
     */
    protected String deviceId ;
    protected String mediaFormat;
    protected String blackOutStartDate;
    protected String blackOutReason;
    /**
     * Each blackout flag is parcelled as an int, 1 for true and 0 for false.
     */
    protected boolean blackOutIndicatorStatus;
    protected String blackOutEndDate;
    protected String strServerTime;
    protected boolean isBlackOutActive;

    /**
     * Not parcelled; view is filled in when the gallery's addItem creates an item.
     */
    protected byte[] poster;
    public ImageView view;
    public Bitmap posterData;

    /**
     * Read by isInWatchList and set by setIsInWatchList; parcelled as the first of the three
     * trailing ints.
     */
    protected boolean markedInWatchList;

    public String getContentItemId() {
        return this.content_item_id;
    }

    public void setContentItemId(String id) {
        this.content_item_id = id;
    }

    public String getProductId() {
        return this.product_id;
    }

    public void setProductId(String id) {
        this.product_id= id;
    }

    public String getPurchaseSDProductId() {
    	return this.purchaseSDProductId;
    }

    public void setPurchaseSDProductId(String id) {
    	this.purchaseSDProductId = id;
    }

    public String getProductThumbnailUrl() {
        return this.productThumbnailUrl;
    }

     public void setProductThumbnailUrl(String productThumbnailUrl) {
        this.productThumbnailUrl = productThumbnailUrl;
    }

    public String getProductSmallImgUrl() {
        return this.productSmallImgUrl;
    }

     public void setProductSmallImgUrl(String url) {
        this.productSmallImgUrl= url;
    }

    public String getProductLargeImgUrl() {
        return this.productLargeImgUrl;
    }

     public void setProductLargeImgUrl(String url) {
        this.productLargeImgUrl = url;
    }

    public String getContentPreviewUrl() {
        return this.contentPreviewUrl;
    }

    public void setContentPreviewUrl(String url) {
        this.contentPreviewUrl = url;
    }

    public String getContentPreviewHDUrl() {
		return contentPreviewHDUrl;
	}

	public void setContentPreviewHDUrl(String contentPreviewHDUrl) {
		this.contentPreviewHDUrl = contentPreviewHDUrl;
	}

	public String getYear() {
        return this.year;
    }

    public void setYear(String strYear) {
        this.year = strYear;
    }

    /**
     * Exposes playback_length under the name Length; the string is stored as given.
     */
    public String getLength() {
        return this.playback_length;
    }

    public void setLength(String length) {
        this.playback_length = length;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this item.
     */
    public byte[] getPoster() {
        return this.poster;
    }

    public void setPoster(byte[] poster) {
        this.poster = poster;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name= name;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String titlein) {
        this.title=titlein;
    }


    public String getCast() {
        return this.cast;
    }

    public void setCast(String cast_in) {
        this.cast= cast_in;
    }

    public String getDirector() {
        return this.director;
    }

    public void setDirector(String director_in) {
        this.director= director_in;
    }

     public String getGenres() {
        return this.genres;
    }

    public void setGenres(String genre) {
        this.genres= genre;
    }

    public float getRating() {
        return this.user_rating;
    }

   public void setRating(float rating) {
         this.user_rating = rating;
    }

   public float getMyRating() {
        return this.myrating;
    }

  public void setMyRating(float rating) {
        this.myrating= rating;
   }

    public String getMpaaType() {
        return this.mpaa_type;
    }

   public void setMpaaType(String mpaa) {
         this.mpaa_type= mpaa;
  }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description= description;
    }

    public String getMediaId() {
        return this.mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId= mediaId;
    }

    /**
     * Accessor names differ from the field: markedInWatchList.
     */
    public boolean isInWatchList(){
        return this.markedInWatchList;
    }

    public void setIsInWatchList(boolean status){
        this.markedInWatchList = status;
    }

     public void setProductStatus(int productStatus) {
       this.productStatus = productStatus;
    }
     public int getProductStatus() {
       return this.productStatus;
    }

     public void setPurchaseDate(String purchaseDate) {
         this.purchaseDate = purchaseDate;
     }

     public String getPurchaseDate() {
       return this.purchaseDate;
     }


     public void setPurchaseType(int purchaseType) {
          this.purchaseType = purchaseType ;
      }

      public int getPurchaseType() {
          return this.purchaseType;
      }

      /**
       * Reads and writes dtmExpiryDate; the string is stored as given, with no date parsing.
       */
      public String getExpiryDate() {
    	  return dtmExpiryDate;
      }

      public void setExpiryDate(String date) {
    	  dtmExpiryDate = date;
      }

	public void setPurchaseSDPrice(String price) {
		purchaseSDPrice = price;
	}

	public void setPurchaseHDPrice(String price) {
		purchaseHDPrice = price;
	}

	public void setPurchaseHDProductId(String id) {
		purchaseHDProductId = id;
	}

	public String getPurchaseSDPrice() {
		return purchaseSDPrice;
	}

	public String getPurchaseHDPrice() {
		return purchaseHDPrice;
	}

	public String getPurchaseHDProductId() {
		return purchaseHDProductId;
	}



	  public void setDownloadUrl(String url) {
	         downloadUrl = url;
		}

	  public String getDownloadUrl() {
			 return downloadUrl;
		}

	    public void setContentFileName(String name) {
	        contentFileName = name;
		}

	    public String getContentFileName() {
			return contentFileName;
		}

	    /**
	     * Stored in transcId, which is parcelled right after contentFileName.
	     */
	    public void setTransactionId(String id) {
	        transcId = id;
		}

		public String getTransactionId() {
			return transcId;
		}

		public void setProviders(String value) {
			providers = value;
		}

		public String getProviders() {
			return providers;
		}

        /**
         * Returns 0: the parcel carries no file descriptors.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * The order below is the wire format: twenty strings, two ints, strings, two floats,
         * strings, two ints, a long, then three 0/1 ints. The Parcel constructor must read in
         * exactly this order, or every later field is read from the wrong slot.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(product_id);
            dest.writeString(content_item_id);
            dest.writeString(title);
            dest.writeString(name);
            dest.writeString(description);

            dest.writeString(productThumbnailUrl);
            dest.writeString(productSmallImgUrl);
            dest.writeString(productLargeImgUrl);
            dest.writeString(playback_length);
            dest.writeString(mediaId);
            dest.writeString(year);
            // Ints placed in the middle of the string run; moving them would shift every later
            // read.
            dest.writeInt(productStatus);
            dest.writeInt(purchaseType);
            dest.writeString(purchaseDate);
            dest.writeString(contentPreviewUrl);
            dest.writeString(contentPreviewHDUrl);

            dest.writeString(genres);
            dest.writeString(cast);
            dest.writeString(director);
            dest.writeString(mpaa_type);
            // Floats at this point; the reader takes them with readFloat in the same position.
            dest.writeFloat(user_rating);
            dest.writeFloat(myrating);



            dest.writeString(dtmExpiryDate);
            dest.writeString(purchaseSDPrice);
            dest.writeString(purchaseHDPrice);
            dest.writeString(purchaseHDProductId);
            dest.writeString(purchaseSDProductId);
            dest.writeString(downloadUrl);
            dest.writeString(contentFileName);
            dest.writeString(transcId);

            // contentMediaItemID opens the rental and purchase block; rentSD and rentHD prices
            // precede their product IDs, matching the reader.
            dest.writeString(contentMediaItemID);
            dest.writeString(providers);
            dest.writeString(rentSDPrice);
            dest.writeString(rentHDPrice);
            dest.writeString(rentSDProductID);
            dest.writeString(rentHDProductID);
            dest.writeString(contentType);
            dest.writeString(strPIDPAID);
            dest.writeString(purchasePrice);
            dest.writeString(userId);
            dest.writeString(dtmCreateDate);
            dest.writeString(deviceId) ;
            dest.writeString(mediaFormat);
            dest.writeString(blackOutStartDate);
            dest.writeString(blackOutReason);

            // blackOutEndDate follows blackOutReason directly; the blackout indicator boolean is
            // not among the strings and is written last as an int.
            dest.writeString(blackOutEndDate);
            dest.writeString(strServerTime);
            // Two ints and a long close the typed section before the boolean flags.
            dest.writeInt(rentalViewType);
            dest.writeInt(rentalViewingWindow);
            dest.writeLong(mobileFileSize);

            // Three booleans as 1/0 ints in this order: watch list, blackout indicator, blackout
            // active. For example true, false, true is written as 1, 0, 1.
            if(markedInWatchList) {
                dest.writeInt(1);
            }
            else {
                dest.writeInt(0);
            }
            if(blackOutIndicatorStatus) {
                dest.writeInt(1);
            }
            else {
                dest.writeInt(0);
            }
            if (isBlackOutActive) {
                dest.writeInt(1);
            }
            else {
                dest.writeInt(0);
            }
        }

        /**
         * Leaves every field at its declared default, the empty-string prices included.
         */
        public MovieAdItem() {

        }

        /**
         * Mirror of writeToParcel, reading each field in the same order; readString returns null
         * for a string that was written as null.
         */
        public MovieAdItem(Parcel dest) {
            product_id = dest.readString();
            content_item_id = dest.readString();
            title = dest.readString();
            name = dest.readString();
            description = dest.readString();

            productThumbnailUrl = dest.readString();
            productSmallImgUrl = dest.readString();
            productLargeImgUrl = dest.readString();
            playback_length =dest.readString();
            mediaId = dest.readString();
            year  = dest.readString();
            productStatus = dest.readInt();
            purchaseType = dest.readInt();
            purchaseDate = dest.readString();
            contentPreviewUrl = dest.readString();
            contentPreviewHDUrl = dest.readString();

            genres = dest.readString();
            cast = dest.readString();
            director = dest.readString();
            mpaa_type  = dest.readString();
            user_rating = dest.readFloat();
            myrating = dest.readFloat();

            dtmExpiryDate = dest.readString();
            purchaseSDPrice = dest.readString();
            purchaseHDPrice = dest.readString();
            purchaseHDProductId = dest.readString();
            purchaseSDProductId = dest.readString();
            downloadUrl = dest.readString();
            contentFileName = dest.readString();
            transcId = dest.readString();

            contentMediaItemID = dest.readString();
            providers = dest.readString();
            rentSDPrice = dest.readString();
            rentHDPrice = dest.readString();
            rentSDProductID = dest.readString();
            rentHDProductID = dest.readString();
            contentType = dest.readString();
            strPIDPAID = dest.readString();
            purchasePrice = dest.readString();
            userId = dest.readString();
            dtmCreateDate = dest.readString();
            deviceId = dest.readString();
            mediaFormat = dest.readString();
            blackOutStartDate = dest.readString();
            blackOutReason = dest.readString();
            blackOutEndDate = dest.readString();
            strServerTime = dest.readString();
            rentalViewType = dest.readInt();
            rentalViewingWindow = dest.readInt();
            mobileFileSize = dest.readLong();

            // Any nonzero int reads as true; for the example 1, 0, 1 the three flags come back
            // true, false, true.
            int val = dest.readInt();
            if(val!= 0) {
                markedInWatchList = true;

            }else {
                markedInWatchList = false;
            }

            val = dest.readInt();
            if(val != 0){
                blackOutIndicatorStatus = true;

            }else {
            	blackOutIndicatorStatus = false;
            }

            val = dest.readInt();
            if(val != 0){
            	isBlackOutActive = true;

            }else {
            	isBlackOutActive = false;
            }
        }


         /**
          * Lets Parcel and Intent extras rebuild items with the Parcel constructor; newArray makes
          * an array of the requested size with every slot null.
          */
         public static final Parcelable.Creator<MovieAdItem> CREATOR = new Parcelable.Creator<MovieAdItem>() {
                public MovieAdItem createFromParcel(Parcel in) {
                    return new MovieAdItem(in);
                }

                public MovieAdItem[] newArray(int size) {
                    return new MovieAdItem[size];
                }
         };

		/**
		 * Stored as a long; the unit is not stated in this class.
		 */
		public long getMobileFileSize() {
			return mobileFileSize;
		}

		public void setMobileFileSize(long mobileFileSize) {
			this.mobileFileSize = mobileFileSize;
		}

		public String getRentSDPrice() {
			return rentSDPrice;
		}

		public void setRentSDPrice(String rentSDPrice) {
			this.rentSDPrice = rentSDPrice;
		}


		public String getRentHDPrice() {
			return rentHDPrice;
		}

		public void setRentHDPrice(String rentHDPrice) {
			this.rentHDPrice = rentHDPrice;
		}

		public String getRentSDProductID() {
			return rentSDProductID;
		}

		public void setRentSDProductID(String rentSDProductID) {
			this.rentSDProductID = rentSDProductID;
		}

		public String getRentHDProductID() {
			return rentHDProductID;
		}

		public void setRentHDProductID(String rentHDProductID) {
			this.rentHDProductID = rentHDProductID;
	
		}

		public void setContentMediaItemID(String contentMediaItemID) {
			this.contentMediaItemID = contentMediaItemID;
		}

		public String getContentMediaItemID() {
			return contentMediaItemID;
		}
		
		/**
		 * This string field is parcelled between rentHDProductID and strPIDPAID.
		 */
		public void setContentType(String contentType){
			this.contentType = contentType;
		}
		public String getContentType(){
			return this.contentType;
		}

		public void setStrPIDPAID(String strPIDPAID) {
			this.strPIDPAID = strPIDPAID;
		}

		public String getStrPIDPAID() {
			return strPIDPAID;
		}

		public String getPurchasePrice() {
			return purchasePrice;
		}

		public void setPurchasePrice(String purchasePrice) {
			this.purchasePrice = purchasePrice;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getDtmCreateDate() {
			return dtmCreateDate;
		}

		public void setDtmCreateDate(String dtmCreateDate) {
			this.dtmCreateDate = dtmCreateDate;
		}

		public int getRentalViewType() {
			return rentalViewType;
		}

		public void setRentalViewType(int rentalViewType) {
			this.rentalViewType = rentalViewType;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public String getMediaFormat() {
			return mediaFormat;
		}

		public void setMediaFormat(String mediaFormat) {
			this.mediaFormat = mediaFormat;
		}

		public void setRentalViewingWindow(int rentalViewingWindow) {
			this.rentalViewingWindow = rentalViewingWindow;
		}

		public int getRentalViewingWindow() {
			return rentalViewingWindow;
		}

		/**
		 * Blackout accessors; the fields are parcelled as start, reason, end and server-time
		 * strings, with the two booleans as trailing ints.
		 */
		public boolean isBlackOutIndicatorStatus() {
			return blackOutIndicatorStatus;
		}

		public void setBlackOutIndicatorStatus(boolean blackOutIndicatorStatus) {
			this.blackOutIndicatorStatus = blackOutIndicatorStatus;
		}

		public void setBlackOutStartDate(String blackOutStartDate) {
			this.blackOutStartDate = blackOutStartDate;
		}

		public String getBlackOutStartDate() {
			return blackOutStartDate;
		}

		public void setBlackOutEndDate(String blackOutEndDate) {
			this.blackOutEndDate = blackOutEndDate;
		}

		public String getBlackOutEndDate() {
			return blackOutEndDate;
		}

		public void setBlackOutReason(String blackOutReason) {
			this.blackOutReason = blackOutReason;
		}

		public String getBlackOutReason() {
			return blackOutReason;
		}

		public void setBlackOutActive(boolean isBlackOutActive) {
			this.isBlackOutActive = isBlackOutActive;
		}

		public boolean isBlackOutActive() {
			return isBlackOutActive;
		}

		/**
		 * strServerTime is the last string written before the rental ints.
		 */
		public String getStrServerTime() {
			return strServerTime;
		}

		public void setStrServerTime(String strServerTime) {
			this.strServerTime = strServerTime;
		}



}
