/*
 * Counts subtitle lines, across vocabulary items, that contain a list of keywords. The global
 * vocabulary index is searched for the first keyword only, and each candidate line it points to is
 * fetched and checked against the whole list.
 */
package app.dictation;

import kotlin.jvm.internal.Intrinsics;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import app.talk.AppContext;
import app.talk.MovieItem;
import app.talk.SubtitleLoader;

import app.talk2.WordUtils;

import app.ui.JsonUtils;
import app.ui.MathUtilsKt;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public abstract class KeywordCountKt {
	/**
	 * The first keyword is normalized and lower-cased with the root locale before the lookup; an
	 * empty list counts 0.
	 */
	public static final int countKeywordMatches(ArrayList arrayList) {
		Intrinsics.checkNotNullParameter(arrayList, "<this>");
		if (arrayList.isEmpty()) {
			return 0;
		}
		Object obj = arrayList.get(0);
		Intrinsics.checkNotNullExpressionValue(obj, "keywords[0]");
		String str = (String) obj;
		String normalize = WordUtils.normalize(str);
		SimpleArrayMap<String, ArrayMap<Integer, ArrayList<Integer>>> index = AppContext.INSTANCE.getVocabulary().getIndex();
		String lowerCase = normalize.toLowerCase(Locale.ROOT);
		Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
		// Maps item number to the positions within that item that hold the word; no entry means no
		// match.
		ArrayMap<Integer, ArrayList<Integer>> matches = (ArrayMap<Integer, ArrayList<Integer>>) index.get(lowerCase);
		if (matches == null) {
			return 0;
		}
		Set<Integer> keySet = matches.keySet();
		Intrinsics.checkNotNullExpressionValue(keySet, "v.keys");
		int i = 0;
		ItemFetcher fetcher = new ItemFetcher();
		for (Integer num : keySet) {
			Intrinsics.checkNotNullExpressionValue(num, "i");
			int intValue = num.intValue();
			MathUtilsKt.noOp(arrayList, intValue < AppContext.INSTANCE.getVocabulary().getNames().size());
            // The item number indexes the vocabulary's names list; a number out of range throws.
            String name = (String) AppContext.INSTANCE.getVocabulary().getNames().get(num.intValue());
			Intrinsics.checkNotNullExpressionValue(name, "Global.vocaDictionary.names[i]");
			AppContext context = AppContext.INSTANCE;
			MovieItem mediaMatch = context.getDictionary().findItem(name);
			// Names with no matching dictionary item are skipped.
			if (mediaMatch == null) {
				continue;
			} else {
                SubtitleLoader loader = fetcher.getTItem(mediaMatch);
				ArrayList<Integer> positions = matches.get(num);
				if (positions == null) {
					continue;
				}
				for (Integer position : positions) {
					Intrinsics.checkNotNullExpressionValue(position, "i");
					JSONObject item = fetcher.getJsonItem(mediaMatch, loader, position.intValue());
					// A position whose item can't be fetched is not counted; each matching
					// position adds one, so duplicate positions count more than once.
					if (item != null && WordUtils.containsKeyword(JsonUtils.optString3(item, "content1"), arrayList)) {
						i++;
					}
				}
			}
		}
		return i;
	}
}
