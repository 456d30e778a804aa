/*
 * Lists the drinks recorded today and lets the user delete one. Today's entries live in
 * "pref_daily_report" under keys built from the date formatted as ddMMMyyyy: a count key plus
 * indexed drink-amount and time keys. onCreate loads them into parallel arrays, builds rows newest
 * first and shows a confirmation dialog when a row is tapped. Confirming rewrites the stored
 * entries without that one and restarts the activity with the "mazane" extra. With that extra set,
 * going back opens ActualActivity rather than simply closing.
 */
package com.selnobex.drinkwaterreminder;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TodayReportActivity extends AppCompatActivity {
    SharedPreferences sp;
    SharedPreferences today_preferences;
    ListView mylistview;
    List<RowItem> rowItems;
    /**
     * Parallel arrays in stored order, allocated only when today's count is above zero and null
     * otherwise.
     */
    float[] today_drinks;
    long[] today_times;
    /**
     * Volume unit: 0 millilitres, 1 litres, 2 ounces; amounts are held in millilitres and
     * converted only for display.
     */
    int m_jednotka_objemu = 0;
    int dnesny_pocet = 0;
    /**
     * Set from the "mazane" extra when a deletion restarted this screen; it changes what back
     * does.
     */
    boolean bolodacozmazane = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("pref_vseobecne", MODE_PRIVATE);
        m_jednotka_objemu = sp.getInt("jednotka_objemu", m_jednotka_objemu);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            bolodacozmazane = b.getBoolean("mazane");
        }
        // Must run before the list is built, since vyplnList and the click handler read the arrays
        // it fills.
        dnesny_pocet = getTodayPreferences();
        setContentView(R.layout.activity_today_report);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mylistview = (ListView) findViewById(R.id.list_todayreport);
        // With no entries the list gets no adapter and stays empty, and the null arrays are never
        // read.
        if (dnesny_pocet > 0) {
            vyplnList();
            final RowAdapter adapterlist = new RowAdapter(this, rowItems);
            mylistview.setAdapter(adapterlist);
            mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final Dialog dialog = new Dialog(TodayReportActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_delete_water);
                    dialog.show();
                    // The list shows the newest drink first
                    final int index = dnesny_pocet - position - 1;
                    // Example: with 3 entries, position 0 maps to index 2 and position 2 maps to
                    // index 0.
                    TextView polozka =  (TextView) dialog.findViewById(R.id.delete_dialog_item_text);
                    String drink = "";
                    // Same unit formatting as the list rows: 250 shows as 250, 0.25 or 8.5 (250 /
                    // 29.58 ≈ 8.45, rounded to one decimal), followed by the unit string.
                    if (m_jednotka_objemu == 0) {
                        int ml = (int) today_drinks[index];
                        drink = Integer.toString(ml) + " " + getApplicationContext().getResources().getString(R.string.goal_jednotka_objem_ml);
                    }
                    if (m_jednotka_objemu == 1) {
                        float l = today_drinks[index] / 1000;
                        drink = Float.toString(l) + " " + getApplicationContext().getResources().getString(R.string.goal_jednotka_objem_l);
                    }
                    if (m_jednotka_objemu == 2) {
                        DecimalFormat decimalFormat = new DecimalFormat("#.#");
                        float oz = today_drinks[index] / 29.58f;
                        drink = decimalFormat.format(oz) + " " + getApplicationContext().getResources().getString(R.string.goal_jednotka_objem_oz);
                    }
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                    String time = df.format(today_times[index]);
                    polozka.setText(drink + " " + getResources().getString(R.string.delete_dialog_AT) + " " + time);
                    TextView cancel = (TextView) dialog.findViewById(R.id.deletedialog_cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    TextView vymazat = (TextView) dialog.findViewById(R.id.delete_dialog__ok);
                    vymazat.setOnClickListener(new View.OnClickListener() {
                         @Override
                        public void onClick(View v) {
                            // Delete first, then restart the activity so the list is rebuilt from
                            // the rewritten preferences; the extra marks that a deletion happened.
                            deleteItem(index);
                            dialog.dismiss();
                            Intent intent = new Intent(TodayReportActivity.this, TodayReportActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("mazane", true);
                            startActivity(intent);
                            TodayReportActivity.this.finish();
                        }
                    });
                }
            });
            adapterlist.notifyDataSetChanged();
            mylistview.invalidate();
        }

    }

    /**
     * Builds rowItems newest first by walking the arrays from the last index down; an unknown unit
     * leaves the amount as a single space.
     */
    private void vyplnList() {
        if (dnesny_pocet > 0) {
            rowItems = new ArrayList<>();
            for (int i = dnesny_pocet-1; i > -1; i--) {
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                String time = df.format(today_times[i]);
                String water = " ";
                if (m_jednotka_objemu == 0) {
                    int ml = (int) today_drinks[i];
                    water = Integer.toString(ml) + " " + getApplicationContext().getResources().getString(R.string.goal_jednotka_objem_ml);
                }
                if (m_jednotka_objemu == 1) {
                    float l = today_drinks[i] / 1000;
                    water = Float.toString(l) + " " + getApplicationContext().getResources().getString(R.string.goal_jednotka_objem_l);
                }
                if (m_jednotka_objemu == 2) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.#;-#.#");
                    float oz = today_drinks[i] / 29.58f;
                    water = decimalFormat.format(oz) + " " + getApplicationContext().getResources().getString(R.string.goal_jednotka_objem_oz);
                }
                RowItem item = new RowItem(time, water, getResources().getDrawable(R.mipmap.delete));
                rowItems.add(item);
            }
        }
    }

    /**
     * Rewrites today's stored entries without the one at index, compacting the rest so the keys
     * stay 0 to count - 2. The count is re-read from preferences while the values come from the
     * in-memory arrays, so those arrays must still match what getTodayPreferences loaded. Example:
     * with count 3 and index 1, entries 0 and 2 go to keys 0 and 1, key 2 is removed and the count
     * becomes 2.
     */
    private void deleteItem(int index) {
        int k;
        int count = 0;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("ddMMMyyyy");
        String datum = df.format(cal.getTime());
        today_preferences = getSharedPreferences("pref_daily_report", MODE_PRIVATE);
        count = today_preferences.getInt(datum + "_count", count);
        SharedPreferences.Editor td_editor = today_preferences.edit();
        // Shift the remaining entries down over the deleted one
        k = 0;
        for (int i = 0; i < count; i++) {
            if(i != index) {
                td_editor.putFloat("drink_" + datum + "_" + k, today_drinks[i]);
                td_editor.putLong("time_" + datum + "_" + k, today_times[i]);
                k++;
            }
        }
        // Only the top key is dropped; the puts reach at most key count - 2, so this removal never
        // erases a freshly written entry, even though the editor applies removals before puts on
        // commit.
        td_editor.remove("drink_" + datum + "_" + (count - 1));
        td_editor.remove("time_" + datum + "_" + (count - 1));
        td_editor.putInt(datum + "_count", count-1);
        td_editor.commit();
    }

    /**
     * Loads today's count and, if it is positive, fills today_drinks and today_times from the
     * indexed keys, with a missing key read as 0. Returns the count, which is 0 when nothing was
     * recorded today.
     */
    private int getTodayPreferences() {
        int count = 0;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("ddMMMyyyy");
        String datum = df.format(cal.getTime());
        today_preferences = getSharedPreferences("pref_daily_report", MODE_PRIVATE);
        count = today_preferences.getInt(datum + "_count", count);
        if (count > 0) {
            today_drinks = new float[count];
            today_times = new long[count];
            for (int i = 0; i < count; i++) {
                today_drinks[i] = today_preferences.getFloat("drink_" + datum + "_" + i, 0);
                today_times[i] = today_preferences.getLong("time_" + datum + "_" + i, 0);
            }
        }
        return count;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; after a deletion ActualActivity is then started with
        // CLEAR_TOP, which removes any activities above it if it is already on the stack.
        super.onBackPressed();
        if (bolodacozmazane) {
            Intent intent = new Intent(this, ActualActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }
    }
}
