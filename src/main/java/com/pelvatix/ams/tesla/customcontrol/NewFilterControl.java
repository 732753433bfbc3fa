/*
 * A compound toolbar view that lets the user open a filter panel, a sort panel or, for the
 * MyLibrary layout, a storage panel, and toggle between list and grid presentation, reporting each
 * choice to a ButtonClickListener as an operation string and a value. The reqType attribute read
 * in the XML constructor picks the inflated layout and which option buttons initButtons wires and
 * labels. onClick handles both the tagged tab views, which open and close panels, and the untagged
 * option buttons, which update filterVal or sortVal. getIdOfSelectedFilterButton and
 * getIdOfSelectedSortButton map the stored display text back to a button ID so the matching button
 * stays highlighted. For the default type, setFilterValues or setSortAndFilterValues must run
 * before option buttons respond, and setButtonListener must run before any option or presentation
 * click.
 */
package com.pelvatix.ams.tesla.customcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.StorageView;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.mediamanager.Logger;

public class NewFilterControl extends LinearLayout  implements View.OnClickListener{

	private Context _context;	
	/**
	 * Namespace for the custom MSV_Filter_Control_Type attribute read by the XML constructor.
	 */
	public static final String xmlns = "http://tesla.ams.pelvatix.com/schemas";
	
	/**
	 * The three operation strings passed as the first argument of ButtonClickListener.onClick, so
	 * the receiver can tell a filter, sort or presentation change apart.
	 */
	public static final String FILTER_OPTION_SELECTED = "FILTER";
	public static final String SORT_OPTION_SELECTED = "SORT";
	public static final String VIEW_OPTION_SELECTED = "VIEW";

	private RelativeLayout filterView;
	private RelativeLayout sortView;
	private RelativeLayout presentationView;
	private RelativeLayout storagebutton;
	private StorageView storageView;
	private TextView filterTextView;
	private TextView sortTextView;
	private LinearLayout textLayout_Of_FilterByItems_WhenClicked;
	private LinearLayout textLayout_Of_FilterByItems_WhenNotClicked;
	private LinearLayout textLayout_Of_SortByItems_WhenClicked;
	private LinearLayout textLayout_Of_SortByItems_WhenNotClicked;
	private ImageView listView;
	private ImageView gridView;
	/**
	 * Display text of the current choices; filterVal and sortVal are compared case-insensitively
	 * with a tapped button's text to skip repeated selections.
	 */
	private String filterVal = "ALL";
	private String sortVal = "Title";
	private String presentationVal = "List";
	private String _categoryId;	
	/**
	 * IDs of the currently highlighted filter and sort buttons, kept so onClick can clear the old
	 * highlight before setting a new one.
	 */
	private int prevSelectedFilterID;
	private int prevSelectedSortID;
	/**
	 * Value of the MSV_Filter_Control_Type attribute, or null when built with the one-argument
	 * constructor; "Purchase List", "Watch List" and "MyLibrary List" are matched
	 * case-insensitively throughout.
	 */
	private String reqType;
	
	private TableLayout filterOptionsLayout;
	private TableLayout sortOptionsLayout;
	/**
	 * Button labels from string-array resources; vals is only read in the default branch of
	 * initButtons and must hold at least nine entries, sortArrayVals at least four.
	 */
	private String[] vals;
	private String[] sortArrayVals;
	
	private ButtonClickListener buttonListener = null;
	/**
	 * Cleared by hideSortOptions and hideFilterOptions so that closing a panel does not make the
	 * hidden label visible again.
	 */
	private boolean sortEnabled = true;
	private boolean filterEnabled = true;
	/**
	 * Set on the first initButtons call; setSortAndFilterValues relies on that call having
	 * happened before it reads the stored filter type.
	 */
	private MSVDatabaseAccessLayer dbAccess = null;

	/**
	 * Callback receiving FILTER_OPTION_SELECTED, SORT_OPTION_SELECTED or VIEW_OPTION_SELECTED
	 * together with the chosen value.
	 */
	public interface ButtonClickListener {
		public void onClick(String operation, String value);
	}

	public NewFilterControl(Context context, AttributeSet attrs) {             //Constructor to initialize the types of Filter_Control needs to be used while reading the xml by the xml inflater
		super(context,attrs);
		
		// reqType must be assigned before init, because init uses it to choose the layout and to
		// look up the storage views.
		reqType = attrs.getAttributeValue(xmlns, "MSV_Filter_Control_Type");
		init(context);
		
		// Only the three list types wire their option buttons here; the default type waits for
		// setFilterValues, which supplies the labels its buttons need.
		if( (reqType != null && reqType.equalsIgnoreCase("Purchase List")) || ( reqType != null && reqType.equalsIgnoreCase("Watch List")) ||
			(reqType != null && reqType.equalsIgnoreCase("MyLibrary List"))) {
			initButtons();
		}
		
	}
	
	/**
	 * reqType stays null, so the default layout is inflated and no option button has a listener
	 * until setFilterValues or setSortAndFilterValues is called.
	 */
	public NewFilterControl(Context context) {
		super(context);
		init(context);

	}
	/**
	 * Inflates the layout into this view and wires the three tab views to onClick; every later
	 * findViewById in the class searches this inflated tree.
	 */
	private void init(Context con) {          //  Initialization of Items to be shown in the Filter_Control tool kit
		_context = con;
		int layout_id = R.layout.filter_control;
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		
		// "Purchase List" and "Watch List" share one layout, "MyLibrary List" has its own, and any
		// other value, null included, keeps filter_control.
		if( (reqType != null && reqType.equalsIgnoreCase("Purchase List")) || (reqType != null && reqType.equalsIgnoreCase("Watch List"))) {
			layout_id = R.layout.filter_control_purchase_list;
		}
		else if(reqType != null && reqType.equalsIgnoreCase("MyLibrary List")) {
			layout_id = R.layout.filter_control_mylibrary_list;
		}
		inflater.inflate(layout_id, this);
		
		sortView = (RelativeLayout) findViewById(R.id.sortByItem);
		sortView.setClickable(true);
		sortView.setOnClickListener(this);
		
		sortTextView = (TextView)findViewById(R.id.sortItemText);
		textLayout_Of_SortByItems_WhenNotClicked = (LinearLayout)findViewById(R.id.textLayout_Of_SortByItems);
		textLayout_Of_SortByItems_WhenClicked = (LinearLayout)findViewById(R.id.textLayout_Of_SortByItems_WhenSelected);
		
		
		filterView = (RelativeLayout) findViewById(R.id.viewFilterItem);
		filterView.setClickable(true);
		filterView.setOnClickListener(this);
		
		filterTextView = (TextView)findViewById(R.id.filterItemText);
		textLayout_Of_FilterByItems_WhenNotClicked = (LinearLayout)findViewById(R.id.textLayout_Of_filterByItems);
		textLayout_Of_FilterByItems_WhenClicked = (LinearLayout)findViewById(R.id.textLayout_Of_filterByItems_WhenSelected);
		
		
		
		presentationView = (RelativeLayout)findViewById(R.id.viewRepresentationStyle);
		presentationView.setClickable(true);
		presentationView.setOnClickListener(this);
		
		listView = (ImageView)findViewById(R.id.listImage);
		gridView = (ImageView)findViewById(R.id.gridImage);		
			
		filterOptionsLayout = (TableLayout) findViewById(R.id.filter_options_layout);
		sortOptionsLayout = (TableLayout) findViewById(R.id.sort_options_layout);
		
		// The storage button and StorageView are only looked up for MyLibrary; for other types
		// storageView stays null, and every storage method checks that before use.
		if(reqType != null && reqType.equalsIgnoreCase("MyLibrary List")) {
			storagebutton = (RelativeLayout)findViewById(R.id.storagebutton);
			storageView = (StorageView)findViewById(R.id.storageview);
			storagebutton.setClickable(true);
			storagebutton.setOnClickListener(this);
		}

	}	
	
	/**
	 * Highlights the sort tab, swaps its label for the selected variant and shows the sort options
	 * table.
	 */
	private void sortOptionSelected() {                   // Sort button ui changing when sort button is pressed
		
		sortView.setBackgroundResource(R.drawable.bg_tab);
		textLayout_Of_SortByItems_WhenClicked.setVisibility(0);
		// Visibility 4 is INVISIBLE, which hides the idle label but keeps its space, so the tab
		// does not change size while open.
		textLayout_Of_SortByItems_WhenNotClicked.setVisibility(4);
		sortView.invalidate();
		sortOptionsLayout.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Hides the sort table and restores the idle look; visibility 8 is GONE and 0 is VISIBLE.
	 */
	private void sortOptionUnselected() {                     // Sort button ui changing when sort button is pressed again to go to the same layout.
		
		sortOptionsLayout.setVisibility(View.GONE);
		sortView.setBackgroundResource(0);
		textLayout_Of_SortByItems_WhenClicked.setVisibility(8);
		// When sorting has been disabled, the idle label stays hidden as hideSortOptions left it.
		if(sortEnabled) {
		textLayout_Of_SortByItems_WhenNotClicked.setVisibility(0);
		}
		sortView.invalidate();
	}	
	
	private void filterOptionSelected() {                    // Filter button ui changing when filter button is pressed
		filterOptionsLayout.setVisibility(View.VISIBLE);
		filterView.setBackgroundResource(R.drawable.bg_tab);
		textLayout_Of_FilterByItems_WhenClicked.setVisibility(0);
		textLayout_Of_FilterByItems_WhenNotClicked.setVisibility(4);
		filterView.invalidate();
	}

	private void filterOptionUnselected() {                   // Filter button ui changing when filter button is pressed again to go to the same layout.
		filterOptionsLayout.setVisibility(View.GONE);

		
		filterView.setBackgroundResource(0);
		textLayout_Of_FilterByItems_WhenClicked.setVisibility(8);
		if(filterEnabled) {
			textLayout_Of_FilterByItems_WhenNotClicked.setVisibility(0);
		}
		filterView.invalidate();
	}
	
	// Show list and hide grid

	private void presentationSelected() {
		gridView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		presentationVal = "List";
	}

	/**
	 * Shows the grid icon and records "Grid"; presentationSelected is the reverse and records
	 * "List", so presentationVal always names the icon left visible.
	 */
	private void presentationUnselected() {
		
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		presentationVal = "Grid";

	}
	
	//called when storage button is pressed
	private void storageSelected() {
		
		// storagebutton is only used inside this check, because both views are found together in
		// init.
		if(storageView != null) {
			storagebutton.setBackgroundResource(R.drawable.bg_tab);
			storagebutton.setSelected(true);
			storageView.setVisibility(View.VISIBLE);
			storageView.invalidate();
		}
	}
	
	// called when storage button is selected again
	private void storageUnselected() {
		
		if(storageView != null) {
			storagebutton.setBackgroundResource(0);
			storagebutton.setSelected(false);
			storageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {                //  OnClick for different buttons n the filter control
		// Tab views are told apart by their tag string; option buttons have no tag, or an empty
		// one, and are handled by the else branch by resource ID.
		String tagValue = (String)v.getTag();
		if(tagValue != null && !tagValue.equalsIgnoreCase("")){
			if (tagValue.equalsIgnoreCase("sort_filter")) {
				// Opening one panel closes the other two, so at most one of the sort, filter and
				// storage panels is open at a time.
				if (sortOptionsLayout.getVisibility() == View.VISIBLE)
					sortOptionUnselected();
				else if (sortOptionsLayout.getVisibility() == View.GONE) {
					sortOptionSelected();
					filterOptionUnselected();
					storageUnselected();
				}
			}
			else if (tagValue.equalsIgnoreCase("item_filter")) {
				if (filterOptionsLayout.getVisibility() == View.VISIBLE)
					filterOptionUnselected();
				else if (filterOptionsLayout.getVisibility() == View.GONE) {
					filterOptionSelected();
					sortOptionUnselected();
					storageUnselected();
				}
			}
			else if(tagValue.equalsIgnoreCase("presentation_filter")) {
				// Flips between list and grid: if the list icon is showing, the result is "Grid",
				// otherwise "List".
				if (listView.getVisibility() == View.VISIBLE)
					presentationUnselected();
				else
					presentationSelected();
				// buttonListener is used without a null check, so a listener must be registered
				// before this view can be clicked.
				buttonListener.onClick(VIEW_OPTION_SELECTED, presentationVal);
				// Because only one panel can be open, closing the first visible one found is
				// enough.
				if (sortOptionsLayout.getVisibility() == View.VISIBLE)
					sortOptionUnselected();
				else if (filterOptionsLayout.getVisibility() == View.VISIBLE)
					filterOptionUnselected();
				else if(storageView != null && storageView.getVisibility() == View.VISIBLE)
					storageUnselected();
			}
			else if(tagValue.equalsIgnoreCase("storage_button")) {
				
				if(storageView != null) {
					if (storageView.getVisibility() != View.VISIBLE) {
						storageSelected();
						sortOptionUnselected();
						filterOptionUnselected();
					}
					else
						storageUnselected();
				}
			}
			
		}else {	
			// Option buttons are matched by ID rather than text, because their text comes from
			// resources and differs by layout type.
			Button b = (Button) v;
			// Filter buttons of every layout type are listed together; IDs missing from the
			// inflated layout simply never match.
			if (b.getId() == R.id.HD || b.getId() == R.id.SD || b.getId() == R.id.all || b.getId() == R.id.PG
					|| b.getId() == R.id.pg1 || b.getId() == R.id.R || b.getId() == R.id.G
					|| b.getId() == R.id.toRent || b.getId() == R.id.nr
					|| b.getId() == R.id.movies || b.getId() == R.id.TV_Shows || b.getId() == R.id.flexview) {
				// Tapping the already chosen filter skips the callback and only closes the panel.
				if (!filterVal.equalsIgnoreCase(b.getText().toString())) {
					// Making previous selection as false 
					try{
						Logger.i("::::FilterControl::::Previous Selected ID..." + prevSelectedFilterID);
						// The previous ID may not exist in this layout, so the lookup is
						// null-checked and any exception is only logged, letting the new selection
						// go ahead.
						View view = findViewById(prevSelectedFilterID);
						if(view != null){
							view.setSelected(false);
						} else {
							Logger.i("::::FilterControl::::Unable to find last selected filter value...");
						}
					} catch(Exception e){
						Logger.i("::::FilterControl::::Exception occured in making previous selected button as unselected..." + e);
					}
					
					filterVal = b.getText().toString();
					filterTextView.setText(filterVal);
					filterTextView.invalidate();
					// The listener gets the qualified value, not the label; for example "PG-13" is
					// reported as "PG_13" for the default type, and "TV Shows" as "TVS" for the
					// list types.
					buttonListener.onClick(FILTER_OPTION_SELECTED, getQualifiedName(filterVal));
					// Making current selection as true;
					prevSelectedFilterID = getIdOfSelectedFilterButton();
					setSelectedButton(prevSelectedFilterID, true);
	
				}
				// Same steps as filterOptionUnselected, closing the panel whether or not the value
				// changed.
				filterOptionsLayout.setVisibility(View.GONE);

				filterView.setBackgroundResource(0);
				textLayout_Of_FilterByItems_WhenClicked.setVisibility(8);
				if(filterEnabled) {
					textLayout_Of_FilterByItems_WhenNotClicked.setVisibility(0);
				}
				
				filterView.invalidate();
			} else if (b.getId() == R.id.sorttype_title
					|| b.getId() == R.id.sorttype_mostrecent
					|| b.getId() == R.id.sorttype_releasedate
					|| b.getId() == R.id.sorttype_purchasedate
					|| b.getId() == R.id.sorttype_userrating
					|| b.getId() == R.id.sorttype_downloadstate) {
				// Same flow as the filter branch, but the raw sort text is passed to the listener
				// without qualification.
				if (!sortVal.equalsIgnoreCase(b.getText().toString())) {			
					
					// Making previous selection as false 
					try{
						Logger.i("::::FilterControl::::Previous Selected ID..." + prevSelectedSortID);
						View view = findViewById(prevSelectedSortID);
						if(view != null){
							view.setSelected(false);
						} else {
							Logger.i("::::FilterControl::::Unable to find last selected filter value...");
						}
					} catch(Exception e){
						Logger.i("::::FilterControl::::Exception occured in making previous selected button as unselected..." + e);
					}
					
					
					sortVal = b.getText().toString();
					sortTextView.setText(sortVal);
					sortTextView.invalidate();
					buttonListener.onClick(SORT_OPTION_SELECTED, sortVal);
					prevSelectedSortID = getIdOfSelectedSortButton();
					setSelectedButton(prevSelectedSortID, true);
				}
				// Same steps as sortOptionUnselected, closing the sort panel after any sort tap.
				sortOptionsLayout.setVisibility(View.GONE);
				sortView.setBackgroundResource(0);
				textLayout_Of_SortByItems_WhenClicked.setVisibility(8);
				if(sortEnabled) {
					textLayout_Of_SortByItems_WhenNotClicked.setVisibility(0);
				}
				sortView.invalidate();
			}
		}

	}
	
	//called in constructor to instantiate the buttons of the content like Purchase_List,Mylibrary_List, etc
	private void initButtons() {
		// Runs from the XML constructor for list types, or from setFilterValues and
		// setFilterValuesForCategoryId for the default type, and can run more than once;
		// setOnClickListener replaces any earlier listener.
		dbAccess = MSVDatabaseAccessLayer.getInstance();
		
		// count walks the label array in a fixed order, so the resource array order decides which
		// button gets which label.
		int count = 0;
		if(reqType != null && reqType.equalsIgnoreCase("Purchase List")) {

			Button btn = (Button) findViewById(R.id.all);
			btn.setOnClickListener(this);

			btn = (Button) findViewById(R.id.movies);
			btn.setOnClickListener(this);

			btn = (Button) findViewById(R.id.TV_Shows);
			btn.setOnClickListener(this);

			sortArrayVals = _context.getResources().getStringArray(
					R.array.sort_criteria_purchase);

			// sort functionality
			btn = (Button) findViewById(R.id.sorttype_title);
			btn.setOnClickListener(this);
			// For Purchase List the four sort buttons take entries 0 to 3 of
			// sort_criteria_purchase: title, purchase date, user rating and release date.
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_purchasedate);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_userrating);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_releasedate);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			// Each list type reads its initial sort label from the database with its own fixed
			// argument.
			sortVal = dbAccess.getSortDisplayString(1);

			
		} else if( reqType != null && reqType.equalsIgnoreCase("MyLibrary List")) {

			Button btn = (Button) findViewById(R.id.all);
			btn.setOnClickListener(this);

			btn = (Button) findViewById(R.id.movies);
			btn.setOnClickListener(this);

			btn = (Button) findViewById(R.id.TV_Shows);
			btn.setOnClickListener(this);

			sortArrayVals = _context.getResources().getStringArray(
					R.array.sort_criteria_mylibrary);

			// sort functionality
			btn = (Button) findViewById(R.id.sorttype_title);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_purchasedate);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_downloadstate);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_releasedate);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			sortVal = dbAccess.getSortDisplayString(13);



		} else if( reqType != null && reqType.equalsIgnoreCase("Watch List")) {

			Button btn = (Button) findViewById(R.id.all);
			btn.setOnClickListener(this);

			btn = (Button) findViewById(R.id.movies);
			btn.setOnClickListener(this);

			btn = (Button) findViewById(R.id.TV_Shows);
			btn.setOnClickListener(this);

			sortArrayVals = _context.getResources().getStringArray(
					R.array.sort_criteria_bookmarks);

			// sort functionality
			btn = (Button) findViewById(R.id.sorttype_title);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_purchasedate);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_userrating);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_releasedate);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			sortVal = dbAccess.getSortDisplayString(2);

	
		} else {

			
			// Default type: nine filter buttons take vals[0] to vals[8] in the order all, HD, SD,
			// flexview, pg1, G, PG, toRent, R.
			Button btn = (Button) findViewById(R.id.all);
			btn.setOnClickListener(this);
			btn.setText(vals[count++]);

			btn = (Button) findViewById(R.id.HD);
			btn.setOnClickListener(this);
			btn.setText(vals[count++]);

			btn = (Button) findViewById(R.id.SD);
			btn.setOnClickListener(this);
			btn.setText(vals[count++]);

			btn = (Button) findViewById(R.id.flexview);
			btn.setOnClickListener(this);
			btn.setText(vals[count++]);

			btn = (Button) findViewById(R.id.pg1);
			btn.setOnClickListener(this);
			btn.setText(vals[count++]);

			btn = (Button) findViewById(R.id.G);
			btn.setOnClickListener(this);
			btn.setText(vals[count++]);

			btn = (Button) findViewById(R.id.PG);
			btn.setOnClickListener(this);
			btn.setText(vals[count++]);

			btn = (Button) findViewById(R.id.toRent);
			btn.setOnClickListener(this);
			btn.setText(vals[count++]);

			// The nr button gets a listener but no label and does not advance count, so R receives
			// vals[8], not vals[9].
			btn = (Button) findViewById(R.id.nr);
			btn.setOnClickListener(this);

			btn = (Button) findViewById(R.id.R);
			btn.setOnClickListener(this);
			btn.setText(vals[count++]);

			// sort functionality
			count = 0;
			// The sort labels restart from sortArrayVals[0] after count is reset.
			btn = (Button) findViewById(R.id.sorttype_title);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_mostrecent);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_userrating);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			btn = (Button) findViewById(R.id.sorttype_releasedate);
			btn.setOnClickListener(this);
			btn.setText(sortArrayVals[count++]);

			// The initial sort label comes from the stored setting for _categoryId, which only
			// setFilterValuesForCategoryId assigns.
			sortVal = dbAccess.getSortDisplayStringForSortViewInMovieorTVEpisodeList(_categoryId);
		}
	}

	/**
	 * Loads the filter labels for TV shows when the type is "TVS", movie labels for any other
	 * value, plus the generic sort labels, then wires the buttons through initButtons.
	 */
	public void setFilterValues(String strContentType) {            //Setting the filter values according to the content type
		int id;
		if (strContentType.equalsIgnoreCase("TVS")) {
			id = R.array.TVShows_Filter_Options;

		} else {
			id = R.array.Movies_Filter_Options;

		}
		vals = _context.getResources().getStringArray(id);
		sortArrayVals = _context.getResources().getStringArray(
				R.array.sort_criteria);

		// The arrays must be loaded first, because the default branch of initButtons indexes vals
		// and sortArrayVals directly.
		initButtons();
	}
	
	/**
	 * Expects btnId to exist in the inflated layout, since the result of findViewById is used
	 * directly.
	 */
	private void setSelectedButton(int btnId, boolean bselected) {
		findViewById(btnId).setSelected(bselected);
	}
	
	/**
	 * Reverses initButtons' labelling by mapping the current filter text to the button that shows
	 * it; movie and TV ratings share buttons, for example "PG-13" and "TV-PG" both map to
	 * flexview. Unmatched text falls back to the all button.
	 */
	public int getIdOfSelectedFilterButton() {                     // method called to get the id of the filter button which is selected 
		int id = R.id.all;
		
		MsvLog.i("TAG", "FILTER VALUE IN GET SELECTED ID FILTER OPTION >>>>"+filterVal);
		if (filterVal.equalsIgnoreCase("All")) {
			id = R.id.all;
		} else if (filterVal.equalsIgnoreCase("HD")) {
			id = R.id.HD;
		} else if (filterVal.equalsIgnoreCase("SD")) {
			id = R.id.SD;
		} else if (filterVal.equalsIgnoreCase("PG-13")
				|| filterVal.equalsIgnoreCase("TV-PG"))
			id = R.id.flexview;
		else if (filterVal.equalsIgnoreCase("PG")
				|| filterVal.equalsIgnoreCase("TV-G"))
			id = R.id.toRent;
		else if (filterVal.equalsIgnoreCase("R")
				|| filterVal.equalsIgnoreCase("TV-Y"))
			id = R.id.G;
		else if (filterVal.equalsIgnoreCase("NC-17")
				|| filterVal.equalsIgnoreCase("TV-14"))
			id = R.id.PG;
		else if (filterVal.equalsIgnoreCase("G")
				|| filterVal.equalsIgnoreCase("TV-MA"))
			id = R.id.pg1;
		else if (filterVal.equalsIgnoreCase("NR"))
			id = R.id.nr;
		else if (filterVal.equalsIgnoreCase("UNRATED")
				|| filterVal.equalsIgnoreCase("TV-Y7"))
			id = R.id.R;
		else if (filterVal.equalsIgnoreCase("Movies")) {
			id = R.id.movies;
		}
		else if (filterVal.equalsIgnoreCase("TV Shows")) {
			id = R.id.TV_Shows;
		}
		

		// The return value is used both to highlight a button and as prevSelectedFilterID for the
		// next change.
		return id;

	}

	/**
	 * Maps the sort text to its button; labels from different arrays share one button, such as
	 * "Most Watched" with user rating and "Date Added" with purchase date, and unmatched text
	 * falls back to the title button.
	 */
	public int getIdOfSelectedSortButton() {            //Method called to know the button id which is selected in sort options 
		int id = R.id.sorttype_title;
		if (sortVal.equalsIgnoreCase("A-Z")) {
			id = R.id.sorttype_title;
		} else if (sortVal.equalsIgnoreCase("Original Release Date")
				|| sortVal.equalsIgnoreCase("Release Date")) {
			id = R.id.sorttype_releasedate;
		} else if (sortVal.equalsIgnoreCase("User Rating")  || sortVal.equalsIgnoreCase("Most Watched")) {
			id = R.id.sorttype_userrating;
		}  else if (sortVal.equalsIgnoreCase("Download State")) {
			id = R.id.sorttype_downloadstate;
		} 
		else if (sortVal.equalsIgnoreCase("Most Recent")) {
			id = R.id.sorttype_mostrecent;
		}
		else if (sortVal.equalsIgnoreCase("Purchase Date") || sortVal.equalsIgnoreCase("Date Added")) {
			id = R.id.sorttype_purchasedate;
		}

		return id;
	}

	/**
	 * Replaces any previous listener; onClick calls it for filter, sort and presentation changes.
	 */
	public void setButtonListener(ButtonClickListener btl) {       // Set Button Listener for different buttons.
		buttonListener = btl;
	}

	/**
	 * Turns a display label into the value handed to the listener and returned by getFilterOption.
	 */
	public String getQualifiedName(String strName) {          // Maps a displayed filter name to its qualified filter value
		// Hyphens become underscores first, so "PG-13" becomes "PG_13" and "TV-MA" becomes
		// "TV_MA".
		String buffer = strName.replace('-', '_');
		// "UNRATED" maps to "UN_RATED" for every type, and is checked before the list-type branch.
		if (buffer.equalsIgnoreCase("UNRATED")) {
			strName = "UN_RATED";
		} else if ( (reqType != null && reqType.equalsIgnoreCase("Purchase List")) ||
				(reqType != null && reqType.equalsIgnoreCase("Watch List")) ||
				(reqType != null && reqType.equalsIgnoreCase("MyLibrary List"))) {
			// List types reduce every label to three values: "TV Shows" gives "TVS", "Movies"
			// gives "MOV", and anything else, "All" included, gives "ALL".
			if (buffer.equalsIgnoreCase("TV Shows")) {
				strName = "TVS";
			} else if (buffer.equalsIgnoreCase("Movies")) {
				strName = "MOV";
			} else {
				strName = "ALL";
			}

		}

		else {
			// Other types return the underscored label unchanged, for example "SD" stays "SD".
			strName = buffer;
		}
		
		return strName;
	}

	/**
	 * Highlights the buttons matching the current filterVal and sortVal and shows both values on
	 * the tab labels; call it after those fields are set.
	 */
	public void setName(String parentID) {                          // To set the name and selection of the current filter and sort values
		prevSelectedFilterID = getIdOfSelectedFilterButton();
		setSelectedButton(prevSelectedFilterID, true);
		filterTextView.setText(filterVal);

		prevSelectedSortID = getIdOfSelectedSortButton();
		setSelectedButton(prevSelectedSortID, true);
		sortTextView.setText(sortVal);
	}

	public String getFilterOption() {
		// An empty filterVal is reported as "ALL"; any other value goes through getQualifiedName.
		if (filterVal != null && filterVal.equalsIgnoreCase("")) {
			return "ALL";
		} else {
			return getQualifiedName(filterVal);
		}

	}

	/**
	 * Same loading as setFilterValues, but it also records the category ID so that initButtons can
	 * read that category's stored sort label.
	 */
	private void setFilterValuesForCategoryId(String strContentType,
			String categoryId) {
		int id;
		if (strContentType.equalsIgnoreCase("TVS")) {
			id = R.array.TVShows_Filter_Options;

		} else {
			id = R.array.Movies_Filter_Options;

		}
		vals = _context.getResources().getStringArray(id);
		sortArrayVals = _context.getResources().getStringArray(
				R.array.sort_criteria);
		// _categoryId must be set before initButtons, whose default branch reads it.
		_categoryId = categoryId;

		initButtons();
	}

	/**
	 * Restores a saved state for one category: loads labels, wires buttons, reads the sort label,
	 * then the filter type, and highlights both.
	 */
	public void setSortAndFilterValues(String strContentType,
			String categoryId, String strName) {
		// This runs first because initButtons assigns dbAccess, which the next line uses.
		setFilterValuesForCategoryId(strContentType, categoryId);
		filterVal = dbAccess.getFilterType(categoryId);
		// Reverses getQualifiedName's hyphen replacement, so a stored "PG_13" shows as "PG-13" and
		// matches the flexview button.
		filterVal = filterVal.replace('_', '-');
		if (filterVal.equalsIgnoreCase("UN-RATED")) {
			filterVal = "UNRATED";
		}
		// setName uses the restored filterVal and sortVal to pick and highlight the buttons.
		setName(strName);
	}

	/**
	 * Removes the sort tab's listener and hides its label with INVISIBLE, keeping its space;
	 * sortEnabled stops sortOptionUnselected from showing the label again.
	 */
	public void hideSortOptions() {                             // To hide sort options in the filter control
		sortEnabled = false;
		sortView.setClickable(false);
		sortView.setOnClickListener(null);
		textLayout_Of_SortByItems_WhenNotClicked.setVisibility(4);
	}

	/**
	 * Filter counterpart of hideSortOptions, clearing filterEnabled so that closing the filter
	 * panel leaves the label hidden.
	 */
	public void hideFilterOptions() {                                // To hide filter options in the filter control
		filterEnabled = false;
		filterView.setClickable(false);
		filterView.setOnClickListener(null);
		textLayout_Of_FilterByItems_WhenNotClicked.setVisibility(4);
	}

}
