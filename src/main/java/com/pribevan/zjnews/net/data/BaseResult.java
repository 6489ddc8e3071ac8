/*
 * Root of every reply body; there are no setters, so the reply parser fills both fields.
 */
package com.pribevan.zjnews.net.data;

/**
 * Base of every result; code 1 means success, message is shown to the user.
 */
public class BaseResult {

	private int code;

	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

}
