package cm.pass.sdk.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Progress dialog of the buffer screen.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
