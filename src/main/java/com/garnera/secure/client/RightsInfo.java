/*
 * Copies the rental fields of an SMVODRules into this object and classifies them into one of three
 * access types. The play-window getters return their stored value only for RENTAL_WATCH_LATER.
 */
package com.garnera.secure.client;

import com.garnera.iprm.jif.SMVODRules;

public class RightsInfo {
	public static final int NON_RENTAL 			= 100;
	public static final int RENTAL_WATCH_NOW 	= 103;
	public static final int RENTAL_WATCH_LATER 	= 104;
	
	private boolean rentalFlag;
	private long expiryTime;
	private long playStartTime;
	private long playWindow;
	private int accessType;
	
	public void setInfo(SMVODRules inRules){
		rentalFlag = inRules.rentalFlag;
		playStartTime = inRules.playStartTime;
		playWindow = inRules.playWindow;
		expiryTime = inRules.expiryTime;
		
		if (rentalFlag == false){
			accessType = NON_RENTAL;
		}else{
			// A rental with both playStartTime and playWindow at 0 counts as watch-now; if either
			// is nonzero, it counts as watch-later.
			if ((playStartTime == 0) && (playWindow == 0)){
				accessType = RENTAL_WATCH_NOW;
			}else{
				accessType = RENTAL_WATCH_LATER;
			}
		}
	}
	
	public int getContentAccessType(){
		return accessType;
	}

	public long getExpiryTime(){
		return expiryTime;
	}	

	/**
	 * Returns -1 for NON_RENTAL, RENTAL_WATCH_NOW and the unset type 0 before setInfo runs.
	 */
	public long getRentalPlayWindowDuration(){
		return accessType == RENTAL_WATCH_LATER?
					playWindow : -1;
	}
	
	public long getRentalPlayStartTime(){
		return accessType == RENTAL_WATCH_LATER?
					playStartTime : -1;
	}
}
