/*
 * SAX callback handler that turns a profile-fetch XML response into user fields, a result code and
 * message, a subscription flag and, for sub users, numeric movie and TV rating limits. The parser
 * calls startElement, characters and endElement in document order. startElement clears the shared
 * text buffer and tracks which section is open, characters collects text, and endElement copies
 * the collected text into the field matching the element name. Ratings are captured only after the
 * user type has marked a sub user and only at the first level of SubuserFilters, so the user type
 * element must come before the filter section. No state is ever reset, so an instance serves one
 * parse, after which its getters are read.
 */
package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.utils.MsvLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Broadband MSV Profile fetch XML Handler
 * 
 */
public class MsvProfileXMLHandler extends DefaultHandler
{
    private static final String USER_ID = "strUserID";
    private static final String USER_TYPE = "strUserType";
    private static final String USER_DOMAIN = "strDomain";
    private static final String USER_ADDRESS_CITY = "strCity";
    private static final String USER_ADDRESS_ZIP = "strZipCode";
    private static final String USER_ADDRESS_TIMEZONE = "strTimeZone";
    
    private static final String DRM_LIC_TAG_RESULT_CODE = "intResultCode";

    /**
     * True between the start and end of userDetails, and only then is the user ID element
     * accepted.
     */
    private boolean inUserDetails = false;
    /**
     * Set once a user type of "S" in any case is read, and never cleared. It gates rating capture
     * and the sub-user rating getters.
     */
    private boolean isSubUserFlag = false;
    /**
     * Movie rating code from 1 to 6, taken from the last movie filter element whose text was true;
     * 0 means none was.
     */
    private int intMPAARating = 0;
	/**
	 * TV rating code from 1 to 8, chosen the same way; 0 means none was.
	 */
	private int intTVRating = 0;	
	/**
	 * At most one of the two section flags is true. Each stays set after its group ends, until the
	 * start element of the other group appears.
	 */
	private boolean isMovieSection = false;
	private boolean isTVSection = false;
    /**
     * Nesting depth of SubuserFilters, raised on start and lowered on end, so ratings count only
     * at depth 1 and not in nested filter blocks.
     */
    private int intSubFilterSection = 0;
    private boolean starzSubscriptionAvailable;

    /**
     * Text of the element being parsed, cleared at every start tag.
     */
    private StringBuffer m_Data = new StringBuffer();
    
    private String userId;
    private String domain;
    private String userType;
    private String userCity;
    private String userZip;
    private String userTimezone;
    private String resultMsg = "";
    /**
     * Raw result code text; it stays empty until that element ends.
     */
    private String resultCode = "";
    
    /**
     * Gets the Result code from Server during Profile fetch operation
     * @return Returns Result code
     */
    public int getResultCode()
    {
        // Returned when the text is not an integer, including the initial empty string when no
        // result code element was parsed.
        int resCode = 322;
        try
        {
            resCode = Integer.parseInt(resultCode);
        }
        catch (NumberFormatException e)
        {
            MsvLog.e("MsvProfileFetch", "Unknown error received from server:" + resultCode);
        }
        
        return resCode;
    }
    
    /**
     * Gets the Result Code Description from Server during Profile Fetch operation
     * @return Result Code Description String from Server
     */
    public String getResultMsg()
    {
        return resultMsg;
    }
    
    public void startElement (
    			String namespaceURI, 
    			String localName, 
    			String qName, 
    			Attributes atts) throws SAXException 
    {
    	// Because of this reset, at an end tag the buffer holds only the text seen since the last
    	// start tag, which for a leaf element is its own text.
    	m_Data.setLength(0);
        if(localName.equals("userDetails")) 
        {
        	inUserDetails = true;
        } 
        else if (localName.equals("SubuserFilters")) 
        {
        	intSubFilterSection++;
        }
        else if (localName.equals("ratingMPAA")) 
        {
        	// The movie group is entered only if sub-user status is already known and the element
        	// sits directly inside one SubuserFilters level.
        	if(isSubUserFlag == true && intSubFilterSection == 1) 
        	{
        		isMovieSection = true;
        		isTVSection = false;
            }
        }
        else if (localName.equals("ratingTV")) 
        {
        	if(isSubUserFlag == true && intSubFilterSection == 1) 
        	{
        		isMovieSection = false;
        		isTVSection = true;
            }
        }
    }
 
    public void characters (char ch[], int start, int length) 
    {
    	// SAX may split one text run over several calls, so each chunk is appended rather than
    	// assigned.
    	m_Data.append ( ch, start, length );
    }

    public void endElement (String uri, String localName, String qName) 
    {
    	// Codes stored for each filter element, numbered in the order the elements are checked
    	// below.
    	int ratingMovieG = 1;
    	int ratingMoviePg = 2;
    	int ratingMoviePg13 = 3;
    	int ratingMovieR = 4;
    	int ratingMovieNc17 = 5;
    	int ratingMovieUnRated = 6;
    	
    	int ratingTvY = 1;
    	int ratingTvY7 = 2;
    	int ratingTvY7Fv = 3;
    	int ratingTvG = 4;
    	int ratingTvPg = 5;
    	int ratingTv14 = 6;
    	int ratingTvMa = 7;
    	int ratingTvUnRated = 8;
    	
    	if (localName.equals("strISStarzEnabled")) 
        {
    		// The text is trimmed and compared exactly, so only an uppercase Y sets the flag. Once
    		// true it is never set back to false.
    		if(m_Data.toString().trim().equals("Y"))
    		{
    			starzSubscriptionAvailable = true;
    		}    		
        }
    	else if (localName.equals(USER_ID) && inUserDetails)
    	{
    		// Outside userDetails an element with this name is ignored, so IDs found elsewhere in
    		// the response are not taken.
    		userId = m_Data.toString();
    	}
    	else if (localName.equals(USER_TYPE)) 
        {
    		userType = m_Data.toString();
    		// The comparison ignores case, so "s" also marks a sub user, but the text is not
    		// trimmed first.
    		if(userType.equalsIgnoreCase("S"))
    		{
    			isSubUserFlag = true;
    		}
        }
    	else if (localName.equals(USER_ADDRESS_CITY)) 
        {
    		// City, zip and time zone are taken wherever they appear, and if one repeats, its last
    		// occurrence wins.
    		userCity = m_Data.toString();
        }
    	else if (localName.equals(USER_ADDRESS_ZIP)) 
        {
    		userZip = m_Data.toString();
        }
    	else if (localName.equals(USER_ADDRESS_TIMEZONE)) 
        {
    		userTimezone = m_Data.toString();
        }
    	else if(localName.equals(DRM_LIC_TAG_RESULT_CODE)) 
        {
    		resultCode = m_Data.toString();
    	}
    	else if(localName.equals("strMessage")) 
    	{
    		resultMsg = m_Data.toString();
    	}
    	else if(localName.equals(USER_DOMAIN)) 
    	{
    		domain = m_Data.toString();
    	}
    	else if(localName.equals("userDetails")) 
    	{
    		inUserDetails = false;
    	}
    	else if (localName.equals("SubuserFilters")) 
    	{
    		// Lowering the depth on end lets a later sibling filter block sit at depth 1 again.
    		intSubFilterSection--;
    	}    	
    	else if (isMovieSection && (localName.equals("G"))) 
    	{    		
    		// Each filter element holds a boolean as text. An untrimmed, case-insensitive "true"
    		// replaces the stored rating, and any other text keeps it. With G true followed by PG
    		// true the result is 2, because the later element wins.
    		intMPAARating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingMovieG : intMPAARating;
    	}
    	else if (isMovieSection && (localName.equals("PG"))) 
    	{    		
    		intMPAARating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingMoviePg : intMPAARating;
    	}
    	else if (isMovieSection && (localName.equals("PG_13"))) 
    	{    		
    		intMPAARating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingMoviePg13 : intMPAARating;    		
    	}
    	else if (isMovieSection && (localName.equals("R"))) 
    	{    		
    		intMPAARating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingMovieR : intMPAARating; 
    	}
    	else if (isMovieSection && (localName.equals("NC_17"))) 
    	{    		
    		intMPAARating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingMovieNc17 : intMPAARating;    		
    	}
    	else if (isMovieSection && (localName.equals("UN_RATED"))) 
    	{    		
    		// UN_RATED exists in both groups; the active section flag decides whether it sets
    		// movie code 6 or, further down, TV code 8.
    		intMPAARating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingMovieUnRated : intMPAARating;    		
    	}
    	//tv Ratings
    	
    	else if (isTVSection && (localName.equals("TV_Y"))) 
    	{    		
    		// TV filters follow the same rule: TV_Y7 true followed by TV_14 false leaves the
    		// rating at 2.
    		intTVRating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingTvY : intTVRating;
    	}
    	else if (isTVSection && (localName.equals("TV_Y7"))) 
    	{    		
    		intTVRating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingTvY7 : intTVRating;
    	}
    	else if (isTVSection && (localName.equals("TV_Y7_FV"))) 
    	{    		
    		intTVRating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingTvY7Fv : intTVRating;    		
    	}
    	else if (isTVSection && (localName.equals("TV_G"))) 
    	{    		
    		intTVRating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingTvG : intTVRating; 
    	}
    	else if (isTVSection && (localName.equals("TV_PG"))) 
    	{    		
    		intTVRating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingTvPg : intTVRating;    		
    	}
    	else if (isTVSection && (localName.equals("TV_14"))) 
    	{    		
    		intTVRating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingTv14 : intTVRating;    		
    	}
    	else if (isTVSection && (localName.equals("TV_MA"))) 
    	{    		
    		intTVRating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingTvMa : intTVRating;    		
    	}
    	else if (isTVSection && (localName.equals("UN_RATED"))) 
    	{    		
    		intTVRating = 
    				m_Data.toString().equalsIgnoreCase("true") ? ratingTvUnRated : intTVRating;    		
    	}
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
	 * Returns the status of sub user flag.
	 * @return true if it is sub user.
	 */
	public boolean getSubUserFlag() 
	{
		return isSubUserFlag;	
	}

	/**
	 * Returns sub user MPAA rating.
	 * @return MPAA rating.
	 */
	public int getSubUserMPAARating()
	{	
		// Gives 0 unless the profile was marked as a sub user; otherwise it gives the captured
		// rating, which is itself 0 if no movie filter was true.
		int rating = 0;
		if(isSubUserFlag)
		{
			rating = intMPAARating;
		}
		return rating;	
	}
	
	/**
	 * Returns Sub user tv rating.
	 * @return TV rating.
	 */
	public int getSubUserTVRating()
	{
		// Same rule as the movie rating: 0 unless sub user, else the captured TV code.
		int rating = 0;
		if(isSubUserFlag)
		{
			rating = intTVRating;
		}
		return rating;		
	}
	
	/**
	 * Returns the zip code of the user.
	 * @return zip code of the user.
	 */
	public String getZip() 
	{
       return userZip;
	}   
	
	/**
	 * Returns the city of the user.
	 * @return city of the user.
	 */
	public String getCity() 
	{
       return userCity;
	}   

	/**
	 * Returns the time zone offset.
	 * @return time zone offset.
	 */
	public String getTimeZoneOffset() 
	{
		// The raw element text is returned, with no conversion to a number.
		return userTimezone;
	}
	
	/**
	 * The status of starz subscription availability.
	 * @return true if subscription available.
	 */
	public boolean isStarzSubscriptionAvailable() 
    {
       // False unless the subscription flag element held Y.
       return starzSubscriptionAvailable;
    }

	/**
	 * Gets user domain
	 * @return Returns user domain
	 */
    public String getDomain() 
    {
    	return domain;
    }
    
    /**
     * Gets user Id
     * @return Returns user Id
     */
    public String getUserId() 
    {
    	// Null when no user ID element was read inside userDetails.
    	return userId;
    }
}
