/*
 * Feeds purchase list replies built from PurchasedMedia elements through PurchaseListXMLHandler,
 * which adds each item to the list it is given. One test checks that offer and purchase types are
 * mapped apart, and that saving keeps only A and B in the purchase list IDs. The other checks that
 * a string list between items does not stop the parse.
 */
package com.pelvatix.ams.tesla.msv.data;

import static org.junit.Assert.assertEquals;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class PurchaseListXMLHandlerTest extends AppTest {

	private static String item(String id, String purchaseType, String offerType) {
		// Builds one item with only its id, purchase type and offer type, using the element names
		// the handler reads.
		return "<PurchasedMedia><contentItemID>" + id + "</contentItemID><ePurchaseType>" + purchaseType
				+ "</ePurchaseType><strOfferType>" + offerType + "</strOfferType></PurchasedMedia>";
	}

	@Test
	public void theOfferTypeIsKeptApartFromThePurchaseTypeAndOnlyOffersAreInThePurchaseList() throws Exception {
		String xml = "<MSVAppResponse><Result><intResultCode>0</intResultCode></Result>" + item("A", "RENT", "SUB")
				+ item("B", "PURCHASE", "PR") + item("C", "PURCHASE", "FREE") + "</MSVAppResponse>";
		List<MyLibraryProduct> list = new ArrayList<MyLibraryProduct>();
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new PurchaseListXMLHandler(list));
		// Each pair reads offer type/purchase type. SUB, PR and FREE give 2, 1 and 0, and RENT and
		// PURCHASE give 1 and 2, so A is 2/1, B is 1/2 and C is 0/2.
		assertEquals("2/1 1/2 0/2", list.get(0).getOfferType() + "/" + list.get(0).getPurchaseType() + " "
				+ list.get(1).getOfferType() + "/" + list.get(1).getPurchaseType() + " "
				+ list.get(2).getOfferType() + "/" + list.get(2).getPurchaseType());

		MSVDatabaseAccessLayer.getInstance().saveMyLibraryProducts(list);
		// After saving, C, whose offer type is 0, is left out of the purchase list IDs, while A
		// and B stay in order.
		assertEquals("[A, B]", MSVDatabaseAccessLayer.getInstance().getPurchaseListIDs().toString());
	}

	@Test
	public void aStringListInThePurchaseListDoesNotStopTheParse() throws Exception {
		String xml = "<MSVAppResponse><Result><intResultCode>0</intResultCode></Result>" + item("A", "RENT", "PR")
				+ "<Assets><string>M1</string></Assets>" + item("B", "PURCHASE", "PR") + "</MSVAppResponse>";
		List<MyLibraryProduct> list = new ArrayList<MyLibraryProduct>();
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new PurchaseListXMLHandler(list));
		// Both items on either side of the Assets element are parsed, in their order.
		assertEquals("A B", list.get(0).getContentItemId() + " " + list.get(1).getContentItemId());
	}
}
