/*
 * Stand-in for the NIFTY Cloud mobile backend SDK, which no registry serves: the error a call
 * hands its callback.
 */
package com.nifty.cloud.mb;

public class NCMBException extends Exception {
	public NCMBException(String message) {
		super(message);
	}
}
