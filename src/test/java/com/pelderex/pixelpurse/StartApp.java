/*
 * Resolves the launcher activity from the package manager instead of naming it, runs it through
 * Robolectric's full lifecycle, checks that the first splash tip is shown, and then renders the
 * window's decor view into a bitmap saved as a PNG file.
 */
package com.pelderex.pixelpurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does and writes a screenshot of the first screen to
 * target/start-screen.png (a 1920x1080 phone held sideways): mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The application object must be AppContext, which shows that the manifest's application
        // class is the one Robolectric loaded.
        assertTrue(context instanceof AppContext);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException at once if the launcher component is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, so the decor view is
        // laid out with a nonzero size; createBitmap would throw on a zero width or height.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        TextView tip = activity.findViewById(R.id.tv_splash_tip);
        // A fresh app has no stored tip position, so the first launch is expected to show entry 0
        // of splash_tips.
        assertEquals(context.getResources().getStringArray(R.array.splash_tips)[0], tip.getText().toString());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen written to " + file.getAbsolutePath());
    }
}
