package captions;

import P1.k_2;

import android.net.Uri;

import d2.n_2;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class YouTubeUrlParser {
    /**
     * Checked in order: a v query parameter on a listed host, then youtu.be path segments, then a
     * youtube.com path whose second segment is embed. Returns null when there is no host.
     */
    public static final String findVideoId(Uri uri) {
        Z1.l_2.e(uri, "<this>");
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        boolean isYouTubeHost = false;
        for (String str : (ArrayList<String>) k_2.c(new String[]{"youtube.com", "youtu.be"})) {
            Z1.l_2.d(str, "s");
            if (n_2.v(host, str, 0, true) != -1) {
                isYouTubeHost = true;
            }
            if (isYouTubeHost) {
                break;
            }
        }
        if (isYouTubeHost) {
            Iterator<String> it = uri.getQueryParameterNames().iterator();
            while (it.hasNext()) {
                if (Z1.l_2.a(it.next(), "v")) {
                    return uri.getQueryParameter("v");
                }
            }
        }
        if (n_2.h(host, "youtu.be", true) == 0) {
            // Prefers the second segment when there are several: /a/b gives b, and /abc gives abc.
            if (uri.getPathSegments().size() > 1) {
                return uri.getPathSegments().get(1);
            }
            if (uri.getPathSegments().size() > 0) {
                return uri.getPathSegments().get(0);
            }
        }
        // Needs at least three segments: /x/embed/abc gives abc. The first segment is not checked.
        if (n_2.h(host, "youtube.com", true) != 0 || uri.getPathSegments().size() <= 2) {
            return null;
        }
        String str2 = uri.getPathSegments().get(1);
        Z1.l_2.d(str2, "pathSegments[1]");
        if (n_2.h(str2, "embed", true) == 0) {
            return uri.getPathSegments().get(2);
        }
        return null;
    }

    /**
     * Never returns an empty string, so callers need only a null check.
     */
    public static final String parseVideoId(Uri uri) {
        Z1.l_2.e(uri, "<this>");
        String findVideoId = findVideoId(uri);
        if (findVideoId != null) {
            String obj = n_2.T(findVideoId).toString();
            if (obj.length() != 0) {
                return obj;
            }
        }
        return null;
    }
}
