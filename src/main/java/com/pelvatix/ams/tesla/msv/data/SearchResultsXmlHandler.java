/*
 * Turns a SAX search-results response into TVEpisodeProduct entries in the caller's list and reads
 * the total result count. Each "program" start creates a product with defaults, appends it to the
 * list, and reads the cluster attributes to set a product type. The clustered_result attribute
 * also decides whether content_type sets the type later. Element text accumulates in a shared
 * buffer that is reset at each start tag, and endElement dispatches on the local name to setters,
 * parsing numbers and Y/N flags where needed.
 */
package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchResultsXmlHandler extends DefaultHandler {

	private static final String CLASSTAG = "SearchResultsXmlHandler";

	private TVEpisodeProduct product;
	private String seasonId;

	/**
	 * The caller's list, cleared in the constructor; products are added to it as each program
	 * starts.
	 */
	private final List<Product> productList;

	private List<String> tempIDs = new ArrayList<String>();

	/**
	 * Stays -1 until a total_count parses; it also stays -1 when parsing fails.
	 */
	private int searchResultCount = -1;
	private boolean bStrMessage = false;
	private static final int MAX_STRING_BUFFER_SIZE = 128;
	private StringBuffer m_elementData;
	/**
	 * Holds the clustered_result attribute of the current program, or null when that attribute is
	 * absent; it starts as "".
	 */
	private String clustered_Result = "";

	public SearchResultsXmlHandler(final List<Product> productList) {
		this.productList = productList;
		this.productList.clear();
		m_elementData = new StringBuffer(MAX_STRING_BUFFER_SIZE);
	}

	@Override
	public void startElement(final String namespaceURI, final String localName,
			final String qName, final Attributes atts) throws SAXException {

		if (localName.equals("program")) {

			// Defaults that later elements may override: rating 0, MPAA "NR" and content type
			// "MOV".
			product = new TVEpisodeProduct();
			product.setRating(0);
			product.setMpaaType("NR");
			product.setContentType("MOV");
			if (productList != null) {
				productList.add(product);
			}

			if (atts != null) {

				final String cluster_Type = atts.getValue("cluster_type");
				// This value is overwritten at each program start, so the content_type branch uses
				// the value for the current program.
				clustered_Result = atts.getValue("clustered_result");

				// Only when clustered_result is "Y" (ignoring case): cluster_type "TI" gives
				// "Series", "TIS" gives "Season", and anything else gives "Unknown".
				if ((clustered_Result != null)
						&& clustered_Result.equalsIgnoreCase("Y")) {
					product.setProductType(cluster_Type
							.equalsIgnoreCase("TI") ? "Series" : cluster_Type
							.equalsIgnoreCase("TIS") ? "Season" : "Unknown");
				}

			}

		}

		// Reset on every start tag, so endElement sees only the text since the latest start.
		m_elementData.setLength(0);
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// Chunks are appended because SAX may split one element's text across calls.
		m_elementData.append(ch, start, length);

	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		// Elements with empty text skip every field and only log a warning.
		if ((m_elementData != null) && (m_elementData.length() != 0)) {

			if (localName.equals("total_count")) {
				// NumberFormatException is caught here, so a bad total_count is logged, the count
				// stays -1 and parsing continues.
				try {
					searchResultCount = Integer
							.parseInt(m_elementData.toString());
				} catch (final NumberFormatException e) {
					MsvLog.w(CLASSTAG, "Exception occured while parsing total search results...");
				}
			}

			// total_count is tested a second time so the else-if chain below does not process it
			// as a field.
			if (localName.equals("total_count")) {
				if (!bStrMessage) {
					bStrMessage = true;
				}
			} else if (localName.equals("item_id")) {
				product.setContentItemId(m_elementData.toString());

			} else if (localName.equals("title")) {
				product.setTitle(m_elementData.toString());
			} else if (localName.equals("description")) {
				product.setDescription(m_elementData.toString());

			} else if (localName.equals("genres_display")) {
				product.setGenres(m_elementData.toString());

			} else if (localName.equals("user_rating")) {
				// For example, "4.5" is stored, while "7" parses but is ignored, so the product
				// keeps the default of 0; non-numeric text throws.
				final float rating = Float.parseFloat(m_elementData.toString());
				if ((rating >= 0.0f) && (rating <= 5.0f)) {
					product.setRating(rating);
				}
			} else if (localName.equals("content_thumbnail_url")) {
				product.setProductThumbnailUrl(CommonUtils.checkUrl(m_elementData
						.toString()));
			} else if (localName.equals("content_small_url")) {
				product.setProductSmallImgUrl(CommonUtils.checkUrl(m_elementData
						.toString()));
			} else if (localName.equals("content_large_url")) {
				product.setProductLargeImgUrl(CommonUtils.checkUrl(m_elementData
						.toString()));
			} else if (localName.equals("mpaa_rating")) {
				product.setMpaaType(m_elementData.toString());
			} else if (localName.equals("release_date")) {
				product.setYear(m_elementData.toString());
			} else if (localName.equals("content_preview_url")) {
				product.setContentPreviewUrl(m_elementData.toString());
			} else if (localName.equals("run_time")) {
				// Here the result of getDurationInMins is passed to setLength directly.
				product.setLength(CommonUtils.getDurationInMins(m_elementData
						.toString()));
			} else if (localName.equals("purchaseSdPrice")) {
				product.setPurchaseSDPrice(m_elementData.toString());
			} else if (localName.equals("purchaseSdProductId")) {
				product.setPurchaseSDProductId(m_elementData.toString());
			} else if (localName.equals("purchaseHdPrice")) {
				product.setPurchaseHDPrice(m_elementData.toString());
			} else if (localName.equals("purchaseHdProductId")) {
				product.setPurchaseHDProductId(m_elementData.toString());
			} else if (localName.equals("rentalSdPrice")) {
				product.setRentSDPrice(m_elementData.toString());
			} else if (localName.equals("rentalSdProductId")) {
				product.setRentSDProductID(m_elementData.toString());
			} else if (localName.equals("rentalHdPrice")) {
				product.setRentHDPrice(m_elementData.toString());
			} else if (localName.equals("rentalHdProductId")) {
				product.setRentHDProductID(m_elementData.toString());
			} else if (localName.equals("isRealHD")) {
				product.setIsRealHD(m_elementData.toString());
			} else if (localName.equals("casts_display")) {
				product.setCast(m_elementData.toString());
			} else if (localName.equals("directors_display")) {
				product.setDirector(m_elementData.toString());
			} else if (localName.equals("media_item_ids")) {
				product.setContentMediaItemID(m_elementData.toString());

			} else if (localName.equals("strBOStartDate")) {
				product.setBlackOutStartDate(m_elementData.toString());
			} else if (localName.equals("strBOEndDate")) {
				product.setBlackOutEndDate(m_elementData.toString());
			} else if (localName.equals("strBOReason")) {
				product.setBlackOutReason(m_elementData.toString());
			} else if (localName.equals("strBOIndicator")) {
				if (m_elementData.toString().equalsIgnoreCase("Y")) {
					product.setBlackOutIndicatorStatus(true);

				} else {
					product.setBlackOutIndicatorStatus(false);
				}
			} else if (localName.equals("strIsBOActive")) {
				if (m_elementData.toString().equalsIgnoreCase("Y")) {
					product.setBlackOutActive(true);

				} else {
					product.setBlackOutActive(false);
				}
			} else if (localName.equals("content_type")) {
				final String temp = m_elementData.toString();
				product.setContentType(temp);

				// Only non-clustered results ("N", ignoring case) get a type here: "TVS" or
				// "TVShow" gives "Episode", "MOV" or "MOVIE" gives "Movie", and anything else
				// gives "Unknown". When clustered_result is null, "N".equalsIgnoreCase returns
				// false, so no type is set.
				if ("N".equalsIgnoreCase(clustered_Result)) {

					if (temp.equalsIgnoreCase("TVS")
							|| temp.equalsIgnoreCase("TVShow")) {
						product.setProductType("Episode");
					} else if (temp.equalsIgnoreCase("MOV")
							|| temp.equalsIgnoreCase("MOVIE")) {
						product.setProductType("Movie");
					} else {
						product.setProductType("Unknown");
					}
				}

			} else if (localName.equals("seriesId")) {
				product.setSeriesId(m_elementData.toString());
			}

			else if (localName.equals("epi_title")) {
				product.setEpisodeName(m_elementData.toString());
			}

			else if (localName.equals("seriesName")) {
				product.setSeriesName(m_elementData.toString());
			}

			else if (localName.equals("SeasonID")) {
				seasonId = m_elementData.toString();
			}

			else if (localName.equals("season")) {
				product.setSeason(m_elementData.toString());

			}

			else if (localName.equals("org_air_date")) {
				product.setOriginalAirDate(m_elementData.toString());
			}

			else if (localName.equals("episode_id")) {
				product.setEpisodeId(m_elementData.toString());
				// The same text becomes both the episode id and the episode number.
				product.setEpisodeNumber(m_elementData.toString());
			}

			else if (localName.equals("episodeNumber")) {
				// the episode number is taken from episode_id
			}

			else if (localName.equals("seasonSynopsis")) {
				product.setSeasonSynopsis(m_elementData.toString());

			}

			else if (localName.equals("string")) {
				tempIDs.add(m_elementData.toString());

			}

			else if (localName.equals("content_flashpreview_url")) {
				// This element and content_preview_url write the same field, so whichever closes
				// later wins.
				product.setContentPreviewUrl(m_elementData.toString());
			}

			else if (localName.equals("providers")) {
				product.setProviders(m_elementData.toString());
			}

			else if (localName.equals("tv_rating")) {
				product.setRatingTV(m_elementData.toString());

			}

			else if (localName.equals("strOfferType")) {
				// Only an exact "SUB" marks the product as a subscription; other values leave the
				// flag unchanged.
				if (m_elementData.toString().equals("SUB")) {
					product.setSubscription(true);
				}
			}

			else if (localName.equals("strSubscriptionSDProductId")) {
				product.setSubscriptionSDProductId(m_elementData.toString());
			}

			else if (localName.equals("strSubscriptionHDProductId")) {
				product.setSubscriptionHDProductId(m_elementData.toString());
			}

			else if (localName.equals("subscriptionType")) {
				product.setSubscriptionType(m_elementData.toString());
			}

			else if (localName.equals("subscriptionName")) {
				product.setSubscriptionName(m_elementData.toString());
			}

			else if (localName.equals("subscriptionStartDate")) {
				product.setSubscriptionStartDate(m_elementData.toString());
			}

			else if (localName.equals("subscriptionEndDate")) {
				product.setSubscriptionEndDate(m_elementData.toString());
			}

			else if (localName.equals("channelType")) {
				// Each channelType element adds one more channel, so repeated elements accumulate.
				product.addSubscriptionChannel(m_elementData.toString());
			}
		} else {
			MsvLog.w(CLASSTAG, "endElement return empty");
		}
	}

	/**
	 * Returns -1 when total_count was absent or failed to parse.
	 */
	public int getSearchResultCount() {
		return searchResultCount;
	}

}
