/*
 * Keeps one translation provider and one of its options per slot, and turns a slot plus text into
 * a lookup URL. The selections live in two string maps. They are loaded from a PrefsStore under
 * keys prefixed with the source language, and they are saved after every change. setLanguage must
 * run first: it reloads the selections for that language and rebuilds the provider table from the
 * service's JSON array. Reads check the stored choices against that table on each call, so an
 * unknown choice falls back to the default translator or to the first option.
 */
package app.talk2

import android.content.Context
import androidx.collection.ArrayMap
import app.talk.AppContext
import app.talk.StringRes
import app.ui.CachedJsonStore
import app.ui.JsonUtils
import app.ui.PrefsStore
import app.ui.StringUtilsKt
import app.ui.noOp
import app.ui.toJsonObject
import org.json.JSONArray
import org.json.JSONObject

abstract class TranslationSettings {

    abstract fun getService(): CachedJsonStore

    abstract fun getDictionaryName(): String

    abstract fun getSourceLanguage(): String

    abstract fun getOptionsSuffix(): String

    abstract fun getLabelsSuffix(): String

    /**
     * getStore() creates this on first use, and init already reaches it through loadAll(). Because
     * it is declared above init, its null initializer runs first and does not wipe the new store.
     */
    private var store: PrefsStore? = null

    /**
     * Maps a provider label to "addrs" (URL templates). Only when the provider has options does it
     * also hold "opts" (option key to sl, tl, ap and optional l) and "oarr" (the sorted option
     * keys).
     */
    private val dictionaries: ArrayMap<String, ArrayMap<String, Any>> = ArrayMap()
    private val labels: ArrayList<String> = ArrayList()
    /**
     * This id stands for the built-in translator: it has no dictionary, yet isKnownLabel always
     * accepts it.
     */
    private val defaultLabel = "googleTranslate"
    private val selectedLabels: ArrayMap<String, String> = ArrayMap() // key: s{index}
    private val selectedOptions: ArrayMap<String, String> = ArrayMap() // key: o{index}

    /**
     * This runs after the fields above are initialized, so loadAll() can fill the two selection
     * maps.
     */
    init {
        loadAll()
    }

    // Declared after the init block, so it is still unset while loadAll() runs.
    private var sourceLanguage: String = ""

    /**
     * Every putLabel and putOption ends here, so each change is written under the current
     * language's keys and saved at once.
     */
    private fun saveSettings() {
        getStore().putObject(labelsKey(), buildLabelsJson())
        getStore().putObject(optionsKey(), buildOptionsJson())
        getStore().save()
    }

    private fun buildOptionsJson(): JSONObject {
        return toJsonObject(selectedOptions)
    }

    private fun buildLabelsJson(): JSONObject {
        return toJsonObject(selectedLabels)
    }

    /**
     * Only the first address template is used, with the escaped text placed wherever ":t:"
     * appears.
     */
    private fun buildTranslateUrl(label: String, text: String): String {
        val dict = dictionaries[label]!!
        val addrs = dict["addrs"] as ArrayList<*>
        val template = addrs[0] as String
        return template.replace(":t:", StringUtilsKt.escapeUriPathValue(text))
    }

    /**
     * The option's "ap" picks the template by its position in "addrs". For option key "enfr" and
     * template "/:o:/:t:", the result is "/enfr/" followed by the escaped text. The label must
     * have options, or the !! or the cast fails.
     */
    private fun buildOptionUrl(label: String, optionKey: String, text: String): String {
        val dict = dictionaries[label]!!
        val opts = dict["opts"] as ArrayMap<String, ArrayMap<String, Any>>
        noOp(this, opts.containsKey(optionKey))
        val option = opts[optionKey]!!
        val addrIndex = option["ap"] as Int
        val addrs = dict["addrs"] as ArrayList<*>
        val template = addrs[addrIndex] as String
        return template.replace(":o:", optionKey).replace(":t:", StringUtilsKt.escapeUriPathValue(text))
    }

    private fun loadAll() {
        loadLabels()
        loadOptions()
    }

    /**
     * The lookup tries the language-prefixed key, then the bare suffix key, then an empty object.
     * The map is cleared first, so no entry from an earlier language survives.
     */
    private fun loadOptions() {
        val json = getStore().getObject(optionsKey())
            ?: getStore().getObject(getOptionsSuffix())
            ?: JSONObject()
        selectedOptions.clear()
        val iter = json.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            val value = JsonUtils.optString3(json, key)
            selectedOptions.put(key, value)
        }
    }

    private fun loadLabels() {
        val json = getStore().getObject(labelsKey())
            ?: getStore().getObject(getLabelsSuffix())
            ?: JSONObject()
        selectedLabels.clear()
        val iter = json.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            val value = JsonUtils.optString3(json, key)
            selectedLabels.put(key, value)
        }
    }

    /**
     * With source language "en" and suffix "S", the key is "en-S".
     */
    private fun optionsKey(): String {
        return sourceLanguage + "-" + getOptionsSuffix()
    }

    private fun labelsKey(): String {
        return sourceLanguage + "-" + getLabelsSuffix()
    }

    /**
     * Builds an option's display name in this order: the "l" text with language tokens filled in;
     * otherwise the names of the "sl" and "tl" languages joined as "source->target"; otherwise the
     * fallback, which callers pass as the option key.
     */
    private fun formatLabel(opt: ArrayMap<String, Any>, fallback: String): String {
        val label = opt["l"]
        if (label is String && label.isNotEmpty()) {
            var result: String = label
            // Tokens like ":en:" become the language name for that code, or the code itself when the
            // name is empty. IGNORE_CASE lets ":EN:" match, and the code is passed on unchanged.
            val lookupPattern = ":([a-z]+):"
            val re = Regex(lookupPattern, RegexOption.IGNORE_CASE)
            for (match in re.findAll(label)) {
                val lang = label.substring(match.groups[1]!!.range)
                val glyph = AppContext.instance.languages().nameOf(lang)
                val token = ":$lang:"
                result = result.replace(token, if (glyph.isNotEmpty()) glyph else lang)
            }
            return result
        }
        // Unlike the token branch, an empty language name here is not replaced by the code.
        val src = opt["sl"] as? String
        val tgt = opt["tl"] as? String
        if (src != null && tgt != null) {
            val app = AppContext.INSTANCE
            val srcGlyph = app.languages().nameOf(src)
            val tgtGlyph = app.languages().nameOf(tgt)
            return "$srcGlyph->$tgtGlyph"
        }
        return fallback
    }

    // ── Public API ───────────────────────────────

    fun isDefault(label: String): Boolean {
        return label == defaultLabel
    }

    fun isKnownLabel(label: String): Boolean {
        if (label == defaultLabel) return true
        return dictionaries.containsKey(label)
    }

    /**
     * The label must have a dictionary with options. A missing label fails at the !!, and a label
     * without "opts" fails at the cast.
     */
    fun hasOption(label: String, option: String): Boolean {
        noOp(this, dictionaries.containsKey(label))
        val dict = dictionaries[label]!!
        val opts = dict["opts"] as ArrayMap<String, ArrayMap<String, Any>>
        return opts.containsKey(option)
    }

    /**
     * Without force, asking for the current language again does nothing, so the loaded table and
     * selections stay as they are.
     */
    fun setLanguage(sl: String, force: Boolean) {
        noOp(this, sl.isNotEmpty())
        if (!force && sl == sourceLanguage) return
        sourceLanguage = sl
        // The selections are reloaded only after sourceLanguage changes, because their keys are
        // built from it.
        loadLabels()
        loadOptions()
        dictionaries.clear()
        labels.clear()
        // The codes from translateCodes() are parsed as a JSON array, with non-string items
        // dropped. Their order decides how options are sorted by target language.
        val fontsJson = JSONArray(AppContext.instance.languages().translateCodes())
        val fontLanguages = ArrayList<String>()
        for (i in 0 until fontsJson.length()) {
            val code = fontsJson.get(i)
            if (code is String) fontLanguages.add(code)
        }
        // If a later element has the same label, it replaces the earlier dictionary, but labels
        // ends up holding that label twice.
        val dictLabels = getService().getArray(getDictionaryName())
        for (i in 0 until dictLabels.length()) {
            val code = dictLabels.optJSONObject(i)
            noOp(this, code.has("label"))
            noOp(this, code.has("addrs"))
            val label = JsonUtils.optString3(code, "label")
            val addrs = code.optJSONArray("addrs")
            val addrArray = ArrayList<String>()
            // Non-string addresses are skipped, which shifts the positions that an option's "ap"
            // refers to.
            for (j in 0 until addrs.length()) {
                val addr = addrs.get(j)
                if (addr is String) addrArray.add(addr)
            }
            val optionsMap = ArrayMap<String, ArrayMap<String, Any>>()
            val optionsArray = ArrayList<String>()
            val optionValues = JsonUtils.optArray(code, "opts")
            for (j in 0 until optionValues.length()) {
                val oc = optionValues.optJSONObject(j)
                noOp(this, oc.has("v"))
                noOp(this, oc.has("sl"))
                noOp(this, oc.has("tl"))
                val option = JsonUtils.optString3(oc, "v")
                val optionLabel = JsonUtils.optString3(oc, "l")
                val asl = JsonUtils.optString3(oc, "sl")
                val atl = JsonUtils.optString3(oc, "tl")
                val ap = oc.optInt("ap", 0)
                val opt = ArrayMap<String, Any>()
                opt["sl"] = asl
                opt["tl"] = atl
                opt["ap"] = ap
                if (optionLabel.isNotEmpty()) opt["l"] = optionLabel
                // If "v" repeats, the last option's data is kept, but the key appears twice in
                // optionsArray.
                optionsMap[option] = opt
                optionsArray.add(option)
            }
            // The current language is the comparator's target, so options whose source language
            // matches it win ties.
            val comparator = EntryComparator(optionsMap, fontLanguages, sl)
            optionsArray.sortWith(comparator)
            val dic = ArrayMap<String, Any>()
            dic["addrs"] = addrArray
            // A provider without options gets neither "opts" nor "oarr", and getOption then
            // returns null for it.
            if (!optionsMap.isEmpty()) {
                noOp(this, optionsArray.isNotEmpty())
                dic["opts"] = optionsMap
                dic["oarr"] = optionsArray
            }
            dictionaries[label] = dic
            labels.add(label)
        }
        labels.sort()
        // With no saved selection, slots 0–2 are seeded and each one is saved. A slot without a
        // dictionary gets the default.
        if (selectedLabels.isEmpty()) {
            putLabel(0, defaultLabel)
            putLabel(1, labels.getOrElse(0) { defaultLabel })
            putLabel(2, labels.getOrElse(1) { defaultLabel })
        }
    }

    fun getLabels(): ArrayList<String> {
        return labels
    }

    /**
     * The store is named by getSourceLanguage(), not by the sourceLanguage field, so one store
     * holds the keys for every language.
     */
    protected fun getStore(): PrefsStore {
        if (store == null) {
            store = PrefsStore(getSourceLanguage())
        }
        return store!!
    }

    /**
     * Returns null for the default translator, for an unknown label, or when "oarr" is missing.
     * Otherwise it returns the saved option if the provider still has it, else the first sorted
     * option. For example, with oarr ["a","b"] and a saved "z", the result is "a".
     */
    fun getOption(index: Int): String? {
        val key = getLabel(index)
        if (key == defaultLabel || !dictionaries.containsKey(key)) return null
        noOp(this, dictionaries.containsKey(key))
        val selected = selectedOptions["o$index"]
        // "opts" is checked first because hasOption fails for a provider without options.
        if (selected != null && dictionaries[key]!!.containsKey("opts") && hasOption(key, selected)) return selected
        val dict = dictionaries[key]!!
        val oarr = dict["oarr"] as? ArrayList<*> ?: return null
        noOp(this, oarr.isNotEmpty())
        return oarr[0] as String
    }

    fun getOptionLabel(index: Int): String? {
        val option = getOption(index) ?: return null
        noOp(this, option.isNotEmpty())
        val key = getLabel(index)
        noOp(this, key != defaultLabel)
        noOp(this, dictionaries.containsKey(key))
        val dict = dictionaries[key]!!
        val opts = dict["opts"] as? ArrayMap<String, ArrayMap<String, Any>> ?: return null
        noOp(this, opts.containsKey(option))
        val o = opts[option]!!
        return formatLabel(o, option)
    }

    /**
     * Returns the names in "oarr" order, so position i names oarr[i]. The slot must hold a
     * provider with options.
     */
    fun getOptionLabels(index: Int): ArrayList<String>? {
        val key = getLabel(index)
        noOp(this, key != defaultLabel)
        noOp(this, dictionaries.containsKey(key))
        val dict = dictionaries[key]!!
        val oarr = dict["oarr"] as ArrayList<String>
        val opts = dict["opts"] as? ArrayMap<String, ArrayMap<String, Any>> ?: return null
        val result = ArrayList<String>()
        for (option in oarr) {
            noOp(this, opts.containsKey(option))
            val o = opts[option]!!
            result.add(formatLabel(o, option))
        }
        return result
    }

    /**
     * Position 0 holds the default translator's localized name. The labels after it come from the
     * app-wide instance in AppContext, which need not be this object.
     */
    fun getLanguageLabels(context: Context): ArrayList<String> {
        val arr = ArrayList<String>()
        arr.add(context.resources.getString(StringRes.defaultTranslatorName))
        for (l in AppContext.instance.getTranslationSettings().getLabels()) {
            arr.add(l)
        }
        return arr
    }

    /**
     * Only slots whose index is below the map's size are read. If only s0 and s5 are saved, the
     * size is 2, so index 5 gives the default. A saved label that is no longer known also gives
     * the default.
     */
    fun getLabel(index: Int): String {
        if (index < selectedLabels.size) {
            val key = selectedLabels["s$index"]
            if (key != null && isKnownLabel(key)) return key
        }
        return defaultLabel
    }

    fun getDisplayLabel(context: Context, index: Int): String {
        val label = getLabel(index)
        return if (label == defaultLabel) context.resources.getString(StringRes.defaultTranslatorName) else label
    }

    /**
     * An unknown label is stored as the default id.
     */
    fun putLabel(index: Int, label: String) {
        if (isKnownLabel(label)) selectedLabels["s$index"] = label
        else selectedLabels["s$index"] = defaultLabel
        saveSettings()
    }

    /**
     * The localized default name maps back to the default id, which is the reverse of
     * getDisplayLabel.
     */
    fun setLabelFromText(context: Context, index: Int, text: String) {
        val label = if (text == context.resources.getString(StringRes.defaultTranslatorName)) defaultLabel else text
        putLabel(index, label)
    }

    /**
     * The option is stored without checking the provider; getOption ignores a saved option the
     * provider lacks.
     */
    fun putOption(index: Int, option: String) {
        selectedOptions["o$index"] = option
        saveSettings()
    }

    /**
     * The given label is matched against formatLabel output. The first option in the map's key
     * order that matches is saved, and if none matches nothing is saved. The slot must hold a
     * provider with options.
     */
    fun selectOptionByLabel(index: Int, label: String) {
        val key = getLabel(index)
        noOp(this, key != defaultLabel)
        noOp(this, dictionaries.containsKey(key))
        val dict = dictionaries[key]!!
        val opts = dict["opts"] as ArrayMap<String, ArrayMap<String, Any>>
        for (option in opts.keys) {
            noOp(this, opts.containsKey(option))
            val o = opts[option]!!
            if (formatLabel(o, option) == label) {
                putOption(index, option)
                break
            }
        }
    }

    /**
     * The default translator gets StringUtilsKt's URL for the text and the source language. Other
     * providers use their option template when getOption returns one, and their first address
     * otherwise.
     */
    fun translate(index: Int, text: String): String {
        val key = getLabel(index)
        if (key == defaultLabel) return StringUtilsKt.buildTranslateUrl(text, sourceLanguage)
        val option = getOption(index)
        if (option != null) return buildOptionUrl(key, option, text)
        return buildTranslateUrl(key, text)
    }

    // ── Names the dictionary panel uses for the same slots ──
    fun url(index: Int, text: String): String? = translate(index, text)
    fun providerId(index: Int): String = getLabel(index)
    fun providerName(context: Context, index: Int): String = getDisplayLabel(context, index)
    fun providerNames(context: Context): ArrayList<String> = getLanguageLabels(context)
    fun setProviderName(context: Context, index: Int, text: String) = setLabelFromText(context, index, text)
    fun usesGoogleTranslate(label: String): Boolean = isDefault(label)
    // Null for a provider without options (and for the default translator).
    fun options(index: Int): ArrayList<String>? = if (getOption(index) == null) null else getOptionLabels(index)
    fun selectedOption(index: Int): String? = getOptionLabel(index)
    fun setSelectedOption(index: Int, label: String) = selectOptionByLabel(index, label)
    fun prepare(sl: String, force: Boolean) = setLanguage(sl, force)

    // ── Sort: by target language position in the known language list, then options whose
    // source language matches the current one first, then by option key ──
    class EntryComparator(
        val optionsMap: ArrayMap<String, ArrayMap<String, Any>>,
        val languageVersions: ArrayList<String>,
        val target: String
        ) : Comparator<String> {
        // Every compared key must be in optionsMap. For example, with languageVersions
        // ["en","fr"], an option targeting "en" sorts before one targeting "fr", and both sort
        // before one targeting the unlisted "de". Equal positions, or two unlisted targets, fall
        // through to the source-language check.
        override fun compare(o1: String, o2: String): Int {
            val a1 = optionsMap[o1]!!
            val a2 = optionsMap[o2]!!
            val l1 = a1["tl"]!!
            val l2 = a2["tl"]!!
            val p1 = languageVersions.indexOf(l1)
            val p2 = languageVersions.indexOf(l2)
            if(p1 != -1 && p2 != -1){
                if(p1 < p2) return -1
                else if(p1 > p2) return 1
            }else if(p1 != -1){
                return -1
            }else if(p2 != -1){
                return 1
            }
            val optionLabel1 = a1["sl"]!!
            val optionLabel2 = a2["sl"]!!
            val b1 = optionLabel1 == target
            val b2 = optionLabel2 == target
            // When the source-language check leaves a tie, the option keys are compared in plain
            // string order.
            if(b1 && b2){
                return o1.compareTo(o2)
            }else if(b1){
                return -1
            }else if(b2){
                return 1
            }
            return o1.compareTo(o2)
        }
    }

}
