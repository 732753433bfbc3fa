package com.pelvatix.mediamanager;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.mediamanager.service.HttpHelper;

/**A quick utility class for transforming relative urls to absolute urls
 * 
 *
 */
public class UrlBuilder {
	/**Transforms the given relative url to an absolute url using the last immediate url and the current time token
	 * 
	 * @param frag relative url fragment
	 * @return absolute url
	 */
	public static String getUrl(String frag) {
		// The immediate URL plus frag must already contain a query string, because the token is
		// joined with '&'. For example, "A?x=1" and "&y=2" with token T give "A?x=1&y=2&tt=T".
		String url = FVApplication.userInfo.immediateUrl;
		String tt = FVApplication.getTimeToken().value;
		url = String.format("%s%s&tt=%s", url, frag, tt);
		return url;
	}
	
	/**Transforms the given relative url to an absolute url using the last immediate url and the current time token, checks token before building the url
	 * 
	 * @param frag relative url fragment
	 * @return absolute url with headers added
	 */
	public static String getUrlAsync(String frag) {
		String url = FVApplication.userInfo.immediateUrl;
		// Refreshes before reading the token so the URL carries a current one. getUrl skips this
		// step.
		FVApplication.checkAndRefreshTimeToken();
		String tt = FVApplication.getTimeToken().value;
		url = String.format("%s%s&tt=%s", url, frag, tt);
		return HttpHelper.addHeaders(url);
	}

}
