package cm.pass.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import cm.pass.sdk.utils.RequestBusiness;

/**
 * Base of the SDK's screens. A plain Activity, so the screens can call requestWindowFeature before
 * setContentView. Each screen is registered with RequestBusiness, which finishes them all at the
 * end of a login.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestBusiness.getInstance(this).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        RequestBusiness.getInstance(this).removeActivity(this);
        super.onDestroy();
    }
}
