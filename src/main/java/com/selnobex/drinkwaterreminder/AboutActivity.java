/*
 * Shows the about layout with an up arrow and fills the version field with the package's
 * versionName from the PackageManager.
 */
package com.selnobex.drinkwaterreminder;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * About screen: the app's name, its version and what it does.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView verzia = (TextView) findViewById(R.id.about_verzia);
        try {
            // If the lookup throws NameNotFoundException, the exception is swallowed and the field
            // keeps the text the layout gives it.
            verzia.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
