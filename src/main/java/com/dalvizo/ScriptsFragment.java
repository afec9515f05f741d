/*
 * Source-screen fragment that builds the text for sharing a script. The header names the app and
 * its server URL. The body is the talk item's text passed through AppFiles.translateWord with a
 * key chosen from the item and its talk state. Child views are cached by id until the view is
 * destroyed.
 */
package com.dalvizo;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import android.view.View;

import app.talk.AppContext;
import app.talk.AppFiles;
import app.talk.MovieItem;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import app.dictation.SourceFragment;
import app.dictation.TalkItemSource;
import app.dictation.TalkItemState;

public final class ScriptsFragment extends SourceFragment {
    public Map viewCache = new LinkedHashMap();

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    // looks the view up once and keeps it in the cache
    @Override
    public View findCachedView(int resId) {
        View findViewById;
        Map map = this.viewCache;
        Integer valueOf = Integer.valueOf(resId);
        View view = (View) map.get(valueOf);
        if (view == null) {
            View view2 = getView();
            // Misses return null and are not stored, so the next call looks again.
            if (view2 != null && (findViewById = view2.findViewById(resId)) != null) {
                this.viewCache.put(valueOf, findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    public String buildShareText() {
        TalkItemSource talkSource = getSource().getTalkSource();
        // Null when there is no talk source or it holds no item, so there is no share text then.
        if ((talkSource != null ? talkSource.getTalkItem() : null) != null) {
            TalkItemSource talkSource2 = getSource().getTalkSource();
            if (talkSource2 != null) {
                MovieItem talkItem = talkSource2.getTalkItem();
                if (talkItem != null) {
                    TalkItemState talkItemState;
                    String key;
                    // The translation key is chosen only when it equals the dict key and the talk
                    // source reports content; any other case takes the dict key.
                    if (Intrinsics.areEqual(talkItem.getDictKey(), talkItem.getTranslationKey()) && (talkItemState = getSource().getTalkSource()) != null && talkItemState.hasContent()) {
                        key = talkItem.getTranslationKey();
                    } else {
                        key = talkItem.getDictKey();
                    }
                    return AppFiles.translateWord(talkItem.getText(), key);
                }
            }
        }
        return null;
    }

    @Override
    public String buildScriptHeader() {
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        AppContext appContext = AppContext.instance;
        Object[] objArr = {appContext.getAppName(), appContext.getServerUrl()};
        // Arguments are app name then server URL. Example: name "App" and URL "u" give a title
        // line, a line " via App (u)", then a blank line.
        String format = String.format("TED Talk SCRIPT\n via %s (%s)\n\n", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        return format;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
