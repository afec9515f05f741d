/*
 * Fetches talk listings, tag lists, search results and talk details through GraphQL queries. It
 * can also extract details from the text that AppFiles.translateWord returns for an item key,
 * using regex and JSON rules read from preferences. Every query carries a "k" object from
 * buildSignedParams, and every reply is unwrapped from data.v by parseRootData. loadItem tries
 * fetchDetailFromApi first and runs fillDetail only when that fails; fillDetail may call itself to
 * retry with the fallback flag set or with English. Both detail paths write straight into the
 * passed MovieItem and use shared AppContext state.
 */
package app.talk;

import androidx.collection.ArrayMap;
import androidx.collection.ArrayMapKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

import app.ui.CollectionJsonKt;
import app.ui.ValueUtilsKt;
import app.ui.DateUtilsKt;
import app.ui.ErrorLogger;
import app.ui.JsonArraysKt;
import app.ui.JsonPathKt;
import app.ui.JsonSearcher;
import app.ui.JsonUtils;
import app.ui.MathUtilsKt;
import app.ui.StringUtilsKt;
import app.ui.TimeFormatKt;

import captions.CaptionTrackCache;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TedSource extends JsonSearcher {
    /**
     * Unwraps a GraphQL reply: it parses the text and returns the object under data, then under v,
     * the alias each query here gives its root field. Null or empty input returns null without
     * parsing.
     */
    private final JSONObject parseRootData(String input) {
        JSONObject value;
        if (input == null) {
            return null;
        }
        if (input.length() <= 0) {
            return null;
        }
        JSONObject data = JsonUtils.optObject(StringUtilsKt.parseJson(input), "data");
        value = JsonUtils.optObject(data, "v");
        return value;
    }

    /**
     * Gets the list l under data.v, which the listing, search and tag queries all request. Returns
     * null when the reply has no data.v object.
     */
    private final JSONArray parseTalkArray(String response) {
        JSONArray list;
        final JSONObject rootData = parseRootData(response);
        if (rootData == null) {
            return null;
        }
        list = JsonUtils.optArray(rootData, "l");
        return list;
    }

    /**
     * Fills item from the text for its key, using extraction rules from the "/detail" endpoint in
     * preferences. fallback marks a retry. An unusable result first retries once in the same
     * language with fallback=true when fallback is enabled in preferences, then retries in
     * English. A chain therefore runs at most three calls, e.g. (false, de) → (true, de) → (true,
     * en). Returns false when no usable text or fields are found on the last pass.
     */
    private final boolean fillDetail(boolean fallback, MovieItem item, String language) throws JSONException {
        AppContext instance = AppContext.INSTANCE;
        JSONObject root = instance.getPreferences().getEndpoint("/detail");
        String word = AppFiles.translateWord(item.getKey(), language);
        String text = StringUtilsKt.trimText(word, null, 1, null);
        if (text.length() == 0) {
            // Empty text in a non-English language is retried directly in English before the retry
            // chain is considered.
            if (!Intrinsics.areEqual(language, "en")) {
                text = StringUtilsKt.trimText(AppFiles.translateWord(item.getKey(), "en"), null, 1, null);
            }
            if (text.length() == 0) {
                // Still empty: the same retry chain is used as for missing fields below. It
                // returns false only when no retry applies, i.e. on English with fallback already
                // set or disabled.
                if (!fallback && instance.getPreferences().isFallbackEnabled()) {
                    return fillDetail(true, item, language);
                }
                if (!Intrinsics.areEqual(language, "en")) {
                    return fillDetail(true, item, "en");
                }
                return false;
            }
        }
        // HTML comments are stripped before any rule runs, so text inside comments is never
        // matched.
        String source = StringUtilsKt.stripHtmlComments(text);
        // Captions held in AppContext are reset on every extraction attempt, including each retry.
        instance.setCaptions(null);
        // The endpoint's j rule selects embedded JSON snippets, and capture group 1 of each match
        // is parsed as a JSONObject. Matches without group 1 are skipped, and unparseable snippets
        // are logged and skipped. An empty result becomes null, so the lookups below get either
        // null or at least one parsed object.
        ArrayList matches = findAllMatches(source, root.opt("j"));
        ArrayList jsonBlocks;
        if (matches != null && matches.size() > 0) {
            jsonBlocks = new ArrayList<>();
            for (MatchResult match : (ArrayList<MatchResult>) matches) {
                if (match.getGroups().size() < 2) {
                    continue;
                }
                MatchGroup group = match.getGroups().get(1);
                String block = StringsKt.substring(source, group.getRange());
                JSONObject parsed;
                try {
                    parsed = new JSONObject(block);
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    parsed = null;
                }
                if (parsed == null) {
                    continue;
                }
                jsonBlocks.add(parsed);
            }
            if (jsonBlocks.size() < 1) {
                jsonBlocks = null;
            }
        } else {
            jsonBlocks = null;
        }
        // Each field is looked up by its own endpoint rule, against both the stripped text and the
        // parsed JSON blocks.
        final String title = findStringInList(source, root.opt("title"), jsonBlocks);
        final String description = findStringInList(source, root.opt("desc"), jsonBlocks);
        final String image = findStringInList(source, root.opt("image"), jsonBlocks);
        String sid = findStringInList(source, root.opt("id"), jsonBlocks);
        // A missing id becomes an empty sid. The check near the end treats an empty sid as a
        // failed extraction.
        if (sid == null) {
            sid = "";
        }
        item.setSid(sid);
        final String streamOffset = findStringInList(source, root.opt("streamOffset1"), jsonBlocks);
        final Object streamOffsets = findValue(source, root.opt("streamOffsetArray"), jsonBlocks);
        String lowUrl = findStringInList(source, root.opt("low"), jsonBlocks);
        String mediumUrl = findStringInList(source, root.opt("medium"), jsonBlocks);
        String highUrl = findStringInList(source, root.opt("high"), jsonBlocks);
        String streamUrl = findStringInList(source, root.opt("stream"), jsonBlocks);
        // With no stream result, the yt rule is tried, and a nonempty video id is turned into a
        // stream URL by CaptionTrackCache.helper.
        if (streamUrl == null || streamUrl.length() == 0) {
            String youtubeId = findStringInList(source, root.opt("yt"), jsonBlocks);
            if (youtubeId != null && youtubeId.length() > 0) {
                streamUrl = CaptionTrackCache.helper.toStreamUrl(youtubeId);
            }
        }
        final Object duration = findValue(source, root.opt("duration"), jsonBlocks);
        final Object posted = findValue(source, root.opt("posted"), jsonBlocks);
        String tagList = findStringInList(source, root.opt("tags2"), jsonBlocks);
        Object tags;
        // A tags2 string such as "science,art" is split on commas into a JSON array. Otherwise the
        // raw tags value is used, and it is joined later only if it is a JSONArray.
        if (tagList != null) {
            tags = CollectionJsonKt.toJsonArray((Collection) StringsKt.split(tagList, new String[]{","}, false, 0));
        } else {
            tags = findValue(source, root.opt("tags"), jsonBlocks);
        }
        // Title, image and description are all required. Missing any of them goes through the same
        // retry chain as empty text.
        if (title == null || title.length() == 0 || image == null || image.length() == 0 || description == null || description.length() == 0) {
            if (!fallback && instance.getPreferences().isFallbackEnabled()) {
                return fillDetail(true, item, language);
            }
            if (!Intrinsics.areEqual(language, "en")) {
                return fillDetail(true, item, "en");
            }
            return false;
        } else {
            // Duration is formatted only when it is numeric and positive, and posted only when it
            // is numeric. Any other value leaves an empty string.
            if (duration instanceof Number && ((Number) duration).longValue() > 0L) {
                item.setDuration(TimeFormatKt.formatDuration(((Number) duration).longValue()));
            } else {
                item.setDuration("");
            }
            if (posted instanceof Number) {
                item.setPosted(TimeFormatKt.formatMonthYear(((Number) posted).longValue()));
            } else {
                item.setPosted("");
            }
            if (tags instanceof JSONArray && ((JSONArray) tags).length() > 0) {
                JSONArray tagArray = (JSONArray) tags;
                StringBuilder sb = new StringBuilder();
                int count = tagArray.length();
                // A nonempty tag is added only while the built text plus that tag stays under 35
                // chars; the ", " separator is not counted. A tag that does not fit is skipped,
                // but shorter later tags can still go in. E.g. with 12 chars built, a 10-char tag
                // passes since 22 < 35, and the text grows to 24.
                for (int i = 0; i < count; i++) {
                    String tag = tagArray.optString(i, "");
                    Intrinsics.checkNotNullExpressionValue(tag, "v");
                    // keep the joined tag list short
                    if (tag.length() > 0 && sb.length() + tag.length() < 35) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(StringUtilsKt.capitalize(tag));
                    }
                }
                String rated = sb.toString();
                Intrinsics.checkNotNullExpressionValue(rated, "sb.toString()");
                item.setRated(rated);
            } else {
                item.setRated("");
            }
            // Title and description are XML-unescaped, then HTML-unescaped, then trimmed.
            item.setTitle(StringsKt.trim(StringUtilsKt.unescapeHtml2(StringUtilsKt.unescapeXml2(title))).toString());
            item.setDescription(StringsKt.trim(StringUtilsKt.unescapeHtml2(StringUtilsKt.unescapeXml2(description))).toString());
            item.setThumbUrl(StringUtilsKt.unescapeUriPath2(StringUtilsKt.unescapeXml2(image)));
            if (StringsKt.indexOf(item.getThumbnail(), "http://", 0, false) == -1
                    && StringsKt.indexOf(item.getThumbnail(), "https://", 0, false) == -1) {
                item.setThumbUrl("http://" + item.getThumbnail());
            }
            item.setStreamOffset0(null);
            item.setStreamOffset1(null);
            // The first source that yields a value wins: the /offset/s rules matched against the
            // text, then the streamOffset1 string, then the duration of the first
            // streamOffsetArray entry whose primaryDomain is false.
            Double offset = getSecondOffset(source);
            // the stream offsets are only set when some source provides a value
            applyOffset: {
                if (offset == null) {
                    if (streamOffset != null && streamOffset.length() > 0) {
                        // An unparseable string gives null here. That null is stored and then
                        // replaced by 0.0 below.
                        offset = StringsKt.toDoubleOrNull(streamOffset);
                    } else {
                        if (streamOffsets instanceof JSONArray) {
                            JSONArray offsetArray = (JSONArray) streamOffsets;
                            int count = offsetArray.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject entry = offsetArray.optJSONObject(i);
                                if (!entry.optBoolean("primaryDomain")) {
                                    offset = entry.optDouble("duration");
                                    break;
                                }
                            }
                        }
                        // Nothing was found, so the assignment is skipped and both offsets stay
                        // null for the default below.
                        if (offset == null) {
                            break applyOffset;
                        }
                    }
                }
                item.setStreamOffset0(offset);
                item.setStreamOffset1(item.getStreamOffset0());
            }
            // From here on, streamOffset0 and streamOffset1 are never null; 0.0 is the default.
            if (item.getStreamOffset0() == null) {
                item.setStreamOffset0(0.0);
                item.setStreamOffset1(item.getStreamOffset0());
            }
            // A /offset/m rule match replaces offset0. If offset0 already held a different value,
            // offset1 also takes the new value, unless the file at getBestUrl exists and
            // isOlderThan reports its last-modified time older than 604800. In that case offset1
            // keeps its previous value.
            Double minuteOffset = getMinuteOffset(source);
            if (minuteOffset != null) {
                boolean changed = item.getOffset0() != null && !MathUtilsKt.isApproxEqualDouble(item.getOffset0(), minuteOffset);
                if (changed) {
                    String bestUrl = item.getBestUrl();
                    if (!StringUtilsKt.fileExists(bestUrl) || !DateUtilsKt.isOlderThan(StringUtilsKt.getLastModified(bestUrl), 604800)) {
                        item.setOffset1(minuteOffset);
                    }
                }
                item.setOffset0(minuteOffset);
            }
            // Without an /offset/m match, offset0 falls back to the stream offset.
            if (item.getOffset0() == null) {
                item.setOffset0(item.getStreamOffset0());
            }
            // offset1 keeps its own value only for items whose key is in the AppContext
            // dictionary. Otherwise, or when it is null, it is set to offset0.
            if (!instance.getDictionary().keys().contains(item.getKey()) || item.getOffset1() == null) {
                item.setOffset1(item.getOffset0());
            }
            // Download fallback: an empty medium takes low and clears low; if medium is still
            // empty, it takes high and clears high. E.g. low "a", medium "", high "b" gives medium
            // "a", low "", high "b". With low also empty, medium becomes "b" and high becomes "".
            if (mediumUrl == null || mediumUrl.length() == 0) {
                mediumUrl = lowUrl;
                lowUrl = "";
            }
            if (mediumUrl == null || mediumUrl.length() == 0) {
                mediumUrl = highUrl;
                highUrl = "";
            }
            // The three download URLs are reset first, so a candidate that fails isValidText after
            // unescaping ends as an empty string. The stream URL is not reset, so it keeps any
            // earlier value when no valid candidate exists.
            item.setUrlMedium("");
            item.setUrlHigh("");
            item.setUrlLow("");
            if (lowUrl != null) {
                String url = StringUtilsKt.unescapeUriPath2(StringUtilsKt.unescapeXml2(lowUrl));
                if (AppFiles.isValidText(url)) {
                    item.setUrlLow(url);
                }
            }
            if (mediumUrl != null) {
                String url = StringUtilsKt.unescapeUriPath2(StringUtilsKt.unescapeXml2(mediumUrl));
                if (AppFiles.isValidText(url)) {
                    item.setUrlMedium(url);
                }
            }
            if (highUrl != null) {
                String url = StringUtilsKt.unescapeUriPath2(StringUtilsKt.unescapeXml2(highUrl));
                if (AppFiles.isValidText(url)) {
                    item.setUrlHigh(url);
                }
            }
            if (streamUrl != null) {
                String url = StringUtilsKt.unescapeUriPath2(StringUtilsKt.unescapeXml2(streamUrl));
                if (AppFiles.isValidText(url)) {
                    item.setUrlStream(url);
                }
            }
            // An empty sid or an empty URL set still triggers a retry. A first pass retries with
            // fallback if it is enabled, else in English; a fallback pass retries in English. On
            // an English fallback pass the method returns true anyway.
            if (item.getSid().length() == 0 || item.getUrls().isEmpty()) {
                if (!fallback) {
                    if (instance.getPreferences().isFallbackEnabled()) {
                        return fillDetail(true, item, language);
                    }
                    if (!Intrinsics.areEqual(language, "en")) {
                        return fillDetail(true, item, "en");
                    }
                } else if (!Intrinsics.areEqual(language, "en")) {
                    return fillDetail(true, item, "en");
                }
            }
            return true;
        }
    }

    /**
     * Requests talk detail with the tdetail query, using the item key as name and the given
     * language, and copies the reply into item. Returns false only when the reply is missing or
     * data.v is empty; otherwise it returns true without checking which fields are present.
     */
    private final boolean fetchDetailFromApi(MovieItem item, String language) throws JSONException {
        final String key = item.getKey();
        // A fresh signed k object is built for each request.
        Pair[] pairArr = new Pair[] { TuplesKt.to("k", buildSignedParams()), TuplesKt.to("name", key), TuplesKt.to("lang", language) };
        final JSONObject jsonObject = JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(pairArr));
        String query = "query($k:KeyType!,$name:String!,$lang:String){v:tdetail(k:$k,name:$name,lang:$lang){name,sid,combined,image,published,duration,tags,description,stream,download,youtube,offsetStream,offsetDownload}}";
        final String response = StringUtilsKt.graphQuery(EncodedStrings.instance.firstText(), query, jsonObject);
        final JSONObject rootData = parseRootData(response);
        if (rootData == null || rootData.length() < 1) {
            return false;
        }
        final String combined = JsonUtils.optString3(rootData, "combined");
        final String description = JsonUtils.optString3(rootData, "description");
        final String image = JsonUtils.optString3(rootData, "image");
        item.setSid(JsonUtils.optString3(rootData, "sid"));
        final String download = JsonUtils.optString3(rootData, "download");
        String stream = JsonUtils.optString3(rootData, "stream");
        // The stream is replaced by one built from the youtube id when it is empty or the literal
        // text "null".
        if (!(stream instanceof String) || stream.length() == 0 || Intrinsics.areEqual(stream, "null")) {
            String youtubeId = JsonUtils.optString3(rootData, "youtube");
            if (youtubeId instanceof String && youtubeId.length() > 0) {
                stream = CaptionTrackCache.helper.toStreamUrl(youtubeId);
            }
        }
        // A missing duration or published value reads as 0 through optInt and optLong.
        final int dur = rootData.optInt("duration");
        final long posted = rootData.optLong("published");
        final String tags = JsonUtils.optString3(rootData, "tags");
        item.setDuration(TextFormatKt.formatInt(dur));
        item.setPosted(MonthYearKt.formatMonthYear(posted));
        item.setRated(AppFiles.formatCommaList(tags));
        item.setTitle(combined);
        item.setDescription(description);
        item.setThumbUrl(StringUtilsKt.unescapeUriPath2(StringUtilsKt.unescapeXml2(image)));
        if (StringsKt.indexOf(item.getThumbnail(), "http://", 0, false) == -1
            && StringsKt.indexOf(item.getThumbnail(), "https://", 0, false) == -1) {
            item.setThumbUrl("http://" + item.getThumbnail());
        }
        // org.json optDouble returns NaN for a missing or non-numeric field, so these offsets can
        // be NaN rather than null.
        item.setStreamOffset0(Double.valueOf(rootData.optDouble("offsetStream")));
        item.setStreamOffset1(item.getStreamOffset0());
        item.setOffset0(Double.valueOf(rootData.optDouble("offsetDownload")));
        // Same rule as in fillDetail: a stored offset1 survives only for keys in the AppContext
        // dictionary.
        if (!AppContext.INSTANCE.getDictionary().keys().contains(item.getKey()) || item.getOffset1() == null) {
            item.setOffset1(item.getOffset0());
        }
        // Only the stream and medium URLs come from this reply; high and low are always cleared.
        item.setUrlStream(!AppFiles.isValidText(stream) ? "" : stream);
        item.setUrlMedium(!AppFiles.isValidText(download) ? "" : download);
        item.setUrlHigh("");
        item.setUrlLow("");
        return true;
    }

    private final Double getMinuteOffset(String json) throws JSONException {
        return findOffsetValue(json, "/offset/m");
    }

    private final Double getSecondOffset(String json) throws JSONException {
        return findOffsetValue(json, "/offset/s");
    }

    /**
     * Builds the k argument that every query sends. It holds o "g", the app name as a, the version
     * as v, and d, an HS256 JWT whose single claim "at" is the current Unix time in seconds. A
     * JWTCreationException leaves d empty instead of propagating.
     */
    private final JSONObject buildSignedParams() {
        String signature;
        final AppContext instance = AppContext.INSTANCE;
        final String appName = instance.getAppName();
        final String appVersion = instance.getAppVersion();
        int i = 0;
        // the signing key repeats name, version and "g" in rotating order
        final StringBuilder keyBuilder = new StringBuilder();
        // Five rounds cycle through three orderings, 0,1,2,0,1. With name N and version V the key
        // is "g,N,V" + "N,g,V" + "N,V,g" + "g,N,V" + "N,g,V", with nothing between rounds.
        while (i < 5) {
            int variant = i % 3;
            if (variant != 0) {
                if (variant != 1) {
                    if (variant == 2) {
                        keyBuilder.append(appName + "," + appVersion + ",g");
                    }
                } else {
                    keyBuilder.append(appName + ",g," + appVersion);
                }
            } else {
                keyBuilder.append("g," + appName + ',' + appVersion);
            }
            i++;
        }
        final ArrayMap map = ArrayMapKt.arrayMapOf(new Pair[] { TuplesKt.to("at", Long.valueOf(new Date().getTime() / 1000)) });
        try {
            final com.auth0.jwt.algorithms.Algorithm algorithm = com.auth0.jwt.algorithms.Algorithm.HMAC256(keyBuilder.toString());
            final com.auth0.jwt.JWTCreator.Builder builder = com.auth0.jwt.JWT.create();
            Set keySet = map.keySet();
            Intrinsics.checkNotNullExpressionValue(keySet, "cs.keys");
            // Each claim value is read back as Long, which matches because the map holds only
            // "at".
            for (String key : (Set<String>) keySet) {
                builder.withClaim(key, (Long) map.get(key));
            }
            signature = builder.sign(algorithm);
            Intrinsics.checkNotNullExpressionValue(signature, "j.sign(alg)");
        } catch (com.auth0.jwt.exceptions.JWTCreationException e) {
            signature = "";
        }
        final JSONObject jsonObject = JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(new Pair[] { TuplesKt.to("o", "g"), TuplesKt.to("a", appName), TuplesKt.to("v", appVersion), TuplesKt.to("d", signature) }));
        return jsonObject;
    }

    /**
     * Scans the offset rules stored in preferences under path, in order. A rule is an object with
     * pattern p and value t. The first rule whose p, as a case-insensitive regex, matches anywhere
     * in json and whose t is a number wins, and t is returned as a Double. Non-object entries,
     * rules lacking p or t, non-string patterns and non-numeric t are skipped. No winner gives
     * null.
     */
    private final Double findOffsetValue(String json, String path) throws JSONException {
        final JSONArray offsetArray = AppContext.INSTANCE.getPreferences().getOffsetArray(path);
        final int len = offsetArray.length();
        for (int i = 0; i < len; i++) {
            Object entry = offsetArray.get(i);
            if (entry instanceof JSONObject) {
                JSONObject rule = (JSONObject) entry;
                if (rule.has("p") && rule.has("t")) {
                    Object pattern = rule.get("p");
                    if (pattern instanceof String
                            && SequencesKt.count(new Regex((String) pattern, RegexOption.IGNORE_CASE).findAll(json, 0)) > 0) {
                        Object value = rule.get("t");
                        if (value instanceof Number) {
                            return ValueUtilsKt.asDouble(value);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Turns each element of data.v.l into a display object with imageUrl, title, speaker,
     * remoteAddr, duration, published and tags. getJSONObject throws JSONException on a non-object
     * element, which aborts the whole list. Returns null when the reply has no data.v.
     */
    private final ArrayList parseTalkItems(String response) throws JSONException {
        JSONArray talks = parseTalkArray(response);
        if (talks == null) {
            return null;
        }
        final ArrayList arrayList = new ArrayList();
        int length = talks.length();
        for (int i = 0; i < length; i++) {
            JSONObject talk = talks.getJSONObject(i);
            JSONObject entry = new JSONObject();
            Intrinsics.checkNotNullExpressionValue(talk, "v");
            entry.put("imageUrl", JsonUtils.optString3(talk, "thumb"));
            entry.put("title", JsonUtils.optString3(talk, "title"));
            entry.put("speaker", JsonUtils.optString3(talk, "speaker"));
            final String name = JsonUtils.optString3(talk, "name");
            final AppContext instance = AppContext.INSTANCE;
            // remoteAddr is built from preferences with the talk name and the current locale code,
            // not the lang sent in the query.
            entry.put("remoteAddr", instance.getPreferences().getAddress(name, instance.getLocale().getCode()));
            entry.put("duration", TextFormatKt.formatInt(talk.optInt("duration")));
            entry.put("published", MonthYearKt.formatMonthYear(Long.valueOf(talk.optLong("published"))));
            entry.put("tags", AppFiles.formatCommaList(JsonUtils.optString3(talk, "tags")));
            arrayList.add(entry);
        }
        return arrayList;
    }

    /**
     * Supplies LanguagePlaceholder, which replaces "$lang$" with the current locale code, to
     * findInObjectWith for every object lookup.
     */
    @Override
    protected Object findInObject(String expression, Object value, JSONObject object) throws JSONException {
        return findInObjectWith(expression, value, object, LanguagePlaceholder.INSTANCE);
    }

    /**
     * The locale code is read at call time. The extraction path starts without the fallback flag,
     * so its full retry chain is available.
     */
    public final boolean loadItem(MovieItem item) throws JSONException {
        Intrinsics.checkNotNullParameter(item, "item");
        String code = AppContext.INSTANCE.getLocale().getCode();
        if (fetchDetailFromApi(item, code)) {
            return true;
        }
        return fillDetail(false, item, AppContext.INSTANCE.getLocale().getCode());
    }

    /**
     * Lists one page of talks from args sort, page, dur, lang and topic. A nonempty topic selects
     * the ttag query with a tag variable; otherwise tlist is used. Both go to the same endpoint
     * and are parsed by parseTalkItems.
     */
    public final ArrayList listTalks(JSONObject args) throws JSONException {
        Intrinsics.checkNotNullParameter(args, "args");
        final String sort = JsonUtils.optString3(args, "sort");
        // optInt gives page 0 when args has no page.
        final int page = args.optInt("page");
        final String durationRange = JsonUtils.optString3(args, "dur");
        String durationKey;
        // Maps dur to the duration filter: "0-6" → v0_6, "6-12" → v6_12, "12-18" → v12_18, "18+" →
        // v18. Any other string, including empty, → all.
        switch (durationRange) {
            case "0-6":
                durationKey = "v0_6";
                break;
            case "18+":
                durationKey = "v18";
                break;
            case "6-12":
                durationKey = "v6_12";
                break;
            case "12-18":
                durationKey = "v12_18";
                break;
            default:
                durationKey = "all";
                break;
        }
        final String lang = JsonUtils.optString3(args, "lang");
        String topic = JsonUtils.optString3(args, "topic");
        JSONObject variables;
        String endpoint;
        String query;
        if (topic.length() > 0) {
            variables = JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(new Pair[] { TuplesKt.to("k", buildSignedParams()), TuplesKt.to("tag", topic), TuplesKt.to("lang", lang), TuplesKt.to("o", sort), TuplesKt.to("p", JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(new Pair[] { TuplesKt.to("page", Integer.valueOf(page)) }))), TuplesKt.to("d", durationKey) }));
            endpoint = EncodedStrings.instance.firstText();
            query = "query($k:KeyType!,$tag:String!,$lang:String,$o:TedListSort,$p:PageInputType,$d:TedListDuration){v:ttag(k:$k,tag:$tag,lang:$lang,o:$o,p:$p,d:$d){ps,c,l{name,title,speaker,thumb,published,duration,tags}}}";
        } else {
            variables = JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(new Pair[] { TuplesKt.to("k", buildSignedParams()), TuplesKt.to("lang", lang), TuplesKt.to("o", sort), TuplesKt.to("p", JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(new Pair[] { TuplesKt.to("page", Integer.valueOf(page)) }))), TuplesKt.to("d", durationKey) }));
            endpoint = EncodedStrings.instance.firstText();
            query = "query($k:KeyType!,$lang:String,$o:TedListSort,$p:PageInputType,$d:TedListDuration){v:tlist(k:$k,lang:$lang,o:$o,p:$p,d:$d){ps,c,l{name,title,speaker,thumb,published,duration,tags}}}";
        }
        return parseTalkItems(StringUtilsKt.graphQuery(endpoint, query, variables));
    }

    /**
     * Search always sends the current locale code, not a lang from args, and page defaults to 0
     * through optInt.
     */
    public final ArrayList searchTalks(JSONObject args) throws JSONException {
        Intrinsics.checkNotNullParameter(args, "args");
        final int page = args.optInt("page");
        final String searchText = JsonUtils.optString3(args, "q");
        final JSONObject jsonObject = JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(new Pair[] { TuplesKt.to("k", buildSignedParams()), TuplesKt.to("p", JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(new Pair[] { TuplesKt.to("page", Integer.valueOf(page)) }))), TuplesKt.to("q", searchText), TuplesKt.to("lang", AppContext.INSTANCE.getLocale().getCode()) }));
        final String endpoint = EncodedStrings.instance.firstText();
        final String query = "query($k:KeyType!,$q:String!,$lang:String,$p:PageInputType){v:tsearch(k:$k,q:$q,lang:$lang,p:$p){ps,c,l{name,title,speaker,thumb,published,duration,tags}}}";
        return parseTalkItems(StringUtilsKt.graphQuery(endpoint, query, jsonObject));
    }

    /**
     * Fetches every tag with the ttags query. parseTalkArray is reused because the tag list also
     * sits at data.v.l. Returns null when the reply has no data.v.
     */
    public final ArrayList listTags() throws JSONException {
        final Pair[] pairArr = new Pair[1];
        pairArr[0] = TuplesKt.to("k", buildSignedParams());
        final JSONObject jsonObject = JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(pairArr));
        final String endpoint = EncodedStrings.instance.firstText();
        final String query = "query($k:KeyType!){v:ttags(k:$k){l{tag},c,ps}}";
        JSONArray talkArray = parseTalkArray(StringUtilsKt.graphQuery(endpoint, query, jsonObject));
        if (talkArray == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        int length = talkArray.length();
        for (int i = 0; i < length; i++) {
            // The raw tag is kept as the key. The shown title is the tag with '+' turned into
            // spaces and then capitalized, e.g. "climate+change" becomes "climate change" before
            // capitalizing.
            String tag = JsonUtils.optString3(JsonArraysKt.optObject(talkArray, i), "tag");
            JSONObject entry = new JSONObject();
            entry.put("tag", tag);
            entry.put("title", StringUtilsKt.capitalize(StringsKt.replace(tag, '+', ' ', false)));
            arrayList.add(entry);
        }
        // Sorted by title ignoring case, with empty titles first.
        CollectionsKt.sortWith(arrayList, new TalkTitleComparator());
        return arrayList;
    }
}
