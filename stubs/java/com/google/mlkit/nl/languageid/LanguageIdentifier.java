package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.optimaize.langdetect.text.TextObjectFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ML Kit's language identifier: ML Kit's on-device model cannot run on a JVM, so this hands
 * the text on to the Optimaize language detector (com.optimaize.languagedetector, n-gram profiles of 71
 * languages that ship in its jar). Tags are the detector's language codes without region (zh-CN and
 * zh-TW both count as "zh"); as in ML Kit, "und" with confidence 1 stands for no language above the
 * threshold.
 */
public final class LanguageIdentifier {
    static final String UNDETERMINED_LANGUAGE_TAG = "und";

    private static LanguageDetector detector;
    private static TextObjectFactory textFactory;

    private final LanguageIdentificationOptions options;

    LanguageIdentifier(LanguageIdentificationOptions options) {
        this.options = options;
    }

    private static synchronized LanguageDetector detector() throws IOException {
        if (detector == null) {
            // The detector drops every language under 0.01 whatever the options say, so a
            // threshold set lower, such as 0.001, still leaves out those languages here.
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .probabilityThreshold(LanguageIdentificationOptions.DEFAULT_CONFIDENCE_THRESHOLD)
                    .seed(0L)
                    .build();
            textFactory = CommonTextObjectFactories.forDetectingShortCleanText();
        }
        return detector;
    }

    /** The candidate languages of the text, most likely first, each with at least the options' confidence. */
    public Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text) {
        // Detection runs on the calling thread before the task is returned, not in the background
        // as in ML Kit; only the listeners are posted to the main thread.
        Task<List<IdentifiedLanguage>> task = new Task<>();
        try {
            LanguageDetector d = detector();
            Map<String, Double> byLanguage = new LinkedHashMap<>();
            for (DetectedLanguage dl : d.getProbabilities(textFactory.forText(text))) {
                byLanguage.merge(dl.getLocale().getLanguage(), dl.getProbability(), Double::sum);
            }
            ArrayList<IdentifiedLanguage> languages = new ArrayList<>();
            for (Map.Entry<String, Double> e : byLanguage.entrySet()) {
                if (e.getValue() >= options.getConfidenceThreshold()) {
                    languages.add(new IdentifiedLanguage(e.getKey(), e.getValue().floatValue()));
                }
            }
            languages.sort((a, b) -> Float.compare(b.getConfidence(), a.getConfidence()));
            if (languages.isEmpty()) {
                languages.add(new IdentifiedLanguage(UNDETERMINED_LANGUAGE_TAG, 1.0f));
            }
            task.setResult(languages);
        } catch (IOException | RuntimeException e) {
            task.setException(e);
        }
        return task;
    }

    /** Releases the identifier; the detector it hands on to is shared and kept. */
    public void close() {
    }
}
