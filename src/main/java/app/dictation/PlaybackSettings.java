/*
 * Holds the playback, dictation, repeater and subtitle options. Each option is a getter/setter
 * pair over a key in getPrefs(), with a field of the same name as the fallback. A getter returns
 * the stored value when getPrefs() has one of the expected type, and otherwise the field, which
 * the constructor or an initializer seeds from AppContext.instance sizes or fixed numbers. Setters
 * write the field and getPrefs() under the same key, and commit() then calls save(). Font size,
 * subtitle size, repeat count and subtitle position getters clamp only what they return, so an
 * out-of-range value written by a setter stays stored as written.
 */
package app.dictation;

import app.talk.AppContext;
import app.talk.StringRes;
import app.ui.AppConfig;
import app.ui.HostActivity;
import app.ui.LanguagePrefs;
import app.ui.MathUtilsKt;

public abstract class PlaybackSettings extends LanguagePrefs {
    /**
     * Fallback font sizes, seeded in the constructor from the AppContext.instance size defaults.
     * Each getter clamps whichever value it uses to the current min and max font size.
     */
    private int repeaterFontSize;
    private int dictationFontSize;
    private int scriptsFontSize;
    private int vocaSentenceFontSize;

    /**
     * Fallbacks used when getPrefs() has no entry. The constructor sets the skip lengths to 30
     * (button) and 5 (swipe); videoBackground and videoRepeat keep the Java default of false.
     */
    private boolean videoBackground;
    private boolean videoRepeat;
    private int videoSkipLengthButton;
    private int videoSkipLengthSwipe;

    /**
     * Starts false because the constructor never assigns it. It is read through
     * getRewindForSubtitles and its alias isRewindSubOn.
     */
    private boolean rewindForSubtitles;

    /**
     * Repeater fallbacks, which the constructor sets to count 2, background on, shadowing on and
     * percent 1.5.
     */
    private int repeaterRepeatCount;
    private boolean repeaterBackground;
    private boolean repeaterShadowingFlag;
    private float repeaterShadowingPercent;

    /**
     * A null from getBoolean means no value is stored under the key, so the field (true from the
     * constructor) is returned. Every boolean getter below reads the same way.
     */
    public final boolean getSubtitleTranslation() {
        Boolean b = getPrefs().getBoolean("subtitleTranslation");
        return b != null ? b : this.subtitleTranslation;
    }

    /**
     * Updates the fallback field and getPrefs() together, so the getter yields z either way. No
     * setter here calls save(); commit() does that.
     */
    public final void setSubtitleTranslation(boolean z) {
        this.subtitleTranslation = z;
        getPrefs().putBoolean("subtitleTranslation", z);
    }

    public final boolean getVideoBackground() {
        Boolean b = getPrefs().getBoolean("videoBackground");
        return b != null ? b : this.videoBackground;
    }

    public final void setVideoBackground(boolean z) {
        this.videoBackground = z;
        getPrefs().putBoolean("videoBackground", z);
    }

    public final boolean getVideoRepeat() {
        Boolean b = getPrefs().getBoolean("videoRepeat");
        return b != null ? b : this.videoRepeat;
    }

    public final void setVideoRepeat(boolean z) {
        this.videoRepeat = z;
        getPrefs().putBoolean("videoRepeat", z);
    }
    /**
     * Only an Integer counts as a stored value; null or any other Number falls back to the field,
     * which is 30 unless a setter changed it. Unlike the font size getters, no range is applied.
     */
    public final int getVideoSkipLengthButton() {
        Number n = getPrefs().getInt("videoSkipLengthButton");
        return n instanceof Integer ? (int) n : this.videoSkipLengthButton;
    }

    public final void setVideoSkipLengthButton(int n) {
        this.videoSkipLengthButton = n;
        getPrefs().putInt("videoSkipLengthButton", n);
    }

    /**
     * Same read as the button skip length, with 5 as the constructor fallback and no range
     * applied.
     */
    public final int getVideoSkipLengthSwipe() {
        Number n = getPrefs().getInt("videoSkipLengthSwipe");
        return n instanceof Integer ? (int) n : this.videoSkipLengthSwipe;
    }

    public final void setVideoSkipLengthSwipe(int n) {
        this.videoSkipLengthSwipe = n;
        getPrefs().putInt("videoSkipLengthSwipe", n);
    }

    /**
     * If, for example, 40 were stored and the max font size were 30, this would return 30 while
     * getPrefs() still held 40.
     */
    public final int getVocaSentenceFontSize() {
        Number n = getPrefs().getInt("vocaSentenceFontSize");
        int k = n instanceof Integer ? (int) n : this.vocaSentenceFontSize;
        AppConfig am = AppContext.instance;
        // AppContext.instance is read on every call, so the current min and max font sizes apply even
        // to values stored under earlier limits.
        return MathUtilsKt.clampInt(k, am.getSizes().getMinFontSize(), am.getSizes().getMaxFontSize());
    }

    /**
     * Stores n unclamped; clamping happens only on read.
     */
    public final void setVocaSentenceFontSize(int n) {
        this.vocaSentenceFontSize = n;
        getPrefs().putInt("vocaSentenceFontSize", n);
    }

    /**
     * The fallback is false because wordInfiniteLoop has no initializer, unlike the three other
     * word flags.
     */
    public final boolean getWordInfiniteLoop() {
        Boolean b = getPrefs().getBoolean("wordInfiniteLoop");
        return b != null ? b : this.wordInfiniteLoop;
    }

    public final void setWordInfiniteLoop(boolean z) {
        this.wordInfiniteLoop = z;
        getPrefs().putBoolean("wordInfiniteLoop", z);
    }

    public final boolean getWordShowDuring() {
        Boolean b = getPrefs().getBoolean("wordShowDuring");
        return b != null ? b : this.wordShowDuring;
    }

    public final void setWordShowDuring(boolean z) {
        this.wordShowDuring = z;
        getPrefs().putBoolean("wordShowDuring", z);
    }

    public final boolean getWordShowVideo() {
        Boolean b = getPrefs().getBoolean("wordShowVideo");
        return b != null ? b : this.wordShowVideo;
    }

    public final void setWordShowVideo(boolean z) {
        this.wordShowVideo = z;
        getPrefs().putBoolean("wordShowVideo", z);
    }

    public final boolean getWordSkipButton() {
        Boolean b = getPrefs().getBoolean("wordSkipButton");
        return b != null ? b : this.wordSkipButton;
    }

    public final void setWordSkipButton(boolean z) {
        this.wordSkipButton = z;
        getPrefs().putBoolean("wordSkipButton", z);
    }

    /**
     * Starts with the repeaterHelp resource string. When isTemporary is true, a line is appended
     * naming the Repeat Player setting in advanced settings. For a non-premium billing state, a
     * closing note is added, labelled FREE when isFree() is true and LITE otherwise.
     */
    public final String buildRepeaterHelp(HostActivity act, boolean isTemporary) {
        StringBuilder ms = new StringBuilder();
        ms.append(act.getResources().getString(StringRes.repeaterHelp));
        if (isTemporary) {
            ms.append("\n" + "Advanced Settings: Repeat Player > " + act.getResources().getString(StringRes.repeatPlayerSetting));
        }
        if (!act.getBilling().isPremium()) {
            ms.append("\n\n* " + (act.getBilling().isFree() ? "FREE" : "LITE") + " VERSION: LIMITED (# <= 10)");
        }
        return ms.toString();
    }

    /**
     * Builds fixed lines on how subtitles are hidden and revealed by rewinding, and reads only the
     * rewind button's label from resources. The non-premium note is chosen the same way as in
     * buildRepeaterHelp, with a different limit text.
     */
    public final String buildSubtitleHelp(HostActivity act) {
        StringBuilder ms = new StringBuilder();
        ms.append("Subtitles hidden by default.\n");
        ms.append("Rewind if needed.\n");
        ms.append("(Subtitles shown during rewound time.)\n");
        ms.append("\n");
        ms.append("- Double-tap screen (Left)\n");
        ms.append("- " + act.getResources().getString(StringRes.rewindButton) + " button");
        if (!act.getBilling().isPremium()) {
            ms.append("\n\n* " + (act.getBilling().isFree() ? "FREE" : "LITE") + " VERSION: LIMITED < 3:00");
        }
        return ms.toString();
    }

    public final boolean getRewindForSubtitles() {
        Boolean b = getPrefs().getBoolean("rewindForSubtitles");
        return b != null ? b : this.rewindForSubtitles;
    }

    public final void setRewindForSubtitles(boolean z) {
        this.rewindForSubtitles = z;
        getPrefs().putBoolean("rewindForSubtitles", z);
    }

    // The RewindSub panel's names for the rewind setting, its help text and the save.
    public final boolean isRewindSubOn() {
        return getRewindForSubtitles();
    }

    public final void setRewindSubOn(boolean z) {
        setRewindForSubtitles(z);
    }

    public final String getRewindSubInfo(HostActivity act) {
        return buildSubtitleHelp(act);
    }

    public final void commit() {
        save();
    }

    /**
     * Same read-then-clamp as getVocaSentenceFontSize, with the fallback taken from the default
     * scripts font size.
     */
    public final int getScriptsFontSize() {
        Number n = getPrefs().getInt("scriptsFontSize");
        int k = n instanceof Integer ? (int) n : this.scriptsFontSize;
        AppConfig am = AppContext.instance;
        return MathUtilsKt.clampInt(k, am.getSizes().getMinFontSize(), am.getSizes().getMaxFontSize());
    }

    public final void setScriptsFontSize(int n) {
        this.scriptsFontSize = n;
        getPrefs().putInt("scriptsFontSize", n);
    }

    /**
     * Same read-then-clamp as the other font sizes, using the repeater's own key and default.
     */
    public final int getRepeaterFontSize() {
        Number n = getPrefs().getInt("repeaterFontSize");
        int k = n instanceof Integer ? (int) n : this.repeaterFontSize;
        AppConfig am = AppContext.instance;
        return MathUtilsKt.clampInt(k, am.getSizes().getMinFontSize(), am.getSizes().getMaxFontSize());
    }

    public final void setRepeaterFontSize(int n) {
        this.repeaterFontSize = n;
        getPrefs().putInt("repeaterFontSize", n);
    }

    /**
     * Bounds 1 and 1000 are passed to clampInt whatever was stored. A stored 0 reads as 1 and a
     * stored 5000 as 1000, while the fallback of 2 passes unchanged.
     */
    public final int getRepeaterRepeatCount() {
        Number n = getPrefs().getInt("repeaterRepeatCount");
        int k = n instanceof Integer ? (int) n : this.repeaterRepeatCount;
        return MathUtilsKt.clampInt(k, 1, 1000);
    }

    public final void setRepeaterRepeatCount(int n) {
        this.repeaterRepeatCount = n;
        getPrefs().putInt("repeaterRepeatCount", n);
    }

    public final boolean getRepeaterBackground() {
        Boolean b = getPrefs().getBoolean("repeaterBackground");
        return b != null ? b : this.repeaterBackground;
    }

    public final void setRepeaterBackground(boolean z) {
        this.repeaterBackground = z;
        getPrefs().putBoolean("repeaterBackground", z);
    }

    public final boolean getRepeaterShadowingFlag() {
        Boolean b = getPrefs().getBoolean("repeaterShadowingFlag");
        return b != null ? b : this.repeaterShadowingFlag;
    }

    public final void setRepeaterShadowingFlag(boolean z) {
        this.repeaterShadowingFlag = z;
        getPrefs().putBoolean("repeaterShadowingFlag", z);
    }

    /**
     * Only a Float counts as stored, so a value kept under this key as another Number type falls
     * back to the field (1.5). No range is applied.
     */
    public final float getRepeaterShadowingPercent() {
        Number n = getPrefs().getFloat("repeaterShadowingPercent");
        return n instanceof Float ? (float)n : this.repeaterShadowingPercent;
    }

    public final void setRepeaterShadowingPercent(float f) {
        this.repeaterShadowingPercent = f;
        getPrefs().putFloat("repeaterShadowingPercent", f);
    }

    /**
     * The fallback is false because neither an initializer nor the constructor sets it.
     */
    private boolean repeaterShadowingRecognitionWithoutRecording;

    public final boolean getRepeaterShadowingRecognitionWithoutRecording() {
        Boolean b = getPrefs().getBoolean("repeaterShadowingRecognitionWithoutRecording");
        return b != null ? b : this.repeaterShadowingRecognitionWithoutRecording;
    }
    public final void setRepeaterShadowingRecognitionWithoutRecording(boolean z) {
        this.repeaterShadowingRecognitionWithoutRecording = z;
        getPrefs().putBoolean("repeaterShadowingRecognitionWithoutRecording", z);
    }

    // The voice input's names: recognition while shadowing, and where its text bubbles sit.
    public final boolean isEnabled() {
        return getRepeaterShadowingFlag();
    }

    public final float getOffset() {
        return getRepeaterShadowingPercent();
    }

    // Shadowing with recognition only: the shadow recorder is then not started.
    public final boolean isRecordingDisabled() {
        return getRepeaterShadowingRecognitionWithoutRecording();
    }

    /**
     * Same read-then-clamp as the other font sizes, with the default dictation font size as the
     * fallback.
     */
    public final int getDictationFontSize() {
        Number n = getPrefs().getInt("dictationFontSize");
        int k = n instanceof Integer ? (int) n : this.dictationFontSize;
        AppConfig am = AppContext.instance;
        return MathUtilsKt.clampInt(k, am.getSizes().getMinFontSize(), am.getSizes().getMaxFontSize());
    }

    public final void setDictationFontSize(int n) {
        this.dictationFontSize = n;
        getPrefs().putInt("dictationFontSize", n);
    }

    /**
     * The char flags get their fallbacks from initializers rather than the constructor. These run
     * after super() and before the constructor body: all are true except charInfiniteLoop.
     */
    private boolean charShowDuring = true;

    public final boolean getCharShowDuring() {
        Boolean b = getPrefs().getBoolean("charShowDuring");
        return b != null ? b : this.charShowDuring;
    }

    public final void setCharShowDuring(boolean b) {
        this.charShowDuring = b;
        getPrefs().putBoolean("charShowDuring", b);
    }

    private boolean charShowVideo = true;

    public final boolean getCharShowVideo() {
        Boolean b = getPrefs().getBoolean("charShowVideo");
        return b != null ? b : this.charShowVideo;
    }

    public final void setCharShowVideo(boolean b) {
        this.charShowVideo = b;
        getPrefs().putBoolean("charShowVideo", b);
    }

    private boolean charSkipButton = true;

    public final boolean getCharSkipButton() {
        Boolean b = getPrefs().getBoolean("charSkipButton");
        return b != null ? b : this.charSkipButton;
    }

    public final void setCharSkipButton(boolean b) {
        this.charSkipButton = b;
        getPrefs().putBoolean("charSkipButton", b);
    }

    private boolean charWordLength = true;

    /**
     * Like the other char flags, this reads getPrefs() first and uses the initializer value of
     * true only when nothing is stored.
     */
    public final boolean getCharWordLength() {
        Boolean b = getPrefs().getBoolean("charWordLength");
        return b != null ? b : this.charWordLength;
    }

    public final void setCharWordLength(boolean b) {
        this.charWordLength = b;
        getPrefs().putBoolean("charWordLength", b);
    }

    private boolean charInfiniteLoop;

    public final boolean getCharInfiniteLoop() {
        Boolean b = getPrefs().getBoolean("charInfiniteLoop");
        return b != null ? b : this.charInfiniteLoop;
    }

    public final void setCharInfiniteLoop(boolean b) {
        this.charInfiniteLoop = b;
        getPrefs().putBoolean("charInfiniteLoop", b);
    }

    /**
     * Word-mode fallbacks, set by initializers: show-during, show-video and skip-button start
     * true, and wordInfiniteLoop starts false.
     */
    private boolean wordShowDuring = true;
    private boolean wordShowVideo = true;

    private boolean wordSkipButton = true;

    private boolean wordInfiniteLoop;

    /**
     * Both fallbacks are set to true in the constructor, overriding the Java default of false.
     */
    private boolean subtitleEnglish;
    private boolean subtitleTranslation;

    public final boolean getSubtitleEnglish() {
        Boolean b = getPrefs().getBoolean("subtitleEnglish");
        return b != null ? b : this.subtitleEnglish;
    }
    public final void setSubtitleEnglish(boolean z) {
        this.subtitleEnglish = z;
        getPrefs().putBoolean("subtitleEnglish", z);
    }

    /**
     * The constructor sets this fallback to true.
     */
    private boolean subtitleSwap;

    public final boolean getSubtitleSwap() {
        Boolean b = getPrefs().getBoolean("subtitleSwap");
        return b != null ? b : this.subtitleSwap;
    }
    public final void setSubtitleSwap(boolean z) {
        this.subtitleSwap = z;
        getPrefs().putBoolean("subtitleSwap", z);
    }

    /**
     * Fallback positions, which the constructor sets to 0.975 for landscape and, for portrait, to
     * 0.566 on a large screen or 0.210 otherwise. The getters pass them with bounds -1 and 1 to
     * clampFloatOrDefault.
     */
    private float subtitleLandscapeY;
    private float subtitlePortraitY;

    /**
     * Reads like the other float getters, then bounds the value to the range -1 to 1 through
     * clampFloatOrDefault. A position stored outside that range is not returned as is.
     */
    public final float getSubtitleLandscapeY() {
        Number n = getPrefs().getFloat("subtitleLandscapeY");
        float f = n instanceof Float ? (float)n : this.subtitleLandscapeY;
        return MathUtilsKt.clampFloatOrDefault(f, -1.0f, 1.0f);
    }
    public final void setSubtitleLandscapeY(float f) {
        this.subtitleLandscapeY = f;
        getPrefs().putFloat("subtitleLandscapeY", f);
    }

    public final float getSubtitlePortraitY() {
        Number n = getPrefs().getFloat("subtitlePortraitY");
        float f = n instanceof Float ? (float)n : this.subtitlePortraitY;
        return MathUtilsKt.clampFloatOrDefault(f, -1.0f, 1.0f);
    }
    public final void setSubtitlePortraitY(float f) {
        this.subtitlePortraitY = f;
        getPrefs().putFloat("subtitlePortraitY", f);
    }

    /**
     * The constructor fallback of -0.560 lies inside the same -1 to 1 bounds that the getter
     * applies.
     */
    private float subtitleGap;

    public final float getSubtitleGap() {
        Number n = getPrefs().getFloat("subtitleGap");
        float f = n instanceof Float ? (float)n : this.subtitleGap;
        return MathUtilsKt.clampFloatOrDefault(f, -1.0f, 1.0f);
    }
    public final void setSubtitleGap(float f) {
        this.subtitleGap = f;
        getPrefs().putFloat("subtitleGap", f);
    }

    /**
     * Unlike the font sizes, these are clamped to the subtitle min and max sizes from
     * AppContext.instance.
     */
    private int subtitleSize1;
    private int subtitleSize2;

    public final int getSubtitleSize1() {
        Number n = getPrefs().getInt("subtitleSize1");
        int k = n instanceof Integer ? (int)n : this.subtitleSize1;
        AppConfig am = AppContext.instance;
        return MathUtilsKt.clampInt(k, am.getSizes().getMinSubtitleSize(), am.getSizes().getMaxSubtitleSize());
    }
    public final void setSubtitleSize1(int n) {
        this.subtitleSize1 = n;
        getPrefs().putInt("subtitleSize1", n);
    }

    public final int getSubtitleSize2() {
        Number n = getPrefs().getInt("subtitleSize2");
        int k = n instanceof Integer ? (int)n : this.subtitleSize2;
        AppConfig am = AppContext.instance;
        return MathUtilsKt.clampInt(k, am.getSizes().getMinSubtitleSize(), am.getSizes().getMaxSubtitleSize());
    }
    public final void setSubtitleSize2(int n) {
        this.subtitleSize2 = n;
        getPrefs().putInt("subtitleSize2", n);
    }

    /**
     * Reads AppContext.instance, so that instance must be set before any PlaybackSettings is
     * constructed. These assignments only set fallbacks and never write to getPrefs().
     */
    public PlaybackSettings() {
        super();
        // Font and subtitle size fallbacks come from the AppContext.instance size defaults, so the
        // getters' clamping never alters them unless the defaults lie outside the min/max limits.
        AppConfig am = AppContext.instance;
        this.scriptsFontSize = am.getSizes().getDefaultScriptsFontSize();
        this.repeaterFontSize = am.getSizes().getDefaultRepeaterFontSize();
        this.dictationFontSize = am.getSizes().getDefaultDictationFontSize();
        this.vocaSentenceFontSize = am.getSizes().getDefaultVocaSentenceFontSize();

        this.subtitleEnglish = true;
        this.subtitleTranslation = true;
        this.subtitleSwap = true;
        this.subtitleLandscapeY = 0.975f;
        // Only the portrait position depends on the screen: a large screen gets 0.566, any other
        // screen 0.210.
        this.subtitlePortraitY = am.getScreen().isLarge() ? 0.566f : 0.210f;
        this.subtitleGap = -0.560f;
        this.subtitleSize1 = am.getSizes().getDefaultSubtitleSize1();
        this.subtitleSize2 = am.getSizes().getDefaultSubtitleSize2();

        // Fixed fallbacks for the video skip lengths and the repeater; getRepeaterRepeatCount
        // later clamps the count of 2 to 1..1000, which leaves it unchanged.
        this.videoSkipLengthButton = 30;
        this.videoSkipLengthSwipe = 5;

        this.repeaterRepeatCount = 2;
        this.repeaterBackground = true;
        this.repeaterShadowingFlag = true;
        this.repeaterShadowingPercent = 1.5f;
    }
}
