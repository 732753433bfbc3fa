/*
 * Shows a dialog holding only an animated loading drawable, which onCreate sets as the background
 * of the loading view.
 */
package com.pelvatix.mediamanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;

import com.pelvatix.sso.R;

public class ProgressDialogAnimOnly extends Dialog {

  private Context context;
  private AnimationDrawable animation;
  private View imageView;

  private Runnable starter = new Runnable() {
    public void run() {
      animation.start();
    }
  };

  public ProgressDialogAnimOnly(Context context, int theme) {
    super(context, theme);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.progressdialoganimonly);

    imageView = findViewById(R.id.loading);
    animation = (AnimationDrawable) context.getResources()
        .getDrawable(R.drawable.loading);
    imageView.setBackgroundDrawable(animation);
    
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Posting the start defers it until the view's message queue reaches it, after the dialog is
    // shown, and onStop halts the animation again.
    imageView.post(starter);
  }

  @Override
  protected void onStop() {
    super.onStop();
    animation.stop();
  }
}
