package cm.pass.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cm.pass.sdk.net.http.ApiConstants;
import cm.pass.sdk.utils.ResourceUtils;

/**
 * Shows where the service's capability terms are; a tap closes it.
 */
public class LoadingDialog2 extends Dialog {

    public LoadingDialog2(Context context, int themeResId) {
        super(context, themeResId);
        TextView text = new TextView(context);
        text.setText(context.getString(ResourceUtils.getStringId(context, "umcsdk_terms")) + "\n" + ApiConstants.capabilityUrl);
        text.setPadding(48, 48, 48, 48);
        // The theme is translucent: a white card keeps the text readable.
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(0xff333333);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(text);
    }
}
