/*
 * Parses one episode details reply with the JDK SAX parser and checks which preview URL element
 * feeds which getter.
 */
package com.pelvatix.ams.tesla.msv.data;

import static org.junit.Assert.assertEquals;

import com.pelvatix.ams.tesla.AppTest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class MSVDetailedTvEpisodeXMLHandlerTest extends AppTest {

	@Test
	public void theFlashPreviewIsTheHdPreviewAndTheRimPreviewStaysTheNormalOne() throws Exception {
		String xml = "<MSVAppResponse><Result><intResultCode>0</intResultCode></Result><contentDetails>"
				+ "<contentRIMPreviewUrl>http://localhost/low.mp4</contentRIMPreviewUrl>"
				+ "<contentFlashPreviewUrl>http://localhost/high.mp4</contentFlashPreviewUrl></contentDetails></MSVAppResponse>";
		MSVDetailedTvEpisodeXMLHandler handler = new MSVDetailedTvEpisodeXMLHandler();
		// The handler receives the SAX events and builds the details object that getDetails
		// returns.
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		// The RIM URL, low.mp4, becomes the normal preview, and the Flash URL, high.mp4, becomes
		// the HD preview.
		assertEquals("http://localhost/low.mp4 http://localhost/high.mp4",
				handler.getDetails().getContentPreviewUrl() + " " + handler.getDetails().getContentPreviewHDUrl());
	}
}
