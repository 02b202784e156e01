// Stand-in for ML Kit's language identification: hands on to the optimaize language detector at
// ML Kit's default confidence threshold, 0.5, and answers the language code, or "und". The detector's
// short-text algorithm is off: it gives no answer on short text such as 闯红灯.
package com.google.firebase.ml.naturallanguage.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;

import java.io.IOException;

public class FirebaseLanguageIdentification {

    private static LanguageDetector detector;

    private static synchronized LanguageDetector detector() throws IOException {
        if (detector == null) {
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .minimalConfidence(0.5)
                    .shortTextAlgorithm(0)
                    .build();
        }
        return detector;
    }

    public Task<String> identifyLanguage(String text) {
        try {
            Optional<LdLocale> locale = detector().detect(text);
            return Tasks.forResult(locale.isPresent() ? locale.get().getLanguage() : "und");
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
