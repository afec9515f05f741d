package com.google.mlkit.nl.languageid;

/** Stand-in for ML Kit's LanguageIdentificationOptions (see {@link LanguageIdentifier}). */
public final class LanguageIdentificationOptions {
    /** ML Kit's default threshold for possible languages. */
    static final float DEFAULT_CONFIDENCE_THRESHOLD = 0.01f;

    private final float confidenceThreshold;

    private LanguageIdentificationOptions(float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    float getConfidenceThreshold() {
        return confidenceThreshold;
    }

    public static final class Builder {
        /**
         * The Builder has no setExecutor, which the library's Builder has.
         */
        private float confidenceThreshold = DEFAULT_CONFIDENCE_THRESHOLD;

        public Builder setConfidenceThreshold(float threshold) {
            if (threshold < 0f || threshold > 1f) {
                throw new IllegalArgumentException("Threshold must be in [0, 1]");
            }
            this.confidenceThreshold = threshold;
            return this;
        }

        public LanguageIdentificationOptions build() {
            return new LanguageIdentificationOptions(confidenceThreshold);
        }
    }
}
