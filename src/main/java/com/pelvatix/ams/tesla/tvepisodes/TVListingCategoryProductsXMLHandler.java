/*
 * Parses TV listing XML with SAX into MyLibraryProduct entries added to the shared product list.
 * Each opening contentDetails or WatchListDetails element starts a new product with default
 * values. Closing child elements then fill that current product, and every closing tag is also
 * passed to the base handler. The series and season ids live in fields across elements, and the
 * text of each "string" element is collected in document order. The order matters: a product gets
 * only the SeasonID that closed before the product's own element opened.
 */
package com.pelvatix.ams.tesla.tvepisodes;

import com.pelvatix.ams.tesla.msv.data.CategoryProductsXMLHandler;
import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TVListingCategoryProductsXMLHandler extends
		CategoryProductsXMLHandler {

	private String seasonId;
	private String seriesId;
	/**
	 * Holds the text of every element named "string", whatever its parent, and is returned as is
	 * by getSeasonIds.
	 */
	private  List<String> tempIDs;

	public TVListingCategoryProductsXMLHandler(
			List<MyLibraryProduct> productList) {
		super(productList);
		tempIDs = new ArrayList<String>();
		seasonId = "";
		seriesId = "";
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Sets a 0 rating, "NR" and "MOV" on the new product so it has values even if later
		// elements leave those fields unset.
		if(localName.equals("contentDetails") || localName.equals("WatchListDetails"))
		{
			this.m_product = new MyLibraryProduct();
			m_product.setRating(0.0f);
			m_product.setMpaaType("NR");
			m_product.setContentType("MOV");

			// Uses the most recent SeasonID seen so far, or "" when none has been read yet.
			if(m_productList != null)
				m_product.setSeasonId(seasonId);

			this.m_productList.add(this.m_product);					
		}
		// Clears the shared text buffer at every opening tag, so endElement reads only the text
		// collected since the latest start tag.
		this.m_elementData.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Keeps seriesId in a field as well as on the current product, so getSeriesId reports the
		// last one parsed.
		if (localName.equals("seriesId")) {
			seriesId = this.m_elementData.toString();
			m_product.setSeriesId(seriesId);			
		}
		else if(localName.equals("episodeName"))
			m_product.setEpisodeName(this.m_elementData.toString());
		else if(localName.equals("seriesName"))
			m_product.setSeriesName(this.m_elementData.toString());
		else if(localName.equals("SeasonID"))
			seasonId = this.m_elementData.toString();
		else if(localName.equals("season"))
			m_product.setSeason(this.m_elementData.toString());
		else if(localName.equals("originalAirDate"))
			m_product.setOriginalAirDate(this.m_elementData.toString());
		else if(localName.equals("episodeId"))
			m_product.setEpisodeId(this.m_elementData.toString());
		else if(localName.equals("episodeNumber"))
			m_product.setEpisodeNumber(this.m_elementData.toString());
		else if(localName.equals("seasonSynopsis"))
			m_product.setSeasonSynopsis(this.m_elementData.toString());
		else if(localName.equals("string"))
			tempIDs.add(this.m_elementData.toString());
		else if(localName.equals("contentFlashPreviewUrl"))
			m_product.setContentPreviewUrl(this.m_elementData.toString());
		else if(localName.equals("providers"))
			m_product.setProviders(this.m_elementData.toString());
		else if(localName.equals("ratingTV"))
			m_product.setRatingTV(this.m_elementData.toString()); 
			
		// Runs after the local handling for every element, including ones handled above, so the
		// base class still sees all tags.
		super.endElement(uri, localName, qName);
	}

	public List<String> getSeasonIds() {
		return tempIDs;
	}
	
	/**
	 * The last SeasonID parsed, which may not belong to the last product added.
	 */
	public String getSeasonId() {
		return seasonId;
	}

	public String getSeriesId() {
		return seriesId;
	}
	
}
