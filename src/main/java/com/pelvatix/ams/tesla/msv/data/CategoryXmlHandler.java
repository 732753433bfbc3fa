/*
 * Parses a category feed with SAX into a flat list of Category objects, stamping each with a type
 * (MOV or TVS), a home flag and, for premium sections, a channel name. Top-level Category elements
 * name a section. characters() matches that name against the section constants and raises one
 * section flag, and for browse sections it also adds a "By Genre" entry and an "All" entry. The
 * Category children inside the section's subCategories are filled field by field from text events,
 * then endElement appends them according to the raised flag. Elements are matched by localName,
 * which SAX leaves empty unless the parser is namespace aware.
 */
package com.pelvatix.ams.tesla.msv.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds the movie, TV and premium channel category list.
 */
public class CategoryXmlHandler extends DefaultHandler {
	
	/**
	 * Collects the itemsCount text of the current child entry.
	 */
	protected StringBuilder builder;
	
	/**
	 * Element names compared with localName in the three callbacks.
	 */
	private static final String Category_TAG_START = "Category";
	private static final String Category_SUBCATEGORIES_START = "subCategories";
	private static final String ENTRY = Category_SUBCATEGORIES_START;
	private static final String Category_ID = "categoryID";
	private static final String Category_NAME = "categoryName";
	private static final String Category_DESCR = "categoryDescription";
	private static final String Category_ITEMS_COUNT = "itemsCount";
	private static final String Category_THUMBNAIL = "categoryThumbnail";
	/**
	 * Section names, compared case-insensitively with a top-level category's accumulated name text
	 * rather than with element names.
	 */
	private static final String Category_TV_HOME_CATEGORY = "TVHomePageCategories";
	private static final String Category_TV_BROWSE_CATEGORY = "TVCategoryBrowsing";
	private static final String Category_STARZ_HOME_CATEGORY = "StarzCategories";
	private static final String Category_STARZ_BROWSE_CATEGORY = "StarzCategoryBrowsing";
	private static final String Category_STARZ_TVSHOWS_CATEGORY = "StarzTVShows";
	private static final String Category_MOVIE_HOME_CATEGORY = "HomePageCategories";
	private static final String Category_MOVIE_BROWSE_CATEGORY = "CategoryBrowsing";
	private static final String Category_ENCORE_HOME_CATEGORY = "EncoreCategories";
	private static final String Category_ENCORE_BROWSE_CATEGORY = "EncoreCategoryBrowsing";
	private static final String Category_ENCORE_TVSHOWS_CATEGORY = "EncoreTVShows";
	
	/**
	 * Output list; with the list-taking constructors this is the caller's own list, so every entry
	 * added here shows up there and getCategoryList returns that same object.
	 */
	private final ArrayList<Category> categoryList;
	/**
	 * Section flags: each is raised when a top-level name matches its constant and cleared only at
	 * the close of that section's own subCategories at depth zero; endElement tests them in a
	 * fixed order and the first raised one decides how a finished child is stamped.
	 */
	private boolean starzTVCategoryBeingParsed;
	private boolean encoreTVCategoryBeingParsed;
	
	private boolean encoreBrowseCategoryBeingParsed;
	private boolean encoreHomeCategoryBeingParsed;
	private boolean starzBrowseCategoryBeingParsed;
	private boolean starzHomeCategoryBeingParsed;
	private boolean tvBrowseCategoryBeingParsed;
	private boolean movieBrowseCategoryBeingParsed;
	/**
	 * True from a top-level Category start until its subCategories opens; meanwhile text goes into
	 * mainCategory.
	 */
	private boolean mainCategoryEntry;
	private boolean moviehomeCategoryListBeingParsed;
	private boolean tvHomeCategoryListBeingParsed;
	/**
	 * True while a child Category inside a section's subCategories is open; its text goes into the
	 * Category field.
	 */
	private boolean categoryEntry;
	/**
	 * True from a section's subCategories start to its end, so Category starts are read as
	 * children rather than as new sections.
	 */
	private boolean startSubcategoryEntry;
	/**
	 * Text-target flags: set by a field's start tag, they pick which field the following
	 * characters() calls feed.
	 */
	private boolean idChars;
	private boolean nameChars;
	private boolean descrChars;
	private boolean itemCountChars;
	private boolean thumbnailChars;
	/**
	 * Current top-level category; its name picks the section and its id is copied into the
	 * generated By Genre entry.
	 */
	private Category mainCategory;
	/**
	 * Current child entry, also reused to build the seeded and generated All and By Genre entries
	 * before they are added.
	 */
	private Category Category;
	/**
	 * Counts the children appended in endElement.
	 */
	private int numEntries =0;
	
	/**
	 * Depth of subCategories nested inside a child; above zero, start tags other than
	 * subCategories and all text are skipped, e.g. a child holding one nested subCategories with a
	 * Category rises to 1 and falls back to 0 at its close.
	 */
	private int subCategChars = 0;
	
	/**
	 * constructor
	 */
	public CategoryXmlHandler(){
		// Starts with an empty list and seeds nothing; the Category field stays null until a start
		// tag creates one.
		categoryList = new ArrayList<Category>();
	}
	
	/**
	 * constructor with argument
	 * @param pCategoryList list the parsed categories are added to
	 */
	public CategoryXmlHandler(ArrayList<Category> pCategoryList){
		// Seeds two "All" entries with id "0" and item count 1, first TVS then MOV, so the list
		// begins with them before any parsed entry.
		categoryList = pCategoryList;
		subCategChars = 0;
		Category = new Category();
		Category.setId("0");
		Category.setItemCount(1);
		Category.setName("All");
		Category.setHome_category(false);
		Category.setCategoryType("TVS");
		categoryList.add(Category);
		Category = new Category();
		Category.setId("0");
		Category.setItemCount(1);
		Category.setName("All");
		Category.setHome_category(false);
		Category.setCategoryType("MOV");
		categoryList.add(Category);
	}
	
	/**
	 * constructor with category arguments
	 * @param pCategoryList list the parsed categories are added to
	 * @param tvList not used
	 */
	public CategoryXmlHandler(ArrayList<Category> pCategoryList, ArrayList<Category> tvList){
		// Seeds the same TVS and MOV All entries as the single-list constructor, in the same
		// order.
		categoryList = pCategoryList;
		subCategChars = 0;
		Category = new Category();
		Category.setId("0");
		Category.setItemCount(1);
		Category.setName("All");
		Category.setHome_category(false);
		Category.setCategoryType("TVS");
		categoryList.add(Category);
		Category = new Category();
		Category.setId("0");
		Category.setItemCount(1);
		Category.setName("All");
		Category.setHome_category(false);
		Category.setCategoryType("MOV");
		categoryList.add(Category);		
	}

	/**
	 * Does no setup; parse state comes only from field initializers and the constructor.
	 */
	@Override
	public void startDocument() throws SAXException
	{
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
 	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException 
	{		
		// count nested subCategories inside a subcategory entry
		if (startSubcategoryEntry && localName.equals(Category_SUBCATEGORIES_START))
		{
			// A subCategories opened inside a child raises the depth so its contents, nested
			// Category elements included, are not taken as siblings.
			subCategChars ++;
		}else if (subCategChars <= 0) {
			// Only at depth zero are Category and field start tags acted on.
			if (localName.equals(Category_TAG_START)) {
				//we are starting an Category entry
				if (startSubcategoryEntry) {
					// Inside a section's subCategories a Category start begins a child; otherwise
					// it begins a new top-level section.
					categoryEntry = true;
					Category = new Category();
				} else {
					mainCategoryEntry = true;
					mainCategory = new Category();
				}
			}
			if (mainCategoryEntry) {
				//See if the mainCategoryEntry has more parseable data
				// either id, name, description or subCategories
				if (localName.equals(Category_ID)) {
					idChars = true;
				} else if (localName.equals(Category_NAME)) {
					nameChars = true;
				} else if (localName.equals(Category_DESCR)) {
					descrChars = true;
				} else if (localName.equals(Category_SUBCATEGORIES_START)) {
					// we are starting the sub Category entry 
					mainCategoryEntry = false;
					// With mainCategoryEntry cleared, later text is dropped until a child Category
					// opens, so a section's id and name must come before its subCategories to be
					// read.
					startSubcategoryEntry = true;
					// get the subcategories data on the lower branch
				}
			}  
			// Child sub categories under main categories
			else if (categoryEntry) {
				//See if the subCategoryEntry has more parseable data
				if (localName.equals(Category_ID)) {
					idChars = true;
				} else if (localName.equals(Category_SUBCATEGORIES_START)) {
					subCategChars ++;
				} else if (localName.equals(Category_NAME)) {
					nameChars = true;
				} else if (localName.equals(Category_DESCR)) {
					descrChars = true;
				} else if (localName.equals(Category_THUMBNAIL)){
					thumbnailChars  = true;
				} else if (localName.equals(Category_ITEMS_COUNT)){
					itemCountChars  = true;
					// A fresh builder per itemsCount element keeps an earlier child's digits out
					// of this count.
					builder = new StringBuilder();
				} 
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters( char ch[], int start, int length ) 
	{
		// Text inside a nested subCategories marks the current child as having subcategories and
		// is otherwise dropped; whitespace counts, so an empty subCategories element leaves the
		// flag unset while an indented one sets it.
		if (subCategChars > 0){
			if (length > 0){
				Category.setContainsSubCategories(true);
			}
			// if this is other subentry in sub category, ignore to parse it.
			return;
		}
		// Stays empty when ch is null, so the appends below add nothing.
		String chString = "";
		if (ch != null)
		{
			chString = new String(ch, start, length);
		}
		
		// extract the main category entry data
		if (mainCategoryEntry) {
			// SAX may split text across several calls. Name, description and thumbnail append each
			// chunk, while the id keeps the latest chunk.
			if (idChars) {
				//store Category Id
				mainCategory.setId(chString);
			} else if (nameChars) {
				//store Category name
				mainCategory.setName(mainCategory.getName() + chString);
					// The name is tested after every chunk, so one split into "Category" and
					// "Browsing" matches only once the second chunk is appended; the id must
					// already be set, since the By Genre entry copies it at that moment.
					if(mainCategory.getName().equalsIgnoreCase(Category_MOVIE_HOME_CATEGORY)){
						moviehomeCategoryListBeingParsed = true;
					} else if(mainCategory.getName().equalsIgnoreCase(Category_TV_HOME_CATEGORY)){
						tvHomeCategoryListBeingParsed = true;
					} else if (mainCategory.getName().equalsIgnoreCase(Category_MOVIE_BROWSE_CATEGORY) ) {
							// A browse section gets a By Genre header carrying the section id and
							// marked as having subcategories, then an All entry with id "0", both
							// ahead of the section's children.
							Category = new Category();
							Category.setId(mainCategory.getId());
							Category.setName("By Genre");
							Category.setContainsSubCategories(true);
							Category.setCategoryType("MOV");
							Category.setHome_category(true);
							categoryList.add(Category);
							// virtual "All" category
							Category = new Category();
							Category.setId("0");
							Category.setItemCount(1);
							Category.setName("All");
							Category.setHome_category(false);
							Category.setCategoryType("MOV");
							categoryList.add(Category);
						movieBrowseCategoryBeingParsed = true;
					} else if (mainCategory.getName().equalsIgnoreCase(Category_TV_BROWSE_CATEGORY) ) {
							Category = new Category();
							Category.setId(mainCategory.getId());
							Category.setName("By Genre");
							Category.setContainsSubCategories(true);
							Category.setCategoryType("TVS");
							Category.setHome_category(true);
							categoryList.add(Category);
							// virtual "All" category
							Category = new Category();
							Category.setId("0");
							Category.setItemCount(1);
							Category.setName("All");
							Category.setHome_category(false);
							Category.setCategoryType("TVS");
							categoryList.add(Category);
						tvBrowseCategoryBeingParsed = true;
					} else if(mainCategory.getName().equalsIgnoreCase(Category_STARZ_HOME_CATEGORY)) {
						starzHomeCategoryBeingParsed = true;
					} else if(mainCategory.getName().equalsIgnoreCase(Category_ENCORE_HOME_CATEGORY)) {
						encoreHomeCategoryBeingParsed = true;
					} else if (mainCategory.getName().equalsIgnoreCase(Category_STARZ_BROWSE_CATEGORY) ) {
							Category = new Category();
							Category.setId(mainCategory.getId());
							Category.setName("By Genre");
							Category.setContainsSubCategories(true);
							Category.setCategoryType("MOV");
							Category.setHome_category(true);
							// Premium browse headers also carry the premium flag and channel name,
							// matching what endElement gives that section's children.
							Category.setPremium(true);
							Category.setChannelName("STARZ");
							categoryList.add(Category);
							// virtual "All" category
							Category = new Category();
							Category.setId("0");
							Category.setItemCount(1);
							Category.setName("All");
							Category.setHome_category(false);
							Category.setCategoryType("MOV");
							Category.setPremium(true);
							Category.setChannelName("STARZ");
							categoryList.add(Category);
						starzBrowseCategoryBeingParsed = true;
					} else if(mainCategory.getName().equalsIgnoreCase(Category_ENCORE_HOME_CATEGORY)) {
						encoreHomeCategoryBeingParsed = true;
					} else if (mainCategory.getName().equalsIgnoreCase(Category_ENCORE_BROWSE_CATEGORY) ) {
							Category = new Category();
							Category.setId(mainCategory.getId());
							Category.setName("By Genre");
							Category.setContainsSubCategories(true);
							Category.setCategoryType("MOV");
							Category.setHome_category(true);
							Category.setPremium(true);
							Category.setChannelName("ENCORE");
							categoryList.add(Category);
							// virtual "All" category
							Category = new Category();
							Category.setId("0");
							Category.setItemCount(1);
							Category.setName("All");
							Category.setHome_category(false);
							Category.setCategoryType("MOV");
							Category.setPremium(true);
							Category.setChannelName("ENCORE");
							categoryList.add(Category);
						encoreBrowseCategoryBeingParsed = true;
					} else if(mainCategory.getName().equalsIgnoreCase(Category_STARZ_TVSHOWS_CATEGORY)) {
						// Starz TV shows
						starzTVCategoryBeingParsed = true;
					} else if(mainCategory.getName().equalsIgnoreCase(Category_ENCORE_TVSHOWS_CATEGORY)) {
						// Encore TV shows
						encoreTVCategoryBeingParsed = true;
					}


			} else if (descrChars) {
				//store Category description
				mainCategory.setDescription(mainCategory.getDescription() + chString);
				
			} 
			
		} else if (categoryEntry) {
			// extract subCategories data
			if (idChars) {
				//store Category Id
				Category.setId(chString);
			} else if (nameChars) {
				//store Category name
				Category.setName(Category.getName() + chString);				
			} else if (itemCountChars) {
				//store Category count
				builder.append(chString);
				// The trimmed text gathered so far is parsed on every chunk, so the count ends as
				// the full number: chunks "1" then "2" set 1, then 12; whitespace-only text is
				// skipped.
				String countText = builder.toString().trim();
				if (countText.length() > 0) {
					Integer ct = Integer.parseInt(countText);
					// parseInt throws NumberFormatException on non-numeric text, and the
					// exception leaves the parse.
					Category.setItemCount(ct);
				}
			} else if (descrChars) {
				//store Category description
				Category.setDescription(Category.getDescription() + chString);
			} else if (thumbnailChars) {
				//store Category thumbnail
				Category.setThumbnail(Category.getThumbnail() + chString);
			} 
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		// if we are in the Category subCategories entry section, add the complete Category.
		// We don't do anything at the subCategories endelement if we are not in the last subCategories element
		
		if (localName.equals(Category_SUBCATEGORIES_START)) {
			// Above depth zero this end tag closes a nested subCategories: decrement, and on
			// reaching zero return so startSubcategoryEntry below stays set and the next Category
			// is still a child; at depth zero it closes the section's own subCategories and clears
			// its flag.
			if (moviehomeCategoryListBeingParsed) {			
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					// The movie and TV home branches also null mainCategory; the other sections
					// leave it set.
					moviehomeCategoryListBeingParsed = false;
					mainCategory = null;
				}
				
			} else if (tvHomeCategoryListBeingParsed) {
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					tvHomeCategoryListBeingParsed = false;
					mainCategory = null;
				}
				
			} else if (movieBrowseCategoryBeingParsed) {
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					movieBrowseCategoryBeingParsed = false;
				}
				
			} else if (tvBrowseCategoryBeingParsed) {
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					tvBrowseCategoryBeingParsed = false;
				}
				
			} else if (starzHomeCategoryBeingParsed) {
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					starzHomeCategoryBeingParsed = false;
				}
				
			} else if (encoreHomeCategoryBeingParsed) {
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					encoreHomeCategoryBeingParsed = false;
				}
				
			} else if (starzBrowseCategoryBeingParsed)  {
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					starzBrowseCategoryBeingParsed = false;
				}
				
			} else if (encoreBrowseCategoryBeingParsed)  {
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					encoreBrowseCategoryBeingParsed = false;
				}
				
			} else if (starzTVCategoryBeingParsed)  {
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					starzTVCategoryBeingParsed = false;
				}
				
			} else if (encoreTVCategoryBeingParsed)  {
				if (subCategChars > 0){
					subCategChars --;
					if (subCategChars == 0){
						return;
					}
				} else {
					encoreTVCategoryBeingParsed = false;
				}
				
			} else if (categoryEntry) {
				// end of a nested subCategories element in a sub category
				subCategChars --;
				// Returns whatever the new depth, so the depth-zero handling below is skipped and
				// the following siblings are still read as children.
				return;
			}
		} 
		// Depth-zero closes: a Category end finishes a child, a subCategories end leaves the
		// section, and field end tags stop feeding text.
		if (subCategChars <= 0)	{
			if (localName.equals(Category_TAG_START)) {
				//we are ending an Category entry
				if (moviehomeCategoryListBeingParsed) {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("MOV");
						Category.setHome_category(true);
						categoryList.add(Category);
					}
					
				} else if (tvHomeCategoryListBeingParsed) {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("TVS");
						Category.setHome_category(true);
						categoryList.add(Category);
					}
					
				} else if (movieBrowseCategoryBeingParsed) {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("MOV");
						Category.setHome_category(false);
						categoryList.add(Category);
					}
					
				} else if (tvBrowseCategoryBeingParsed) {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("TVS");
						Category.setHome_category(false);
						categoryList.add(Category);
					}
					
				} else if (starzHomeCategoryBeingParsed) {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("MOV");
						Category.setHome_category(true);
						Category.setPremium(true);
						Category.setChannelName("STARZ");
						categoryList.add(Category);
					}
					
				} else if (encoreHomeCategoryBeingParsed) {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("MOV");
						Category.setHome_category(true);
						Category.setPremium(true);
						Category.setChannelName("ENCORE");
						categoryList.add(Category);
					}
					
				} else if (starzBrowseCategoryBeingParsed)  {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("MOV");
						Category.setHome_category(false);
						Category.setPremium(true);
						Category.setChannelName("STARZ");
						categoryList.add(Category);
					}
					
				} else if (encoreBrowseCategoryBeingParsed)  {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("MOV");
						Category.setHome_category(false);
						Category.setPremium(true);
						Category.setChannelName("ENCORE");
						categoryList.add(Category);
					}
					
				} else if (starzTVCategoryBeingParsed)  {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("TVS");
						Category.setHome_category(true);
						Category.setPremium(true);
						Category.setChannelName("STARZ");
						categoryList.add(Category);
					}
					
				} else if (encoreTVCategoryBeingParsed)  {
					if (categoryEntry) {
						categoryEntry = false;
						numEntries++;
						//set category type
						Category.setCategoryType("TVS");
						Category.setHome_category(true);
						Category.setPremium(true);
						Category.setChannelName("ENCORE");
						categoryList.add(Category);
					}
					
				} else if (categoryEntry) {
					categoryEntry = false;
				}
			}
			// Leaving the section's subCategories sends later Category starts back to top-level
			// handling.
			if (localName.equals(Category_SUBCATEGORIES_START) && startSubcategoryEntry) {
				startSubcategoryEntry = false;
			}

		
			// Field end tags clear their text flag only while a top-level or child entry is open,
			// which covers the section's own fields and each child's fields.
			if (categoryEntry || mainCategoryEntry) {
				if (localName.equals(Category_ID)) {
					idChars = false;
				} else if (localName.equals(Category_NAME)) {
					nameChars = false;
				} else if (localName.equals(Category_DESCR)) {
					descrChars = false;
				} else if (localName.equals(Category_THUMBNAIL)){
					thumbnailChars  = false;
				} else if (localName.equals(Category_ITEMS_COUNT)){
					itemCountChars  = false;
				} 
			}
		}

	}
	
	/**
	 * Returns the list being filled, the caller's list when one was passed in, with seeded and
	 * generated entries included.
	 */
	public ArrayList<Category> getCategoryList(){
		return categoryList;
	}	

}
