/*
 * Holds four public rule values for one piece of content and logs them; display() prints
 * rentalFlag, playStartTime and playWindow raw, and formats expiryTime and the current time as
 * dates, both taken as seconds since the epoch.
 */
package com.garnera.iprm.jif;

import android.util.Log;

import com.garnera.secure.client.MyUtils;

public class SMVODRules
{
    String logtitle = "---------SMVODRules";
    
    public boolean rentalFlag = false;
    public long playStartTime = 0;  
    public long playWindow = 0;     
    public long expiryTime = 0;        

    public SMVODRules()     {         
    }
    
    public void display() {
        Log.d(logtitle,"rentalflag  = " + rentalFlag);
        Log.d(logtitle,"start time  = " + playStartTime);
        Log.d(logtitle,"play window = " + playWindow);
        Log.d(logtitle,"expiry time = " + MyUtils.getTimeInMYISO8601FromSec(expiryTime));
        long now = System.currentTimeMillis()/1000;
        Log.d(logtitle,"NOW time = " + MyUtils.getTimeInMYISO8601FromSec(now));
    }
}
