package com.pelvatix.workflow;

import android.content.Context;
import android.os.Bundle;

/**
 * This class is responsible for a synchronous modal action.
 * While it is shown, the background thread that requested it waits
 * until hideModal() is called.
 */
public abstract class Modal
{
	/**
	 * This is invoked from the ui thread.
	 * Do not perform long or blocking operations or other modal operations
	 * because this will block the ui thread.
	 * 
	 * @param context
	 * @param result 
	 * @throws Exception If and only if a fatal and forefront exception occurs.
	 */
	public abstract void show(Context context, Bundle result) throws Exception;
	
	/**
	 * Call this to continue background processing thus releasing the waiting background thread
	 */
	public final void hideModal()
	{
		synchronized(this){
			this.notify();
		}
	}
}
