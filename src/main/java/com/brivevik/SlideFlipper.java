/*
 * Wraps a ViewFlipper that fills its parent with a 2000 ms flip interval, and gives each manual
 * flip a slide that matches its direction. showNext and showPrevious load fresh in and out
 * animations right before flipping, attaching any listener set by setListener to the incoming
 * animation only.
 */
package com.brivevik;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.galdarix.R;

public class SlideFlipper {
	
	private ViewFlipper mFlipper;
	
	private Animation.AnimationListener listener;
	
	public SlideFlipper(Context c) {
		this(c, new ViewFlipper(c));
	}
	
	public SlideFlipper(Context c, ViewFlipper vf) {
		mFlipper = vf;
		mFlipper.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mFlipper.setFlipInterval(2000);
		mFlipper.setAnimateFirstView(true);
	}
	
	/**
	 * Same as the two-argument constructor, but passes a as the LinearLayout weight.
	 */
	public SlideFlipper(Context c, ViewFlipper vf, float a) {
		mFlipper = vf;
		mFlipper.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, a));
		mFlipper.setFlipInterval(2000);
		mFlipper.setAnimateFirstView(true);
	}
	
	public void addView(View child) {
		mFlipper.addView(child);
	}
	
	public void removeAllViews() {
		mFlipper.removeAllViews();
	}
	
	public ViewFlipper getFlipper() {
		return mFlipper;
	}
	
	/**
	 * Right-sliding pair used for going back; a listener must be set before showPrevious to apply,
	 * as it is read only here.
	 */
	private void toBack() {
		Animation a = AnimationUtils.loadAnimation(mFlipper.getContext(),
				R.anim.slide_right);
		if (listener != null) {
			a.setAnimationListener(listener);
		}
		mFlipper.setInAnimation(a);
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mFlipper.getContext(),
				R.anim.slide_right_out));
	}
	
	/**
	 * Left-sliding pair for going forward, mirroring toBack.
	 */
	private void toNext() {
		Animation a = AnimationUtils.loadAnimation(mFlipper.getContext(),
				R.anim.slide_left);
		if (listener != null) {
			a.setAnimationListener(listener);
		}
		mFlipper.setInAnimation(a);
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mFlipper.getContext(),
				R.anim.slide_left_out));
	}
	
	public void setListener(Animation.AnimationListener l) {
		listener = l;
	}
	
	/**
	 * The animations are swapped in before showNext so that the flip uses them.
	 */
	public void showNext() {
		toNext();
		mFlipper.showNext();
	}
	
	public void showPrevious() {
		toBack();
		mFlipper.showPrevious();
	}
	
	public View getCurrentView() {
		return mFlipper.getCurrentView();
	}
	
}
