/*
 * A title bar for announcements. Every constructor runs init, which inflates
 * layout_announcement_title_view into this LinearLayout and keeps four text views: all, mine,
 * search and back. Callers reach them through the getters to attach click handlers or set text.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;

public class AnnouncementTitleView extends LinearLayout {
	
	private TextView allAnnouncment;
	private TextView myAnnouncment;
	private TextView search_notice;
	private TextView ic_back;
	
	public AnnouncementTitleView(Context context) {
		super(context);
		init(context);
	}

	public AnnouncementTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AnnouncementTitleView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors share this method. Inflation has to come first, because the lookups
	 * only find views once the layout is attached to this view.
	 */
	private void init(Context context) {

		LayoutInflater.from(context).inflate(R.layout.layout_announcement_title_view, this,true);
		allAnnouncment = (TextView) findViewById(R.id.all_announcment);
		
		ic_back = (TextView) findViewById(R.id.ic_back_announce);
		
		myAnnouncment = (TextView) findViewById(R.id.my_announcment);
		search_notice = (TextView) findViewById(R.id.search_notice);	
	}

	public TextView getSearch_notice() {
		return search_notice;
	}

	/**
	 * This setter replaces only the stored reference, not the view in the layout. Later getter
	 * calls return the passed view.
	 */
	public void setSearch_notice(TextView search_notice) {
		this.search_notice = search_notice;
	}

	public TextView getMyAnnouncment() {
		return myAnnouncment;
	}

	public void setMyAnnouncment(TextView myAnnouncment) {
		this.myAnnouncment = myAnnouncment;
	}

	public TextView getAllAnnouncment() {
		return allAnnouncment;
	}

	public void setAllAnnouncment(TextView allAnnouncment) {
		this.allAnnouncment = allAnnouncment;
	}

	/**
	 * The back view has a getter but no setter, so its reference stays fixed to the inflated view.
	 */
	public TextView getIc_back() {
		return ic_back;
	}

}
