/*
 * Pairs two name lists, English and Russian, by index with code arrays. The two lists are in
 * different orders, so each name array and its own code array must stay aligned.
 */
package com.velnevio.violationapp;

public class Languages {

    private static final String[] LANGS_EN = {"Chinese", "English", "Russian"};
    private static final String[] LANG_CODES_EN = {"zh", "en", "ru"};
    private static final String[] LANGS_RU = {"Английский", "Китайский", "Русский"};
    private static final String[] LANG_CODES_RU = {"en", "zh", "ru"};

    public static String[] getLangsEN() {
        return LANGS_EN;
    }

    public static String getLangCodeEN(int i) {
        return LANG_CODES_EN[i];
    }

    public static String[] getLangsRU() {
        return LANGS_RU;
    }

    public static String getLangCodeRU(int i) {
        return LANG_CODES_RU[i];
    }
}
