/*
 * Keeps a list of labels cached as JSON in the app's private SharedPreferences file. The
 * constructor reads the stored JSON, parses it with Gson into a second LabelResult and takes that
 * object's list, then derives each label's picture file name from its URL. saveLabelInfo writes a
 * given LabelResult back as JSON under the same key, so a later construction picks it up. Both
 * paths go through mContext, so the context passed to the constructor is also the one used for
 * saving.
 */
package com.pribevan.zjnews.net.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.daoshun.lib.util.FileUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LabelResult extends BaseResult {
    
    /**
     * Starts as an empty list, so a LabelResult with nothing cached still returns a usable,
     * non-null list.
     */
    private List<Label> LabelList=new ArrayList<Label>();
    private Context mContext;
    private String labelJson;
    
    
    public LabelResult(Context context){
    	this.mContext=context;
    	SharedPreferences preferences = mContext.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
    	labelJson=preferences.getString("PREF_KEY_LABELJSON", "");
    	// When nothing is stored the default is returned and parsing is skipped, leaving LabelList
    	// as the empty list.
    	if(!"".equals(labelJson)){
			Gson gson = new Gson();    
			// The parsed object is only a carrier; just its list is kept and its other fields are
			// dropped.
			LabelResult parsed=gson.fromJson(labelJson, LabelResult.class);
			this.LabelList=parsed.getLabelList();
			// labelpicName is not taken from the JSON but computed here from each label's picUrl
			// via FileUtils.getFileFullNameByUrl.
			for(Label label:LabelList){
	            label.setLabelpicName(FileUtils.getFileFullNameByUrl(label.getPicUrl()));
	        }
    	}
    }
    
    /**
     * commit writes synchronously and replaces any earlier JSON under the key, which is what the
     * constructor reads next time.
     */
    public void saveLabelInfo(LabelResult labelResult) {
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(labelResult);
		editor.putString("PREF_KEY_LABELJSON", json);
		editor.commit();
	}
    
    
    
    
    public List<Label> getLabelList() {
        return LabelList;
    }

    public void setLabelList(List<Label> labelList) {
        this.LabelList = labelList;
    }



    
    /**
     * Inner (non-static) class, so each Label is tied to an enclosing LabelResult instance.
     */
    public class Label{
        private int labelid;
        private String labelname;
        private String picUrl;
        private String labelpicName;
        
        public int getLabelid() {
            return labelid;
        }
        public void setLabelid(int labelid) {
            this.labelid = labelid;
        }
        public String getLabelname() {
            return labelname;
        }
        public void setLabelname(String labelname) {
            this.labelname = labelname;
        }
        public String getPicUrl() {
            return picUrl;
        }
        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }
        public String getLabelpicName() {
            return labelpicName;
        }
        public void setLabelpicName(String labelpicName) {
            this.labelpicName = labelpicName;
        }
        
        
        
    }
}
