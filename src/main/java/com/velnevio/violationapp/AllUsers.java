/*
 * Lists the children of the database's UsersAccounts node, one row per account showing its name,
 * email, phone and uniform. onCreateView finds the signed-in user's id and the node reference and
 * sets up the list layout, onStart binds a new FirebaseUI adapter to that reference, and onStop
 * calls cleanup on it. For each bound row, the name goes through on-device language
 * identification. When a language is found, the name is sent for translation into the language
 * chosen in preferences, and the shown name is replaced if the reply arrives while the row still
 * shows the same account.
 */
package com.velnevio.violationapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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

public class AllUsers extends Fragment {

    /**
     * Points at the UsersAccounts node; it is kept synced and the adapter listens to it.
     */
    DatabaseReference applicationReference;
    RecyclerView recyclerView;
    TextView textView;
    RecyclerView.LayoutManager layoutManager;
    PopupMenu popupMenu;

    FirebaseAuth mAuth;
    FirebaseUser firebaseUser;

    String user;
    String data;
    /**
     * Shared across rows: each successful identification writes it and then reads it to build that
     * row's direction string.
     */
    String language;
    String languageCode;
    SharedPreferences sharedPref;

    String saveCurrentDate, saveCurrentTime,save;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_transportational, container, false);
        recyclerView = myView.findViewById(R.id.recyclerview);
        textView=myView.findViewById(R.id.placeText);
        mAuth = FirebaseAuth.getInstance();
        firebaseUser = mAuth.getCurrentUser();
        if (firebaseUser!= null) {
            user=firebaseUser.getUid();
        }
        // keepSynced keeps a cached copy of the accounts current, so rows can appear before the
        // network replies.
        applicationReference= FirebaseDatabase.getInstance().getReference().child("UsersAccounts");
        applicationReference.keepSynced(true);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(getActivity());
        // As on the reports screen, the last child in the node's order is shown at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        return myView;
    }

    @Override
    public void onStart() {
        super.onStart();


        // Builds the day, full month name and year, followed directly by the 24-hour time, into
        // one string without a separator.
        Calendar calendarForDate = Calendar.getInstance();
        SimpleDateFormat currentDate = new SimpleDateFormat("dd-MMMM-yyyy");
        saveCurrentDate = currentDate.format(calendarForDate.getTime());

        Calendar calendarForTime = Calendar.getInstance();
        SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm:ss");
        saveCurrentTime = currentTime.format(calendarForTime.getTime());
        save = saveCurrentDate+saveCurrentTime;


        // A new adapter is built for each start with the row layout "single"; populateViewHolder
        // runs for every position it binds.
        FirebaseRecyclerAdapter<userModel, FriendsViewHolder> firebaseRecyclerAdapter=
                new FirebaseRecyclerAdapter<userModel, FriendsViewHolder>(
                        userModel.class,
                        R.layout.single,
                        FriendsViewHolder.class,
                        applicationReference
                ) {
                    @Override
                    protected void populateViewHolder(final FriendsViewHolder viewHolder, final userModel model, final int position) {
                        final String key = getRef(position).getKey();

                        if (key != null) {

                            viewHolder.setName(model.getName());
                            viewHolder.setEmail(model.getEmail());
                            viewHolder.setPhone(model.getPhone());
                            viewHolder.setUniform(model.getUniform());
                            // The tag records which account the row shows, so a late translation
                            // reply can tell whether the row has been rebound.
                            viewHolder.mView.setTag(model);
                            final String name = model.getName();
                            // This screen reads its language from the "abcAdmin" preferences file,
                            // so its choice is stored apart from the one in "abclang".
                            SharedPreferences sharedPreferences =getContext().getSharedPreferences("abcAdmin", Context.MODE_PRIVATE);
                            languageCode = sharedPreferences.getString("lang","");
                            String pref=sharedPreferences.getString("lang","");

                            Toast.makeText(getActivity(), "lang="+pref,Toast.LENGTH_SHORT).show();
                            // "English" maps to "en", "Chinese" to "zh", and anything else,
                            // including the empty default, to "en".
                            if (languageCode.equals("English")){
                                languageCode="en";
                            }else if (languageCode.equals("Chinese")){
                                languageCode="zh";
                            }else {
                                languageCode="en";
                            }





                            FirebaseLanguageIdentification languageIdentifier = FirebaseNaturalLanguage.getInstance().getLanguageIdentification();

                            // Only the name is identified and translated; email, phone and uniform
                            // stay as stored.
                            languageIdentifier.identifyLanguage(name)
                                    .addOnSuccessListener(
                                            new OnSuccessListener<String>() {
                                                @Override
                                                public void onSuccess(@Nullable String identifiedLanguage) {
                                                    // "und" means identification could not settle on a
                                                    // language, so only a toast is shown and the name
                                                    // stays untranslated.
                                                    if (!"und".equals(identifiedLanguage)) {

                                                        language = identifiedLanguage;
                                                        // The base URL is read from "translateUrl" in the
                                                        // same preferences file, with a built-in default.
                                                        Retrofit retrofit = new Retrofit.Builder()
                                                                .baseUrl(sharedPreferences.getString("translateUrl", "https://translate.yandex.net/"))
                                                                .addConverterFactory(GsonConverterFactory.create())
                                                                .build();

                                                        APIHelper apiHelper = retrofit.create(APIHelper.class);

                                                        // The direction joins source and target with a dash,
                                                        // for example "zh-en" for a name identified as
                                                        // Chinese when English is chosen.
                                                        Call<TranslatedText> call = apiHelper.getTranslation(
                                                                "YOUR_YANDEX_TRANSLATE_API_KEY",
                                                                name, language+"-"+languageCode);
                                                        call.enqueue(new Callback<TranslatedText>() {
                                                            @Override
                                                            public void onResponse(Call<TranslatedText> call, Response<TranslatedText> response) {
                                                                // The reply is applied only when the row is still
                                                                // tagged with this same model; otherwise the row now
                                                                // shows another account and the reply is dropped.
                                                                if (response.isSuccessful() && viewHolder.mView.getTag() == model) {
                                                                    viewHolder.setName(response.body().getText().get(0));
                                                                }
                                                                return;
                                                            }

                                                            // A failed call leaves the stored name on screen.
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
                        }

                    }

                };
        recyclerView.setAdapter(firebaseRecyclerAdapter);
    }

    @Override
    public void onStop() {
        // cleanup releases the listener of the adapter that onStart created, so every start is
        // matched by one release here.
        super.onStop();
        ((FirebaseRecyclerAdapter<?, ?>) recyclerView.getAdapter()).cleanup();
    }


    /**
     * FirebaseUI creates this holder from the class passed to the adapter, through the public
     * constructor that takes the row view.
     */
    public static class FriendsViewHolder extends RecyclerView.ViewHolder{
        View mView;
        CheckBox mCheck;
        MediaController mc;
        Context ctx;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            mView=itemView;
            mCheck=mView.findViewById(R.id.checkbox);

        }

        /**
         * Each setter looks up its own text view in the row and sets the given string on it.
         */
        public void setName (String data){
            TextView textView=mView.findViewById(R.id.dbName);

            textView.setText(data);

        }
        public void setEmail(String data){
            TextView textView=mView.findViewById(R.id.dbEmail);

            textView.setText(data);
        }
        public void setPhone(String data){
            TextView textView=mView.findViewById(R.id.dbPhone);

            textView.setText(data);

        }
        public void setUniform(String data){
            TextView textView=mView.findViewById(R.id.dbuniform);

            textView.setText(data);
        }


    }


    /**
     * Matches a language name against the EN list when the default locale language is "en", and
     * against the RU list otherwise. It returns the code at the matching index; the last match
     * wins, and it returns null when nothing matches.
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
