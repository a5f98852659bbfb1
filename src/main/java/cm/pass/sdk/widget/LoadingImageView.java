package cm.pass.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The login button's state image: hidden when idle, its own image turning while loading, another
 * image (the complete state) once the login succeeded.
 */
public class LoadingImageView extends ImageView {
    private final Drawable loadingDrawable;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingDrawable = getDrawable();
    }

    public void startLoading() {
        setImageDrawable(loadingDrawable);
        setVisibility(View.VISIBLE);
        startAnimation(LoginBufferImageView.turning());
    }

    public void stopLoading() {
        clearAnimation();
        setVisibility(View.GONE);
    }

    public void showComplete(int drawableId) {
        clearAnimation();
        setImageResource(drawableId);
        setVisibility(View.VISIBLE);
    }
}
