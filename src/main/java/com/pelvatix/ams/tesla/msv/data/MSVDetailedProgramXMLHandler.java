/*
 * Collects the fields of one program detail response into a single Product as a SAX parser pushes
 * events. startElement empties the shared buffer, characters appends each text chunk to it, and
 * endElement matches the closing tag's local name case-sensitively and copies the buffered text
 * into a Product setter or into the result code and message fields. The Product starts with rating
 * 0.0, MPAA type NR and content type MOV, and these stay unless a non-empty matching element
 * replaces them. Nothing is reset between parses, so results are read once the parse has finished,
 * and an instance reused for a second document keeps any field that document does not set.
 */
package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.utils.CommonUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class extends the Default Handler to handle the XML response of the
 * detail call for a particular product id
 */
public class MSVDetailedProgramXMLHandler extends DefaultHandler {
    /**
     * Only the starting capacity; StringBuffer grows as needed, so element text longer than 128
     * characters is still kept whole.
     */
    private static final int MAX_STRING_BUFFER_SIZE = 128;

    /**
     * Text of the intResultCode element, kept as a string and still null if the response has none
     * or sends it empty.
     */
    private String resultCode = null;

    private String resultMessage = null;

    /**
     * The single Product that every recognised element writes into; being final, getDetails hands
     * out this same object, including its partly filled state if called during a parse.
     */
    private final Product mProgDetails = new Product();

    // one StringBuffer is reused for every element

    protected StringBuffer m_elementData;

    /**
     * The defaults set here survive when the response omits an element or sends it empty, because
     * endElement returns before its dispatch on empty text.
     */
    public MSVDetailedProgramXMLHandler() {

        // default settings
        mProgDetails.setRating( 0.0f );
        mProgDetails.setMpaaType( "NR" );
        mProgDetails.setContentType( "MOV" );
        m_elementData = new StringBuffer( MAX_STRING_BUFFER_SIZE );
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Called for elements which start
     */
    @Override
    public void startElement( String namespaceURI, String localName,
                              String qName, Attributes atts )
        throws SAXException {
        // reset string buffer each time we start a new XML element
        m_elementData.setLength( 0 );
    }

    /**
     * Collect string data into the string buffer as the parser reads chunks of
     * the data. The end handler will use the data
     */
    @Override
    public void characters( char[] chars, int start, int length ) {
        // Chunks are appended, not assigned, because a parser may split one text node across
        // several calls; "Drama" delivered as "Dra" then "ma" is rebuilt whole before endElement
        // reads it.
        m_elementData.append( chars, start, length );
    }

    /**
     * Called when a closing element has been encountered. Uses the string
     * buffer set up in the start and char handlers to get element data The tag
     * name passed in indicates which tag was finished
     */
    @Override
    public void endElement( String uri, String localName, String qName ) {
        // do nothing if buffer was never set up
        if( m_elementData == null )
            return;

        // leave if no character data was added in the buffer
        if( m_elementData.length() == 0 ) {
            // this is either an error or an empty sub-element (eg <_Data />)
            return;
        }

        // The buffer holds only the text since the most recent start tag, as it is cleared in
        // startElement and never in endElement, so a closing tag after nested children sees the
        // last child's text plus any text after it. Text is used untrimmed, the first branch whose
        // name matches takes it, and unknown tags fall through and are ignored.
        if( localName.equals( "intResultCode" ) ) {
            resultCode = m_elementData.toString();
        }
        else if( localName.equals( "strMessage" ) ) {
            resultMessage = m_elementData.toString();
        }
        else if( localName.equals( "contentTitle" ) ) {
            mProgDetails.setTitle( m_elementData.toString() );
        }
        else if( localName.equals( "contentItemID" ) ) {
            mProgDetails.setContentItemId( m_elementData.toString() );
        }
        else if( localName.equals( "purchaseSDProductID" ) ) {
            mProgDetails.setPurchaseSDProductId( m_elementData.toString() );
        }
        else if( localName.equals( "contentDescription" ) ) {
            mProgDetails.setDescription( m_elementData.toString() );
        }
        else if( localName.equals( "genres" ) ) {
            mProgDetails.setGenres( m_elementData.toString() );
        }
        else if( localName.equals( "userRating" ) ) {
            String rate = m_elementData.toString();
            // Only one-character values are parsed: "4" becomes 4.0, while "4.5" (three
            // characters) or "4 " with a trailing space is skipped and the rating keeps its
            // previous value.
            if( rate.length() == 1 ) {
                float rating = Float.parseFloat( m_elementData.toString() );

                // Of the single digits, 0 through 5 are stored and 6 through 9 are dropped; a
                // non-digit character such as "." makes parseFloat throw NumberFormatException out
                // of endElement.
                if( rating >= 0.0f && rating <= 5.0f ) {
                    mProgDetails.setRating( rating );
                }
            }
        }
        else if( localName.equals( "contentThumbnailUrl" ) ) {
            // The three image URLs pass through CommonUtils.checkUrl before being stored, whereas
            // the two preview URLs further down are stored as received.
            mProgDetails.setProductThumbnailUrl( CommonUtils
                .checkUrl( m_elementData.toString() ) );
        }
        else if( localName.equals( "contentSmallImgUrl" ) ) {
            mProgDetails.setProductSmallImgUrl( CommonUtils.checkUrl( m_elementData
                .toString() ) );
        }
        else if( localName.equals( "contentLargeImgUrl" ) ) {
            mProgDetails.setProductLargeImgUrl( CommonUtils.checkUrl( m_elementData
                .toString() ) );
        }
        else if( localName.equals( "ratingMPAA" ) ) {
            mProgDetails.setMpaaType( m_elementData.toString() );
        }
        else if( localName.equals( "runtimeMinutes" ) ) {
            // The runtime text is converted by CommonUtils.getDurationInMins rather than parsed
            // here.
            mProgDetails.setLength( CommonUtils.getDurationInMins( m_elementData
                .toString() ) );
        }
        else if( localName.equals( "contentRIMPreviewUrl" ) ) {
            mProgDetails.setContentPreviewUrl( m_elementData.toString() );
        }
        else if( localName.equals( "contentFlashPreviewUrl" ) ) {
            mProgDetails.setContentPreviewHDUrl( m_elementData.toString() );
        }
        else if( localName.equals( "releaseDate" ) ) {
            mProgDetails.setYear( m_elementData.toString() );
        }
        else if( localName.equals( "purchaseSDPrice" ) ) {
            mProgDetails.setPurchaseSDPrice( m_elementData.toString() );
        }
        else if( localName.equals( "purchaseHDPrice" ) ) {
            mProgDetails.setPurchaseHDPrice( m_elementData.toString() );
        }
        else if( localName.equals( "purchaseHDProductID" ) ) {
            mProgDetails.setPurchaseHDProductId( m_elementData.toString() );

        }
        else if( localName.equals( "isRealHD" ) ) {
            mProgDetails.setIsRealHD( m_elementData.toString() );
        }
        else if( localName.equals( "actors" ) ) {
            mProgDetails.setCast( m_elementData.toString() );
        }
        else if( localName.equals( "directors" ) ) {
            mProgDetails.setDirector( m_elementData.toString() );
        }
        else if( localName.equals( "providers" ) ) {
            mProgDetails.setProviders( m_elementData.toString() );
        }
        else if( localName.equals( "rentalSDProductID" ) ) {
            mProgDetails.setRentSDProductID( m_elementData.toString() );
        }
        else if( localName.equals( "rentalSDPrice" ) ) {
            mProgDetails.setRentSDPrice( m_elementData.toString() );
        }
        else if( localName.equals( "rentalHDProductID" ) ) {
            mProgDetails.setRentHDProductID( m_elementData.toString() );
        }
        else if( localName.equals( "rentalHDPrice" ) ) {
            mProgDetails.setRentHDPrice( m_elementData.toString() );
        }
        else if( localName.equals( "dtmCreateDate" ) ) {
            mProgDetails.setDtmCreateDate( m_elementData.toString() );
        }
        else if( localName.equals( "rentalViewingWindow" ) ) {
            // Integer.parseInt accepts only an optional sign and decimal digits, so text such as
            // "48 " or "48h" throws NumberFormatException out of endElement.
            mProgDetails.setRentalViewingWindow( Integer
                .parseInt( m_elementData.toString() ) );
        }
        else if( localName.equals( "strBOStartDate" ) ) {
            mProgDetails.setBlackOutStartDate( m_elementData.toString() );
        }
        else if( localName.equals( "strBOEndDate" ) ) {
            mProgDetails.setBlackOutEndDate( m_elementData.toString() );
        }
        else if( localName.equals( "strBOReason" ) ) {
            mProgDetails.setBlackOutReason( m_elementData.toString() );
        }
        else if( localName.equals( "strBOIndicator" ) ) {
            // Y in either case sets true; any other non-empty value, such as "N" or "yes", sets
            // false.
            if( m_elementData.toString().equalsIgnoreCase( "Y" ) ) {
                mProgDetails.setBlackOutIndicatorStatus( true );
            }
            else {
                mProgDetails.setBlackOutIndicatorStatus( false );
            }
        }
        else if( localName.equals( "strIsBOActive" ) ) {
            if( m_elementData.toString().equalsIgnoreCase( "Y" ) ) {
                mProgDetails.setBlackOutActive( true );
            }
            else {
                mProgDetails.setBlackOutActive( false );
            }
        }
        else if( localName.equals( "strContentType" ) ) {
            mProgDetails.setContentType( m_elementData.toString() );
        }
        else if( localName.equals( "strOfferType" ) ) {
            // 2 = subscription offer, 1 = any other offer
            if( m_elementData.toString().equals( "SUB" ) ) {
                // The comparison is exact and case-sensitive: "SUB" marks a subscription with
                // offer type 2, while "sub" or any other text gets 1 and leaves the subscription
                // flag as it was.
                mProgDetails.setSubscription( true );
                mProgDetails.setOfferType( 2 );
            }
            else
                mProgDetails.setOfferType( 1 );
        }
        else if( localName.equals( "strSubscriptionType" ) ) {
            mProgDetails.setSubscriptionType( m_elementData.toString() );
        }
        else if( localName.equals( "strSubscriptionName" ) ) {
            mProgDetails.setSubscriptionName( m_elementData.toString() );
        }
        else if( localName.equals( "strSubscriptionStartDate" ) ) {
            mProgDetails.setSubscriptionStartDate( m_elementData.toString() );
        }
        else if( localName.equals( "strSubscriptionEndDate" ) ) {
            mProgDetails.setSubscriptionEndDate( m_elementData.toString() );
        }
        else if( localName.equals( "strChannelType" ) ) {
            // Called once for each non-empty strChannelType element, so a response listing several
            // channels passes each one in turn to addSubscriptionChannel.
            mProgDetails.addSubscriptionChannel( m_elementData.toString() );
        }
    }

    /**
     * Return all the details as a Product object
     * 
     * @return Product
     */
    public Product getDetails() {
        // Returns the field itself, so changes the caller makes are seen by this handler and by
        // any later parse with it.
        return mProgDetails;
    }
}
