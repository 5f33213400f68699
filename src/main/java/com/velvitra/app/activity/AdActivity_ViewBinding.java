/*
 * Wires AdActivity's bound fields and its back-button click to the views in a given source layout,
 * then clears them again on unbind. Each lookup is a required one, so a missing view id fails
 * during construction. Unbind may run only once, because a second call finds target already null
 * and throws.
 */
package com.velvitra.app.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvitra.view.AspectImageView;
import com.faceswap.sticker.R;

public class AdActivity_ViewBinding implements Unbinder {
	private AdActivity target;

	/**
	 * Kept so that unbind can detach the click listener it set.
	 */
	private View backButton;

	public AdActivity_ViewBinding(final AdActivity target, View source) {
		this.target = target;

		View view;
		target.mAdView = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdView'", LinearLayout.class);
		target.mAdDefault = Utils.findRequiredView(source, R.id.ad_defalut, "field 'mAdDefault'");
		target.mImage = Utils.findRequiredViewAsType(source, R.id.img_ad, "field 'mImage'", AspectImageView.class);
		view = Utils.findRequiredView(source, R.id.btn_back, "method 'onButtonClick'");
		backButton = view;
		// The debouncing listener forwards only the clicks that it does not filter out to
		// onButtonClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onButtonClick(clickedView);
			}
		});
	}

	@Override
	public void unbind() {
		AdActivity target = this.target;
		// A null target means the bindings were already cleared, so a second call fails here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mAdView = null;
		target.mAdDefault = null;
		target.mImage = null;

		backButton.setOnClickListener(null);
		backButton = null;
	}
}
