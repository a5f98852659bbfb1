/*
 * Spins an image without end about its own centre, between startAnimation and stopAnimation. The
 * package-level turning factory also drives LoadingImageView's loading state. Each call to turning
 * builds a new RotateAnimation, so views never share one animation object.
 */
package cm.pass.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The buffer screen's image, turning about its centre while the login runs.
 */
public class LoginBufferImageView extends ImageView {

    public LoginBufferImageView(Context context) {
        super(context);
    }

    public LoginBufferImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        startAnimation(turning());
    }

    public void stopAnimation() {
        clearAnimation();
    }

    /**
     * One turn a second, without end.
     */
    static Animation turning() {
        // RELATIVE_TO_SELF with 0.5f on both axes sets the pivot at half the view's width and half
        // its height, which is its centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }
}
