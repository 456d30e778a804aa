/*
 * Lets the user type a custom daily water volume in the unit chosen elsewhere and saves it to the
 * "pref_vseobecne" preferences. onCreate reads the unit index and the three stored volumes, fills
 * the field with the one matching that unit and labels it. The button handler parses the text by
 * the same unit, stores it with the custom-volume flag, commits, and returns to GoalActivity
 * before finishing.
 */
package com.selnobex.drinkwaterreminder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AOwnVolumeActivity extends AppCompatActivity{
    private boolean m_vlastnyobjem = false;
    /**
     * Fallbacks used only while nothing is stored yet. Each unit keeps its own key, so switching
     * units does not convert an earlier entry.
     */
    private int m_vlObjemML = 2000;
    /**
     * Holds liters as whole milliliters: the handler stores entered liters times 1000 and onCreate
     * divides by 1000 for display, so 2000 means 2.0 L.
     */
    private int m_vlObjemL = 2000;
    private float m_vlObjemOZ = 67;
    /**
     * Unit index: 0 for milliliters, 1 for liters, 2 for ounces, matching both switches below.
     */
    private int m_jednotka_objemu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ownvolume);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //nacitam vlastny objem a jednotku objemu
        SharedPreferences sp = getSharedPreferences("pref_vseobecne", MODE_PRIVATE);

        m_jednotka_objemu = sp.getInt("jednotka_objemu",m_jednotka_objemu);
        m_vlObjemML = sp.getInt("vlastnyObjemML",m_vlObjemML);
        m_vlObjemL  = sp.getInt("vlastnyObjemL",m_vlObjemL);
        m_vlObjemOZ = sp.getFloat("vlastnyObjemOZ",m_vlObjemOZ);
       final EditText editVolume =  findViewById(R.id.dialog_ownVolume);
       //najprv nastavim jednotky
        String jednotkaObjemu = "";
       // Any unit index other than 1 or 2 is shown like milliliters.
       switch (m_jednotka_objemu){
           case 0:
               jednotkaObjemu = getResources().getString(R.string.goal_jednotka_objem_ml);
               // Milliliters are stored as whole numbers, so the keyboard is limited to digits.
               // The liter and ounce cases keep the input type set by the layout.
               editVolume.setInputType(InputType.TYPE_CLASS_NUMBER);
               editVolume.setText(Integer.toString(m_vlObjemML));
               break;
           case 1:
               jednotkaObjemu = getResources().getString(R.string.goal_jednotka_objem_l);
               // Example: a stored 1500 shows as "1.5".
               editVolume.setText(Float.toString((float)m_vlObjemL/1000f));
               break;
           case 2:
               jednotkaObjemu = getResources().getString(R.string.goal_jednotka_objem_oz);
               editVolume.setText(Float.toString(m_vlObjemOZ));
               break;
           default:
               jednotkaObjemu = getResources().getString(R.string.goal_jednotka_objem_ml);
               editVolume.setInputType(InputType.TYPE_CLASS_NUMBER);
               editVolume.setText(Integer.toString(m_vlObjemML));
               break;
       }
        TextView jednotka = (TextView)findViewById(R.id.dialog_ownVolume_jednotka);
        jednotka.setText(jednotkaObjemu);
        Button buttonNastav = (Button) findViewById(R.id.buttonOwnVolume);
        buttonNastav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is put first, but nothing is written unless commit is reached. Empty or
                // non-numeric text saves nothing and leaves the screen open to be corrected.
                SharedPreferences sp = getSharedPreferences("pref_vseobecne", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("vlasty_objem",true);
                String value = editVolume.getText().toString();
                try {
                    // An index outside 0–2 matches no case, so only the flag is written.
                    switch (m_jednotka_objemu){
                        case 0:
                            m_vlObjemML = Integer.parseInt(value);
                            editor.putInt("vlastnyObjemML",m_vlObjemML);
                            break;
                        case 1:
                            // Example: "1.25" gives 1250. The cast truncates, so "0.3337" gives
                            // 333.
                            m_vlObjemL = (int)(1000f*Float.parseFloat(value));
                            editor.putInt("vlastnyObjemL",m_vlObjemL);
                            break;
                        case 2:
                            m_vlObjemOZ = Float.parseFloat(value);
                            editor.putFloat("vlastnyObjemOZ",m_vlObjemOZ);
                            break;
                    }
                } catch (NumberFormatException e) {
                    return;
                }
                editor.commit();

                Intent intent = new Intent(AOwnVolumeActivity.this, GoalActivity.class);
                // If GoalActivity is already in the task, the activities above it are cleared.
                // finish() then also removes this screen, so Back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();

            }
        });
    }
}
