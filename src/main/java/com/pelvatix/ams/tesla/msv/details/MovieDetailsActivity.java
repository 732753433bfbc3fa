/*
 * Movie version of the product details screen: it sets its own layout, titles the header "Movie
 * Details", and builds the controller from the launching intent.
 */
package com.pelvatix.ams.tesla.msv.details;

import com.pelvatix.ams.tesla.R;

public class MovieDetailsActivity extends ProductDetailsActivity {


	protected void setContentView() {
		setContentView(R.layout.msv_detailed_program_desc);
	}
	
	
	protected void initialize(){
		super.initialize();
		appHeader.setTitle("Movie Details");
		cCallback = new ControllerCallbacks();
		activityController = new ProductDetailsController(cCallback, getIntent(), this);
	}
}
