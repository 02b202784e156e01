/*
 * Main screen that holds the reports list and the users list as two fragments, each in its own
 * container.
 */
package com.velnevio.violationapp;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation: after recreation the fragment manager restores both fragments
        // itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.reports_container, new AllSubmittedReports())
                    .add(R.id.users_container, new AllUsers())
                    .commit();
        }
    }
}
