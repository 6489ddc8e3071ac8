package com.pribevan.zjnews.net.data;

/**
 * content is a JSON array, as text, of the pages ({"img":..., "txtdetail":...}).
 */
public class GetMagazineDetailResult extends BaseResult {

	private String content;

	public String getContent() {
		return content;
	}

}
