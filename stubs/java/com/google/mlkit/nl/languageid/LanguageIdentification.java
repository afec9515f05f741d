package com.google.mlkit.nl.languageid;

/** Stand-in for ML Kit's LanguageIdentification (see {@link LanguageIdentifier}). */
public final class LanguageIdentification {
    private LanguageIdentification() {
    }

    /**
     * Only the options form is here, though the library also has a no-argument getClient with
     * default options.
     */
    public static LanguageIdentifier getClient(LanguageIdentificationOptions options) {
        return new LanguageIdentifier(options);
    }
}
