/*
 * Shows the children of the database's Reports node as a scrolling list of cards, each with a
 * type, a date, an embedded video and a popup menu. onCreateView finds the signed-in user's id and
 * the Reports reference and sets up the list layout. onStart builds a FirebaseUI adapter bound to
 * that reference, and onStop calls cleanup on it, so one adapter lives from each start to the next
 * stop. For each bound row, the type text goes through on-device language identification. When a
 * language is found, both the type and the date are sent for translation into the language stored
 * in preferences, and each reply replaces its text if the row still shows the same report. The
 * menu deletes a report or opens its detail screen, using the row's database key.
 */
package com.velnevio.violationapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage;
import com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AllSubmittedReports extends Fragment {

    /**
     * Points at the Reports node and is kept synced; the adapter listens to it, and deletes are
     * issued against its children.
     */
    DatabaseReference applicationReference;
    RecyclerView recyclerView;
    TextView textView;
    RecyclerView.LayoutManager layoutManager;
    PopupMenu popupMenu;
    FirebaseAuth mAuth;
    FirebaseUser firebaseUser;

    /**
     * Holds the signed-in user's uid, or stays null when nobody is signed in; the menu compares
     * each report's owner against it.
     */
    String user;
    String data;
    /**
     * Shared by all rows: each successful identification overwrites it and at once reads it back
     * to build that row's translation direction.
     */
    String language;
    /**
     * Overwritten on every bind with the target code, which is always "en" or "zh" after the
     * mapping below.
     */
    String languageCode;
    SharedPreferences sharedPref;

    String saveCurrentDate, saveCurrentTime,save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        View myView = inflater.inflate(R.layout.fragment_all_submitted_reports, container, false);
        recyclerView= myView.findViewById(R.id.recyclerview);
        textView=myView.findViewById(R.id.placeText);
        mAuth = FirebaseAuth.getInstance();
        firebaseUser = mAuth.getCurrentUser();
        // If nobody is signed in, user stays null, so the owner comparison in the menu fails and
        // every report is treated as someone else's.
        if (firebaseUser!= null) {
            user=firebaseUser.getUid();
        }
        applicationReference= FirebaseDatabase.getInstance().getReference().child("Reports");
        // keepSynced keeps a local copy of Reports up to date, so the list can be filled from
        // cache before the network answers.
        applicationReference.keepSynced(true);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(getActivity());
        // Reverse layout together with stackFromEnd places the last child in the node's order at
        // the top of the list.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        return myView;
    }

    @Override
    public void onStart() {
        super.onStart();


        // Builds a timestamp string from the day, the full month name in the default locale and
        // the four-digit year, followed directly by the 24-hour time with no separator between
        // them.
        Calendar calendarForDate = Calendar.getInstance();
        SimpleDateFormat currentDate = new SimpleDateFormat("dd-MMMM-yyyy");
        saveCurrentDate = currentDate.format(calendarForDate.getTime());

        Calendar calendarForTime = Calendar.getInstance();
        SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm:ss");
        saveCurrentTime = currentTime.format(calendarForTime.getTime());
        save = saveCurrentDate+saveCurrentTime;

        // A new adapter is built on every start from the model class, row layout, holder class and
        // reference. FirebaseUI listens to the reference and calls populateViewHolder for each
        // position it shows.
        FirebaseRecyclerAdapter<videoModel, AllSubmittedReports.FriendsViewHolder> firebaseRecyclerAdapter=
                new FirebaseRecyclerAdapter<videoModel, AllSubmittedReports.FriendsViewHolder>(
                        videoModel.class,
                        R.layout.single_post,
                        AllSubmittedReports.FriendsViewHolder.class,
                        applicationReference
                ) {
                    @Override
                    protected void populateViewHolder(final AllSubmittedReports.FriendsViewHolder viewHolder, final videoModel model, int position) {
                        // The child's database key identifies the report for the delete and detail
                        // actions below.
                        final String key = getRef(position).getKey();

                        if (key != null) {

                            viewHolder.setType(model.getType());
                            viewHolder.setDate(model.getDate());
                            // Tagging the row view with the model it now shows lets the
                            // asynchronous translation replies check that the row has not since
                            // been rebound.
                            viewHolder.mView.setTag(model);

                            final String type = model.getType();
                            final String date = model.getDate();
                            // Reads the language name that the preferences file "abclang" stores
                            // under "lang"; when nothing is stored, the result is the empty
                            // string.
                            SharedPreferences sharedPreferences =getActivity().getSharedPreferences("abclang", Context.MODE_PRIVATE);
                            languageCode = sharedPreferences.getString("lang","");
                            // Maps the stored name to a target code: "English" gives "en",
                            // "Chinese" gives "zh", and any other value, including the empty
                            // default, gives "en".
                            if (languageCode.equals("English")){
                                languageCode="en";
                            }else if (languageCode.equals("Chinese")){
                                languageCode="zh";
                            }else {
                                languageCode="en";
                            }
                            Toast.makeText(getActivity(), "" + model.getType(),Toast.LENGTH_SHORT).show();


                            // Only the type text is identified; the date is later sent with the
                            // same detected source language.
                            FirebaseLanguageIdentification languageIdentifier = FirebaseNaturalLanguage.getInstance().getLanguageIdentification();

                            languageIdentifier.identifyLanguage(type)
                                    .addOnSuccessListener(
                                            new OnSuccessListener<String>() {
                                                @Override
                                                public void onSuccess(@Nullable String identifiedLanguage) {
                                                    // The identifier returns "und" when it cannot decide
                                                    // on a language; in that case no request is made and
                                                    // a toast is shown instead.
                                                    if (!"und".equals(identifiedLanguage)) {

                                                        language = identifiedLanguage;
                                                        // The base URL comes from the "translateUrl"
                                                        // preference, with a built-in default. A new
                                                        // Retrofit client is built on every successful bind.
                                                        Retrofit retrofit = new Retrofit.Builder()
                                                                .baseUrl(sharedPreferences.getString("translateUrl", "https://translate.yandex.net/"))
                                                                .addConverterFactory(GsonConverterFactory.create())
                                                                .build();

                                                        APIHelper apiHelper = retrofit.create(APIHelper.class);

                                                        // The direction is the source code, a dash, then the
                                                        // target code. For example, a type identified as
                                                        // "zh" with "English" stored in preferences gives
                                                        // "zh-en".
                                                        Call<TranslatedText> call = apiHelper.getTranslation(
                                                                "YOUR_YANDEX_TRANSLATE_API_KEY",
                                                                type, language+"-"+languageCode);
                                                        call.enqueue(new Callback<TranslatedText>() {
                                                            @Override
                                                            public void onResponse(Call<TranslatedText> call, Response<TranslatedText> response) {
                                                                // A reply is applied only if the row is still tagged
                                                                // with this same model object. If the holder was
                                                                // recycled for another report while the call was
                                                                // running, the tag differs and the reply is dropped.
                                                                // The first entry of the returned text list is used.
                                                                if (response.isSuccessful() && viewHolder.mView.getTag() == model) {
                                                                    viewHolder.setType(response.body().getText().get(0));
                                                                }
                                                                return;
                                                            }

                                                            // On failure, the row keeps the untranslated type
                                                            // that was set at bind time.
                                                            @Override
                                                            public void onFailure(Call<TranslatedText> call, Throwable error) {

                                                            }
                                                        });

                                                        // The date goes in a separate request with the same
                                                        // direction. The two replies may come back in either
                                                        // order, and each one updates only its own field.
                                                        Call<TranslatedText> calldate = apiHelper.getTranslation(
                                                                "YOUR_YANDEX_TRANSLATE_API_KEY",
                                                                date, language+"-"+languageCode);
                                                        calldate.enqueue(new Callback<TranslatedText>() {
                                                            @Override
                                                            public void onResponse(Call<TranslatedText> call, Response<TranslatedText> response) {
                                                                if (response.isSuccessful() && viewHolder.mView.getTag() == model) {
                                                                    viewHolder.setDate(response.body().getText().get(0));
                                                                }
                                                                return;
                                                            }

                                                            @Override
                                                            public void onFailure(Call<TranslatedText> call, Throwable error) {

                                                            }
                                                        });


                                                    } else {
                                                        Toast.makeText(viewHolder.mView.getContext(), "Language is not detecable", Toast.LENGTH_SHORT).show();

                                                    }
                                                }
                                            })
                                    .addOnFailureListener(
                                            new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {

                                                }
                                            });

                            // The stored video string is parsed as a URI, and the holder prepares
                            // a player for it on every bind.
                            Uri videoUri = Uri.parse(model.getVideo());
                            viewHolder.setVideo(videoUri,getContext());

                            // The click listener is set again on every bind, so it captures this
                            // row's key and model rather than those of a recycled row.
                            viewHolder.mView.findViewById(R.id.menu_booking).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first menu item is hidden for reports whose user differs
                                    // from the current uid and shown for the user's own reports;
                                    // otherwise the two branches behave the same.
                                    if (!model.getUser().equals(user)) {
                                        popupMenu= new PopupMenu(getContext(),viewHolder.mView.findViewById(R.id.menu_booking));
                                        popupMenu.getMenuInflater().inflate(R.menu.menu_post,popupMenu.getMenu());
                                        popupMenu.getMenu().getItem(0).setVisible(false);
                                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                // Actions are chosen by comparing the item title
                                                // with these exact strings, so the titles in the
                                                // menu resource must match them.
                                                if (item.getTitle().equals("Delete")){
                                                    if (key != null) {
                                                        // Removes the whole report child; the adapter's
                                                        // listener then drops the row from the list.
                                                        applicationReference.child(key).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                Toast.makeText(viewHolder.mView.getContext(), "Deleted",
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }else if (item.getTitle().equals("View Full")){
                                                    // The detail screen receives the report's database
                                                    // key under the extra "id".
                                                    Intent viewFull = new Intent(getActivity(),detailedActivity.class);
                                                    viewFull.putExtra("id",key);
                                                    startActivity(viewFull);
                                                }
                                                // Returning true marks the click as handled, for
                                                // both known titles and any other item.
                                                return true;
                                            }
                                        });
                                        popupMenu.show();

                                    }else {
                                        popupMenu= new PopupMenu(getContext(),viewHolder.mView.findViewById(R.id.menu_booking));
                                        popupMenu.getMenuInflater().inflate(R.menu.menu_post,popupMenu.getMenu());
                                        popupMenu.getMenu().getItem(0).setVisible(true);
                                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                if (item.getTitle().equals("Delete")){
                                                    if (key != null) {
                                                        applicationReference.child(key).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                Toast.makeText(viewHolder.mView.getContext(), "Deleted",
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }else if (item.getTitle().equals("View Full")){
                                                    Intent viewFull = new Intent(getActivity(),detailedActivity.class);
                                                    viewFull.putExtra("id",key);
                                                    startActivity(viewFull);
                                                }
                                                return true;
                                            }
                                        });
                                        popupMenu.show();
                                    }
                                }
                            });

                        }

                    }

                };
        // The adapter made in this start replaces any earlier one on the list.
        recyclerView.setAdapter(firebaseRecyclerAdapter);
    }

    @Override
    public void onStop() {
        // cleanup detaches the adapter's database listener. Because onStart builds a fresh adapter
        // each time, each start/stop pair creates and releases exactly one listener.
        super.onStop();
        ((FirebaseRecyclerAdapter<?, ?>) recyclerView.getAdapter()).cleanup();
    }


    /**
     * FirebaseUI creates this holder from the class passed to the adapter, using the public
     * constructor that takes the row view.
     */
    public static class FriendsViewHolder extends RecyclerView.ViewHolder{
        View mView;
        CheckBox mCheck;
        android.widget.MediaController mc;
        Context ctx;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            mView=itemView;
            mCheck=mView.findViewById(R.id.checkbox);

        }

        /**
         * The text view is looked up on every call rather than cached in a field.
         */
        public void setType (String data){
            TextView textView=mView.findViewById(R.id.dbType);

            textView.setText(data);

        }
        public void setDate(String data){
            TextView textView=mView.findViewById(R.id.dbDate);

            textView.setText(data);
        }

        /**
         * A new MediaController is created and anchored on every bind, replacing the one from the
         * holder's previous row.
         */
        public void setVideo(Uri data,final Context ctx) {

            final VideoView videoView = mView.findViewById(R.id.dbVideo);
            videoView.setVideoURI(data);
            mc = new MediaController(ctx);
            videoView.requestFocus();
            videoView.setMediaController(mc);
            mc.setAnchorView(videoView);

            // The size listener can only be registered on the MediaPlayer, which is available once
            // preparation completes.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Starting and then pausing once the video size is known makes the view render
                    // a frame, so the row shows an image instead of a blank area.
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

                            // Start and pause right away, then show the media controller
                            videoView.start();

                            // An interruption during the pause is only printed; pause and show
                            // still run afterwards.
                            try {
                                Thread.sleep(1l);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            videoView.pause();
                            mc.show();
                        }
                    });
                }
            });

        }

    }

    /**
     * Looks up a language name in the list that matches the device's default language: the EN list
     * when that is "en", otherwise the RU list. It returns the code at the matching index; with
     * duplicates the last match wins, and it returns null when there is no match.
     */
    public String langCode(String lang){
        String code= null;
        if (Locale.getDefault().getLanguage().equals("en")){
            for (int i=0; i<Languages.getLangsEN().length; i++){
                if (lang.equals(Languages.getLangsEN()[i])){
                    code = Languages.getLangCodeEN(i);
                }
            }
        }else {
            for (int i=0; i<Languages.getLangsRU().length; i++){
                if (lang.equals(Languages.getLangsRU()[i])){
                    code = Languages.getLangCodeRU(i);
                }
            }
        }

        return code;
    }
}
