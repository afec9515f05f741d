/*
 * Holds one talk's metadata, read from a JSON object in the constructor and written back by toJson
 * under the same keys, so the two must change together. Titles and descriptions are per-language
 * JSON maps, looked up by the preferred language with fallbacks. Three quality URLs and a stream
 * URL feed the download and playback lists, ordered by the quality setting or a fixed order.
 * Whether the talk is downloaded is worked out on each call from the existence of the file at
 * getBestUrl. The Playable callbacks reload and release clear or set the failure flag and update
 * the shared downloads object.
 */
package app.talk;

import android.net.Uri;

import androidx.collection.ArrayMapKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.dictation.BaseItem;
import app.ui.FileHelper;
import app.ui.ItemStatus;
import app.ui.JsonUtils;
import app.ui.Playable;
import app.ui.UriUtils;

import captions.StreamResolver;

import kotlin.TuplesKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class MovieItem extends BaseItem implements Playable {
    private JSONObject data;
    private String sid;
    private JSONObject titles;
    private JSONObject descriptions;
    private String thumbUrl;
    /**
     * offset0 and offset1 serve local playback, and streamOffset0 and streamOffset1 serve stream
     * URIs; null means the key was absent from the JSON.
     */
    private Double offset0;
    private Double offset1;
    private Double streamOffset0;
    private Double streamOffset1;
    private String duration;
    private String posted;
    private String rated;
    private String urlLow;
    private String urlMedium;
    private String urlHigh;
    private String urlStream;
    /**
     * Set by onCleanup and cleared by onFinished; it is saved under "downloadFailed".
     */
    private boolean downloadFailed;
    /**
     * serverVersion ("sv") is compared with the "v" from /detail, and a version below 2 marks data
     * that needs a refresh.
     */
    private int serverVersion;
    private int version;
    private JSONObject checkedData;

    /**
     * Missing keys fall back to defaults: strings become empty, version becomes 1, sv becomes 0
     * and downloadFailed becomes false.
     */
    public MovieItem(JSONObject d) {
        this.version = 1;
        this.data = d;
        this.version = d.optInt("version", 1);
        String optString = this.data.optString("sid", "");
        this.sid = optString;
        String optString2 = this.data.optString("name", "");
        setName(optString2);
        this.titles = JsonUtils.optObject(this.data, "dTitle");
        this.descriptions = JsonUtils.optObject(this.data, "dDesc");
        String optString3 = this.data.optString("thumburl", "");
        this.thumbUrl = optString3;
        // has() chooses between null and a value so that an absent offset stays different from a
        // stored 0.0; needsDetailRefresh treats a null streamOffset0 as stale, and toJson leaves
        // null offsets out again.
        this.offset0 = this.data.has("movieOffset0") ? Double.valueOf(this.data.optDouble("movieOffset0", 0.0d)) : null;
        this.offset1 = this.data.has("movieOffset1") ? Double.valueOf(this.data.optDouble("movieOffset1", 0.0d)) : null;
        this.streamOffset0 = this.data.has("movieStreamOffset0") ? Double.valueOf(this.data.optDouble("movieStreamOffset0", 0.0d)) : null;
        this.streamOffset1 = this.data.has("movieStreamOffset1") ? Double.valueOf(this.data.optDouble("movieStreamOffset1", 0.0d)) : null;
        String optString4 = this.data.optString("duration", "");
        this.duration = optString4;
        String optString5 = this.data.optString("posted", "");
        this.posted = optString5;
        String optString6 = this.data.optString("rated", "");
        this.rated = optString6;
        String optString7 = this.data.optString("movieUrlLow", "");
        this.urlLow = optString7;
        String optString8 = this.data.optString("movieUrlMedium", "");
        this.urlMedium = optString8;
        String optString9 = this.data.optString("movieUrlHigh", "");
        this.urlHigh = optString9;
        String optString10 = this.data.optString("movieUrlStream", "");
        this.urlStream = optString10;
        this.downloadFailed = this.data.optBoolean("downloadFailed", false);
        this.serverVersion = this.data.optInt("sv", 0);
        this.checkedData = JsonUtils.optObject(this.data, "dChecked");
    }

    public String getDefaultLanguage() {
        return "en";
    }

    public String getRawName() {
        return getName();
    }

    /** The download's key: the item name. */
    @Override
    public String getKey() {
        return getRawName();
    }

    // The rest of Playable: the same key as path, the URLs as items, the title as tag, and the
    // download's end (reload) or failure (release).
    @Override
    public String getPath() {
        return getRawName();
    }

    @Override
    public ArrayList getItems() {
        return getUrls();
    }

    @Override
    public String getTag() {
        return getDisplayTitle();
    }

    @Override
    public void reload() {
        onFinished();
    }

    @Override
    public void release() {
        onCleanup();
    }

    @Override
    public String getTempPath() {
        // The temporary target is the AppFiles file name for the item name, while getBestUrl asks
        // AppFiles.pathFor with the same arguments.
        return formatName();
    }

    private final String formatName() {
        return AppFiles.fileNameFor(getName(), null, 1, null);
    }

    public final String getSid() {
        return this.sid;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public final String getThumbnail() {
        return this.thumbUrl;
    }

    /** The name the thumbnail is cached under. */
    public final String imageName() {
        return getName();
    }

    public final String title() {
        return getTitle();
    }

    /** The list screens' names: the info line under the title, the description, thumbnail and name. */
    public final String subtitle() {
        return getInfoLine();
    }

    public final String getDetailLine() {
        return getInfoLine();
    }

    public final String description() {
        return getDescription();
    }

    public final String imageUrl() {
        return getThumbUrl();
    }

    public final String name() {
        return getName();
    }

    /** A talk is identified by its name (the player keeps positions under it). */
    public final String getId() {
        return getName();
    }

    public final void setSid(String str) {
        this.sid = str;
    }

    public final void setThumbUrl(String str) {
        this.thumbUrl = str;
    }

    public final void setDuration(String str) {
        this.duration = str;
    }

    public final void setPosted(String str) {
        this.posted = str;
    }

    public final void setRated(String str) {
        this.rated = str;
    }

    public final void setOffset0(Double d) {
        this.offset0 = d;
    }

    public final Double getOffset0() {
        return this.offset0;
    }

    public final void setOffset1(Double d) {
        this.offset1 = d;
    }

    public final Double getOffset1() {
        return this.offset1;
    }

    public final void setStreamOffset0(Double d) {
        this.streamOffset0 = d;
    }

    public final Double getStreamOffset0() {
        return this.streamOffset0;
    }

    public final void setStreamOffset1(Double d) {
        this.streamOffset1 = d;
    }

    public final void setUrlLow(String str) {
        this.urlLow = str;
    }

    public final void setUrlMedium(String str) {
        this.urlMedium = str;
    }

    public final void setUrlHigh(String str) {
        this.urlHigh = str;
    }

    public final String getUrlLow() {
        return this.urlLow;
    }

    public final String getUrlMedium() {
        return this.urlMedium;
    }

    public final String getUrlHigh() {
        return this.urlHigh;
    }

    public final void setUrlStream(String str) {
        this.urlStream = str;
    }

    /**
     * True if any of the three quality URLs passes AppFiles.isValidUrl; the stream URL does not
     * count, so a talk with only urlStream has no download URL.
     */
    public final boolean hasDownloadUrl() {
        return AppFiles.isValidUrl(this.urlMedium) || AppFiles.isValidUrl(this.urlLow) || AppFiles.isValidUrl(this.urlHigh);
    }

    public final boolean isStreamingOnly() {
        // True only when the talk has no file yet, has a valid download URL and its last download
        // did not fail. For example, a valid urlMedium, no file and downloadFailed false give
        // true.
        return (isDownloaded() || !hasDownloadUrl() || isDownloadFailed()) ? false : true;
    }

    /**
     * Writes under the current translation language, so one item can hold a title for each
     * language the preference has been set to.
     */
    public final void setTitle(String a) throws JSONException {
        this.titles.put(getTranslationKey(), a);
    }

    public final void setDescription(String a) throws JSONException {
        this.descriptions.put(getTranslationKey(), a);
    }

    public final String getUrlStream() {
        return this.urlStream;
    }

    /** The text a list shows and searches for this talk: its title. */
    public final String getSearchText() {
        return getTitle();
    }

    /**
     * Tries the translation language, then English, then the first non-empty value in key order,
     * and finally the item name, skipping empty strings at each step. For example, titles
     * {"de":"", "en":"X"} with language de give X. Any exception is rethrown unchecked.
     */
    public final String getTitle() {
        try {
            if (this.titles.has(getTranslationKey())) {
                String s = this.titles.getString(getTranslationKey());
                if (s.length() > 0) {
                    return s;
                }
            }
            if (this.titles.has("en")) {
                String s2 = this.titles.getString("en");
                if (s2.length() > 0) {
                    return s2;
                }
            }
            Iterator<String> s3 = this.titles.keys();
            while (s3.hasNext()) {
                String s4 = this.titles.getString(s3.next());
                if (s4.length() > 0) {
                    return s4;
                }
            }
            return getName();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Unlike getTitle, empty strings are returned as found. The order is the translation language,
     * then the dict key, then the first key in iteration order, and the literal "Invalid Desc"
     * when the map has no keys.
     */
    public final String getDescription() {
        try {
            if (this.descriptions.has(getTranslationKey())) {
                String string = this.descriptions.getString(getTranslationKey());
                return string;
            } else if (this.descriptions.has(getDictKey())) {
                String string2 = this.descriptions.getString(getDictKey());
                return string2;
            } else {
                Iterator<String> it = this.descriptions.keys();
                return !it.hasNext() ? "Invalid Desc" : this.descriptions.getString(it.next());
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // The info line's parts are separated as in the remote list's details (VideoInfoFormatKt).
    private static String join(ArrayList<String> parts) {
        return android.text.TextUtils.join(" | ", parts);
    }

    /** The talk's captions by language. */
    private CaptionLoader getTranslations() {
        return getDictionary();
    }

    // Empty when the translation language is the default one or has no entry
    public String getSubtitleLanguage() {
        if (Objects.equals(getTranslationKey(), getDefaultLanguage())) {
            return "";
        }
        // A non-null caption entry means the language is available. For example, "fr" with a
        // French entry returns "fr", and without one it returns "".
        return getTranslations().get(getTranslationKey()) != null ? getTranslationKey() : "";
    }

    public boolean isLocal() {
        return isDownloaded();
    }

    public boolean isAvailableOffline() {
        return isDownloaded();
    }

    @Override
    public String getFinalPath() {
        // The finished download's location, the same path that isDownloaded checks.
        return getBestUrl();
    }

    @Override
    public ArrayList<String> getUrls() {
        ArrayList<String> urls = new ArrayList<>();
        // Quality 1 orders the URLs low, medium, high; quality 2 orders them high, medium, low;
        // any other value gives medium, high, low. Invalid URLs are dropped, so the list can be
        // empty. For example, quality 2 with only urlLow and urlMedium valid gives [medium, low].
        int quality = AppContext.INSTANCE.settings().getQuality();
        if (quality == 1) {
            if (AppFiles.isValidUrl(this.urlLow)) {
                urls.add(this.urlLow);
            }
            if (AppFiles.isValidUrl(this.urlMedium)) {
                urls.add(this.urlMedium);
            }
            if (AppFiles.isValidUrl(this.urlHigh)) {
                urls.add(this.urlHigh);
            }
        } else if (quality == 2) {
            if (AppFiles.isValidUrl(this.urlHigh)) {
                urls.add(this.urlHigh);
            }
            if (AppFiles.isValidUrl(this.urlMedium)) {
                urls.add(this.urlMedium);
            }
            if (AppFiles.isValidUrl(this.urlLow)) {
                urls.add(this.urlLow);
            }
        } else {
            if (AppFiles.isValidUrl(this.urlMedium)) {
                urls.add(this.urlMedium);
            }
            if (AppFiles.isValidUrl(this.urlHigh)) {
                urls.add(this.urlHigh);
            }
            if (AppFiles.isValidUrl(this.urlLow)) {
                urls.add(this.urlLow);
            }
        }
        return urls;
    }

    public String getDisplayTitle() {
        return getTitle();
    }

    /** The text a list's sections are named after. */
    public final String displayText() {
        return getDisplayTitle();
    }

    public final boolean isYouTube() {
        // Only a talk with no valid download URL, whose stream URL StreamResolver resolves to
        // non-null, counts here; getInfoLine uses this to pick its label.
        return !hasDownloadUrl() && StreamResolver.resolve(this.urlStream) != null;
    }

    public String getTranslationKey() {
        // Read from preferences on each call, so title, description and subtitle lookups follow a
        // language change without rebuilding the item.
        return AppContext.INSTANCE.prefs().getLanguage();
    }

    public String getDictKey() {
        return "en";
    }

    // The content store splits the sentences ("content1", in the talk's own language) of the
    // array of the translation language, the one its fetchers read.
    public final String getStyleName() {
        return getDictKey();
    }

    public final String getContentName() {
        return getTranslationKey();
    }

    public final String getInfoLine() {
        ArrayList<String> parts = new ArrayList<>();
        // The parts come in this order: the offline label if the download index lists the name,
        // then one of the local label, "YouTube" or "STREAMING", then each non-empty duration,
        // posted and rated. A downloaded talk with only a duration gives the local label and the
        // duration joined by " | ".
        if (AppContext.INSTANCE.downloads().getIndex().contains(getName())) {
            parts.add(AppContext.INSTANCE.strings().offlineLabel());
        }
        parts.add(isDownloaded() ? AppContext.INSTANCE.strings().localLabel() : isYouTube() ? "YouTube" : "STREAMING");
        if (this.duration.length() > 0) {
            parts.add(this.duration);
        }
        if (this.posted.length() > 0) {
            parts.add(this.posted);
        }
        if (this.rated.length() > 0) {
            parts.add(this.rated);
        }
        return join(parts);
    }

    public final String getLocalInfoLine() {
        ArrayList<String> parts = new ArrayList<>();
        if (AppContext.INSTANCE.downloads().getIndex().contains(getName())) {
            parts.add(AppContext.INSTANCE.strings().offlineLabel());
        }
        // This differs from getInfoLine only in the second part: the local label appears just when
        // the file exists, and nothing stands in for streamed talks.
        if (isDownloaded()) {
            parts.add(AppContext.INSTANCE.strings().localLabel());
        }
        if (this.duration.length() > 0) {
            parts.add(this.duration);
        }
        if (this.posted.length() > 0) {
            parts.add(this.posted);
        }
        if (this.rated.length() > 0) {
            parts.add(this.rated);
        }
        return join(parts);
    }

    public double getOffsetFor(Uri target) {
        // Stream URIs, as judged by UriUtils.isStreamUri, read streamOffset1; all others, a null
        // target included, read offset1. An unset offset reads as 0.0.
        if (target != null && UriUtils.isStreamUri(target)) {
            Double d = this.streamOffset1;
            if (d != null) {
                return d.doubleValue();
            }
            return 0.0d;
        }
        Double d2 = this.offset1;
        if (d2 != null) {
            return d2.doubleValue();
        }
        return 0.0d;
    }

    public void setOffsetFor(Uri target, double offset) {
        // A null target counts as local here too, so this writes the same field that getOffsetFor
        // reads for that target.
        if (target != null && UriUtils.isStreamUri(target)) {
            this.streamOffset1 = Double.valueOf(offset);
        } else {
            this.offset1 = Double.valueOf(offset);
        }
    }

    @Override
    public void onFinished() {
        // Clearing the flag lets isStreamingOnly become true again. The item name is then removed
        // from the downloads object, and the title is logged as the event with the item name as
        // its "name" parameter.
        this.downloadFailed = false;
        AppContext.INSTANCE.downloads().remove(getName());
        AppContext.INSTANCE.analytics().log(String.valueOf(getTitle()), ArrayMapKt.arrayMapOf(TuplesKt.to("name", getName())));
    }

    public final String getBestUrl() {
        // Despite its name this is the local file path AppFiles builds for the item name, and
        // isDownloaded, getPlayUris and getFinalPath all depend on it.
        return AppFiles.pathFor(getName(), null, 1, null);
    }

    public final boolean isDownloaded() {
        return FileHelper.fileExists(getBestUrl());
    }

    public final boolean isDownloadFailed() {
        return this.downloadFailed;
    }

    public final boolean isStored() {
        // Asks the repository, unlike isDownloaded, which checks the file; any status other than
        // NOEXIST counts as stored.
        return AppContext.INSTANCE.repository().statusOf(this) != ItemStatus.State.NOEXIST;
    }

    @Override
    public void onCleanup() {
        // The set flag makes isStreamingOnly false and is kept by toJson under "downloadFailed";
        // after that the downloads object is flushed.
        this.downloadFailed = true;
        AppContext.INSTANCE.downloads().flush();
    }

    public ArrayList<Uri> getPlayUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        // The local file comes first when it exists, followed by every URL from getStreamUrls in
        // that order, so a downloaded copy is the first candidate.
        String current = getBestUrl();
        if (FileHelper.fileExists(current)) {
            uris.add(Uri.parse(current));
        }
        Iterator<String> it = getStreamUrls().iterator();
        while (it.hasNext()) {
            uris.add(Uri.parse(it.next()));
        }
        return uris;
    }

    public final ArrayList<String> getStreamUrls() {
        // The order is fixed and does not depend on the quality setting: stream, low, medium,
        // high, each added only if valid.
        ArrayList<String> urls = new ArrayList<>();
        if (AppFiles.isValidUrl(this.urlStream)) {
            urls.add(this.urlStream);
        }
        if (AppFiles.isValidUrl(this.urlLow)) {
            urls.add(this.urlLow);
        }
        if (AppFiles.isValidUrl(this.urlMedium)) {
            urls.add(this.urlMedium);
        }
        if (AppFiles.isValidUrl(this.urlHigh)) {
            urls.add(this.urlHigh);
        }
        return urls;
    }

    public final double getStreamOffsetFor(Uri target) {
        // This uses the same target test and 0.0 default as getOffsetFor, but reads streamOffset0
        // and offset0 instead of the 1 offsets.
        if (target != null && UriUtils.isStreamUri(target)) {
            Double d = this.streamOffset0;
            if (d != null) {
                return d.doubleValue();
            }
            return 0.0d;
        }
        Double d2 = this.offset0;
        if (d2 != null) {
            return d2.doubleValue();
        }
        return 0.0d;
    }

    public final void toJson(JSONObject d) throws JSONException {
        // Writes the keys the constructor reads. Null offsets are left out, so reading the result
        // back restores null rather than 0.0. The titles, descriptions and checked objects are put
        // by reference, so later setTitle or setDescription calls also show in d.
        d.put("version", this.version);
        d.put("sid", this.sid);
        d.put("name", getName());
        d.put("dTitle", this.titles);
        d.put("dDesc", this.descriptions);
        d.put("thumburl", this.thumbUrl);
        Double d2 = this.offset0;
        if (d2 != null) {
            d.put("movieOffset0", d2);
        }
        Double d3 = this.offset1;
        if (d3 != null) {
            d.put("movieOffset1", d3);
        }
        Double d4 = this.streamOffset0;
        if (d4 != null) {
            d.put("movieStreamOffset0", d4);
        }
        Double d5 = this.streamOffset1;
        if (d5 != null) {
            d.put("movieStreamOffset1", d5);
        }
        d.put("duration", this.duration);
        d.put("posted", this.posted);
        d.put("rated", this.rated);
        d.put("movieUrlLow", this.urlLow);
        d.put("movieUrlMedium", this.urlMedium);
        d.put("movieUrlHigh", this.urlHigh);
        d.put("movieUrlStream", this.urlStream);
        d.put("downloadFailed", this.downloadFailed);
        d.put("sv", this.serverVersion);
        d.put("dChecked", this.checkedData);
    }

    public boolean hasSid() {
        // An empty sid, which is the constructor's default when the key is missing, counts as
        // having no sid.
        return this.sid.length() != 0;
    }

    public final JSONObject getChecked() {
        return this.checkedData;
    }

    public final boolean needsDetailRefresh() {
        // The checks run in order and stop at the first true one: version below 2, serverVersion
        // below the "v" from /detail (0 if absent), no file and no stream URL, an unset
        // streamOffset0, an empty sid, or no title or description in the translation language.
        // Only the first check returns before the /detail fetch.
        if (this.version < 2) {
            return true;
        }
        JSONObject json = AppContext.INSTANCE.network().fetchJson("/detail");
        if (this.serverVersion < json.optInt("v", 0)) {
            return true;
        }
        if (!isDownloaded() && getStreamUrls().isEmpty()) {
            return true;
        }
        if (this.streamOffset0 == null) {
            return true;
        }
        return this.sid.length() == 0 || !this.titles.has(getTranslationKey()) || !this.descriptions.has(getTranslationKey());
    }

    public final boolean upgradeVersion() {
        try {
            // When loadItem returns false, nothing else changes and false is returned. Otherwise
            // serverVersion takes "v" from /detail only when it is stored as an Integer, and
            // version becomes 2, which gets past the first check in needsDetailRefresh.
            if (!new TedSource().loadItem(this)) {
                return false;
            }
            JSONObject json = AppContext.INSTANCE.network().fetchJson("/detail");
            if (json.has("v")) {
                Object x = json.get("v");
                if (x instanceof Integer) {
                    this.serverVersion = ((Number) x).intValue();
                }
            }
            this.version = 2;
            return true;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // callers write throw sneakyThrow(th) only to satisfy the compiler, since the method never
        // returns.
        throw (T) thrown;
    }
}
