/*
 * Plain settings holder extending ConfigSection, whose public string fields keep service URLs,
 * fields named username and password, domain and transaction values, search and feedback URLs,
 * category identifiers and a media format.
 */
package com.pelvatix.ams.tesla;

import com.pelvatix.util.ConfigSection;

public class Config extends ConfigSection 
{
	public String catalog_srv_url;
	public String auth_account_srv_url;
	public String auth_catalog_srv_url;
	public String device_srv_url;
	public String username;
	public String password;
	public String strDomain;
	public String strTransactionID;
	public String search_url;
	public String feedback_url;
	public String categoryFeatured;
	public String categoryWhatsHot;
	public String categoryWhatsNew;
	public String categoryBrowse;
	public String categoryFeaturedTVEpisodes;
	public String categoryWhatsHotTVEpisodes;
	public String categoryWhatsNewTVEpisodes;
	public String mediaFormat;
}
