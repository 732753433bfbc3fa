package com.pelvatix.workflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelvatix.util.HttpHelper;
import com.pelvatix.mediamanager.Logger;

import java.io.InputStream;

/** This is a notice workunit that can be used as for example the first part of an application.
 * The work unit is responsible for downloading a notice configuration xml
 * then displaying the notice in a dialog box if the application is out of date.
 */
public class NoticeWorkUnit extends WorkUnit
{
	private static final String 
		urlformat = "http://www22.app-host.example/mobilesvc/adlibsvc/app/%s/google/notice.xml";
	
	private String url;
	private PackageInfo packageInfo;
	private volatile Notice notice;
	
	Modal noticeDialog = new Modal(){
		@Override
		public void show(Context context, final Bundle result) throws Exception
		{
			Logger.log("starting foreground task");
			
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			
			WebView web = new WebView(context);
			web.loadUrl(notice.bodyurl);
			b.setView(web);
				
			b.setPositiveButton("ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(notice.maybypass){
						result.putBoolean("continue", true);
						hideModal();
					}else{
						result.putBoolean("continue", false);
						hideModal();
					}
				}
			});
			
			b.show();
		}
	};
	
	/**Builds the notice url from the application's package name.
	 * 
	 * @param packageInfo 
	 */
	public NoticeWorkUnit(PackageInfo packageInfo)
	{
		this.packageInfo = packageInfo;
		this.url = String.format(urlformat, packageInfo.packageName);
	}

	/**
	 * This uses the url passed in
	 * @param packageInfo
	 * @param url
	 */
	public NoticeWorkUnit(PackageInfo packageInfo, String url)
	{
		this.packageInfo = packageInfo;
		this.url = url;
	}
	
	@Override
	public void doInBackground(Bundle result) throws Exception
	{
		//get notice config file
		InputStream stream = HttpHelper.doGetReq(url);
		notice = NoticeParser.parseStream(stream);
		
		//if out of date, show dialog and wait for exit.
		if(notice.build > packageInfo.versionCode)
			showModal(noticeDialog);
		
		Logger.log("starting background task");
		result.putString("message", "omg dude");
	}
}
