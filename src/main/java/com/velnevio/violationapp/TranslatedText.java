/*
 * Holds the translation reply: its JSON text array as a list of strings.
 */
package com.velnevio.violationapp;

import java.util.List;

public class TranslatedText {

    private List<String> text;

    public List<String> getText() {
        return text;
    }
}
