/*
 * Sends a feedback message to a web service as an XML document in one HTTP POST. sendFeedback
 * builds the body through createXml, which writes each value with writeTag, then posts it and
 * shuts the client down without reading the response.
 */
package com.pelvatix.feedback;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlSerializer;

public class FeedbackService {

	public static String FEEDBACK_URL;

	/**
	 * Any failure while building the XML or sending the request propagates to the caller.
	 */
	public static void sendFeedback(String feedbackServiceUrl, int feedbackappid, final String version, final String name, final String email, final String comment) throws Exception {

		String URL = feedbackServiceUrl;

		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(URL);

		String docstring = createXml(feedbackappid, version, name, email, comment);

		StringEntity stringEntity = new StringEntity(docstring, HTTP.UTF_8);

		httppost.setEntity(stringEntity);

		try {
			httpclient.execute(httppost);
		} finally {
			// Runs in finally, so the connection manager is released whether execute returns or
			// throws.
			httpclient.getConnectionManager().shutdown();
		}

	}

	private static String createXml(final int feedbackappid, final String version, final String name, final String email, final String comment) throws IllegalArgumentException,
			IllegalStateException, IOException {

		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);

		// Writes the XML declaration with UTF-8 encoding and standalone set, matching the UTF-8
		// entity the body is sent in.
		serializer.startDocument(HTTP.UTF_8, true);

		serializer.startTag("", "brewPage");
		writeTag(serializer, "opname", "saveFeedback");

		writeTag(serializer, "app", String.format("%s", feedbackappid));
		writeTag(serializer, "name", name);
		writeTag(serializer, "email", email);
		// Version and text share one field, so version "2.1" and comment "Slow" become
		// "MMO::ANDROID::2.1::Slow".
		writeTag(serializer, "comment", String.format("MMO::ANDROID::%s::%s", version, comment));
		serializer.endTag("", "brewPage");

		serializer.endDocument();

		return writer.toString();

	}

	/**
	 * Emits one text-only element, e.g. tag "app" with value "7" gives <app>7</app>; the
	 * serializer escapes markup characters in the text.
	 */
	private static void writeTag(final XmlSerializer serializer, final String tag, final String value) throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", tag);
		serializer.text(value);
		serializer.endTag("", tag);
	}
}
