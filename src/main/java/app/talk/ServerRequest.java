/*
 * Reads the app's remote config and builds the URLs and request payload drawn from it. Address
 * lookups read the "/common" entry and fill a URL template's placeholders through buildUrl. If the
 * entry is missing or isn't a string, they invalidate the cached config and try once more before
 * returning an empty string. getPopTopicOptions walks a nested path in the "/list" entry, and
 * buildPayload posts app and device details and returns what is extracted from the reply. Cache
 * keys are a fixed prefix plus the app version.
 */
package app.talk;

import androidx.collection.ArrayMap;
import androidx.collection.ArrayMapKt;

import app.ui.BaseActivity;
import app.ui.BaseRequest;
import app.ui.HostActivity;
import app.ui.JsonCodec;
import app.ui.StringUtilsKt;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerRequest extends BaseRequest {
    public ServerRequest() {
        String prefix = getPrefix();
        String fullKey = getFullKey();
        // Runs at construction, before any config is read, passing both the bare prefix and the
        // version-specific full key to deleteFilesWithPrefix.
        StringUtilsKt.deleteFilesWithPrefix(AppFiles.buildPath$default("", null, 1, null), prefix, fullKey);
    }

    /**
     * The retried flag caps the recursion at one retry: the first miss invalidates the cache and
     * calls again with true, and the second miss returns an empty string.
     */
    private final String resolveDestination(String name, String lang, boolean retried) {
        try {
            JSONObject json = loadJsonObject("/common");
            if (json.has("daddr")) {
                Object address = json.get("daddr");
                if (address instanceof String) {
                    return buildUrl((String) address, null, name, lang);
                }
            }
            if (retried) {
                return "";
            }
            invalidateCache();
            return resolveDestination(name, lang, true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private final String getPrefix() {
        return "SCIENARTBB.";
    }

    private final String getFullKey() {
        // The prefix followed by the app version, so each app version gets its own key.
        return getPrefix() + AppContext.instance.getVersion();
    }

    /**
     * Same retry-once pattern as resolveDestination, but it reads "saddr", also fills the :id:
     * placeholder, and declares JSONException instead of rethrowing it.
     */
    private final String resolveSource(String sourceId, String name, String lang, boolean retried) throws JSONException {
        JSONObject json = loadJsonObject("/common");
        if (json.has("saddr")) {
            Object address = json.get("saddr");
            if (address instanceof String) {
                return buildUrl((String) address, sourceId, name, lang);
            }
        }
        if (retried) {
            return "";
        }
        invalidateCache();
        return resolveSource(sourceId, name, lang, true);
    }

    @Override
    public String getSecret() {
        // The path built from the versioned full key.
        return AppFiles.buildPath$default(getFullKey(), null, 1, null);
    }

    @Override
    public int getSchemaVersion() {
        return SchemaVersion.current;
    }

    @Override
    public String buildPayload() {
        AppContext app = AppContext.instance;
        String platform = app.getPlatform();
        BaseActivity activity = app.getContextHolder().getContext();
        // Uses the host activity's own platform name when the current context is a HostActivity,
        // else the app-wide platform string.
        String platformName = activity instanceof HostActivity ? ((HostActivity) activity).getPlatformName() : platform;
        // App name, version, language, platform, device model, OS version and install ID, each
        // under a one-letter key.
        ArrayMap payload = ArrayMapKt.arrayMapOf(TuplesKt.to("n", app.getAppName()), TuplesKt.to("v", app.getVersion()), TuplesKt.to("l", app.getLocaleInfo().getLanguage()), TuplesKt.to("p", platformName), TuplesKt.to("d", app.getDeviceInfo().getDeviceModel()), TuplesKt.to("e", app.getDeviceInfo().getOsVersion()), TuplesKt.to("i", app.getDeviceInfo().getInstallId()));
        // The encoded map is posted as JSON to the text from EncodedStrings, and only what
        // extractHiddenData pulls from the response is returned.
        return StringUtilsKt.extractHiddenData(StringUtilsKt.postJson(EncodedStrings.instance.secondText(), JsonCodec.encode(payload)));
    }

    @Override
    public boolean refresh() {
        return super.refresh();
    }

    /** The config entry at path (e.g. "/detail"). */
    public final JSONObject fetchJson(String path) {
        return getObject(path);
    }

    public final String getAddress(String name, String lang) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(lang, "lang");
        return resolveDestination(name, lang, false);
    }

    /**
     * Each placeholder is replaced everywhere, case-sensitively, only when its argument is
     * non-null; a null leaves the placeholder in the result. For example, template ":lang:/:name:"
     * with name "a" and lang "en" gives "en/a".
     */
    public final String buildUrl(String template, String sourceId, String name, String lang) {
        Intrinsics.checkNotNullParameter(template, "s");
        if (sourceId != null) {
            template = StringsKt.replace(template, ":id:", sourceId, false);
        }
        if (name != null) {
            template = StringsKt.replace(template, ":name:", name, false);
        }
        if (lang != null) {
            return StringsKt.replace(template, ":lang:", lang, false);
        }
        return template;
    }

    /**
     * Walks /list, then args, popTopic and options; any missing key or wrong type along the way
     * returns a new empty array instead of throwing.
     */
    public final JSONArray getPopTopicOptions() throws JSONException {
        JSONObject json = loadJsonObject("/list");
        if (!json.has("args")) {
            return new JSONArray();
        }
        Object args = json.get("args");
        if (!(args instanceof JSONObject)) {
            return new JSONArray();
        }
        if (!((JSONObject) args).has("popTopic")) {
            return new JSONArray();
        }
        Object popTopic = ((JSONObject) args).get("popTopic");
        if (!(popTopic instanceof JSONObject)) {
            return new JSONArray();
        }
        if (!((JSONObject) popTopic).has("options")) {
            return new JSONArray();
        }
        Object options = ((JSONObject) popTopic).get("options");
        if (options instanceof JSONArray) {
            return (JSONArray) options;
        }
        return new JSONArray();
    }

    public final String getSourceUrl(String sid, String name, String lang) throws JSONException {
        Intrinsics.checkNotNullParameter(sid, "sid");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(lang, "lang");
        return resolveSource(sid, name, lang, false);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
