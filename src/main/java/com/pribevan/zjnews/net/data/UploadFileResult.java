/*
 * Adds the server's numeric file id to the code and message that every reply holds.
 */
package com.pribevan.zjnews.net.data;

/**
 * Result of a file upload; fileid is the id the server gave the uploaded file.
 */
public class UploadFileResult extends BaseResult {

	private long fileid;

	public long getFileid() {
		return fileid;
	}

}
