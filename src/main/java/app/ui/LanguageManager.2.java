package app.ui;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import app.talk.AppFiles;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public final class LanguageManager {

    private String code;
    private final ArrayList languageList;
    private final ArrayMap languageNames;
    private final ArrayMap englishNames;
    private final ArrayMap fallbackMap;
    private JSONArray recents;
    private PrefsStore prefs;

    private final PrefsStore getStore() {
        // The store is made on first use and the same one is reused afterwards.
        if (this.prefs == null) {
            this.prefs = new PrefsStore(AppFiles.getString("LanguageCode.1", null, 1, null));
        }

        PrefsStore prefsStore = this.prefs;
        return prefsStore;
    }

    // Looks the code up in the primary, fallback and extra maps in turn.
    private final String resolveIsoCode(String str) {
        // The first map whose entry has an "iso" key wins. An entry without "iso" falls through to
        // the next map, and if none match, str comes back unchanged.
        ArrayMap entry;
        String value;
        SimpleArrayMap primaryMap = this.getPrimaryMap();
        if (primaryMap.containsKey(str)) {
            Object obj = primaryMap.get(str);
            entry = (ArrayMap)obj;
            if (entry.containsKey("iso")) {
                value = (String)entry.get("iso");
                return (String)value;
            }
        }

        SimpleArrayMap simpleArrayMap = this.fallbackMap;

        if (simpleArrayMap.containsKey(str)) {
            Object fallbackValue = simpleArrayMap.get(str);
            entry = (ArrayMap)fallbackValue;
            if (entry.containsKey("iso")) {
                value = (String)entry.get("iso");
                return (String)value;
            }
        }

        SimpleArrayMap map = this.getExtraMap();
        if (!map.containsKey(str)) {
            return str;
        }

        Object obj = map.get(str);
        entry = (ArrayMap)obj;
        if (entry.containsKey("iso")) {
            value = (String)entry.get("iso");
            return (String)value;
        }

        return str;
    }

    private final String normalizeCode(String lowerCaseKey) {
        String lc = lowerCaseKey.toLowerCase(Locale.ROOT);

        String resolved = resolveIsoCode(lc);
        // Only the part before the first comma is kept, so "xx,yy" becomes "xx".
        int comma = resolved.indexOf(',');
        if (comma != -1) {
            resolved = StringUtilsKt.substringTo(resolved, comma);
        }

        return resolved;
    }

    public final ArrayMap getPrimaryMap() {
        return this.languageNames;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getDefaultLanguage() {
        String n = Locale.getDefault().getLanguage();
        return n;
    }

    public final String getDisplayName(String lowerCode) {
        String loc = getLocalizedName(lowerCode);
        String nat = getNativeName(lowerCode);
        // Shows "native (localized)", or just one name when the two match.
        if (loc.equals(nat)) {
            return loc;
        } else {
            String format = "%s (%s)";
            Object[] args = new Object[]{nat, loc};
            return String.format(format, args);
        }
    }

    public final String getNativeName(String lowerCode) {
        String lc = lowerCode.toLowerCase();
        String nativeName = lookupNativeName(lc);
        // A comma-separated native value keeps only its first name. An empty one falls back to the
        // localized name.
        if (nativeName.length() > 0) {
            int comma = nativeName.indexOf(',');
            if (comma != -1) {
                nativeName = nativeName.substring(0, comma);
            }
        } else {
            nativeName = getLocalizedName(lowerCode);
        }

        return nativeName;
    }

    public final String getLocalizedName(String lowerCode) {
        String localized = normalizeCode(lowerCode);
        if (localized.length() > 0) {
            return localized;
        } else {
            Locale locale = Locale.ROOT;
            String lc = lowerCode.toLowerCase(locale);
            SimpleArrayMap ms = StringUtilsKt.parseLocaleCodes(lc);
            String lcode = "";
            Object value = ms.get("lcode");
            if (value instanceof String) {
                lcode = this.normalizeCode((String)value);
            }

            if (lcode.length() > 0) {
                StringBuilder b = (new StringBuilder()).append(lcode);
                value = ms.get("ccode");
                String ccode = "";
                if (value instanceof String) {
                    ccode = ((String)value).toUpperCase(locale);
                }

                if (ccode.length() > 0) {
                    b.append(" (" + ccode + ")");
                }

                if (b.length() > 0) {
                    lowerCode = b.toString();
                }
            }

            return lowerCode;
        }
    }

    public final String lookupNativeName(String lowerCode) {

        // Uses the same map order as resolveIsoCode and returns "" when no map has a "native"
        // entry.
        SimpleArrayMap map = getPrimaryMap();
        Object value;
        ArrayMap primaryEntry;
        if (map.containsKey(lowerCode)) {
            value = map.get(lowerCode);
            primaryEntry = (ArrayMap)value;
            if (primaryEntry.containsKey("native")) {
                value = primaryEntry.get("native");
                return (String)value;
            }
        }

        SimpleArrayMap fallback = this.fallbackMap;
        ArrayMap fallbackEntry;
        if (fallback.containsKey(lowerCode)) {
            value = fallback.get(lowerCode);
            fallbackEntry = (ArrayMap)value;
            if (fallbackEntry.containsKey("native")) {
                value = fallbackEntry.get("native");
                return (String)value;
            }
        }

        SimpleArrayMap extra = this.getExtraMap();
        if (!extra.containsKey(lowerCode)) {
            return "";
        } else {
            value = extra.get(lowerCode);
            ArrayMap extraEntry = (ArrayMap)value;
            if (!extraEntry.containsKey("native")) { return ""; }
            value = extraEntry.get("native");
            return (String)value;
        }
    }

    public final JSONArray getRecents() {
        return this.recents;
    }

    public final ArrayList getLanguageList() {
        return this.languageList;
    }

    public final String getCurrentNativeName() {
        String nativeName = this.getNativeName(this.code);
        // The raw code is the last fallback, so an empty string is returned only when the code
        // itself is empty.
        if (nativeName.length() == 0) {
            nativeName = this.code;
        }

        return nativeName;
    }

    public final void addRecent(String lowerCode) {
        try {
            String name = getLocalizedName(lowerCode);
            // If the full code gives no name, the part before the dash is tried. If that is empty
            // as well, recents stays unchanged.
            if (name.length() == 0) {
                name = getLocalizedName(StringUtilsKt.beforeDash(lowerCode));
            }

            if (name.length() != 0) {
                // Rebuilds the list with lowerCode first and drops its older copy. For example,
                // ["fr","de"] plus "de" gives ["de","fr"]. The length is never capped.
                JSONArray array = new JSONArray();
                array.put(lowerCode);
                int count = this.recents.length();

                for (int i = 0; i < count; ++i) {

                    String recent = this.recents.getString(i);
                    if (!recent.equals(lowerCode)) {
                        array.put(recent);
                    }
                }
                this.recents = array;
            }
        } catch (Throwable thrown) {
            // rethrow never returns. The throw only lets this compile, and checked exceptions such
            // as JSONException from getString pass up undeclared.
            throw rethrow(thrown);
        }
    }

    public final void save() {
        this.getStore().putString("code", this.code);
        this.getStore().putArray("recents", this.recents);
        // Both values are put before save, so one call persists them together.
        this.getStore().save();
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final ArrayMap getExtraMap() {
        return this.englishNames;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so no cast check runs and the original
        // throwable escapes as is.
        throw (T) thrown;
    }
}
