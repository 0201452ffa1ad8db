/*
 * Base activity that gives subclasses a toast helper and, when destroyed, cancels the progress
 * dialog held in its field if that dialog is set and showing.
 */
package com.kp.epaperpdf.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    public void hideProgressDialog() {
        // The null check lets this run before any dialog exists.
        if (progressDialog!= null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public void showToast(String toastString, int duration) {
        Toast.makeText(this, toastString, duration).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }


}
