/*
 * Builds each screen that carries the navigation drawer and fires every drawer item on it,
 * checking which screen each item starts. It then checks the about screen's version and parent,
 * and how the volume unit chosen in settings reaches the main screen. Screens are only built,
 * never switched: a started intent is read from the shadow and, where needed, used to build the
 * next screen. All of these screens share the "pref_vseobecne" preferences.
 */
package com.selnobex.drinkwaterreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NavUtils;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer on the main, goal, report and reminder screens, and the about and settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void everyDrawerItemOpensItsScreen() {
        // The three first-visit flags are cleared so that no first-visit dialog opens over the
        // goal, report or reminder screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_vseobecne", 0).edit()
                .putBoolean("first_goal", false).putBoolean("first_chart", false)
                .putBoolean("first_notification", false).commit();
        // items and screens are parallel arrays: item i is expected to open screen i.
        int[] items = {R.id.nav_actual, R.id.nav_report, R.id.nav_goal, R.id.nav_notification,
                R.id.nav_about_app, R.id.nav_settings};
        Class<?>[] screens = {ActualActivity.class, ChartActivity.class, GoalActivity.class,
                NotificationActivity.class, AboutActivity.class, ASettingsActivity.class};
        // Only the first four screens carry the drawer, so only they are built here. About and
        // settings appear only as targets.
        for (int screen = 0; screen < 4; screen++) {
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screens[screen]).setup().get();
            NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
            // Six entries, one for each item in the list above.
            assertEquals(6, drawer.getMenu().size());
            for (int i = 0; i < items.length; i++) {
                drawer.getMenu().performIdentifierAction(items[i], 0);
                Intent started = shadowOf(activity).getNextStartedActivity();
                // The item for the screen already showing starts nothing.
                if (i == screen) {
                    assertNull(started);
                } else {
                    // On failure, the message names the screen whose drawer was used.
                    assertEquals(screens[screen].getSimpleName(), screens[i].getName(), started.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void aboutShowsTheVersionAndLeadsUpToTheMainScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_verzia)).getText().toString());
        // NavUtils reads the parent from the activity's manifest entry.
        assertEquals(ActualActivity.class.getName(), NavUtils.getParentActivityName(about));
    }

    @Test
    public void theVolumeUnitSetInSettingsIsTheOneTheScreensShow() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences sp = context.getSharedPreferences("pref_vseobecne", 0);
        ASettingsActivity settings = Robolectric.buildActivity(ASettingsActivity.class).setup().get();
        TextView unit = (TextView) settings.findViewById(R.id.settings_jednotka_volba);
        // ml is the unit shown when nothing is stored.
        assertEquals("ml", unit.getText().toString());
        settings.findViewById(R.id.settings_jednotka).performClick();
        assertEquals("l", unit.getText().toString());
        assertEquals(1, sp.getInt("jednotka_objemu", 0));
        // Back after a change is expected to start the main screen with exactly
        // FLAG_ACTIVITY_CLEAR_TOP, and the main screen built from that intent shows the new unit.
        settings.onBackPressed();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActualActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        ActualActivity actual = Robolectric.buildActivity(ActualActivity.class, back).setup().get();
        assertEquals("l", ((TextView) actual.findViewById(R.id.actual_jednotka)).getText().toString());
        // A second settings screen with nothing changed starts nothing on Back.
        ASettingsActivity unchanged = Robolectric.buildActivity(ASettingsActivity.class).setup().get();
        unchanged.onBackPressed();
        assertNull(shadowOf(unchanged).getNextStartedActivity());
        // The first settings instance still responds: two more clicks go from l to oz to ml, and
        // the default of -1 proves that 0 was stored.
        settings.findViewById(R.id.settings_jednotka).performClick();
        settings.findViewById(R.id.settings_jednotka).performClick();
        assertEquals("ml", unit.getText().toString());
        assertEquals(0, sp.getInt("jednotka_objemu", -1));
    }
}
