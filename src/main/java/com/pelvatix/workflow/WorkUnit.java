package com.pelvatix.workflow;

import android.os.Bundle;

/**
 * This class describes a unit of work that must run in the background.
 */
public abstract class WorkUnit
{
	WorkList worklist;
	
	/**
	 * This is invoked from the background thread
	 * and proceeds to execute the task
	 * 
	 * When this returns the task is considered complete.
	 * 
	 * @param result 
	 * 
	 * @throws Exception If and only if a fatal and forefront exception occurs.
	 */
	public abstract void doInBackground(Bundle result) throws Exception;

	/**
	 * This calls worklist.showProgress
	 * 
	 * which handles syncronization
	 * 
	 * @param msg
	 */
	public final void showProgress(Object msg)
	{
		worklist.showProgress(msg);
	}
	
	/**
	 * This calls worklist.showModal
	 * 
	 * which handles syncronization
	 * 
	 * When this returns the modal task is considered complete.
	 * 
	 * @param task
	 */
	public final void showModal(Modal task) throws Exception
	{
		worklist.showModal(task);
	}
	
}
