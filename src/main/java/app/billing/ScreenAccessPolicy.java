/*
 * Decides where ads appear: banners for one activity type and a fixed list of screen types, and
 * interstitials never at activity level. On screens, an interstitial requires banner eligibility
 * plus the inherited isRestrictionActive(). Both ad unit ids are kept as encoded strings and
 * decoded through StringDecoder each time they are requested.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;

import com.dalvizo.ArchivesDetailFragment;
import com.dalvizo.ArchivesRootFragment;
import com.dalvizo.RepeaterFragment;
import com.dalvizo.ScriptsFragment;
import com.dalvizo.SettingsFragment;
import com.dalvizo.TalkBookmarkRootFragment;
import com.dalvizo.TalkDetailFragment;
import com.dalvizo.TalkDictationRootFragment;
import com.dalvizo.TalkRemoteRootFragment;
import com.dalvizo.TalkSearchRootFragment;
import com.dalvizo.TalkTopicFragment;
import com.dalvizo.VocaDictationFragment;
import com.dalvizo.VocaRootFragment;
import com.dalvizo.VocaTalkFragment;
import com.dalvizo.LanguageFragment;
import com.dalvizo.ValueTableFragment;

import app.talk.DictationActivity;

import app.ads.ScreenPolicy;

import app.ui.HostActivity;
import app.ui.Screen;
import app.ui.StringDecoder;

import app.dictation.DictationFragment;
import app.dictation.TalkItemFragment;

/**
 * The app's ad rules: banners on the listed screens and activities, interstitials ("restricted")
 * only on listed screens while isRestrictionActive(); no activity gets interstitials.
 */
public final class ScreenAccessPolicy extends ScreenPolicy {
    public ScreenAccessPolicy(HostActivity act) {
        super(act);
        Intrinsics.checkNotNullParameter(act, "act");
    }

    @Override
    public String getBannerUnitId() {
        // Decoded on every call rather than cached; the second argument differs from the one used
        // for the interstitial id.
        return StringDecoder.decoder.decode("b20hbXx8IXx5biE4PDk0NDQ9NDw0PTo9NDs8Iz08PDo1OT48Oz0=", 12);
    }

    @Override
    public String getInterstitialUnitId() {
        return StringDecoder.decoder.decode("aWsna3p6J3p/aCc+Oj8yMjI7MjoyOzw7Mj06JTIyMzg8PTgyOj8=", 10);
    }

    @Override
    public boolean isBannerEnabled(HostActivity act) {
        // The Kotlin null check reports this parameter as "a" in its exception message.
        Intrinsics.checkNotNullParameter(act, "a");
        // Only DictationActivity hosts get banners; any other activity returns false.
        if (act instanceof DictationActivity) return true;
        return false;
    }

    @Override
    public boolean isBannerEnabledFor(Screen f) {
        Intrinsics.checkNotNullParameter(f, "f");
        // Checks run in order and the first match returns true; any screen type not listed gets no
        // banner.
        if (f instanceof TalkItemFragment) return true;
        if (f instanceof DictationFragment) return true;
        if (f instanceof RepeaterFragment) return true;
        if (f instanceof VocaDictationFragment) return true;
        // Two classes share the name DictationFragment, one imported from app.dictation and this
        // one fully qualified, and both are allowed.
        if (f instanceof com.dalvizo.DictationFragment) return true;
        if (f instanceof ArchivesDetailFragment) return true;
        if (f instanceof SettingsFragment) return true;
        if (f instanceof LanguageFragment) return true;
        if (f instanceof TalkTopicFragment) return true;
        if (f instanceof ValueTableFragment) return true;
        if (f instanceof ScriptsFragment) return true;
        if (f instanceof TalkDetailFragment) return true;
        if (f instanceof VocaTalkFragment) return true;
        if (f instanceof ArchivesRootFragment) return true;
        if (f instanceof TalkBookmarkRootFragment) return true;
        if (f instanceof TalkDictationRootFragment) return true;
        if (f instanceof TalkRemoteRootFragment) return true;
        if (f instanceof TalkSearchRootFragment) return true;
        if (f instanceof VocaRootFragment) return true;
        return false;
    }

    @Override
    public boolean isInterstitialEnabled(HostActivity act) {
        Intrinsics.checkNotNullParameter(act, "a");
        return false;
    }

    @Override
    public boolean isInterstitialEnabledFor(Screen f) {
        Intrinsics.checkNotNullParameter(f, "f");
        // Interstitial eligibility reuses the banner list, so adding a screen type there also
        // makes it eligible for interstitials whenever restriction is active.
        if (!isBannerEnabledFor(f)) {
            return false;
        }
        return isRestrictionActive();
    }
}
