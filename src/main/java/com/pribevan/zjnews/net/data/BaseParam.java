/*
 * Root of every request body, holding only the action that callers set.
 */
package com.pribevan.zjnews.net.data;

/**
 * Base of every request object; the action names the server operation.
 */
public class BaseParam {

	private String action;

	public void setAction(String action) {
		this.action = action;
	}

}
