/*
 * Builds MyLibraryProduct objects from a server XML listing as a SAX handler. Each
 * "contentDetails" or "WatchListDetails" start tag creates a product with default values and
 * appends it to the caller's list right away, so later field elements change the object already in
 * the list. Text is gathered in one shared buffer that is cleared at every start tag, and
 * endElement picks the field to set from the element's local name. The result code and total count
 * are kept on the handler, to be read once parsing ends.
 */
package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLHandler for parsing XML response from server for MSV related info.
 *
 */
public class CategoryProductsXMLHandler extends DefaultHandler {
    /**
     * Initial capacity only; the StringBuffer grows past this for longer text.
     */
    private static final int MAX_STRING_BUFFER_SIZE = 128;
    /**
     * Caller's list, not copied; products are added in document order and read by the caller after
     * parsing.
     */
    protected final List<MyLibraryProduct> m_productList;
    /**
     * Text of the element being closed; cleared only at start tags, never at end tags.
     */
    protected StringBuffer m_elementData;
    /**
     * Product that field elements write to; replaced at each product start tag, so fields always
     * go to the most recently opened product.
     */
    protected MyLibraryProduct m_product;
    protected String strMessage;

    // true while inside a "userRatings" element
    private boolean inUserRatings = false;

    /**
     * Set from the last "strTotalCount" element; stays 0 if none appears.
     */
    private int totalCount = 0;

    CategoryProductsXMLHandler() {
        m_productList = null;
    }

    /**
     * Also creates the text buffer that startElement and endElement rely on.
     */
    public CategoryProductsXMLHandler(List<MyLibraryProduct> productList) {
        m_productList = productList;
        m_elementData = new StringBuffer(MAX_STRING_BUFFER_SIZE);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getStrMessage() {
        // Returns an empty string when no "intResultCode" element has been read.
        return strMessage == null ? new String("") : strMessage;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        if (localName.equals("contentDetails")
                || localName.equals("WatchListDetails")) {
            // These defaults stay unless a later element overrides them, e.g. no "ratingMPAA"
            // leaves "NR".
            m_product = new MyLibraryProduct();
            // setting rating to a default value
            m_product.setRating(0.0f);

            //setting MPAA rating to a default value
            m_product.setMpaaType("NR");

            //setting the content type to Movie by default
            m_product.setContentType("MOV");

            // Adding at the start tag still yields a filled product, because endElement mutates
            // this same reference.
            if (m_productList != null) {
                m_productList.add(m_product);
            }
        }

        /* "userRating" elements nested in "userRatings" are not
         * the rating of the product and are skipped in endElement
         */
        if (localName.equals("userRatings")) {
            // Lets endElement tell a nested "userRating" apart from the product's own rating.
            inUserRatings = true;
        }
        // Clearing here keeps a parent's leading text out of a child's value; with
        // <a>x<b>y</b></a>, "b" sees only "y".
        m_elementData.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // SAX may split one element's text into several calls, so the chunks are appended rather
        // than replaced.
        m_elementData.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Reset before the empty check below, otherwise an empty "userRatings" would return early
        // and leave the flag set.
        if (localName.equals("userRatings"))
            inUserRatings = false;
        // The buffer is not cleared at end tags, so a container element sees its last child's text
        // plus its own trailing text; an empty element leaves the product field unchanged.
        if (null == m_elementData || m_elementData.length() == 0)
            return;

        // Names are matched exactly and case-sensitively on localName, which SAX fills only when
        // the parser is namespace-aware.
        if (localName.equals("contentTitle"))
            m_product.setTitle(m_elementData.toString());
        else if (localName.equals("intResultCode"))
            strMessage = m_elementData.toString();
        else if (localName.equals("strTotalCount"))
            totalCount = Integer.parseInt(m_elementData.toString());
        else if (localName.equals("contentItemID"))
            m_product.setContentItemId(m_elementData.toString());
        else if (localName.equals("purchaseSDProductID"))
            m_product.setPurchaseSDProductId(m_elementData.toString());
        else if (localName.equals("contentDescription"))
            m_product.setDescription(m_elementData.toString());
        else if (localName.equals("genres"))
            m_product.setGenres(m_elementData.toString());
        else if (localName.equals("userRatings")) {
            // Covers the non-empty case; the reset above already handled it.
            inUserRatings = false;
        } else if (localName.equals("userRating") && !inUserRatings) {
            // Float.parseFloat trims surrounding whitespace but throws NumberFormatException on
            // non-numeric text, which ends the parse.
            float rating = Float.parseFloat(m_elementData.toString());
            // Values outside 0 to 5 are ignored, e.g. 7.5 keeps the 0.0 default or an earlier
            // rating.
            if (rating >= 0 && rating <= 5) { //sanity check
                m_product.setRating(rating);
            }
        } else if (localName.equals("contentThumbnailUrl"))
            m_product.setProductThumbnailUrl(CommonUtils
                    .checkUrl(m_elementData.toString()));
        else if (localName.equals("contentSmallImgUrl"))
            m_product.setProductSmallImgUrl(CommonUtils
                    .checkUrl(m_elementData.toString()));
        else if (localName.equals("contentLargeImgUrl"))
            m_product.setProductLargeImgUrl(CommonUtils
                    .checkUrl(m_elementData.toString()));
        else if (localName.equals("ratingMPAA"))
            m_product.setMpaaType(m_elementData.toString());
        else if (localName.equals("runtimeMinutes"))
            m_product.setLength(CommonUtils.getDurationInMins(m_elementData.toString()));
        else if (localName.equals("contentRIMPreviewUrl"))
            m_product.setContentPreviewUrl(m_elementData.toString());
        else if (localName.equals("contentFlashPreviewUrl"))
            m_product.setContentPreviewHDUrl(m_elementData.toString());
        else if (localName.equals("releaseDate"))
            m_product.setYear(m_elementData.toString());
        else if (localName.equals("purchaseSDPrice"))
            m_product.setPurchaseSDPrice(m_elementData.toString());
        else if (localName.equals("purchaseHDPrice"))
            m_product.setPurchaseHDPrice(m_elementData.toString());
        else if (localName.equals("purchaseHDProductID"))
            m_product.setPurchaseHDProductId(m_elementData.toString());
        else if (localName.equals("isRealHD"))
            m_product.setIsRealHD(m_elementData.toString());
        else if (localName.equals("actors"))
            m_product.setCast(m_elementData.toString());
        else if (localName.equals("directors"))
            m_product.setDirector(m_elementData.toString());
        else if (localName.equals("providers"))
            m_product.setProviders(m_elementData.toString());
        else if (localName.equals("rentalSDProductID"))
            m_product.setRentSDProductID(m_elementData.toString());
        else if (localName.equals("rentalSDPrice"))
            m_product.setRentSDPrice(m_elementData.toString());
        else if (localName.equals("rentalHDProductID"))
            m_product.setRentHDProductID(m_elementData.toString());
        else if (localName.equals("rentalHDPrice"))
            m_product.setRentHDPrice(m_elementData.toString());
        else if (localName.equals("dtmCreateDate"))
            m_product.setDtmCreateDate(m_elementData.toString());
        else if (localName.equals("rentalViewingWindow"))
            m_product.setRentalViewingWindow(Integer.parseInt(m_elementData.toString()));
        else if (localName.equals("strBOStartDate"))
            m_product.setBlackOutStartDate(m_elementData.toString());
        else if (localName.equals("strBOEndDate"))
            m_product.setBlackOutEndDate(m_elementData.toString());
        else if (localName.equals("strBOReason"))
            m_product.setBlackOutReason(m_elementData.toString());
        else if (localName.equals("strBOIndicator")) {
            // Only "Y" or "y" gives true; "N", "yes" or any other text gives false.
            if (m_elementData.toString().equalsIgnoreCase("Y"))
                m_product.setBlackOutIndicatorStatus(true);
            else
                m_product.setBlackOutIndicatorStatus(false);
        } else if (localName.equals("strIsBOActive")) {
            // Same rule as the indicator: only "Y" in any case counts as active.
            if (m_elementData.toString().equalsIgnoreCase("Y"))
                m_product.setBlackOutActive(true);
            else
                m_product.setBlackOutActive(false);
        } else if (localName.equals("strContentType")) {
            // Overrides the "MOV" default set when the product was created.
            m_product.setContentType(m_elementData.toString());
        } else if (localName.equals("strOfferType")) {
            // Case-sensitive: "SUB" gives offer type 2 and sets the subscription flag, while "sub"
            // or anything else gives 1 and leaves the flag untouched.
            if (m_elementData.toString().equals("SUB")) {
                // subscription offer
                m_product.setSubscription(true);
                m_product.setOfferType(2);
            } else
                m_product.setOfferType(1);
        } else if (localName.equals("strSubscriptionSDProductId")) {
            m_product.setSubscriptionSDProductId(m_elementData.toString());
        } else if (localName.equals("strSubscriptionHDProductId")) {
            m_product.setSubscriptionHDProductId(m_elementData.toString());
        } else if (localName.equals("strSubscriptionType")) {
            m_product.setSubscriptionType(m_elementData.toString());
        } else if (localName.equals("strSubscriptionName")) {
            m_product.setSubscriptionName(m_elementData.toString());
        } else if (localName.equals("strSubscriptionStartDate")) {
            m_product.setSubscriptionStartDate(m_elementData.toString());
        } else if (localName.equals("strSubscriptionEndDate")) {
            m_product.setSubscriptionEndDate(m_elementData.toString());
        } else if (localName.equals("strChannelType")) {
            // Adds rather than sets, so repeated "strChannelType" elements build up a list of
            // channels.
            m_product.addSubscriptionChannel(m_elementData.toString());
        } else if (localName.equals("dtmContentUpdateDate")) {
            m_product.setContentUpdateDate(m_elementData.toString());
        }

    }

    /**
     * Needs a numeric "intResultCode" to have been read; Integer.parseInt throws
     * NumberFormatException on null or non-integer text.
     */
    public int getResultCode() {
        return Integer.parseInt(strMessage);
    }
}
