/*
 * Parses an XML response with SAX into a result code, a result message and one DeviceDRMInfo. Each
 * start tag empties a shared text buffer, character callbacks append to it, and each end tag
 * copies the buffer into the field that matches the element's local name. Elements with other
 * names are ignored. After parsing, callers read the results through the three getters.
 */
package com.pelvatix.ams.tesla.msv.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceDRMInfoXMLHandler extends DefaultHandler {
	
	/**
	 * Holds the text of the element currently open. It is emptied at every start tag, so it only
	 * ever carries text gathered since the last start tag.
	 */
	private StringBuffer			m_Data	 			= new StringBuffer();

    private String resultMsg = "";
    /**
     * Stays 0 if the response has no statusCode element.
     */
    private int resultCode   = 0;
    
    /**
     * Created once per handler, so a second parse with the same handler writes into the same
     * DeviceDRMInfo.
     */
    private DeviceDRMInfo deviceDRMInfo = new DeviceDRMInfo();

    public int getResultCode() { return resultCode; }
	public String getResultMsg() { return resultMsg; }
	public DeviceDRMInfo getDeviceDRMInfo() { return deviceDRMInfo; }

	private static final String STR_APP_VERSION 			 = "strAppVersion";
	private static final String STR_DRM_TYPE 				 = "strDRMType";
	
	private static final String STR_DEVICE_FIRMWARE_VERSION  = "strDeviceFwareVrsn";
	
	private static final String STR_APP_NAME 				 = "strAppName";
	private static final String STR_APP_UPGRADE_TYPE  		 = "strAppUpgradeType";
	private static final String STR_APP_UPGRADE_URL  		 = "strAppUpgradeURL";
	
	private static final String STR_OS_TYPE 				 = "strOSType";
	private static final String STR_DEVICE_OEM 				 = "strDeviceOEM";
	private static final String STR_OS_VERSION 				 = "strOSVersion";
	private static final String STR_DEVICE_MODEL 			 = "strDeviceModel";
	private static final String STR_DEVICE_NAME 			 = "strDeviceName";
	
	private static final String STATUS_CODE = "statusCode";
	private static final String STATUS_MSG = "status";
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Without this reset, an element's value would also contain the text of the elements
		// before it.
		m_Data.setLength(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one element's text in several calls, so the text is appended here
		// rather than assigned.
		m_Data.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals(STATUS_CODE))  { 
			// Text that is not a plain integer, such as " 200" with spaces, makes parseInt throw
			// NumberFormatException, and that exception leaves the parse.
			resultCode = Integer.parseInt(m_Data.toString()); 
		} else if (localName.equals(STATUS_MSG))  { 
			resultMsg = m_Data.toString(); 
		} else if (localName.equals(STR_APP_NAME)) { 
			deviceDRMInfo.setAppName(m_Data.toString());
		} else if (localName.equals(STR_APP_UPGRADE_TYPE)) {
			deviceDRMInfo.setAppUpgradeType(m_Data.toString());
		} else if (localName.equals(STR_APP_UPGRADE_URL)) {
			deviceDRMInfo.setAppUpgradeURL(m_Data.toString());
		} else if (localName.equals(STR_APP_VERSION)) {
			deviceDRMInfo.setAppVersion(m_Data.toString());
		} else if (localName.equals(STR_DRM_TYPE)) {
			deviceDRMInfo.setDRMType(m_Data.toString());
		} else if (localName.equals(STR_DEVICE_FIRMWARE_VERSION)) {
			deviceDRMInfo.setDeviceFirmwareVersion(m_Data.toString());
		} else if (localName.equals(STR_DEVICE_MODEL)) {
			deviceDRMInfo.setDeviceModel(m_Data.toString());
		} else if (localName.equals(STR_DEVICE_NAME)) {
			deviceDRMInfo.setDeviceName(m_Data.toString());
		} else if (localName.equals(STR_DEVICE_OEM)) {
			deviceDRMInfo.setDeviceOEM(m_Data.toString());
		} else if (localName.equals(STR_OS_TYPE)) {
			deviceDRMInfo.setOSType(m_Data.toString());
		} else if (localName.equals(STR_OS_VERSION)) {
			deviceDRMInfo.setOSVersion(m_Data.toString());
		} 
	}



}
