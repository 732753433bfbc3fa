package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * MSV User Profile. 
 * 
 */
public class MsvUserProfile
{	
	/**
	 * Static and shared by every profile. Null until some instance calls setTimeOffset, and
	 * replaced by the latest call from any instance.
	 */
	public static TimeZone STB_TIMEZONE;
	public static Calendar CALENDAR = null;
	private String userId;
    private String domain;
    private String userType;
    private boolean subUserFlag = false;
    private int intMPAARating = 0;
    private int intTVRating = 0;
    private boolean subscriptionAvailable = false;
    private int timeOffset = 0;
    /**
     * Zip and city start empty rather than null. The user id and user type start null.
     */
    private String zipcode = "";
    private String city = "";
    
    /**
     * Instantiates a new msv user profile.
     */
    public MsvUserProfile()
    {
    	// "DNET" is the domain until setDomain replaces it.
    	domain = "DNET";
    }
    
    /**
     * Gets the domain.
     * @return the domain
     */
    public String getDomain() 
    {
		return domain;
	}
    
    /**
     * Sets the domain.
     * @param domain the new domain
     */
	public void setDomain(String domain) 
	{
		this.domain = domain;
	}
    
    /**
     * Gets the user id.
     * @return the user id
     */
    public String getUserId() 
	{
		return userId;
	}
	
    /**
     * Sets the user id.
     * @param userId the user id
     */
	public void setUserId(String userId) 
	{
		this.userId = userId;
	}

	/**
	 * Returns the user type.
	 * @return user type
	 */
	public String getUserType() 
	{
		return userType;	
	}

	/**
	 * Sets the user type and the sub user flag accordingly
	 * @param usrType sub user type.
	 */
	public void setUserType(String usrType) 
	{
		userType = usrType;	
		// A case-sensitive match, so only "S" sets the flag. A null type throws
		// NullPointerException. A non-"S" type does not clear an existing flag; use setSubUserFlag
		// for that.
		if (userType.equals("S"))
        {
        	subUserFlag = true;
        }
	}

	/**
	 * Returns the status of sub user flag.
	 * @return true if it is sub user.
	 */
	public boolean getSubUserFlag() 
	{
		return subUserFlag;	
	}

	/**
	 * Sets the sub user indicator.
	 * @param flag sub user flag.
	 */
	public void setSubUserFlag(boolean flag) 
	{
		subUserFlag = flag;	
	}

	/**
	 * Returns sub user MPAA rating.
	 * @return MPAA rating.
	 */
	public int getSubUserMPAARating()
	{	
		return intMPAARating;	
	}

	/**
	 * Sets sub user MPAA rating.
	 * @param mrating MPAA rating.
	 */
	public void setSubUserMPAARating(int mrating)
	{	
		intMPAARating = mrating;	
	}
	/**
	 * Returns Sub user tv rating.
	 * @return TV rating.
	 */
	public int getSubUserTVRating()
	{	
		return intTVRating;	
	}

	/**
	 * Sets Sub user TV rating.
	 * @param tvrating TV rating.
	 */
	public void setSubUserTVRating(int tvrating)
	{	
		intTVRating = tvrating;	
	}
	
	/**
	 * Gets the user`s zip code.
	 * @return user`s zip code.
	 */
	public String getZip()
	{
		return zipcode;
	}
	
	/**
	 * Sets the user`s zip code.
	 * @param val zip code.
	 */
    public void setZip(String val)
	{
		zipcode = val;
	}

    /**
     * Gets the user`s city.
     * @return user`s city.
     */
	public String getCity()
    {
    	return city;
    }
	
	/**
	 * Sets user`s city.
	 * @param val city.
	 */
    public void setCity(String val)
    {
    	city = val;
    }

    /**
     * Gets the time zone offset.
     * @return the time zone offset
     */
    public int getTimeOffset()
    {
    	return timeOffset;
    }
    
    /**
     * Sets the time zone offset.
     */
    public void setTimeOffset(int offset)
    {
    	timeOffset = offset;
    	// Both statics are rebuilt on every call. Anyone holding the old CALENDAR keeps the
    	// previous zone.
    	STB_TIMEZONE = CommonUtils.getTimeZone(timeOffset);
		CALENDAR = Calendar.getInstance(STB_TIMEZONE);
    }

    /**
     * Indicates whether starz subscription is available for the user or not.
     * @return true if subscription is available.
     */
    public boolean IsSubscriptionAvailable()
    {
    	return subscriptionAvailable;
    }

    /**
     * Sets subscription availability for the user.
     * @param flag true if subscription available.
     */
    public void setSubscriptionAvailable(boolean flag)
    {
    	subscriptionAvailable = flag;
    }
    
    @Override
    public String toString()
    {
    	// Ratings, zip and city are left out of this string.
    	return "[userId:" + userId +
    			"][domain:" + domain + "]" +
    			"[userType:" + userType + "]" +
    			"[subscriptionAvailable:" + subscriptionAvailable + "]" +
    			"[timeOffset:" + timeOffset + "]";
    }
}
