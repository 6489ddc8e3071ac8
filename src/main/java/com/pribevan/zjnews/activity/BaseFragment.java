/*
 * Base fragment that keeps its view across destroy and re-create. On the first creation,
 * subclasses supply the view through onInitView. onDestroyView stores the current view, and the
 * next onCreateView returns it instead of building another. checkLogin redirects a logged-out user
 * to LoginActivity.
 */
package com.pribevan.zjnews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;

public class BaseFragment extends Fragment {

    private LayoutInflater mLayoutInflater;

    private View mPreserveView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	mLayoutInflater = inflater;
	
	
	return (mPreserveView == null) ? onInitView(inflater, container) : mPreserveView;
    }

    @SuppressWarnings("unused")
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
	// Returning null here means the fragment has no UI.
	return null;
    }

    public void onReloadView(View preserveView) {
	// Do nothing
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	// Saves the view that is being torn down, so later calls to onCreateView reuse it.
	mPreserveView = getView();
    }

    public LayoutInflater getLayoutInflater() {
	return mLayoutInflater;
    }
    
  //判断是否登录
    public boolean checkLogin(){
    	//或者退出后是用户为空
    	if("0".equals(AppContents.getUserInfo().getUserid()) || AppContents.getUserInfo().getSessionid() == null){
    		// A user id of "0" or a null session id counts as logged out.
    		Toast.makeText(getActivity(), R.string.not_login_msg, Toast.LENGTH_SHORT).show();
    		startActivity(new Intent(getActivity(),LoginActivity.class));
    		return false;
    	}else{
    		return true;
    	}
    }
  
    
}
