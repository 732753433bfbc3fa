/*
 * Parses a premium-channel category response with SAX into two Category lists, one for browse and
 * one for home. The constructor seeds the browse list with an "All" entry. Each startElement
 * clears a shared text buffer that characters fills, and endElement reads that buffer to do three
 * things: switch between browse and home mode when it meets a matching categoryName, fill the
 * current Category while inside subCategories, and append that Category when each Category element
 * closes. When the MSVAppResponse end tag arrives, a trailing "By Genre" entry is added to the
 * home list.
 */
package com.pelvatix.ams.tesla.msv.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PremiumCategoryXMLHandler extends DefaultHandler {

	/**
	 * Only the initial capacity; the StringBuffer grows past it for longer text.
	 */
	private static final int MAX_STRING_BUFFER_SIZE = 128;
	private final ArrayList<Category> premiumHomeCategoryList = new ArrayList<Category>();
	private final ArrayList<Category> premiumBrowseCategoryList = new ArrayList<Category>();
	/**
	 * The constructor replaces this value; it is matched as a prefix of categoryName text to find
	 * this channel's sections.
	 */
	private String categoryName = "Starz";
	private boolean isBrowseCategories = false;
	private boolean isHomeCategories = false;
	/**
	 * True only between the opening and closing of subCategories inside a section whose
	 * categoryName matched the channel.
	 */
	private boolean pickSubCategories = false;
	
	/**
	 * The Category being filled; it is replaced after each add, so every list entry is a distinct
	 * object.
	 */
	private Category category;

	protected StringBuffer m_elementData = null;
	
	public PremiumCategoryXMLHandler (String channelName)
	{		
		categoryName = channelName;		
		m_elementData = new StringBuffer(MAX_STRING_BUFFER_SIZE);
		//add FS All category
    	category = new Category();
		category.setId("0");
		category.setItemCount(1);
		category.setName("All");
		premiumBrowseCategoryList.add(category);
	}
	
	/**
	 * Returns the live list, not a copy, so parsing that is still running keeps changing what
	 * callers hold.
	 */
	public ArrayList getBrowseCategories()
	{
		return premiumBrowseCategoryList;
	}
	public ArrayList getHomeCategories()
	{
		return premiumHomeCategoryList;
	}

    // Called to start processing an element
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
    	
    	// Only the first subCategories inside a matched section turns picking on; one that opens
    	// outside such a section is ignored.
    	if (localName.equals("subCategories") && (isBrowseCategories || isHomeCategories) && !pickSubCategories)
    		pickSubCategories = true;
    	
    	// Because the buffer is cleared at every start tag, an end tag sees only text since the
    	// most recent start. For example, a Category close sees its last child's text plus any
    	// whitespace after it.
    	m_elementData.setLength(0);
    }
    
    public void characters (char[] ch, int start, int length) 
    {
		m_elementData.append (ch, start, length);
    }

    // Called at the end of an element
    public void endElement(String uri, String localName,
                           String qName) {
    	
    	if(m_elementData == null) {
    		return;
    	}

    	// An end tag with no text since the latest start tag is skipped entirely, so Category,
    	// subCategories and MSVAppResponse closes are acted on only when some character data, even
    	// whitespace, arrived after that start.
    	if(m_elementData.length() == 0) {
    		return;
    	}

    	//now, process the element data
    	if (localName.equals("categoryName") && m_elementData.toString().startsWith(categoryName))
    	{	
    		// With channel "Starz", "StarzCategoryBrowsing" selects browse mode, "StarzMovies"
    		// selects home mode, and "StarzTVShows" selects home mode and sets type "TVS". A
    		// sub-category name that starts with the channel also passes this test and replaces
    		// category.
    		if (m_elementData.toString().equals(categoryName + "CategoryBrowsing"))
    		{
    			isBrowseCategories = true;
    			isHomeCategories = false;
    		}
    		else
    		{
    			isBrowseCategories = false;
    			isHomeCategories = true;
    		}
    		
    		category = new Category();
    		
    		if (m_elementData.toString().endsWith("TVShows"))
    			category.setCategoryType("TVS");
    	}
    	
    	// Appends the filled Category to the list for the current mode, then starts a fresh one
    	// for the next sibling.
    	if (pickSubCategories && localName.equals("Category"))
    	{
    		if (isBrowseCategories)
    			premiumBrowseCategoryList.add(category);
    		else
    			premiumHomeCategoryList.add(category);
    		
    		category = new Category();
    	}
    	
    	// Closing subCategories ends the section, so only a later matching categoryName can select
    	// a mode again.
    	if (pickSubCategories && localName.equals("subCategories"))
    		pickSubCategories = isBrowseCategories = isHomeCategories  = false;
    	
    	if (pickSubCategories)
    	{
    		// The itemsCount text must be an integer after trimming; otherwise Integer.parseInt
    		// throws NumberFormatException out of endElement.
    		if (localName.equals("categoryID"))
    			category.setId(m_elementData.toString());
    		else if (localName.equals("categoryName"))
    			category.setName(m_elementData.toString());
    		else if (localName.equals("categoryDescription"))
				category.setDescription(m_elementData.toString());
    		else if (localName.equals("itemsCount"))
    			category.setItemCount(Integer.parseInt(m_elementData.toString().trim()));

    	}
    	
    	if (localName.equals("MSVAppResponse"))
    	{
    		//add FS ByGenre category
        	category = new Category();
    		category.setId("-1");
    		// The count includes the seeded "All" entry, so three parsed browse categories give 4.
    		category.setItemCount(premiumBrowseCategoryList.size());
    		category.setName("By Genre");
    		premiumHomeCategoryList.add(category);
    	}
		
    }
}
