/*
 * Shows a loading dialog with a message: the text given to the constructor is held until onCreate
 * inflates the layout, puts it in the status view and sets the grey background. Each start shows
 * the loading section and hides the empty-list text, and each stop hides the loading section
 * again, so the views found in onCreate must exist before onStart and onStop use them.
 */
package com.pelvatix.mediamanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.sso.R;

public class ProgressDialog extends Dialog{

    private String displayMsg;
    private Context context;
    
	private LinearLayout loadingAnimation;
    private TextView loadingStatus;
    private TextView txtListIsEmpty;

    private Drawable drawable;    
    
    private AnimationDrawable animation;
    private View imageView;

    private Runnable starter = new Runnable() {
      public void run() {
        animation.start();
      }
    };    
    
    
	/**
	 * The message is stored because the status view does not exist until onCreate inflates the
	 * layout.
	 */
	public ProgressDialog(Context context, int theme, String displayMsg) {
		super(context, theme);
		this.context = context;	
		this.displayMsg = displayMsg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {	       
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.mmol_loading_list);
	      
	      loadingAnimation = (LinearLayout) findViewById(R.id.layout_HttpProgress);
	      txtListIsEmpty = (TextView) findViewById(R.id.txt_list_empty);	     
	             
	      loadingStatus = (TextView) findViewById(R.id.status_Loading_Photos);	     
	      loadingStatus.setText(displayMsg);
	      RelativeLayout activityLayout = (RelativeLayout) findViewById(R.id.layout_MMOL_Loading);	      		        
	      drawable = context.getResources().getDrawable(R.drawable.bg_gry);
	      activityLayout.setBackgroundDrawable(drawable);	      		
	}
	
	 @Override
     protected void onStart()
     {    	
		 super.onStart();		 
		 loadingAnimation.setVisibility(View.VISIBLE);  
		 // The empty-list text belongs to the shared layout and is hidden while loading is shown.
		 txtListIsEmpty.setVisibility(View.GONE);		 
     }
	 
	 
	 @Override
     protected void onStop()
     {
		 super.onStop();
		 loadingAnimation.setVisibility(View.GONE);
     }
}
