/*
 * Shows and hides one non-cancelable loading dialog that has a transparent window and an indicator
 * image loaded through Glide. The dialog sits in a static field that the lazily created singleton
 * shares, so each showLoading replaces the dialog already there and dismissLoading closes the
 * current one. Both methods catch every exception, so a failure leaves the screen as it was and is
 * not reported.
 */
package com.mellavik.riroschool.views.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import com.bumptech.glide.Glide;
import com.mellavik.riroschool.R;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class LoadingDialogManager {
    /**
     * Static and public, so there is one dialog for the whole process; it keeps the activity it
     * was built on until it is replaced.
     */
    public static AppCompatDialog loadingDialog = null;

    private static LoadingDialogManager instance;
    private LoadingDialogManager(){}

    /**
     * Creates the instance on the first call without locking; all state lives in the static field
     * anyway.
     */
    public static LoadingDialogManager getInstance(){
        if(instance == null){
            instance = new LoadingDialogManager();
        }
        return instance;
    }

    public void showLoading(Activity activity){
        try {
            // A null or finishing activity makes the call do nothing, since a dialog cannot be
            // shown on a window that is going away.
            if(activity!=null && !activity.isFinishing()){
                // A dialog that is showing is dismissed and rebuilt on the new activity, with the
                // same steps as the path below.
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                    loadingDialog = new AppCompatDialog(activity);
                    loadingDialog.setCancelable(false);
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loadingDialog.setContentView(R.layout.layout_loading_dialog);
                    ImageView loadingImageView = loadingDialog.findViewById(R.id.img_loading);
                    DrawableImageViewTarget pointImageTarget = new DrawableImageViewTarget(loadingImageView);
                    // Glide.with(activity) ties the image request to the activity's lifecycle.
                    Glide.with(activity).load(R.drawable.loading_indicator).into(pointImageTarget);
                    loadingDialog.show();
                    return;
                }
                // A dialog that exists but is hidden is also dismissed before it is replaced.
                if(loadingDialog!=null) loadingDialog.dismiss();
                loadingDialog = new AppCompatDialog(activity);
                loadingDialog.setCancelable(false);
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loadingDialog.setContentView(R.layout.layout_loading_dialog);

                ImageView loadingImageView = loadingDialog.findViewById(R.id.img_loading);
                DrawableImageViewTarget pointImageTarget = new DrawableImageViewTarget(loadingImageView);
                Glide.with(activity).load(R.drawable.loading_indicator).into(pointImageTarget);
                loadingDialog.show();
            }
        }catch (Exception e){}
    }

    public void dismissLoading(){
        try {
            // The isShowing check makes repeated calls harmless; the dialog object stays in the
            // field.
            if(loadingDialog!=null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }catch (Exception e){

        }

    }
}
