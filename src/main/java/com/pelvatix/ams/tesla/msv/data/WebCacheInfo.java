package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.utils.CommonUtils;

/**
 * Encapsulates control information about server cache information.
 */
public class WebCacheInfo
{
    /**
     * All values are in milliseconds. WEBCACHE_DEFAULT_EXPIRES is an offset from the current time,
     * while m_expiresDate holds an absolute timestamp.
     */
    public static final long WEBCACHE_DEFAULT_REFRESH    =  7200000L; /* in ms: 2 hours */
    public static final long WEBCACHE_DEFAULT_EXPIRES    = 129600000L; /* in ms: 36 hours */
    public static final long WEBCACHE_REFRESH_1_MONTH    = 2592000000L;
    public static final long WEBCACHE_REFRESH_1_WEEK     = 604800000L;
    public static final long WEBCACHE_REFRESH_36_HOURS   = 129600000L;
    public static final long WEBCACHE_REFRESH_24_HOURS   = 86400000L;
    public static final long WEBCACHE_REFRESH_12_HOURS   = 43200000L;
    public static final long WEBCACHE_REFRESH_2_HOURS    = 7200000L;
	
	private long m_refreshRate;
	private long m_expiresDate;
	
	/**
	 * Constructor.
	 * @param refreshRate desired refresh frequency on the client (in milliseconds)
	 * @param expiresDate date that the data expires from web cache
	 */
	public WebCacheInfo(long refreshRate, long expiresDate)
	{
		// Rejects a negative refresh rate and an expiry that is not strictly in the future. A
		// refresh rate of zero is accepted.
		if(0 > refreshRate || CommonUtils.getCurrentMilliseconds() >= expiresDate)
		{
			throw new IllegalArgumentException();
		}
		m_refreshRate = refreshRate;
		m_expiresDate = expiresDate;
	}
	
	/**
	 * Constructs a WebCacheInfo object with some assumptions.
	 * 
	 * Default refresh rate: 2 hours
	 * Default expires date: 36 hours
	 */
	public WebCacheInfo()
	{
		m_refreshRate = WEBCACHE_DEFAULT_REFRESH;
		// The stored expiry is absolute: the current time plus 36 hours.
		m_expiresDate = CommonUtils.getCurrentMilliseconds() + WEBCACHE_DEFAULT_EXPIRES;
	}
	
	/**
	 * @return the m_refreshRate
	 */
	public long getRefreshRate()
	{
		return m_refreshRate;
	}
	
	/**
	 * @return the m_expiresDate
	 */
	public long getExpiresDate()
	{
		return m_expiresDate;
	}
}
