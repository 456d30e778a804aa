/*
 * Drives GoalActivity under Robolectric by clicking its rows and dialog buttons, then reads back
 * what the clicks stored in the "pref_vseobecne" preferences and what the goal text shows. The
 * screens, the ActualLayout ring and the tests share that one preference file, so a value stored
 * through one screen is what the next screen or a fresh ActualLayout reads. Birth years are
 * written as the current year minus an age, so the expected goals hold in any year. The
 * custom-volume test follows started intents from the goal screen to AOwnVolumeActivity and back
 * to a newly built goal screen.
 */
package com.selnobex.drinkwaterreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The goal profile and its dialogs, the computed daily goal, and the custom volume.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalActivityTest {
    Context context;
    SharedPreferences sp;
    /**
     * The current year, against which each birth year below is set as an age.
     */
    int rok = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE. The screens under test store into this same file, which is how
        // their clicks are checked.
        sp = context.getSharedPreferences("pref_vseobecne", 0);
    }

    static String text(GoalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static NumberPicker picker(Dialog dialog, int id) {
        return (NumberPicker) dialog.findViewById(id);
    }

    @Test
    public void theProfileSetsTheComputedDailyGoal() {
        GoalActivity activity = Robolectric.buildActivity(GoalActivity.class).setup().get();
        // The first visit opens a dialog, and cancelling it is expected to clear first_goal.
        // Idling the main looper then runs what the activity posted, so the checks see a settled
        // screen.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sp.getBoolean("first_goal", true));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // With nothing stored yet, the default profile gives this goal. The custom-volume test
        // expects the same goal as "2.62 l" once litres are chosen.
        assertEquals("2622 ml", text(activity, R.id.goal_vypocet_vody));

        activity.findViewById(R.id.goal_pohlavie).performClick();
        // One click switches the stored gender from 0 to 1 and brings up the pregnancy row that
        // the next two clicks turn on.
        assertEquals(1, sp.getInt("pohlavie", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.goal_tehotna).getVisibility());
        activity.findViewById(R.id.goal_tehotna).performClick();
        activity.findViewById(R.id.goal_kojaca).performClick();
        assertTrue(sp.getBoolean("tehotna", false) && sp.getBoolean("koji", false));

        activity.findViewById(R.id.goal_rok_narodenia).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        picker(dialog, R.id.numberPicker_rok).setValue(rok - 20);
        dialog.findViewById(R.id.goal_datedialog_cancel).performClick();
        // The default of 1977 lets this pass whether the key is unset or holds 1977, so what it
        // shows is that Cancel did not store the picked year.
        assertEquals(1977, sp.getInt("rok_narodenia", 1977));
        activity.findViewById(R.id.goal_rok_narodenia).performClick();
        dialog = ShadowDialog.getLatestDialog();
        picker(dialog, R.id.numberPicker_rok).setValue(rok - 20);
        dialog.findViewById(R.id.goal_datedialog_ok).performClick();
        assertEquals(rok - 20, sp.getInt("rok_narodenia", 0));

        // 87.4 kg shown in pounds is 192.7 lb; stored as such
        activity.findViewById(R.id.goal_vaha).performClick();
        dialog = ShadowDialog.getLatestDialog();
        NumberPicker unit = picker(dialog, R.id.numberPicker_vaha_jednotka);
        // the dialog wraps its content, and every picker and both buttons get their room in it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unit.getWidth() > 0 && dialog.findViewById(R.id.goal_weightdialog_ok).getWidth() > 0);
        // NumberPicker.setValue does not fire the value-change listener. The test therefore calls
        // it by hand, from 0 (kg) to 1 (lb), to make the dialog convert the weight.
        unit.setValue(1);
        shadowOf(unit).getOnValueChangeListener().onValueChange(unit, 0, 1);
        // 87.4 kg times 2.205 is 192.717, split over two pickers into 192 whole pounds and 7
        // tenths.
        assertEquals(192, picker(dialog, R.id.numberPicker_vaha_cela).getValue());
        assertEquals(7, picker(dialog, R.id.numberPicker_vaha_desat).getValue());
        dialog.findViewById(R.id.goal_weightdialog_ok).performClick();
        // The float is compared within 0.001, since 192.7 has no exact float form.
        assertEquals(192.7f, sp.getFloat("hmotnost", 0), 0.001f);
        assertEquals(1, sp.getInt("jednotka_hmotnosti", 0));
        // The unit label beside the weight follows the stored unit.
        assertEquals("lb", text(activity, R.id.goal_jednotka_hmotnosti));

        // female of 20: 192.7 lb / 2.205 * 0.035 * 0.85 + 0.2 pregnant + 0.5 nursing, in litres
        activity.findViewById(R.id.goal_jednotka).performClick();
        assertEquals(1, sp.getInt("jednotka_objemu", 0));
        assertEquals("3.3 l", text(activity, R.id.goal_vypocet_vody));
        activity.findViewById(R.id.goal_jednotka).performClick();
        // At the 29.58 ml per ounce that the custom-volume test uses, 3300 ml is about 111.6 oz,
        // and the expected text shows 111.
        assertEquals("111 oz", text(activity, R.id.goal_vypocet_vody));
        activity.findViewById(R.id.goal_jednotka).performClick();
        // A default of -1 proves that 0 was written, not that the key is absent.
        assertEquals(0, sp.getInt("jednotka_objemu", -1));
    }

    @Test
    public void theDailyGoalFormulaOnTheGoalScreenAndTheRing() {
        // {age, weight, lb, female, pregnant, nursing, expected ml}
        float[][] cases = {
                {0, 80, 0, 0, 0, 0, 2500},
                {2, 12, 0, 0, 0, 0, 1380},
                {3, 15, 0, 0, 0, 0, 1425},
                {5, 20, 0, 0, 0, 0, 1520},
                {8, 25, 0, 0, 0, 0, 1500},
                {11, 40, 0, 0, 0, 0, 2000},
                {16, 60, 0, 0, 0, 0, 2400},
                {20, 60, 0, 1, 0, 0, 1785},
                {30, 60, 0, 1, 1, 1, 2230},
                {30, 60, 0, 0, 1, 1, 1800},
                {40, 190, 1, 0, 0, 0, 2585},
        };
        GoalActivity activity = Robolectric.buildActivity(GoalActivity.class).setup().get();
        for (float[] c : cases) {
            // The activity is already built and gets the row through its m_ fields, while a new
            // ActualLayout gets only the context, so the row goes into both. commit writes
            // synchronously, so the layout sees it.
            sp.edit().putInt("rok_narodenia", rok - (int) c[0]).putFloat("hmotnost", c[1])
                    .putInt("jednotka_hmotnosti", (int) c[2]).putInt("pohlavie", (int) c[3])
                    .putBoolean("tehotna", c[4] == 1).putBoolean("koji", c[5] == 1).commit();
            activity.m_rok_narodenia = rok - (int) c[0];
            activity.m_hmotnost = c[1];
            activity.m_jednotka_hmotnosti = (int) c[2];
            activity.m_pohlavie = (int) c[3];
            activity.m_tehotna = c[4] == 1;
            activity.m_koji = c[5] == 1;
            // Both paths must give the expected goal within 1 ml. For example, a female aged 20 at
            // 60 kg gives 60 × 0.035 × 0.85 = 1.785 l, which is 1785 ml. The message names the age
            // of the failing row.
            assertEquals("age " + c[0], c[6], activity.nastavODD(), 1f);
            assertEquals("age " + c[0], c[6], new ActualLayout(context).nastavODD(), 1f);
        }
    }

    /** Sets the custom volume on its own screen, opened from the goal screen, in the given unit. */
    GoalActivity setOwnVolume(GoalActivity goal, int unit, String value) {
        // The unit is stored first because the own-volume screen takes the typed value in that
        // unit, as the keys checked per unit show.
        sp.edit().putInt("jednotka_objemu", unit).commit();
        goal.findViewById(R.id.goal_vlastyobjem).performClick();
        // While the custom volume is off, the click is expected to start AOwnVolumeActivity, and
        // that intent is replayed to build the screen.
        Intent intent = shadowOf(goal).getNextStartedActivity();
        assertEquals(AOwnVolumeActivity.class.getName(), intent.getComponent().getClassName());
        AOwnVolumeActivity own = Robolectric.buildActivity(AOwnVolumeActivity.class, intent).setup().get();
        ((EditText) own.findViewById(R.id.dialog_ownVolume)).setText(value);
        own.findViewById(R.id.buttonOwnVolume).performClick();
        // A valid value finishes the screen and starts the goal screen again. That second intent
        // builds the GoalActivity returned here, so callers must carry on with the returned
        // instance, not the old one.
        assertTrue(own.isFinishing());
        return Robolectric.buildActivity(GoalActivity.class, shadowOf(own).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aCustomVolumeInEachUnitReplacesTheGoalUntilTurnedOff() {
        // Marked as seen so the goal screen opens without its first-visit dialog.
        sp.edit().putBoolean("first_goal", false).commit();
        GoalActivity goal = setOwnVolume(Robolectric.buildActivity(GoalActivity.class).setup().get(), 1, "2.5");
        assertTrue(sp.getBoolean("vlasty_objem", false));
        // 2.5 l is kept in millilitres. Each unit has its own key: vlastnyObjemL here, and
        // vlastnyObjemOZ and vlastnyObjemML below.
        assertEquals(2500, sp.getInt("vlastnyObjemL", 0));
        assertEquals("2.5 l", text(goal, R.id.goal_vypocet_vody));
        // The profile rows are hidden while a custom volume is on.
        assertEquals(View.GONE, goal.findViewById(R.id.goal_vaha).getVisibility());
        // A fresh ActualLayout takes the custom volume, in ml, as its goal.
        assertEquals(2500f, new ActualLayout(context).goal_total, 0f);

        // turned off, the rows and the computed goal come back
        goal.findViewById(R.id.goal_vlastyobjem).performClick();
        assertFalse(sp.getBoolean("vlasty_objem", true));
        assertEquals(View.VISIBLE, goal.findViewById(R.id.goal_vaha).getVisibility());
        // The unit is still 1 from the call above, so the default computed goal of 2622 ml now
        // reads in litres.
        assertEquals("2.62 l", text(goal, R.id.goal_vypocet_vody));

        goal = setOwnVolume(goal, 2, "70.5");
        assertEquals(70.5f, sp.getFloat("vlastnyObjemOZ", 0), 0f);
        // Ounces are kept as typed, and the ring converts them at 29.58 ml each: 70.5 × 29.58 =
        // 2085.39 ml.
        assertEquals(70.5f * 29.58f, new ActualLayout(context).goal_total, 0.01f);
        // The custom volume is turned off first, so the click inside setOwnVolume opens the
        // own-volume screen again.
        goal.findViewById(R.id.goal_vlastyobjem).performClick();
        goal = setOwnVolume(goal, 0, "1800");
        assertEquals(1800, sp.getInt("vlastnyObjemML", 0));
        assertEquals("1800 ml", text(goal, R.id.goal_vypocet_vody));
        assertEquals(1800f, new ActualLayout(context).goal_total, 0f);

        // text that is no number saves nothing, and the screen stays to be corrected
        goal.findViewById(R.id.goal_vlastyobjem).performClick();
        AOwnVolumeActivity own = Robolectric.buildActivity(AOwnVolumeActivity.class).setup().get();
        ((EditText) own.findViewById(R.id.dialog_ownVolume)).setText("");
        own.findViewById(R.id.buttonOwnVolume).performClick();
        // Not finishing shows that the screen stays open, and vlasty_objem remains off.
        assertFalse(own.isFinishing());
        assertFalse(sp.getBoolean("vlasty_objem", true));
    }
}
