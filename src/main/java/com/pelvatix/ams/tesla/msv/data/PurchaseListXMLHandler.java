/*
 * Builds a list of MyLibraryProduct entries from a SAX stream of a purchase-list response. Each
 * PurchasedMedia start element creates a product with default values and appends it to the
 * caller's list at once, so the leaf elements that follow fill in fields on the most recently
 * started product. The text of each element is collected in one shared buffer: startElement
 * empties it, characters appends to it, and endElement maps the element's local name to a setter,
 * converting text to codes, numbers or flags where needed. The result code and the first non-empty
 * strMessage are kept for the caller and read through getResultCode and getStrMessage.
 */
package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PurchaseListXMLHandler extends DefaultHandler {

	/**
	 * Only the initial capacity of the text buffer; StringBuffer grows past it, so longer element
	 * text is kept whole.
	 */
	private static final int MAX_STRING_BUFFER_SIZE = 128;
	/**
	 * The product currently being filled; it is replaced at each PurchasedMedia start, so every
	 * field element belongs to the most recent block.
	 */
	private MyLibraryProduct product;

	/**
	 * The caller's list, cleared in the constructor and filled during parsing; the handler writes
	 * into this same reference, so results appear in the caller's list directly.
	 */
	private final List<MyLibraryProduct> productList;

	private String strMessage;
	/**
	 * Latches after the first non-empty strMessage so that later strMessage elements cannot
	 * overwrite it.
	 */
	private boolean bStrMessage = false;
	/**
	 * Stays -1 when no non-empty intResultCode element is seen.
	 */
	private int m_resultCode = -1;

	/**
	 * Collects the text of every "string" element in document order.
	 */
	private List<String> tempIDs = new ArrayList<String>();
	private String seasonId;

	private StringBuffer m_elementData;

	public PurchaseListXMLHandler(final List<MyLibraryProduct> productList) {
		this.productList = productList;
		// Clearing here means a reused list ends up holding only the products from this parse.
		this.productList.clear();
		m_elementData = new StringBuffer(MAX_STRING_BUFFER_SIZE);

	}

	public String getStrMessage() {
		// Gives an empty string instead of null when no message was parsed.
		return (strMessage == null) ? new String("") : strMessage;
	}

	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName,
			final Attributes atts) throws SAXException {

		if (localName.equals("PurchasedMedia")) {
			// These defaults stand unless a later element overrides them: rating 0, MPAA "NR",
			// content type "MOV", status 2 and download state -1.
			product = new MyLibraryProduct();
			product.setRating(0);
			product.setMpaaType("NR");
			product.setContentType("MOV");
			product.setProductStatus(2);
			product.setDownloadState(-1);
			if (productList != null) {
				// The product is added before its fields are set, so the list entry is the same
				// object that later elements update.
				productList.add(product);
			}
		}
		// The buffer is reset at every start tag, so endElement sees only the text received since
		// the latest start; for a leaf element, that is its own value.
		m_elementData.setLength(0);
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// SAX may split one element's text across several calls, so each chunk is appended rather
		// than assigned.
		m_elementData.append(ch, start, length);
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {

		// Elements with empty text are skipped, so an empty tag leaves the default or an earlier
		// value in place.
		if ((m_elementData != null) && (m_elementData.length() != 0)) {

			if (localName.equals("intResultCode")) {
				// Integer.parseInt throws NumberFormatException on non-numeric text, and that
				// exception propagates out of the parse.
				m_resultCode = Integer.parseInt(m_elementData.toString());
			}

			else if (localName.equals("strMessage")) {
				if (!bStrMessage) {
					strMessage = m_elementData.toString();
					bStrMessage = true;
				}
			}

			else if (localName.equals("contentItemID")) {
				product.setContentItemId(m_elementData.toString());

			}

			else if (localName.equals("dtmTransactionDate")) {
				product.setPurchaseDate(m_elementData.toString());

			}

			else if (localName.equals("ePurchaseType")) {

				// Matching ignores case: "rent" gives 1, "Purchase" gives 2, and any other value
				// gives 0.
				if (m_elementData.toString().compareToIgnoreCase("RENT") == 0) {
					product.setPurchaseType(1);
				}

				else if (m_elementData.toString().compareToIgnoreCase("PURCHASE") == 0) {
					product.setPurchaseType(2);
				}

				else {
					product.setPurchaseType(0);
				}
			}

			else if (localName.equals("strOfferType")) {

				// Matching ignores case: "PR" gives 1, "SUB" gives 2, and any other value gives 0.
				if (m_elementData.toString().compareToIgnoreCase("PR") == 0) {
					product.setOfferType(1);
				}

				else if (m_elementData.toString().compareToIgnoreCase("SUB") == 0) {
					product.setOfferType(2);
				}

				else {
					product.setOfferType(0);
				}
			}

			else if (localName.equals("dtmExpiryDate")) {
				product.setExpiryDate(m_elementData.toString());

			}

			else if (localName.equals("contentThumbnailUrl")) {

				// All three image URLs pass through CommonUtils.checkUrl before they are stored.
				product.setProductThumbnailUrl(CommonUtils.checkUrl(m_elementData.toString()));

			}

			else if (localName.equals("contentSmallImgUrl")) {
				product.setProductSmallImgUrl(CommonUtils.checkUrl(m_elementData.toString()));

			}

			else if (localName.equals("contentLargeImgUrl")) {
				product.setProductLargeImgUrl(CommonUtils.checkUrl(m_elementData.toString()));

			}

			else if (localName.equals("contentMediaItemID")) {
				product.setContentMediaItemID(m_elementData.toString());

			}

			else if (localName.equals("mediaID")) {
				product.setMediaId(m_elementData.toString());

			}

			else if (localName.equals("mediaTitle")) {
				product.setTitle(m_elementData.toString());

			}

			else if (localName.equals("runtimeMinutes")) {
				// The result of getDurationInMins is turned into a string by concatenating it with
				// "".
				product.setLength("" + CommonUtils.getDurationInMins(m_elementData.toString()));
			}

			else if (localName.equals("ratingMPAA")) {

				// Replaces the "NR" default set when the product was created.
				product.setMpaaType(m_elementData.toString());

			}

			else if (localName.equals("strPurchaseTransID")) {
				product.setTransactionId(m_elementData.toString());

			}

			else if (localName.equals("productID")) {
				product.setProductId(m_elementData.toString());

			}

			else if (localName.equals("watchListItem")) {

				// The match is exact and case-sensitive: only "Y" sets true, and "y" gives false,
				// unlike the blackout flags below.
				if (m_elementData.toString().equals("Y")) {
					product.setIsInWatchList(true);
				} else {
					product.setIsInWatchList(false);
				}
			}

			else if (localName.equals("releaseYear")) {
				product.setYear(m_elementData.toString());

			}

			else if (localName.equals("userRating")) {

				if (m_elementData.length() != 0) {
					// Float.parseFloat accepts decimals such as "3.5"; non-numeric text throws.
					final float rating = Float.parseFloat(m_elementData.toString());
					product.setRating(rating);
				}
			}

			else if (localName.equals("actors")) {
				product.setCast(m_elementData.toString());

			}

			else if (localName.equals("directors")) {
				product.setDirector(m_elementData.toString());

			}

			else if (localName.equals("genres")) {
				product.setGenres(m_elementData.toString());

			}

			else if (localName.equals("mediaDescription")) {
				product.setDescription(m_elementData.toString());

			}

			else if (localName.equals("provider")) {
				// Both "provider" and "providers" write the same field, so whichever of them
				// closes later wins.
				product.setProviders(m_elementData.toString());
			}

			else if (localName.equals("price")) {

				product.setPurchasePrice(m_elementData.toString());
			}

			else if (localName.equals("strUserID")) {
				product.setUserId(m_elementData.toString());

			}

			else if (localName.equals("strFirstName")) {
				product.setFirstName(m_elementData.toString());

			}

			else if (localName.equals("strLastName")) {
				product.setLastName(m_elementData.toString());

			}

			else if (localName.equals("strNickName")) {
				product.setNickName(m_elementData.toString());

			}

			else if (localName.equals("strViewType")) {
				// Parsed with Integer.parseInt, so non-numeric text throws.
				product.setRentalViewType(Integer.parseInt(m_elementData.toString()));

			}

			else if (localName.equals("strDeviceId")) {
				product.setDeviceId(m_elementData.toString());

			}

			else if (localName.equals("strMediaFormat")) {
				product.setMediaFormat(m_elementData.toString());

			}

			else if (localName.equals("rentalViewingWindow")) {
				// Parsed with Integer.parseInt, so non-numeric text throws.
				product.setRentalViewingWindow(Integer.parseInt(m_elementData.toString()));

			}

			else if (localName.equals("strBOStartDate")) {
				product.setBlackOutStartDate(m_elementData.toString());
			}

			else if (localName.equals("strBOEndDate")) {
				product.setBlackOutEndDate(m_elementData.toString());
			}

			else if (localName.equals("strBOReason")) {
				product.setBlackOutReason(m_elementData.toString());
			}

			else if (localName.equals("strBOIndicator")) {
				// Matching ignores case here, so "y" and "Y" both set the indicator.
				if (m_elementData.toString().equalsIgnoreCase("Y")) {
					product.setBlackOutIndicatorStatus(true);

				} else {
					product.setBlackOutIndicatorStatus(false);

				}
			}

			else if (localName.equals("strIsBOActive")) {
				if (m_elementData.toString().equalsIgnoreCase("Y")) {
					product.setBlackOutActive(true);

				} else {
					product.setBlackOutActive(false);

				}
			}

			else if (localName.equals("strServerTime")) {
				product.setStrServerTime(m_elementData.toString());

			}

			else if (localName.equals("strContentType")) {
				// Replaces the "MOV" default set when the product was created.
				product.setContentType(m_elementData.toString());

			}

			else if (localName.equals("seriesId")) {
				product.setSeriesId(m_elementData.toString());
			}

			else if (localName.equals("episodeName")) {
				product.setEpisodeName(m_elementData.toString());
			}

			else if (localName.equals("seriesName")) {
				product.setSeriesName(m_elementData.toString());
			}

			else if (localName.equals("SeasonID")) {
				// Stored in a handler field, not on the product.
				seasonId = m_elementData.toString();
			}

			else if (localName.equals("season")) {
				product.setSeason(m_elementData.toString());

			}

			else if (localName.equals("orginalAirDate") || localName.equals("originalAirDate")) {
				// Both spellings of the element name are accepted.
				product.setOriginalAirDate(m_elementData.toString());
			}

			else if (localName.equals("episodeId")) {
				product.setEpisodeId(m_elementData.toString());
				// The same text becomes both the episode id and the episode number.
				product.setEpisodeNumber(m_elementData.toString());
			}

			else if (localName.equals("episodeNumber")) {
				// the episode number is taken from episodeId
			}

			else if (localName.equals("seasonSynopsis")) {
				product.setSeasonSynopsis(m_elementData.toString());

			}

			else if (localName.equals("string")) {
				tempIDs.add(m_elementData.toString());

			}

			else if (localName.equals("contentFlashPreviewUrl")) {
				product.setContentPreviewUrl(m_elementData.toString());
			}

			else if (localName.equals("providers")) {
				product.setProviders(m_elementData.toString());

			}

			else if (localName.equals("ratingTV")) {
				product.setRatingTV(m_elementData.toString());

			}

		}

	}

	/**
	 * Returns -1 when the response had no non-empty intResultCode.
	 */
	public int getResultCode() {
		return m_resultCode;
	}
}
