/*
 * Adapts an ArrayList to a list view, inflating the given item layout only when no recycled row is
 * passed in, and leaves filling each row to subclasses through mData.
 */
package com.lorriro.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class CustomArrayAdapter<T> extends ArrayAdapter<T> {
	
	/**
	 * The same list reference passed to the base adapter, which getDataList hands out.
	 */
	protected final ArrayList<T> mDataList;
	private final int mList_item_resource;
	protected Activity mActivity;
	
	protected T mData;
	
	protected final int ITEM_TYPE_DEFAULT = 0;
	protected final int ITEM_TYPE_RELOAD = 1;
	protected final int ITEM_TYPE_AD = 2;
	
	public CustomArrayAdapter(int list_item_resource, ArrayList<T> objects,	Activity activity) 
	{
		super(activity, list_item_resource, objects);
		mList_item_resource = list_item_resource;
		mDataList = objects;
		mActivity = activity;
	}
	
	public ArrayList<T> getDataList() 
	{
		return mDataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null){
			LayoutInflater mInflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = mInflater.inflate(mList_item_resource, null);
	    }
		// Subclasses that override getView call this first and then read mData, the item at
		// position, to fill the returned row; the field is overwritten on every call.
		this.mData = getItem(position);
		return convertView;
	}
}
