/*
 * Receives either the successful data object or an error message.
 */
package com.brivovan.fiindme.utils;

public interface APIResponseListener {
	public void onSuccess(Object data);
	public void onError(String error);
}
