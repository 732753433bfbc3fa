/*
 * Carries TV episode and series metadata on top of the fields of the base Product. The members are
 * plain getters and setters with no checks or conversion. productType starts as "Movies" and
 * ratingTV as "UN-RATED". Both constructors create an empty seasonIds list, so the list is not
 * null unless a caller sets it to null.
 */
package com.pelvatix.ams.tesla.tvepisodes;

import com.pelvatix.ams.tesla.msv.data.Product;

import java.util.ArrayList;
import java.util.List;

public class TVEpisodeProduct extends Product {

	private String seriesName;
	private String episodeName;
	/**
	 * Accessed through getSeriesId and setSeriesId, not through a getter named after the field.
	 */
	private String series_id;
	private String episodeId;
	private String originalAirDate;
	private String season;
	private String seasonId;
	private String episodeNumber;
	private String seasonSynopsis;
	private String productType = "Movies";
	/**
	 * Both season numbers start at 0 until a caller sets them.
	 */
	private int seasonCount;
	private int currentlySelectedSeasonNo;
	private List<String> seasonIds;
	private String ratingTV = "UN-RATED";

	public TVEpisodeProduct() {
		super();
		seasonIds = new ArrayList<String>();
	}

	/**
	 * super(product) handles the base fields, but the episode fields declared here are not copied
	 * and keep their defaults.
	 */
	public TVEpisodeProduct(Product product) {
		super(product);
		seasonIds = new ArrayList<String>();
	}

	public String getSeriesId() {
		return series_id;
	}
	public void setSeriesId(String seriesId) {
		this.series_id = seriesId;
	}	
	public String getSeriesName() {
		return seriesName;
	}
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}
	public String getEpisodeId() {
		return episodeId;
	}
	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	public String getOriginalAirDate() {
		return originalAirDate;
	}
	public void setOriginalAirDate(String originalAirDate) {
		this.originalAirDate = originalAirDate;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	public String getSeasonId() {
		return seasonId;
	}
	public void setSeasonId(String seasonId) {
		this.seasonId = seasonId;
	}
	public String getEpisodeNumber() {
		return episodeNumber;
	}
	public void setEpisodeNumber(String episodeNumber) {
		this.episodeNumber = episodeNumber;
	}
	public String getSeasonSynopsis() {
		return seasonSynopsis;
	}
	public void setSeasonSynopsis(String seasonSynopsis) {
		this.seasonSynopsis = seasonSynopsis;
	}
	public int getSeasonCount() {
		return seasonCount;
	}
	public void setSeasonCount(int seasonCount) {
		this.seasonCount = seasonCount;
	}
	public int getCurrentlySelectedSeasonNo() {
		return currentlySelectedSeasonNo;
	}
	public void setCurrentlySelectedSeasonNo(int currentlySelectedSeasonNo) {
		this.currentlySelectedSeasonNo = currentlySelectedSeasonNo;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes show up in this product.
	 */
	public List<String> getSeasonIds() {
		return seasonIds;
	}

	/**
	 * Keeps the caller's list reference, and null is accepted.
	 */
	public void setSeasonIds(List<String> seasonIds) {
		this.seasonIds = seasonIds;
	}


	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductType() {
		return productType;
	}


	/**
	 * Replaces the "UN-RATED" default with no validation of the value.
	 */
	public void setRatingTV(String ratingTV) {
		this.ratingTV = ratingTV;
	}

	public String getRatingTV() {
		return ratingTV;
	}
}
