/*
 * Starts the app the way a device would: it looks up the launch intent that the manifest declares
 * for this package, builds that activity under Robolectric with native graphics on a 411x891dp
 * xxhdpi screen, and lets pending work run. It then prints the text of the window and of any popup
 * still showing, and renders the decor view into a PNG.
 */
package com.daltabex.winmoney;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the backend replacement on a free loopback port, then the launcher activity
 * of the manifest as a device would open it; prints what the screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Launch extends AppHarness {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is found by name and narrowed to AppCompatActivity so that
        // buildActivity can create it. asSubclass throws ClassCastException if the manifest's
        // launcher is some other kind of activity.
        Class<? extends AppCompatActivity> main = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class);
        // setup() takes the activity through its lifecycle up to resumed and visible, so the view
        // tree exists before it is read.
        AppCompatActivity activity = Robolectric.buildActivity(main, launcher).setup().get();
        settle();
        idle(3000);

        View window = activity.getWindow().getDecorView();
        System.out.println("=== screen ===\n" + texts(window));
        PopupWindow popup = popup();
        if (popup != null && popup.isShowing()) {
            System.out.println("=== popup ===\n" + texts(popup.getContentView()));
        }
        // A decor view with zero width or height makes createBitmap throw
        // IllegalArgumentException. The catch turns that, or any drawing or file failure, into a
        // printed line instead of a failed run.
        try {
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // try-with-resources closes the stream even if compress throws. The target directory
            // must already exist, or FileOutputStream fails and the catch reports it.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/screen.png");
        } catch (Throwable e) {
            System.out.println("no picture here: " + e);
        }
    }
}
