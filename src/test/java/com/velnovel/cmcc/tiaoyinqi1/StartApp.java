/*
 * Starts MainActivity under Robolectric with native graphics on a 411×891 dp xxhdpi screen. It
 * prints each shown, non-empty TextView in child order, saves the drawn decor view as a PNG, then
 * runs the activity through pause, stop and destroy.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app: `mvn -B test -Dtest=StartApp` creates MainActivity on a
 * phone-size screen, prints the texts it shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs posted main-looper work, so layout is finished before the decor view's size is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = controller.get().getWindow().getDecorView();
        printTexts(screen);
        // createBitmap throws IllegalArgumentException if the decor view still has zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory. FileOutputStream throws
        // FileNotFoundException if target/ does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }

    private static void printTexts(View view) {
        // A hidden or empty TextView prints nothing. Views that are neither TextView nor ViewGroup
        // are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Depth-first in child index order, so texts print in the order of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
