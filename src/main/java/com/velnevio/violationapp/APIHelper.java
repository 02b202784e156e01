/*
 * One Retrofit GET call sends key, text and lang as query parameters; the reply is read as
 * TranslatedText.
 */
package com.velnevio.violationapp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APIHelper {

    @GET("api/v1.5/tr.json/translate")
    Call<TranslatedText> getTranslation(@Query("key") String key, @Query("text") String text, @Query("lang") String lang);
}
