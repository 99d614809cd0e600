/*
 * Exception that carries a user-facing text, with two shared messages for network and server
 * failures.
 */
package com.brivovan.fiindme.utils;

public class ErrorMessages extends Exception {

	public ErrorMessages(String message) {
		super(message);
	}

	public static String MESSAGE_NETWORK = "Please check network connection.";
	public static String MESSAGE_INTERNAL_SERVER_ERROR = "Error occurred at server, please try again.";

}
