/*
 * Full-screen dialog for the no-network state, closed by a back image. startCheck runs a
 * background task that shows a non-cancelable spinner, waits through up to five one-second steps,
 * then hides the spinner. dismiss and cancelCheck cancel the task and hide the spinner. The
 * spinner dialog is created once in the constructor and reused by every check.
 */
package com.mellavik.riroschool.views.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mellavik.riroschool.R;

public class NoNetworkDialog extends Dialog {

    private NetworkCheckTask checkTask;
    private ProgressDialog progressDialog;

    public NoNetworkDialog(Context context) {
        super(context, R.style.MyDialog);
        progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar; setLayout after setContentView makes the window
        // fill the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_nonetwork);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        findViewById(R.id.img_back).setOnClickListener(v -> {
            onBackClicked(v);
        });
    }

    private void onBackClicked(View v) {
        dismiss();
    }

    public void startCheck() {
        // An AsyncTask can run only once, so each call builds a new one; the field keeps only the
        // latest task, which is the one dismiss and cancelCheck cancel.
        checkTask = new NetworkCheckTask();
        checkTask.execute();
    }

    @Override
    public void dismiss() {
        // cancel(true) interrupts the sleeping thread, which leaves the loop through the
        // InterruptedException branch.
        if (checkTask != null) checkTask.cancel(true);
        if (progressDialog.isShowing()) progressDialog.dismiss();
        super.dismiss();
    }

    public void cancelCheck(){
        // Only a task that is running is cancelled here; a pending or finished task is left as it
        // is.
        if(checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING){
            checkTask.cancel(true);
        }
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private class NetworkCheckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Non-cancelable, so the back key does not close the spinner during a check.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("네트워크 확인 중..");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            // isCancelled is checked before each sleep; with no cancel, five one-second sleeps
            // take about five seconds.
            while (i < 5 && !isCancelled()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
                i++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task leaves the spinner to the code that cancelled it.
            if (isCancelled()) return;
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
            }
            super.onPostExecute(result);
        }
    }
}
