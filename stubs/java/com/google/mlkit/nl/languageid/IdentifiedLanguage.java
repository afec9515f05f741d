package com.google.mlkit.nl.languageid;

/** Stand-in for ML Kit's IdentifiedLanguage (see {@link LanguageIdentifier}): a BCP-47 tag and its confidence. */
public final class IdentifiedLanguage {
    private final String languageTag;
    private final float confidence;

    public IdentifiedLanguage(String languageTag, float confidence) {
        this.languageTag = languageTag;
        this.confidence = confidence;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public float getConfidence() {
        return confidence;
    }
}
