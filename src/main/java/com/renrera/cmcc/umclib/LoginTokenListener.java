/*
 * Receives the SDK's login result and shows it in an alert dialog over the owning activity. A null
 * result, or an activity already finishing, produces no dialog. Dismissing the dialog finishes the
 * activity through its two listeners.
 */
package com.renrera.cmcc.umclib;

import android.support.v7.app.AlertDialog;
import android.util.Log;

import cm.pass.sdk.auth.TokenListener;

import org.json.JSONObject;

class LoginTokenListener implements TokenListener {

    final JumpUmcActivity activity;

    LoginTokenListener(JumpUmcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetTokenComplete(JSONObject result) {
        if (null != result && !activity.isFinishing()) {
            Log.d("JumpUmcActivity", "onGetTokenComplete: " + result.optString("resultcode"));
            String title = "登录失败";
            // Only the result code "000" selects the success title; every other code keeps the
            // failure title.
            if (result.optString("resultcode").equals("000")) {
                title = "登录成功";
            }

            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(result.optString("resultdesc"))
                    .setPositiveButton("确认", new DismissOnClickListener(this))
                    .setOnDismissListener(new FinishOnDismissListener(this))
                    .show();
        }
    }
}
