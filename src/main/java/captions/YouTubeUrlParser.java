/*
 * Extracts a YouTube video id from a URI. findVideoId tries three sources in order: a v query
 * parameter on any host containing youtube.com or youtu.be, a path segment on a youtu.be host, and
 * the segment after embed on a youtube.com host. parseVideoId trims the result and turns a blank
 * one into null.
 */
package captions;

import kotlin.collections.CollectionsKt;

import android.net.Uri;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class YouTubeUrlParser {
    public static final String findVideoId(Uri uri) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "<this>");
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        boolean isYouTubeHost = false;
        // Matching is a case-insensitive substring test, so subdomains such as m.youtube.com also
        // qualify; the loop stops at the first match.
        for (String str : (ArrayList<String>) CollectionsKt.arrayListOf(new String[]{"youtube.com", "youtu.be"})) {
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str, "s");
            if (StringsKt.indexOf(host, str, 0, true) != -1) {
                isYouTubeHost = true;
            }
            if (isYouTubeHost) {
                break;
            }
        }
        if (isYouTubeHost) {
            Iterator<String> it = uri.getQueryParameterNames().iterator();
            while (it.hasNext()) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(it.next(), "v")) {
                    return uri.getQueryParameter("v");
                }
            }
        }
        // Short links: youtu.be/abc gives abc from the only segment, and with two or more segments
        // the second one is taken.
        if (StringsKt.compareTo(host, "youtu.be", true) == 0) {
            if (uri.getPathSegments().size() > 1) {
                return uri.getPathSegments().get(1);
            }
            if (uri.getPathSegments().size() > 0) {
                return uri.getPathSegments().get(0);
            }
        }
        // The host must equal youtube.com exactly, ignoring case, and the path needs at least
        // three segments. For example, /x/embed/abc yields abc, while /embed/abc has only two
        // segments and yields null.
        if (StringsKt.compareTo(host, "youtube.com", true) != 0 || uri.getPathSegments().size() <= 2) {
            return null;
        }
        String str2 = uri.getPathSegments().get(1);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str2, "pathSegments[1]");
        if (StringsKt.compareTo(str2, "embed", true) == 0) {
            return uri.getPathSegments().get(2);
        }
        return null;
    }

    public static final String parseVideoId(Uri uri) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "<this>");
        String findVideoId = findVideoId(uri);
        if (findVideoId != null) {
            String obj = StringsKt.trim(findVideoId).toString();
            if (obj.length() != 0) {
                return obj;
            }
        }
        return null;
    }
}
