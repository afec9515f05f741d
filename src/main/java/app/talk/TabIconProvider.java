package app.talk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

import app.dictation.IconProvider;
import app.ui.Drawables;

/**
 * The tab and drawer icons come from the shared drawable factory with its default arguments.
 */
public final class TabIconProvider extends IconProvider {

    // Icons of the vocabulary cards under the names they use.
    public final Drawable playIcon() {
        return getPlayIcon();
    }

    public final Drawable copyIcon() {
        return getCopyIcon();
    }

    public final Drawable menuIcon() {
        return getMenuIcon();
    }

    public final Drawable shareIcon() {
        return getShareIcon();
    }

    /** The mark (bookmark) toggle: the icon font's bookmark glyph. */
    public final Drawable markIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, R.string.fa_bookmark, 0, 2, null);
    }

    // The player's control icons (icon font glyphs).
    public final Drawable getVolumeIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.fa_volume_up, 0, 2, null);
    }

    public final Drawable getMuteIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, R.string.fa_volume_off, 0, 2, null);
    }

    public final Drawable getCompressIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.fa_compress, 0, 2, null);
    }

    public final Drawable getExpandIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.fa_expand, 0, 2, null);
    }

    public final Drawable getRewindIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, R.string.fa_backward, 0, 2, null);
    }

    public final Drawable getForwardIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, R.string.fa_forward, 0, 2, null);
    }

    public final Drawable plusIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, R.string.fa_plus, 0, 2, null);
    }

    public final Drawable minusIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, R.string.fa_minus, 0, 2, null);
    }

    // Backgrounds of the player's bars and panels: a white shape, rounded by radius dp, that the
    // callers tint; each call gives a new drawable.
    private static Drawable shape(int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(app.ui.MathUtilsKt.dpToPx(radius));
        return drawable;
    }

    public final Drawable getTopBarBackground() {
        return shape(0);
    }

    // The loading overlay's bubble behind its spinner.
    public final Drawable getBubbleBackground() {
        return shape(10);
    }

    // The history list's row card and the calendar's month header.
    public final Drawable getCardBackground() {
        return shape(10);
    }

    public final Drawable header() {
        return shape(0);
    }

    public final Drawable getSubtitleBoxBackground() {
        return shape(6);
    }

    public final Drawable getPanelBackground() {
        return shape(10);
    }

    public final Drawable popupBackground() {
        return shape(10);
    }

    // The dictionary panel's box, its tab strip and its favourite toggle.
    public final Drawable panelBackground() {
        return shape(10);
    }

    public final Drawable contentBackground() {
        return shape(6);
    }

    public final Drawable starIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, R.string.fa_star, 0, 2, null);
    }

    // The popups', tips' and dialogs' backgrounds, under the names they use.
    public final Drawable getPopupBackground() {
        return shape(10);
    }

    public final Drawable newPopupBackground() {
        return shape(10);
    }

    public final Drawable getMessageBackground() {
        return shape(10);
    }

    // The status card's popup: a plain backdrop over the screen, and the card's rounded box.
    public final Drawable getBackgroundDrawable() {
        return shape(0);
    }

    public final Drawable getAltBackgroundDrawable() {
        return shape(10);
    }

    // The anchored overlays' arrow, pointing up to or down to the anchor.
    public final Drawable getArrowUp() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, R.string.fa_caret_up, 0, 2, null);
    }

    public final Drawable getArrowDown() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, R.string.fa_caret_down, 0, 2, null);
    }

    public final Drawable getDialogBackground() {
        return shape(10);
    }

    public final Drawable getRoundedBackground() {
        return shape(10);
    }

    public final Drawable getDrawable() {
        return shape(10);
    }

    public final Drawable getBackground() {
        return shape(6);
    }

    // The vocabulary card's sheet and its text box.
    public final Drawable sheetBackground() {
        return shape(10);
    }

    public final Drawable getSheetBackground() {
        return sheetBackground();
    }

    public final Drawable textBackground() {
        return shape(6);
    }

    /** A list row's background: the theme's selectable item background. */
    public final Drawable itemBackground() {
        return AppContext.instance.display().getItemBackground();
    }

    public final Drawable selectableBackgroundOnTertiary() {
        return itemBackground();
    }

    /** A keyword list's row: the same list row background. */
    public final Drawable cardBackground() {
        return itemBackground();
    }

    // The keyword list's bar buttons: dictate the listed lines, the dictated-only and the
    // favourites-only filters.
    public final Drawable talkIcon() {
        return getPlayIcon();
    }

    public final Drawable keywordIcon() {
        return getMicIcon();
    }

    public final Drawable deleteIcon() {
        return getDeleteIcon();
    }

    /** The My List toggle between all saved talks and the offline (saved to the device) ones. */
    public final Drawable offlineIcon() {
        return getSaveIcon();
    }

    /** The bookmark glyph as text, for spans set in the icon font. */
    public final String bookmark() {
        return AppContext.instance.getLabels().getBookmarkedLabel();
    }

    @NonNull
    public Drawable getAllTalksIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_all_talks, 0, 2, null);
    }

    @NonNull
    public Drawable getCustomTabIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_custom_tab, 0, 2, null);
    }

    @NonNull
    public Drawable getHomepageIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_homepage, 0, 2, null);
    }

    @NonNull
    public Drawable getContactIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_contact, 0, 2, null);
    }

    @NonNull
    public Drawable getWebsiteIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_website, 0, 2, null);
    }

    @NonNull
    public Drawable getRateIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_rate, 0, 2, null);
    }

    @NonNull
    public Drawable getAdIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_ad, 0, 2, null);
    }

    @NonNull
    public Drawable getMoreAppsIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_more_apps, 0, 2, null);
    }
}
