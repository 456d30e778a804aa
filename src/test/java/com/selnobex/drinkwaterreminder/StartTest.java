/*
 * Seeds two drinks for today in the "pref_daily_report" preferences and launches the activity the
 * manifest's launch intent names. It then draws the window 50 times into a bitmap, saves it as a
 * PNG and checks the ring's intake. Native graphics mode makes the drawing produce real pixels.
 */
package com.selnobex.drinkwaterreminder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Starts the app as Android does, from the manifest's launcher entry, and saves its first screen
 * as target/screen.png. The README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherShowsTodaysIntakeAgainstTheGoalByNow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Today's date in day, short month name and year form, in the default locale, is the key
        // under which the day's drinks are stored.
        String datum = new SimpleDateFormat("ddMMMyyyy").format(Calendar.getInstance().getTime());
        // A count key plus one drink_ key per index from 0, in ml: 700 + 550 = 1250.
        context.getSharedPreferences("pref_daily_report", 0).edit()
                .putInt(datum + "_count", 2)
                .putFloat("drink_" + datum + "_0", 700)
                .putFloat("drink_" + datum + "_1", 550)
                .commit();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // The class named in the intent's component is built with that intent, as Android would
        // start it.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher)
                .setup().get();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out window, which the 360 by 640 dp xhdpi
        // qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // every frame moves the ring's animation on; it settles within 50 frames
        for (int frame = 0; frame < 50; frame++) {
            screen.draw(new Canvas(bitmap));
        }
        // The target directory must exist, or FileOutputStream throws FileNotFoundException.
        FileOutputStream png = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();

        ActualLayout ring = (ActualLayout) activity.findViewById(R.id.actualLayout);
        // The ring's intake is the sum of both of today's drinks.
        assertEquals(1250f, ring.m_actualWater, 0f);
    }
}
