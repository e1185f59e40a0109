/*
 * Stand-in for the NIFTY Cloud mobile backend SDK: the callback of a call, run on the calling
 * thread as soon as the in-memory server answers.
 */
package com.nifty.cloud.mb;

public abstract class SaveCallback {
	public abstract void done(NCMBException e);
}
