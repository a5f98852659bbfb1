/*
 * Screen that starts a login through the AuthnHelper SDK as soon as it is created and leaves
 * reporting to LoginTokenListener. start puts the app id and key into the launching Intent;
 * onCreate reads them back and passes them with the listener to umcLoginByType.
 */
package com.renrera.cmcc.umclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cm.pass.sdk.auth.AuthnHelper;
import cm.pass.sdk.auth.TokenListener;

public class JumpUmcActivity extends AppCompatActivity {

    private AuthnHelper authHelper;

    private TokenListener tokenListener = new LoginTokenListener(this);
    private String appId;
    private String appKey;

    public static void start(Context context, String appId, String appKey) {
        Intent intent = new Intent(context, JumpUmcActivity.class);
        intent.putExtra("appId", appId);
        intent.putExtra("appKey", appKey);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones written in start; a missing extra comes back as null.
        appId = getIntent().getStringExtra("appId");
        appKey = getIntent().getStringExtra("appKey");

        authHelper = AuthnHelper.getInstance(this);

        authHelper.umcLoginByType(this.appId, appKey, 1, true, tokenListener);
    }
}
