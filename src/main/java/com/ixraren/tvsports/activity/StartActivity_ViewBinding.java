/*
 * Butter Knife binding for StartActivity: the constructor looks up the four ad views in source by
 * id and stores them in the activity's fields, throwing if one is missing or of another type, and
 * unbind sets those fields back to null.
 */
package com.ixraren.tvsports.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixraren.tvsports.R;

public class StartActivity_ViewBinding implements Unbinder {
  private StartActivity target;

  @UiThread
  public StartActivity_ViewBinding(StartActivity target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.ad_video, "field 'mVideoView'", ViewGroup.class);
    target.mPosterImageView = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'mPosterImageView'", ImageView.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.ad_down_time, "field 'mTimeTv'", TextView.class);
    target.mLabelIm = Utils.findRequiredViewAsType(source, R.id.ad_label, "field 'mLabelIm'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mPosterImageView = null;
    target.mTimeTv = null;
    target.mLabelIm = null;
  }
}
