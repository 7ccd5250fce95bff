/*
 * Builds an empty-state panel from blank_view_layout with an image button, tip text, action text,
 * two HTML-capable texts and an optional header, and exposes setters that fill or show these
 * parts. initView inflates the layout and keeps references to its children, so every setter
 * depends on it having run in the constructor. The plain text setters ignore empty input and keep
 * whatever the layout already shows, while the two HTML setters hide their view on empty input.
 */
package com.android.pba.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;

public class BlankView extends LinearLayout {

	private ImageButton mImageButton;
	private TextView mTipTextView;
	private TextView mActionTextView;
	private TextView mHtmlTextView;
	private TextView mSearchTextView;
	private View view;
	private TextView mHeaderTextView;
	private View mInclude;

	/**
	 * A null listener is ignored, so earlier listeners on the image, tip and action views stay in
	 * place.
	 */
	public void setOnBtnClickListener(OnClickListener listener) {
		if (listener != null) {
			mImageButton.setOnClickListener(listener);
			mTipTextView.setOnClickListener(listener);
			mActionTextView.setOnClickListener(listener);
		}
	}

	/**
	 * Unlike setOnBtnClickListener, this passes null through, which removes the listeners from the
	 * action and HTML texts.
	 */
	public void setOnActionClickListener(OnClickListener listener) {
		mActionTextView.setOnClickListener(listener);
		mHtmlTextView.setOnClickListener(listener);
	}

	public void setTipText(String text) {
		if (!TextUtils.isEmpty(text)) {
			mTipTextView.setText(text);
		}
	}
	public void setTipText(Spanned text) {
		if (!TextUtils.isEmpty(text)) {
			mTipTextView.setText(text);
		}
	}

	/**
	 * Html.fromHtml parses the markup into styled text; an empty or null string hides the view
	 * instead of clearing its text.
	 */
	public void setHtmlText(String str) {
		if (!TextUtils.isEmpty(str)) {
			mHtmlTextView.setVisibility(View.VISIBLE);
			Spanned msp = Html.fromHtml(str);
			mHtmlTextView.setText(msp);
		} else {
			mHtmlTextView.setVisibility(View.GONE);
		}
	}
	public void setHtml4Search(String str){
		if (!TextUtils.isEmpty(str)) {
			mSearchTextView.setVisibility(View.VISIBLE);
			Spanned msp = Html.fromHtml(str);
			mSearchTextView.setText(msp);
		} else {
			mSearchTextView.setVisibility(View.GONE);
		}
	}

	public void setActionText(String text) {
		if (!TextUtils.isEmpty(text)) {
			mActionTextView.setText(text);
		}
	}

	/**
	 * Sets the button's background rather than its image source.
	 */
	public void setImageResource(int id) {
		mImageButton.setBackgroundResource(id);
	}

	public void setActionGone() {
		mActionTextView.setVisibility(View.GONE);
	}
	
	public int getActionVisibility(){
		return mActionTextView.getVisibility();
	}
	
	public void setActionVisible(){
		mActionTextView.setVisibility(View.VISIBLE);
	}

	public BlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BlankView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Inflated with a null parent, so the root element's layout_ attributes are dropped and
		// addView gives it default parameters.
		view = LayoutInflater.from(getContext()).inflate(R.layout.blank_view_layout, null);
		mImageButton = (ImageButton) view.findViewById(R.id.blank_btn);
		mTipTextView = (TextView) view.findViewById(R.id.blank_tip);
		mActionTextView = (TextView) view.findViewById(R.id.blank_action);
		mHtmlTextView = (TextView) view.findViewById(R.id.blank_action_);
		mSearchTextView = (TextView) view.findViewById(R.id.blank_search);
		mHeaderTextView=(TextView)view.findViewById(R.id.header_honor_text);
		mInclude=view.findViewById(R.id.head_include);
		addView(view);
	}
   /**
    * Shows the header block only for non-empty text; an empty value leaves its visibility
    * unchanged, so this never hides it.
    */
   public void setHeaderViewText(String str){
	   if(!TextUtils.isEmpty(str)){
		    this.mInclude.setVisibility(View.VISIBLE);
		    this.mHeaderTextView.setText(str);
	   }
   }
	public void dismissActionText() {
		this.mActionTextView.setVisibility(View.GONE);
	}
}
