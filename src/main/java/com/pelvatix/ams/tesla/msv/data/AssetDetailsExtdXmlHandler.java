/*
 * Turns an asset-details XML response into a list of MyLibraryProduct objects through SAX
 * callbacks. startElement opens a new product at each AssetDetailsExtnd element and, while inside
 * one, raises the boolean flag for the recognised child tag. characters writes the collected text
 * into the field whose flag is up. endElement lowers that flag and, at the end of the asset
 * element, appends the product to the list. The list is never cleared, so getContentList returns
 * every product parsed by this instance.
 */
package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AssetDetailsExtdXmlHandler extends DefaultHandler {

	/**
	 * True between the start and end of an asset element; child tags are flagged and text is
	 * stored only while it is set.
	 */
	private boolean assetEntry;
	/**
	 * There is one flag per child tag. A flag is raised in startElement and lowered in endElement,
	 * and characters routes text to the first raised flag in its if-else order.
	 */
	private boolean itemIdChars;
	private boolean mediaIdChars;
	private boolean typeChars;
	private boolean offerChars;
	private boolean titleChars;
	private boolean nameChars;
	private boolean descpChars;
	private boolean thumbnailChars;
	private boolean previewChars;
	private boolean userRatingChars;
	private boolean runtimeChars;
	private boolean mediaAltCodeChars;
	private boolean mpaaChars;
	private boolean releaseChars;
	private boolean actorsChars;
	private boolean directorsChars;
	private boolean genreChars;
	private boolean smallImgUrlChars;
	private boolean largeImgUrlChars;
	private boolean strPidChars;
	private boolean providersChars;
	private boolean sdPriceChars;
	private boolean hdPriceChars;
	private boolean sdIDChars;
	private boolean hdIDChars;
	/**
	 * Incremented once per completed asset element.
	 */
	private int numEntries  =0 ;
	/**
	 * Holds the current element's text: it is cleared at each start tag and grown by every
	 * characters call.
	 */
	private StringBuilder m_text = new StringBuilder();

	/**
	 * Tag names are matched against localName. A SAX parser that does no namespace processing may
	 * report an empty localName, and then nothing matches.
	 */
	private static final String AssetDetails_ENTRY ="AssetDetailsExtnd";
	private static final String Content_ITEMID = "mediaID" ;
	private static final String  Content_TYPE = "strContentType" ;
	private static final String  Content_OFFERTYPE = "strOfferType" ;
	private static final String Content_TITLE = "mediaTitle";
	private static final String Content_NAME = "mediaName";
	private static final String Content_DESCP = "mediaDescription";
	private static final String Content_THUMBNAILURL = "mediaThumbnailUrl";
	private static final String Content_PREVIEWURL = "mediaPreviewUrl";
	private static final String Content_USERRATING = "userRating";
	private static final String Content_RUNTIME = "runtimeMinutes";
	private static final String Content_MEDIAALTCODE = "mediaAltcode";
	private static final String Content_MPAARATING = "ratingMPAA";
	private static final String Content_RELEASEDATE = "releaseDate";
	private static final String Content_ACTORS = "actors";
	private static final String Content_DIRECTORS = "directors";
	private static final String Content_GENRES = "genres";
	private static final String Content_STRPIDPAID = "strPIDPAID";
	private static final String Content_PROVIDERS = "providers";
	private static final String Content_SMALLIMGURL= "mediaSmallImgUrl";

	private static final String Content_LARGEIMGURL = "mediaLargeImgUrl";

	/**
	 * Vector-backed list of finished products. m_content is the product currently being filled and
	 * is replaced at each new asset element.
	 */
	private List<MyLibraryProduct> m_contentList;
	private MyLibraryProduct m_content;

	public AssetDetailsExtdXmlHandler() {
		m_contentList = new Vector<MyLibraryProduct>();
	}

	@Override
	public void startDocument() throws SAXException {

	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attr)  {
		// Clearing the buffer here keeps one element's text from leaking into the next.
		m_text.setLength(0);

		// The asset element's own check runs before the child checks, so a product exists before
		// any of its fields are flagged.
		if (localName.equals(AssetDetails_ENTRY)) {
			assetEntry = true;
			m_content = new MyLibraryProduct();

		}
		if (assetEntry){

			if (localName.equals(Content_ITEMID)) {
				itemIdChars = true;
			}
			else if (localName.equals(Content_TYPE)) {
				typeChars = true;
			}
			else if (localName.equals(Content_OFFERTYPE)) {
				offerChars = true;
			}
			else if (localName.equals(Content_TITLE)) {
				titleChars = true;
			}
			else if (localName.equals(Content_NAME)) {
				nameChars = true;
			}
			else if (localName.equals(Content_DESCP)) {
				descpChars = true;
			}
			else if (localName.equals(Content_THUMBNAILURL)) {
				thumbnailChars = true;
			}
			else if (localName.equals(Content_PREVIEWURL)) {
				previewChars = true;
			}
			else if (localName.equals(Content_USERRATING)) {
				userRatingChars = true;
			}
			else if (localName.equals(Content_MPAARATING)) {
				mpaaChars = true;
			}
			else if (localName.equals(Content_RUNTIME)) {
				runtimeChars = true;
			}
			else if (localName.equals(Content_MEDIAALTCODE)) {
				mediaAltCodeChars = true;
			}
			else if (localName.equals(Content_RELEASEDATE)) {
				releaseChars = true;
			}
			else if (localName.equals(Content_ACTORS)) {
				actorsChars = true;
			}
			else if (localName.equals(Content_DIRECTORS)) {
				directorsChars = true;
			}
			else if (localName.equals(Content_GENRES)) {
				genreChars = true;
			}
			else if (localName.equals(Content_STRPIDPAID)) {
				strPidChars = true;
			}
			
			else if (localName.equals(Content_PROVIDERS)) {
				providersChars = true;
			}
			
			else if (localName.equals(Content_SMALLIMGURL)) {
				smallImgUrlChars = true;
			}
			else if (localName.equals(Content_LARGEIMGURL)) {
				largeImgUrlChars = true;
			}

		}  // if (assetEntry)

	}

	public void characters(char ch[], int start, int length)  {

		if (ch != null){
			// A SAX parser may deliver one element's text in several chunks. Each call sets the
			// field again with all the text gathered so far, so the last call leaves the full
			// value: "Dra" then "ma" ends as "Drama".
			m_text.append(ch, start, length);
			String str = m_text.toString();
			str= CommonUtils.translateHttpChar(str);
			if (assetEntry) {

				if (itemIdChars)
					m_content.setMediaId(str);
				else if (typeChars)
					m_content.setContentType(str);


				else if(offerChars) {
					// An offer type of exactly "SUB" marks the product as a subscription with
					// offer type 2. Any other value, such as "RENT", gives offer type 1 and leaves
					// the subscription flag untouched. If "SUB" arrives split as "S" then "UB",
					// the first call sets 1 and the second overrides it with 2.
					if (str != null && str.equals("SUB")) {
						m_content.setSubscription(true) ;
						m_content.setOfferType(2);		
					} else {
						m_content.setOfferType(1);
					}

				}
				else if(titleChars)
					m_content.setTitle(str);

				else if(nameChars)
					m_content.setName(str);

				else if(descpChars)
					m_content.setDescription(str);

				else if(thumbnailChars)
					m_content.setProductThumbnailUrl(CommonUtils.checkUrl(str));

				else if(previewChars)
					m_content.setContentPreviewUrl(CommonUtils.checkUrl(str));

				else if(userRatingChars)
					m_content.setRating(Float.valueOf(str));

				else if(mpaaChars)
					m_content.setMpaaType(str);
				else if(runtimeChars)
					m_content.setLength(CommonUtils.getDurationInMins(str));
				else if(mediaAltCodeChars)
					m_content.setContentItemId(str);

				else if(releaseChars)
					m_content.setYear(str);
				else if(actorsChars)
					m_content.setCast(str);
				else if(directorsChars)
					m_content.setDirector(str);
				else if(genreChars)
					m_content.setGenres(str);
				else if(strPidChars)
					m_content.setStrPIDPAID(str);
				else if(mediaIdChars)
					m_content.setContentMediaItemID(str);

				else if(sdPriceChars){
					m_content.setPurchaseSDPrice(str);
				}else if(sdIDChars)
					m_content.setPurchaseSDProductId(str);
				
				else if(providersChars){
					m_content.setProviders(str);
				}

				else if(hdPriceChars){
					m_content.setPurchaseHDPrice(str);
				}else if(hdIDChars)
					m_content.setPurchaseHDProductId(str);

				else if(smallImgUrlChars)
					m_content.setProductSmallImgUrl(CommonUtils.checkUrl(str));

				else if(largeImgUrlChars)
					m_content.setProductLargeImgUrl(CommonUtils.checkUrl(str));
			}

		} // if (ch != null)
	} // public void characters(char ch[], int start, int length)

	public void endElement(String uri, String localName, String qName) {

		if (m_contentList != null) {
			// Closing an asset element commits the current product to the list and stops field
			// collection until the next asset starts.
			if (localName.equals(AssetDetails_ENTRY)) {
				assetEntry = false;
				numEntries++;
				m_contentList.add(m_content);

			}

			// Flags are lowered whether or not an asset element is open, so text between elements
			// is never routed to a field.
			if (localName.equals(Content_ITEMID))
				itemIdChars = false;

			else if (localName.equals(Content_TYPE))
				typeChars = false;

			else if (localName.equals(Content_OFFERTYPE))
				offerChars = false;

			else if (localName.equals(Content_TITLE))
				titleChars = false;

			else if (localName.equals(Content_NAME))
				nameChars = false;

			else if (localName.equals(Content_DESCP))
				descpChars = false;

			else if (localName.equals(Content_THUMBNAILURL))
				thumbnailChars = false;

			else if (localName.equals(Content_PREVIEWURL))
				previewChars = false;

			else if (localName.equals(Content_USERRATING))
				userRatingChars = false;

			else if (localName.equals(Content_MPAARATING))
				mpaaChars = false;
			else if (localName.equals(Content_RUNTIME))
				runtimeChars = false;
			else if (localName.equals(Content_MEDIAALTCODE))
				mediaAltCodeChars = false;

			else if (localName.equals(Content_RELEASEDATE))
				releaseChars = false;
			else if (localName.equals(Content_ACTORS))
				actorsChars = false;
			else if (localName.equals(Content_DIRECTORS))
				directorsChars = false;

			else if (localName.equals(Content_GENRES))
				genreChars = false;

			else if (localName.equals(Content_STRPIDPAID))
				strPidChars = false;
				
			else if (localName.equals(Content_PROVIDERS))
				providersChars = false;


			else if (localName.equals(Content_SMALLIMGURL))
				smallImgUrlChars = false;
			else if (localName.equals(Content_LARGEIMGURL))
				largeImgUrlChars = false;

		} // if (m_contentList != null)
	} // 	public void endElement(String uri, String localName, String qName)

	/**
	 * Returns the live list rather than a copy, with products in document order.
	 */
	public List<MyLibraryProduct> getContentList() {
		return m_contentList;
	}

}
