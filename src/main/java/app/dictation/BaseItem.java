/*
 * Holds the loaders and stores for one dictation item, each built from the current query on its
 * first getter call and then kept in a field. Several public getters are aliases that return the
 * same subtitle loader or the same flag store. loadStats builds the flag store and, while its
 * brief detail file is absent, merges the older card and word stores whose files exist into it and
 * saves. rateMatch and fitsLimit pair, by index, the per-type progress store with the subtitle
 * loader's default translation list.
 */
package app.dictation;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

import app.talk.AppFiles;
import app.talk.CaptionLoader;
import app.talk.CurrentTranscript;
import app.talk.DictationType;
import app.talk.DrillStore;
import app.talk.LegacyTranscript;
import app.talk.ReviewStore;
import app.talk.SubtitleLoader;
import app.talk.TalkPage;
import app.talk.UnitStore;
import app.talk.VersionedStore;
import app.talk.VersionedTranscript;

import app.ui.MathUtilsKt;
import app.ui.StringUtilsKt;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseItem {
	private CaptionLoader dictionary;
	private SubtitleLoader wordIndex;
	private TalkPage phraseLookup;

	/**
	 * Per-type progress stores that getStatsFor picks between: Char uses charStats and Word uses
	 * wordStats.
	 */
	private ReviewStore charStats;
	private CurrentTranscript wordStats;

	/**
	 * Older stores read only by loadStats for merging; reset does not clear them, and loadStats
	 * nulls each one after merging it.
	 */
	private UnitStore charCache;
	private LegacyTranscript wordCache;
	private DrillStore stats;
	/**
	 * Every lazily built object takes this value at the time of its first getter call.
	 */
	private String query = "";

	private final UnitStore getCharCache() {
		if (this.charCache == null) {
			this.charCache = new UnitStore(this.query);
		}
		UnitStore cache = this.charCache;
		Intrinsics.checkNotNull(cache);
		return cache;
	}

	/**
	 * needsMerge is read before the store is built, so it reflects whether the detail file existed
	 * beforehand. The merge and the save run on every call for which that file is absent, not only
	 * the first.
	 */
	private final DrillStore loadStats() {
		boolean needsMerge = !StringUtilsKt.fileExists(AppFiles.getBriefDetailUrl(this.query));
		if (this.stats == null) {
			this.stats = new DrillStore(this.query);
		}
		if (needsMerge && this.stats != null) {
			if (StringUtilsKt.fileExists(AppFiles.getBriefCardUrl(this.query))) {
				DrillStore store = this.stats;
				Intrinsics.checkNotNull(store);
				store.mergeFrom(getCharCache());
				// Drops the merged-from store so it is not kept; a later merge builds it again
				// from the query.
				this.charCache = null;
			}
			if (StringUtilsKt.fileExists(AppFiles.getBriefWordUrl(this.query))) {
				DrillStore store = this.stats;
				Intrinsics.checkNotNull(store);
				store.mergeFrom(getWordCache());
				this.wordCache = null;
			}
			DrillStore saved = this.stats;
			Intrinsics.checkNotNull(saved);
			saved.save();
		}
		DrillStore result = this.stats;
		Intrinsics.checkNotNull(result);
		return result;
	}

	private final LegacyTranscript getWordCache() {
		if (this.wordCache == null) {
			this.wordCache = new LegacyTranscript(this.query);
		}
		LegacyTranscript cache = this.wordCache;
		Intrinsics.checkNotNull(cache);
		return cache;
	}

	/**
	 * Returns 0 when the entry, the translation list or the segment is missing, and 2 when there
	 * is nothing to count. Otherwise it returns 3 above 0.9, 2 above 0.5, else 1. Example (Char):
	 * 1 tried of 20 gives 1 - 1/20 = 0.95, so 3. By word the first two misses are free: 3 tried
	 * of 10 words gives 1 - 1/10 = 0.9, so 2.
	 */
	public final int rateMatch(app.talk.DictationType dictationType, int i) {
		double used;
		double total;
		double adjusted;
		Intrinsics.checkNotNullParameter(dictationType, "type");
		ProgressStore progress = getStatsFor(dictationType);
		ProgressStore.ProgressEntry entry = (ProgressStore.ProgressEntry) progress.getEntries().get(i);
		if (entry == null) {
			return 0;
		}
		ArrayList translations = this.getWordIndex().loadDefaultTranslation();
		if (translations == null) {
			return 0;
		}
        JSONObject obj = (JSONObject) translations.get(i);
		TextSegments segments = this.getWordIndex().getSegment(i);
		if (segments == null) {
			return 0;
		}
		double tried = (double) entry.getTried();
		switch (dictationType) {
			case Char:
				used = tried;
				total = (double) segments.getCount();
				break;
			case Word:
				// Word mode forgives two tries, clamped at zero, and divides by the number of
				// segments rather than by segments.getCount().
				adjusted = MathUtilsKt.maxDouble(tried - 2.0, 0.0);
				int size = segments.getSegments().size();
				total = (double) size;
				used = adjusted;
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}
		// Guards the division below, where a zero total would give infinity or NaN instead of a
		// rating.
		if (total == 0.0) {
			return 2;
		}
		// Tries beyond the total push the ratio below zero, which still rates 1: 12 tried of 10
		// characters gives 1 - 1.2 = -0.2.
		double ratio = 1 - (used / total);
		if (ratio > 0.9d) {
			return 3;
		}
		return ratio > 0.5d ? 2 : 1;
	}

	/**
	 * Puts " | " between keywords, so ["a", "b"] gives "a | b".
	 */
	protected final String joinKeywords(ArrayList keywords) {
		Intrinsics.checkNotNullParameter(keywords, "a");
		if (keywords.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = keywords.iterator();
		while (it.hasNext()) {
			String next = it.next();
			// The separator depends on the builder's length, so a leading empty keyword adds none:
			// ["", "b"] gives "b".
			if (sb.length() > 0) {
				sb.append(" | ");
			}
			sb.append(next);
		}
		String result = sb.toString();
		Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
		return result;
	}

	public final String getQuery() {
		return this.query;
	}

	// The item's name is the query its loaders and stores are built for.
	public final String getName() {
		return this.query;
	}

	public final void setName(String name) {
		setQuery(name);
	}

	// The item's subtitle lines (its word index loader), under the fetchers' and indexes' names.
	public final SubtitleLoader getSubtitles() {
		return getWordIndex();
	}

	/**
	 * getSegmentList, getScript and getLoader all return the one cached word index loader.
	 */
	public final SubtitleLoader getSegmentList() {
		return getWordIndex();
	}

	public final SubtitleLoader getScript() {
		return getWordIndex();
	}

	public final SubtitleLoader getLoader() {
		return getWordIndex();
	}

	// Releases the loaders and stores; a later getter builds them again.
	public final void dispose() {
		reset();
	}

	/**
	 * The same store that getStatsFor picks for the type.
	 */
	public final ProgressStore getProgressStore(DictationType dictationType) {
		return getStatsFor(dictationType);
	}

	public final FlagStore getFlagStore() {
		return getStats();
	}

	// The name as the talk's web address takes it (the scripts' share text).
	public final String getText() {
		return this.query;
	}

	// The id the logs record the item under: its name.
	public final String itemId() {
		return this.query;
	}

	public final CaptionLoader getDictionary() {
		if (this.dictionary == null) {
			this.dictionary = new CaptionLoader(this.query);
		}
		CaptionLoader loader = this.dictionary;
		Intrinsics.checkNotNull(loader);
		return loader;
	}

	/**
	 * Each call re-runs loadStats, so a missing detail file means another merge and save.
	 */
	public final VersionedStore getStats() {
		return loadStats();
	}

	// The per-line flag (mark) store, under the names the vocabulary cards use.
	public final VersionedStore lines() {
		return loadStats();
	}

	/**
	 * scenes and variants are further aliases of the same merged store.
	 */
	public final VersionedStore scenes() {
		return loadStats();
	}

	public final VersionedStore variants() {
		return loadStats();
	}

	/**
	 * rateMatch and fitsLimit read translations and segments from this loader by index.
	 */
	public final SubtitleLoader getWordIndex() {
		if (this.wordIndex == null) {
			this.wordIndex = new SubtitleLoader(this.query);
		}
        SubtitleLoader loader = this.wordIndex;
		Intrinsics.checkNotNull(loader);
		return loader;
	}

	/**
	 * Char selects the review store and Word the current transcript store; a value outside these
	 * cases throws NoWhenBranchMatchedException.
	 */
	public final VersionedTranscript getStatsFor(DictationType dictationType) {
		VersionedTranscript stats;
		Intrinsics.checkNotNullParameter(dictationType, "type");
		switch (dictationType) {
			case Char:
				stats = getCharStats();
				break;
			case Word:
				stats = getWordStats();
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}
		return stats;
	}

	public final ReviewStore getCharStats() {
		if (this.charStats == null) {
			this.charStats = new ReviewStore(this.query);
		}
		ReviewStore stats = this.charStats;
		Intrinsics.checkNotNull(stats);
		return stats;
	}

	public final CurrentTranscript getWordStats() {
		if (this.wordStats == null) {
			this.wordStats = new CurrentTranscript(this.query);
		}
		CurrentTranscript stats = this.wordStats;
		Intrinsics.checkNotNull(stats);
		return stats;
	}

	/**
	 * Unlike the other getters, it does not keep an empty page, so callers get a new instance on
	 * every call while the page has no items.
	 */
	public final TalkPage getPhraseLookup() {
		TalkPage page = this.phraseLookup;
		if (page != null) {
			Intrinsics.checkNotNull(page);
			if (!page.getItems().isEmpty()) {
				TalkPage existing = this.phraseLookup;
				Intrinsics.checkNotNull(existing);
				return existing;
			}
		}
		// Reload when nothing was loaded yet or the loaded page is empty.
		this.phraseLookup = new TalkPage(this.query);
		TalkPage created = this.phraseLookup;
		Intrinsics.checkNotNull(created);
		return created;
	}

		/**
		 * True when, for every translation index, a progress entry exists and its current value is
		 * at least the length of that translation's content1; a missing translation list counts as
		 * fitting. Example: a 12-character content1 with current 10 gives false.
		 */
		public final boolean fitsLimit(app.talk.DictationType dictationType) {
		try {
			Intrinsics.checkNotNullParameter(dictationType, "type");
			ProgressStore progress = getStatsFor(dictationType);
			ArrayList translations = getWordIndex().loadDefaultTranslation();
			if (translations != null) {
				int size = translations.size();
				for (int i = 0; i < size; i++) {
					ProgressStore.ProgressEntry entry = (ProgressStore.ProgressEntry) progress.getEntries().get(i);
					if (entry == null) {
						return false;
					}
					JSONObject obj = (JSONObject) translations.get(i);
					if (obj.getString("content1").length() > entry.getCurrent()) {
						return false;
					}
				}
			}
			return true;
		} catch (Throwable thrown) {
			// Checked exceptions, such as a JSONException from getString when content1 is absent,
			// leave unwrapped.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Clears every lazily built object except charCache and wordCache, and keeps the query; the
	 * next getter rebuilds from the current query.
	 */
	public final void reset() {
		this.dictionary = null;
		this.wordIndex = null;
		this.phraseLookup = null;
		this.charStats = null;
		this.wordStats = null;
		this.stats = null;
	}

	/**
	 * Objects already built for the previous query stay cached until reset is called.
	 */
	public final void setQuery(String str) {
		Intrinsics.checkNotNullParameter(str, "<set-?>");
		this.query = str;
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the throwable leave unchanged; the RuntimeException return type
		// only lets callers write throw.
		throw (T) thrown;
	}
}
