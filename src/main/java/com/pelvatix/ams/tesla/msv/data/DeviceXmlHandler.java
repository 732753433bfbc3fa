package com.pelvatix.ams.tesla.msv.data;

import android.content.Context;

import com.pelvatix.ams.tesla.R;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a device list response into Device objects added to the caller's vector. When the
 * document ends, the message is replaced by a localized string chosen from the result code.
 */
public class DeviceXmlHandler extends DefaultHandler {

	/** Maximum size for data buffer*/
	private static final int MAX_STRING_BUFFER_SIZE					   = 128;

	/** Result code for error of cannot delete device */
	public static final int DEVICE_DELETE_FAILED 					   = 2002; 

	/** declaration for retrieve device failed.*/
	public static final int DEVICE_RETRIEVE_FAILED 				   = 2003;

	/** Result code for error of subuser error */
	public static final int SUBUSER_NOT_ALLOWED_ADD_DELETE_DEVICE     = 2031;

	/** Result code for error of deauthorize number exceeds */
	public static final int DEAUTHORIZE_DEVICE_LIMIT_EXCEEDS 		   = 2043;

	/** Result code for error of invalid device details */
	public static final int INVALID_DEVICE_DETAILS 				   = 2012;

	/** Result code for error of device not exist */
	public static final int NO_DEVICE_EXISTS_WITH_THIS_ID			   = 2020;

	/** Result code for error of authorize device exceeds */
	public static final int AUTHORIZE_DEVICE_LIMIT_EXCEEDS 		   = 2042;

	/** Result code for error of add device exceeds */
	public static final int ADD_DEVICE_LIMIT_EXCEEDS 				   = 2025;

	/** Result code for error of device already exists */
	public static final int DEVICE_ALREADY_EXISTS 				       = 2006;

	/** Result code for error of device has max expiry date */
	public static final int DEVICE_HAS_MAX_EXPIRY_DATE				   = 2050;

	/** Result code for error of device creation failed */
	public static final int DEVICE_CREATION_FAILED 				   = 2000;

	/** Result code for error of cannot store device */
	public static final int ADD_DEVICE_DATAILS_IN_DB_FAILED 		   = 2008;
	
	/** Indicate the number of devices under current account*/
	private int totalCount = 0;

	/** Result code. */
	private int m_code;

	/** Device list. */
	private Vector<Device> m_deviceList;

	/** Stores temp data during handling. */
	private StringBuffer m_elementData;

	/** Device. */
	private Device m_device;

	/** Result message. */
	private String m_msg;
	
	/**
	 * Used only to look up string resources at document end, so it must be non-null before parsing
	 * finishes.
	 */
	private Context m_context;

	public DeviceXmlHandler(Context context, Vector<Device> productList){
		m_deviceList = productList;
		m_context = context;
		// 128 is only the starting capacity; the buffer grows for longer text.
		m_elementData = new StringBuffer(MAX_STRING_BUFFER_SIZE);
	}

	public int getTotalCount(){
		return totalCount;
	}

	public String getMsg() {
		// Never returns null.
		return m_msg == null? new String(""):m_msg;
	}

	public Vector<Device> getObjectList() {
		return m_deviceList;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// A strDeviceID start tag opens a new Device, and every later device field goes to it. So
		// each record's fields must come after its strDeviceID.
		if (localName.equals("strDeviceID")) {
			m_device = new Device();
			// A null list is accepted; devices are then parsed but not collected.
			if (m_deviceList != null){
				m_deviceList.add(m_device);
			}
		}
		m_elementData.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		m_elementData.append(ch, start, length);

	}

	public void endElement(String uri, String localName, String qName) {
		// Empty elements are skipped. The Device keeps its default for that field, and an empty
		// intResultCode leaves m_code unchanged instead of reaching parseInt.
		if (m_elementData != null && m_elementData.length() != 0) {
			if (localName.equals("strDeviceID")) {
				m_device.setDeviceId(m_elementData.toString());
			} else if (localName.equals("intResultCode")) {
				m_code = Integer.parseInt(m_elementData.toString());
			}
			else if (localName.equals("strMessage")) {
				m_msg = m_elementData.toString();
			}
			else if (localName.equals("strDeviceDescription")) {
				m_device.setDescription(m_elementData.toString());
			} 
			else if (localName.equals("eDeviceType")) {
				m_device.setType(m_elementData.toString());
			} 
			else if (localName.equals("strDeviceLocation")) {
				m_device.setLoc(m_elementData.toString());
			}else if (localName.equals("isPortableDevice")) {
				// Only "true", in any letter case, marks the device portable; any other text gives
				// false.
				m_device.setPortable(m_elementData.toString().equalsIgnoreCase("true"));
			}else if (localName.equals("dtmLicenseExpiryDate")) {
				m_device.setExpireDate(m_elementData.toString());
			}

		}
	}

	public int getCode() {
		return m_code;
	}
	
	@Override
	public void endDocument(){
		// Always overwrites m_msg, so after a complete parse getMsg returns the localized text,
		// not the server's strMessage.
		setResponseCodeMsg();
	}
	
	private void setResponseCodeMsg(){
		switch(m_code){
		case DEVICE_HAS_MAX_EXPIRY_DATE:
			m_msg = m_context.getString(R.string.DEVERR_DEVICE_HAS_MAX_EXPIRY_DATE);
			break;
		case SUBUSER_NOT_ALLOWED_ADD_DELETE_DEVICE:
			m_msg = m_context.getString(R.string.DEVERR_SUBUSER_NOT_ALLOWED_ADD_DELETE_DEVICE);
			break;
		case DEAUTHORIZE_DEVICE_LIMIT_EXCEEDS:
			m_msg = m_context.getString(R.string.DEVERR_DEAUTHORIZE_DEVICE_LIMIT_EXCEEDS);
			break;
		case AUTHORIZE_DEVICE_LIMIT_EXCEEDS:
			m_msg = m_context.getString(R.string.DEVERR_AUTHORIZE_DEVICE_LIMIT_EXCEEDS);
			break;
		case ADD_DEVICE_LIMIT_EXCEEDS:
			m_msg = m_context.getString(R.string.DEVERR_ADD_DEVICE_LIMIT_EXCEEDS);
			break;
		case DEVICE_ALREADY_EXISTS:
			m_msg = m_context.getString(R.string.DEVERR_DEVICE_ALREADY_EXISTS);
			break;
		case DEVICE_DELETE_FAILED:
			m_msg = m_context.getString(R.string.DEVERR_DEVICE_DELETE_FAILED);
			break;
		case DEVICE_RETRIEVE_FAILED:
			m_msg = m_context.getString(R.string.DEVERR_DEVICE_RETRIEVE_FAILED);
			break;
		case DEVICE_CREATION_FAILED:
			m_msg = m_context.getString(R.string.DEVERR_DEVICE_CREATION_FAILED);
			break;
		case ADD_DEVICE_DATAILS_IN_DB_FAILED:
			m_msg = m_context.getString(R.string.DEVERR_ADD_DEVICE_DATAILS_IN_DB_FAILED);
			break;
		case INVALID_DEVICE_DETAILS:
			m_msg = m_context.getString(R.string.DEVERR_INVALID_DEVICE_DETAILS);
			break;
		case NO_DEVICE_EXISTS_WITH_THIS_ID:
			m_msg = m_context.getString(R.string.DEVERR_NO_DEVICE_EXISTS_WITH_THIS_ID);
			break;
		// Any code not listed, including the default 0 when no intResultCode was read, maps to the
		// unknown-error string.
		default:
			m_msg = m_context.getString(R.string.DEVERR_DEVICE_UNKNOW_ERROR);
			break;
		}
	}


}
