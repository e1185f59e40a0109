/*
 * Stand-in for the NIFTY Cloud mobile backend SDK: the callback of a call, run on the calling
 * thread as soon as the in-memory server answers.
 */
package com.nifty.cloud.mb;

import java.util.List;

public abstract class FindCallback<T extends NCMBObject> {
	public abstract void done(List<T> objects, NCMBException e);
}
