/*
 * Popup window base giving subclasses shortcuts for sizing, margins, padding and font size of
 * views, each forwarding to UnitConversion. Overloads taking an id first look up the child with
 * parentView.findViewById. Those without a Context take it from a view, so parentView must not be
 * null.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.UnitConversion;

public class PHPopupWindow extends PopupWindow{
	public void setupLinearLayoutParams(View parentView,int width,int height){
		UnitConversion.setLinearLayoutParams(parentView, parentView.getContext(), width, height);
	}
	/**
	 * The explicit Context is passed to UnitConversion instead of the view's own; the id must
	 * belong to parentView or one of its descendants.
	 */
	public void setupLinearLayoutParams(Context mContext,View parentView,int id,int width,int height){
		UnitConversion.setLinearLayoutParams(parentView.findViewById(id), mContext, width, height);
	}
	public void setupRelativeLayoutParams(View parentView,int width,int height){
		UnitConversion.setRelativeLayoutParams(parentView, parentView.getContext(), width, height);
	}
	public void setupRelativeLayoutParams(Context mContext,View parentView,int id,int width,int height){
		UnitConversion.setRelativeLayoutParams(parentView.findViewById(id), mContext, width, height);
	}
	public void setupRelativeLayoutMargin(View parentView,int left,int top, int right, int bottom){
		UnitConversion.setRelativeLayoutMargin(parentView, parentView.getContext(), left, top, right, bottom);
	}
	/**
	 * Margin and padding setters take the Context from parentView even when they target a child
	 * found by id.
	 */
	public void setupRelativeLayoutMargin(View parentView,int id,int left,int top, int right, int bottom){
		UnitConversion.setRelativeLayoutMargin(parentView.findViewById(id),parentView.getContext(), left, top, right, bottom);
	}
	public void setupLinearLayoutMargin(View parentView,int left,int top, int right, int bottom){
		UnitConversion.setLinearLayoutMargin(parentView, parentView.getContext(), left, top, right, bottom);
	}
	public void setupLinearLayoutMargin(View parentView,int id,int left,int top, int right, int bottom){
		UnitConversion.setLinearLayoutMargin(parentView.findViewById(id),parentView.getContext(), left, top, right, bottom);
	}
	public void setupViewPadding(View parentView,int left,int top, int right, int bottom){
		UnitConversion.setViewPadding(parentView, parentView.getContext(), left, top, right, bottom);
	}
	/**
	 * The found view is cast to TextView, so an id of another view type throws ClassCastException.
	 */
	public void setupTextViewFontSize(View parentView,int id, int size){
		UnitConversion.setTextViewFontSize((TextView) parentView.findViewById(id), parentView.getContext(), size);
	}
	/**
	 * Context comes from the TextView itself, so textView must be non-null.
	 */
	public void setupTextViewFontSize(TextView  textView, int size){
		UnitConversion.setTextViewFontSize(textView, textView.getContext(), size);
	}
}
