/*
 * Special-topic response carrying four text fields and two news lists, NewsList and PicNewsList.
 * None of these fields has an initial value, so each getter returns null until its setter runs.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.SpecialNewsData;

import java.util.List;

public class GetSpecialListResult extends BaseResult{

	/**
	 * These fields have package access rather than private, so other classes in this package can
	 * read or write them without the accessors.
	 */
	String toppic;
	String introduction;
	String editorNote;
	String editorName;
	List<SpecialNewsData> NewsList;
	List<SpecialNewsData> PicNewsList;
	
	public String getToppic() {
		return toppic;
	}
	public void setToppic(String toppic) {
		this.toppic = toppic;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getEditorNote() {
		return editorNote;
	}
	public void setEditorNote(String editorNote) {
		this.editorNote = editorNote;
	}
	public String getEditorName() {
		return editorName;
	}
	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}
	public List<SpecialNewsData> getNewsList() {
		return NewsList;
	}
	public void setNewsList(List<SpecialNewsData> newsList) {
		NewsList = newsList;
	}
	public List<SpecialNewsData> getPicNewsList() {
		return PicNewsList;
	}
	public void setPicNewsList(List<SpecialNewsData> picNewsList) {
		PicNewsList = picNewsList;
	}
	@Override
	public String toString() {
		// String concatenation prints unset fields and lists as the text null, and prints each
		// list element through that element's own toString.
		return "GetSpecialListResult [toppic=" + toppic + ", introduction=" + introduction + ", editorNote="
				+ editorNote + ", editorName=" + editorName + ", NewsList=" + NewsList + ", PicNewsList=" + PicNewsList
				+ "]";
	}

	
	
}
