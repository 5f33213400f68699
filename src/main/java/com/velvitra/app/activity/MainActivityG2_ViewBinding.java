/*
 * Looks up each of MainActivityG2's panels and toolbar buttons in the given source view, assigns
 * them to the activity's fields, and wires six of the buttons to their click handlers through
 * debouncing listeners. The constructor does all the binding at once, and unbind reverses it by
 * clearing every field it set on the activity and every listener it attached. The activity's bound
 * fields hold views only between the two calls, and unbind may run once.
 */
package com.velvitra.app.activity;

import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton2;
import com.faceswap.sticker.R;

/**
 * Binds MainActivityG2's panels and toolbar buttons to views in activity_face_tracker, and routes
 * each button's click to its handler. Every lookup is required.
 */
public class MainActivityG2_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null also marks that the bindings are already
   * cleared, so a second unbind throws.
   */
  private MainActivityG2 target;
  /**
   * Views given a click listener are kept here so unbind can detach that listener; mBtnAd and
   * mBtnRecord get no listener, so no field keeps them.
   */
  private View viewBtnBack;
  private View viewBtnStickerStore;
  private View viewBtnCameraSwitch;
  private View viewBtnFilter;
  private View viewBtnAspectRatio;
  private View viewBtnBeauty;

  public MainActivityG2_ViewBinding(final MainActivityG2 target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws if the id is missing from source or the view is not of the
    // named class; the quoted text only names the field in that error.
    target.mStickerListView = Utils.findRequiredViewAsType(source, R.id.sticker_list, "field 'mStickerListView'", HorizontalListView.class);
    target.mFilterListView = Utils.findRequiredViewAsType(source, R.id.filter_list, "field 'mFilterListView'", HorizontalListView.class);
    target.vpCategory = Utils.findRequiredViewAsType(source, R.id.vp_category, "field 'vpCategory'", ViewPager.class);
    target.hlvStickerCategory = Utils.findRequiredViewAsType(source, R.id.hlv_sticker_category, "field 'hlvStickerCategory'", HorizontalListView.class);
    target.mTopToolbar = Utils.findRequiredViewAsType(source, R.id.top_toolbar, "field 'mTopToolbar'", ViewGroup.class);
    target.mBottomToolbar = Utils.findRequiredViewAsType(source, R.id.bottom_toolbar, "field 'mBottomToolbar'", ViewGroup.class);
    target.layoutCategory = Utils.findRequiredViewAsType(source, R.id.layout_category, "field 'layoutCategory'", RelativeLayout.class);
    // Clickable buttons are first found as a plain View so the same reference can be cast for the
    // field, stored for unbind and given its listener.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'exit'");
    target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", ImageButton.class);
    viewBtnBack = view;
    // The debouncing listener drops clicks that arrive before the main thread has run again after
    // a handled click, so a fast double tap calls exit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit(p0);
      }
    });
    target.mBtnAd = Utils.findRequiredViewAsType(source, R.id.btn_ad, "field 'mBtnAd'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.btn_sticker_store, "field 'mStickerStore' and method 'gotoStickerStore'");
    target.mStickerStore = Utils.castView(view, R.id.btn_sticker_store, "field 'mStickerStore'", ImageButton.class);
    viewBtnStickerStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoStickerStore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_camera_switch, "field 'mBtnCameraSwitch' and method 'switchCamera'");
    target.mBtnCameraSwitch = Utils.castView(view, R.id.btn_camera_switch, "field 'mBtnCameraSwitch'", ImageButton.class);
    viewBtnCameraSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_filter, "field 'mBtnFilter' and method 'switchFilterClick'");
    target.mBtnFilter = Utils.castView(view, R.id.btn_filter, "field 'mBtnFilter'", ImageButton.class);
    viewBtnFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchFilterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_aspect_ratio, "field 'mBtnAspectRatio' and method 'switchAspectRatio'");
    target.mBtnAspectRatio = Utils.castView(view, R.id.btn_aspect_ratio, "field 'mBtnAspectRatio'", ImageButton.class);
    viewBtnAspectRatio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchAspectRatio(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_beauty, "field 'mBtnBeauty' and method 'switchBeautyFilter'");
    target.mBtnBeauty = Utils.castView(view, R.id.btn_beauty, "field 'mBtnBeauty'", ImageButton.class);
    viewBtnBeauty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // switchBeautyFilter takes an ImageButton, so the clicked view is cast first; castParam
        // throws if it is some other class.
        target.switchBeautyFilter(Utils.castParam(p0, "doClick", 0, "switchBeautyFilter", 0, ImageButton.class));
      }
    });
    target.mBtnRecord = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'mBtnRecord'", RecordButton2.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityG2 target = this.target;
    // A second call finds the field already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled so it no longer refers to the views; code that reads them
    // after unbind sees null.
    target.mStickerListView = null;
    target.mFilterListView = null;
    target.vpCategory = null;
    target.hlvStickerCategory = null;
    target.mTopToolbar = null;
    target.mBottomToolbar = null;
    target.layoutCategory = null;
    target.mBtnBack = null;
    target.mBtnAd = null;
    target.mStickerStore = null;
    target.mBtnCameraSwitch = null;
    target.mBtnFilter = null;
    target.mBtnAspectRatio = null;
    target.mBtnBeauty = null;
    target.mBtnRecord = null;

    // Each listener captures target, so detaching it drops the views' reference to the activity;
    // the stored view is then nulled too.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnStickerStore.setOnClickListener(null);
    viewBtnStickerStore = null;
    viewBtnCameraSwitch.setOnClickListener(null);
    viewBtnCameraSwitch = null;
    viewBtnFilter.setOnClickListener(null);
    viewBtnFilter = null;
    viewBtnAspectRatio.setOnClickListener(null);
    viewBtnAspectRatio = null;
    viewBtnBeauty.setOnClickListener(null);
    viewBtnBeauty = null;
  }
}
