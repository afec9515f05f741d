/*
 * Reads and writes arrays of JSON objects kept in per-key files under the store name a subclass
 * supplies, and caches each list it reads by key. getCachedArray loads the "arr" entry and keeps
 * only its object elements. buildUpdatedStore and saveArray clean each object's content text
 * before writing. The static TimeLookup finds the element whose time span covers a given time in
 * such a list.
 */
package app.dictation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.collection.ArrayMap;

import app.talk.AppFiles;

import app.ui.PrefsStore;
import app.ui.StringUtilsKt;

import kotlin.text.StringsKt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonArrayStore {
	public static final TimeLookup timeLookup = new TimeLookup(null);
	private final String name;
	/**
	 * Key to list of JSON objects; only getCachedArray fills it, and nothing shown updates or
	 * clears it.
	 */
	private final ArrayMap cache = new ArrayMap();

	public JsonArrayStore(String name) {
		Intrinsics.checkNotNullParameter(name, "name");
		this.name = name;
	}

	public abstract String getStoreName();

	/** The array under key, as getCachedArray reads it. */
	public final ArrayList loadArray(String key) {
		return getCachedArray(key);
	}

	/**
	 * A cache hit returns the same list instance, so a caller that changes the list changes the
	 * cache.
	 */
	public final ArrayList getCachedArray(String key) {
		try {
			Intrinsics.checkNotNullParameter(key, "k");
			ArrayList cached = (ArrayList) this.cache.get(key);
			if (cached != null) {
				return cached;
			}
			String url = AppFiles.getSentenceUrl(this.getStoreName(), key);
			JSONArray array = new PrefsStore(url).getArray("arr");
			if (array != null) {
				ArrayList arrayList = new ArrayList();
				int length = array.length();
				for (int i = 0; i < length; i++) {
	                Object obj = array.get(i);
					// Elements that are not JSON objects are dropped.
					if (obj instanceof JSONObject) {
						arrayList.add(obj);
					}
				}
				// When no objects remain, or the file has no array, null is returned and nothing
				// is cached, so the next call reads the file again.
				if (!arrayList.isEmpty()) {
					this.cache.put(key, arrayList);
					return arrayList;
				}
			}
			return null;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Writes the file only; a list already cached by getCachedArray for this key is left unchanged.
	 */
	protected final void saveArray(String k, JSONArray arr) {
		Intrinsics.checkNotNullParameter(k, "k");
		Intrinsics.checkNotNullParameter(arr, "arr");
		this.buildUpdatedStore(k, arr).save();
	}

	/**
	 * Creates the parent directory of the key's file first. Does not save; saveArray calls save on
	 * the result.
	 */
	protected final PrefsStore buildUpdatedStore(String k, JSONArray arr) {
		try {
			Intrinsics.checkNotNullParameter(k, "k");
			Intrinsics.checkNotNullParameter(arr, "arr");
			String sentenceUrl = AppFiles.getSentenceUrl(getStoreName(), k);
			StringUtilsKt.ensureDirectory(StringUtilsKt.parentDirectory(sentenceUrl));
			PrefsStore prefsStore = new PrefsStore(sentenceUrl);
			ArrayList arrayList = new ArrayList();
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				// getJSONObject throws on a non-object element, which aborts the whole build; the
				// objects in arr are changed in place.
				JSONObject item = arr.getJSONObject(i);
				String content = item.optString("content", "");
				Intrinsics.checkNotNullExpressionValue(content, "content");
				// The content is XML-unescaped, then HTML-unescaped, then trimmed; a missing
				// content field is written as an empty string.
				item.put("content", StringsKt.trim(StringUtilsKt.unescapeHtml(StringUtilsKt.unescapeXml(content))).toString());
				arrayList.add(item);
			}
			prefsStore.putArray("arr", new JSONArray(arrayList));
			return prefsStore;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Holds no state; callers reach it through JsonArrayStore.timeLookup.
	 */
	public static final class TimeLookup {
		private TimeLookup() {
		}

		public /* synthetic */ TimeLookup(DefaultConstructorMarker marker) {
			this();
		}

		// Binary search for the entry whose [startTime, startTime + duration] covers the given time.
		private final int binarySearch(int time, int low, int high, ArrayList arrayList) {
			while (low <= high) {
				// Expects entries sorted by startTime; otherwise a covering entry can be missed.
				int mid = (low + high) >> 1;
                Object obj = arrayList.get(mid);
				Intrinsics.checkNotNullExpressionValue(obj, "arr[x]");
				JSONObject item = (JSONObject) obj;
				int startTime = item.optInt("startTime", 0);
				int duration = item.optInt("duration", 0);
				// Both ends are inclusive, and a missing startTime or duration counts as 0.
				// Example: spans (0, 1000) and (1000, 500) at time 1200: mid 0 ends at 1000, so
				// low becomes 1; mid 1 covers 1000 to 1500 and is returned.
				if (startTime <= time) {
					if (startTime + duration >= time) {
						return mid;
					}
					low = mid + 1;
				} else {
					high = mid - 1;
				}
			}
			// An empty list starts with high at -1, so it also gives -1.
			return -1;
		}

		public final int findIndexAt(int time, ArrayList arrayList) {
			Intrinsics.checkNotNullParameter(arrayList, "arr");
			return binarySearch(time, 0, arrayList.size() - 1, arrayList);
		}
	}
}
