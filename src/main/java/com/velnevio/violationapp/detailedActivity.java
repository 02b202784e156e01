/*
 * Shows a single report. It reads the Reports child keyed by the intent's id extra once, maps it
 * to videoModel, and fills type, date and video through an AllSubmittedReports.FriendsViewHolder
 * wrapped around the window's root view, so the list row's setters are reused.
 */
package com.velnevio.violationapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class detailedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed);
        // The holder finds its views inside activity_detailed, so that layout needs the same ids
        // as a report row.
        final AllSubmittedReports.FriendsViewHolder viewHolder =
                new AllSubmittedReports.FriendsViewHolder(getWindow().getDecorView());
        FirebaseDatabase.getInstance().getReference().child("Reports").child(getIntent().getStringExtra("id"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        videoModel model = dataSnapshot.getValue(videoModel.class);
                        // Null when no record sits under that key, for example after it was
                        // deleted; the screen then stays blank.
                        if (model != null) {
                            viewHolder.setType(model.getType());
                            viewHolder.setDate(model.getDate());
                            viewHolder.setVideo(Uri.parse(model.getVideo()), detailedActivity.this);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }
}
