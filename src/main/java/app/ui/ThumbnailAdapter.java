/*
 * Fills ImageViews with thumbnails from two files per name: the small file from
 * AppFiles.getSmallImageUrl and the large one from largeImageUrl. The URL-based entry can also
 * download the image URL when no usable file exists. Each public entry records which name the view
 * is bound to, picks a route by which files exist, decodes on a fresh thread and posts the result
 * to the HostActivity main handler. The posted callbacks delete files that failed to decode. They
 * show the bitmap only while the DeckItem is still among AppContext's pages and the view is still
 * bound to the same name; otherwise they start one more pass with fallbackTried set to true.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.talk.AppContext;
import app.talk.AppFiles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.WeakHashMap;

import kotlin.jvm.internal.Ref;

/**
 * Loads thumbnails from the primary cached file, the secondary file or the image URL,
 * decoding on a worker thread and retrying once when nothing could be shown.
 */
public abstract class ThumbnailAdapter extends RecyclerView.Adapter {
    /**
     * Checked in every show callback: a result is applied only while AppContext's pages still
     * contain this item.
     */
    private final DeckItem fragment;
    /**
     * Holds the last name requested for each view. Keys are weak, so entries for collected views
     * vanish. A new request overwrites the old name, which makes results of the earlier request
     * fail isBound.
     */
    private final WeakHashMap<ImageView, String> boundNames = new WeakHashMap<>();

    public ThumbnailAdapter(DeckItem fragment) {
        this.fragment = fragment;
    }

    /**
     * Worker-thread step for when neither file existed. It downloads imageUrl into the large path
     * and decodes it; on success it writes the bitmap as JPEG to the small path, where later loads
     * find it. After an OutOfMemoryError the file is kept, but a null decode without that error
     * queues the large file for deletion. If the current activity is not a HostActivity, nothing
     * is posted: the bitmap is dropped and no queued file is deleted.
     */
    private static final void decodeBothPathsAndShow(String imageUrl, String altPath, String path, ThumbnailAdapter adapter, ImageView imageView, boolean fallbackTried, boolean isUrl, String name) {
        ArrayList toDelete = new ArrayList();
        // Ref.ObjectRef is a mutable holder. The posted lambda captures one fixed reference while
        // the bitmap inside it is replaced by the scaled result.
        Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
        StringUtilsKt.replaceWithDownload(imageUrl, altPath);
        if (StringUtilsKt.fileExists(altPath)) {
            boolean failed = false;
            Bitmap bitmap = null;
            try {
                bitmap = StringUtilsKt.decodeSampledBitmap(altPath, 128, 128);
            } catch (OutOfMemoryError e) {
                failed = true;
            }
            bitmapRef.element = bitmap;
            if (bitmap != null) {
                BitmapUtilsKt2.saveAsJpeg(bitmap, path);
            } else if (!failed) {
                toDelete.add(altPath);
            }
        }
        Bitmap bitmap2 = (Bitmap) bitmapRef.element;
        if (bitmap2 != null) {
            bitmapRef.element = BitmapUtilsKt2.scaleBitmap(bitmap2, 1.0f);
        }
        BaseActivity current = AppContext.services.getListeners().getActivity();
        if (current instanceof HostActivity) {
            ((HostActivity) current).getMainHandler().post(() -> showDecodedBitmap(toDelete, adapter, bitmapRef, imageView, fallbackTried, imageUrl, isUrl, name));
        }
    }

    /**
     * Main-thread half of decodeBothPathsAndShow. Queued deletions run first, even when the view
     * has since been rebound. With no bitmap and fallbackTried false, loadImageInternal runs again
     * with true. The retry's own callback then carries true and stops, so each request makes at
     * most two passes.
     */
    private static final void showDecodedBitmap(ArrayList toDelete, ThumbnailAdapter adapter, Ref.ObjectRef bitmapRef, ImageView imageView, boolean fallbackTried, String imageUrl, boolean isUrl, String name) {
        Iterator it = toDelete.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            StringUtilsKt.deleteFile(s);
        }
        if (AppContext.services.getPages().contains(adapter.fragment) && isBound(adapter, imageView, name)) {
            Bitmap bitmap = (Bitmap) bitmapRef.element;
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (!fallbackTried) {
                adapter.loadImageInternal(true, imageUrl, isUrl, name, imageView);
            }
        }
    }

    /**
     * Routes loadImageByName(name, view) requests: the small file first, then the large one. When
     * neither exists, nothing is loaded and the view keeps what it showed. This route never
     * downloads.
     */
    private final void dispatchLoad(boolean z, String str, ImageView imageView) {
        if (StringUtilsKt.fileExists(AppFiles.getSmallImageUrl(str))) {
            loadFileAsync(z, str, imageView);
        } else if (StringUtilsKt.fileExists(AppFiles.largeImageUrl(str))) {
            loadSecondaryAsync(z, str, imageView);
        }
    }

    private final void loadFileAsync(boolean fallbackTried, String name, ImageView imageView) {
        String path = AppFiles.getSmallImageUrl(name);
        boolean existing = StringUtilsKt.fileExists(path);
        MathUtilsKt.noOp(this, existing);
        final ThumbnailAdapter adapter = this;
        // Decoding runs off the main thread; each call starts a new thread with no pooling or
        // cancellation, so a late bitmap is dropped when the view has been rebound meanwhile.
        new Thread(() -> {
            decodeFileAsync(path, adapter, imageView, fallbackTried, name);
        }).start();
    }

    /**
     * Only a null result without an OutOfMemoryError marks the small file as bad. After an
     * out-of-memory failure the file stays, and the retry decodes the same file again.
     */
    private static final void decodeFileAsync(String path, ThumbnailAdapter adapter, ImageView imageView, boolean fallbackTried, String name) {
        ArrayList toDelete = new ArrayList();
        Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
        boolean failed = false;
        Bitmap bitmap = null;
        try {
            bitmap = StringUtilsKt.decodeSampledBitmap(path, 128, 128);
        } catch (OutOfMemoryError e) {
            failed = true;
        }
        bitmapRef.element = bitmap;
        if (bitmap != null) {
            bitmapRef.element = BitmapUtilsKt2.scaleBitmap(bitmap, 1.0f);
        } else if (!failed) {
            toDelete.add(path);
        }
        BaseActivity current = AppContext.services.getListeners().getActivity();
        if (current instanceof HostActivity) {
            ((HostActivity) current).getMainHandler().post(() -> showFileBitmap(toDelete, adapter, bitmapRef, imageView, fallbackTried, name));
        }
    }

    /**
     * When the small file was deleted as undecodable, the retry through dispatchLoad(true) finds
     * only the large file, if one exists, and takes loadSecondaryAsync. When the failure was
     * out-of-memory, the same small file is tried once more.
     */
    private static final void showFileBitmap(ArrayList toDelete, ThumbnailAdapter adapter, Ref.ObjectRef bitmapRef, ImageView imageView, boolean fallbackTried, String name) {
        Iterator it = toDelete.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            StringUtilsKt.deleteFile(s);
        }
        if (AppContext.services.getPages().contains(adapter.fragment) && isBound(adapter, imageView, name)) {
            Bitmap bitmap = (Bitmap) bitmapRef.element;
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                if (fallbackTried) {
                    return;
                }
                adapter.dispatchLoad(true, name, imageView);
            }
        }
    }

    /**
     * Any old small file is deleted and its directory ensured before the thread starts, because
     * the decode step rebuilds the small file from the large one.
     */
    private final void loadSecondaryAsync(boolean fallbackTried, String name, ImageView imageView) {
        String path = AppFiles.getSmallImageUrl(name);
        if (StringUtilsKt.fileExists(path)) {
            StringUtilsKt.deleteFile(path);
        }
        StringUtilsKt.ensureDirectory(StringUtilsKt.parentDirectory(path));
        String altPath = AppFiles.largeImageUrl(name);
        boolean existing = StringUtilsKt.fileExists(altPath);
        MathUtilsKt.noOp(this, existing);
        final ThumbnailAdapter adapter = this;
        new Thread(() -> {
            decodeSecondaryAsync(altPath, path, adapter, imageView, fallbackTried, name);
        }).start();
    }

    /**
     * The JPEG is written to the small path from the decoded bitmap before scaleBitmap runs. A
     * large file that decodes to null without an OutOfMemoryError is queued for deletion.
     */
    private static final void decodeSecondaryAsync(String altPath, String path, ThumbnailAdapter adapter, ImageView imageView, boolean fallbackTried, String name) {
        ArrayList toDelete = new ArrayList();
        Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
        boolean failed = false;
        Bitmap bitmap = null;
        try {
            bitmap = StringUtilsKt.decodeSampledBitmap(altPath, 128, 128);
        } catch (OutOfMemoryError e) {
            failed = true;
        }
        bitmapRef.element = bitmap;
        if (bitmap != null) {
            BitmapUtilsKt2.saveAsJpeg(bitmap, path);
        } else if (!failed) {
            toDelete.add(altPath);
        }
        Bitmap bitmap2 = (Bitmap) bitmapRef.element;
        if (bitmap2 != null) {
            bitmapRef.element = BitmapUtilsKt2.scaleBitmap(bitmap2, 1.0f);
        }
        BaseActivity current = AppContext.services.getListeners().getActivity();
        if (current instanceof HostActivity) {
            ((HostActivity) current).getMainHandler().post(() -> showSecondaryBitmap(toDelete, adapter, bitmapRef, imageView, fallbackTried, name));
        }
    }

    /**
     * Follows the same retry rule as showFileBitmap. If the large file was deleted and no small
     * file exists, dispatchLoad finds nothing and the view is left unchanged.
     */
    private static final void showSecondaryBitmap(ArrayList toDelete, ThumbnailAdapter adapter, Ref.ObjectRef bitmapRef, ImageView imageView, boolean fallbackTried, String name) {
        Iterator it = toDelete.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            StringUtilsKt.deleteFile(s);
        }
        if (AppContext.services.getPages().contains(adapter.fragment) && isBound(adapter, imageView, name)) {
            Bitmap bitmap = (Bitmap) bitmapRef.element;
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                if (fallbackTried) {
                    return;
                }
                adapter.dispatchLoad(true, name, imageView);
            }
        }
    }

    /**
     * Routes URL-capable requests. With isUrl true, an existing small file is decoded; otherwise
     * the URL is downloaded straight into the small path. With isUrl false, the small file is
     * decoded if present, else the large file is turned into a small one, else the URL is
     * downloaded into the large path first.
     */
    private final void loadImageInternal(boolean fallbackTried, String imageUrl, boolean isUrl, String name, ImageView imageView) {
        if (isUrl) {
            loadUrlImage(fallbackTried, imageUrl, isUrl, name, imageView);
        } else if (StringUtilsKt.fileExists(AppFiles.getSmallImageUrl(name))) {
            loadUrlAsync(fallbackTried, imageUrl, isUrl, name, imageView);
        } else {
            loadUrlOrBoth(fallbackTried, imageUrl, isUrl, name, imageView);
        }
    }

    /**
     * The small file is checked here as well, so both isUrl values decode it first when it is
     * present.
     */
    private final void loadUrlImage(boolean fallbackTried, String imageUrl, boolean isUrl, String name, ImageView imageView) {
        if (StringUtilsKt.fileExists(AppFiles.getSmallImageUrl(name))) {
            loadUrlAsync(fallbackTried, imageUrl, isUrl, name, imageView);
        } else {
            prepareUrlFileAndLoad(fallbackTried, imageUrl, isUrl, name, imageView);
        }
    }

    /**
     * Reached with either isUrl value whenever the small file exists. The decode runs on its own
     * thread, like the other loaders.
     */
    private final void loadUrlAsync(boolean fallbackTried, String imageUrl, boolean isUrl, String name, ImageView imageView) {
        String path = AppFiles.getSmallImageUrl(name);
        boolean existing = StringUtilsKt.fileExists(path);
        MathUtilsKt.noOp(this, existing);
        final ThumbnailAdapter adapter = this;
        new Thread(() -> {
            decodeUrlAsync(path, adapter, imageView, fallbackTried, imageUrl, isUrl, name);
        }).start();
    }

    /**
     * As in decodeFileAsync, a null decode without an OutOfMemoryError queues the small file for
     * deletion. The retry through loadImageInternal then takes a download route or the large-file
     * route instead.
     */
    private static final void decodeUrlAsync(String path, ThumbnailAdapter adapter, ImageView imageView, boolean fallbackTried, String imageUrl, boolean isUrl, String name) {
        ArrayList toDelete = new ArrayList();
        Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
        boolean failed = false;
        Bitmap bitmap = null;
        try {
            bitmap = StringUtilsKt.decodeSampledBitmap(path, 128, 128);
        } catch (OutOfMemoryError e) {
            failed = true;
        }
        bitmapRef.element = bitmap;
        if (bitmap != null) {
            bitmapRef.element = BitmapUtilsKt2.scaleBitmap(bitmap, 1.0f);
        } else if (!failed) {
            toDelete.add(path);
        }
        BaseActivity current = AppContext.services.getListeners().getActivity();
        if (current instanceof HostActivity) {
            ((HostActivity) current).getMainHandler().post(() -> showUrlBitmap(toDelete, adapter, bitmapRef, imageView, fallbackTried, imageUrl, isUrl, name));
        }
    }

    /**
     * Unlike showFileBitmap, the retry goes through loadImageInternal and keeps imageUrl and
     * isUrl, so the second pass can reach a download.
     */
    private static final void showUrlBitmap(ArrayList toDelete, ThumbnailAdapter adapter, Ref.ObjectRef bitmapRef, ImageView imageView, boolean fallbackTried, String imageUrl, boolean isUrl, String name) {
        Iterator it = toDelete.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            StringUtilsKt.deleteFile(s);
        }
        if (AppContext.services.getPages().contains(adapter.fragment) && isBound(adapter, imageView, name)) {
            Bitmap bitmap = (Bitmap) bitmapRef.element;
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (!fallbackTried) {
                adapter.loadImageInternal(true, imageUrl, isUrl, name, imageView);
            }
        }
    }

    /**
     * Clears any stale small file and ensures its directory, then downloads and decodes on a new
     * thread. The download target is the small path itself, so no large file is involved.
     */
    private final void prepareUrlFileAndLoad(boolean fallbackTried, String imageUrl, boolean isUrl, String name, ImageView imageView) {
        String path = AppFiles.getSmallImageUrl(name);
        if (StringUtilsKt.fileExists(path)) {
            StringUtilsKt.deleteFile(path);
        }
        StringUtilsKt.ensureDirectory(StringUtilsKt.parentDirectory(path));
        final ThumbnailAdapter adapter = this;
        new Thread(() -> {
            decodeUrlFileAsync(imageUrl, path, adapter, imageView, fallbackTried, isUrl, name);
        }).start();
    }

    /**
     * If the download leaves no file at the path, the decode is skipped. The callback then sees a
     * null bitmap with nothing to delete, which triggers the single retry when fallbackTried is
     * false.
     */
    private static final void decodeUrlFileAsync(String imageUrl, String path, ThumbnailAdapter adapter, ImageView imageView, boolean fallbackTried, boolean isUrl, String name) {
        ArrayList toDelete = new ArrayList();
        Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
        StringUtilsKt.replaceWithDownload(imageUrl, path);
        if (StringUtilsKt.fileExists(path)) {
            boolean failed = false;
            Bitmap bitmap = null;
            try {
                bitmap = StringUtilsKt.decodeSampledBitmap(path, 128, 128);
            } catch (OutOfMemoryError e) {
                failed = true;
            }
            bitmapRef.element = bitmap;
            if (bitmap != null) {
                bitmapRef.element = BitmapUtilsKt2.scaleBitmap(bitmap, 1.0f);
            } else if (!failed) {
                toDelete.add(path);
            }
        }
        BaseActivity current = AppContext.services.getListeners().getActivity();
        if (current instanceof HostActivity) {
            ((HostActivity) current).getMainHandler().post(() -> showUrlFileBitmap(toDelete, adapter, bitmapRef, imageView, fallbackTried, imageUrl, isUrl, name));
        }
    }

    private static final void showUrlFileBitmap(ArrayList toDelete, ThumbnailAdapter adapter, Ref.ObjectRef bitmapRef, ImageView imageView, boolean fallbackTried, String imageUrl, boolean isUrl, String name) {
        Iterator it = toDelete.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            StringUtilsKt.deleteFile(s);
        }
        if (AppContext.services.getPages().contains(adapter.fragment) && isBound(adapter, imageView, name)) {
            Bitmap bitmap = (Bitmap) bitmapRef.element;
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (!fallbackTried) {
                adapter.loadImageInternal(true, imageUrl, isUrl, name, imageView);
            }
        }
    }

    /**
     * Chosen only when isUrl is false and no small file exists; an existing large file avoids a
     * download.
     */
    private final void loadUrlOrBoth(boolean fallbackTried, String imageUrl, boolean isUrl, String name, ImageView imageView) {
        if (StringUtilsKt.fileExists(AppFiles.largeImageUrl(name))) {
            loadTwoPathsAsync(fallbackTried, imageUrl, isUrl, name, imageView);
        } else {
            prepareBothAndLoad(fallbackTried, imageUrl, isUrl, name, imageView);
        }
    }

    /**
     * Handles files the same way as loadSecondaryAsync, but its callback retries through
     * loadImageInternal. A large file that still fails, and is deleted by the decode step,
     * therefore leads the retry to download from the URL.
     */
    private final void loadTwoPathsAsync(boolean fallbackTried, String imageUrl, boolean isUrl, String name, ImageView imageView) {
        String path = AppFiles.getSmallImageUrl(name);
        if (StringUtilsKt.fileExists(path)) {
            StringUtilsKt.deleteFile(path);
        }
        StringUtilsKt.ensureDirectory(StringUtilsKt.parentDirectory(path));
        String altPath = AppFiles.largeImageUrl(name);
        boolean existing = StringUtilsKt.fileExists(altPath);
        MathUtilsKt.noOp(this, existing);
        final ThumbnailAdapter adapter = this;
        new Thread(() -> {
            decodeTwoPathsAsync(altPath, path, adapter, imageView, fallbackTried, imageUrl, isUrl, name);
        }).start();
    }

    private static final void decodeTwoPathsAsync(String altPath, String path, ThumbnailAdapter adapter, ImageView imageView, boolean fallbackTried, String imageUrl, boolean isUrl, String name) {
        ArrayList toDelete = new ArrayList();
        Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
        boolean failed = false;
        Bitmap bitmap = null;
        try {
            bitmap = StringUtilsKt.decodeSampledBitmap(altPath, 128, 128);
        } catch (OutOfMemoryError e) {
            failed = true;
        }
        bitmapRef.element = bitmap;
        if (bitmap != null) {
            BitmapUtilsKt2.saveAsJpeg(bitmap, path);
        } else if (!failed) {
            toDelete.add(altPath);
        }
        Bitmap bitmap2 = (Bitmap) bitmapRef.element;
        if (bitmap2 != null) {
            bitmapRef.element = BitmapUtilsKt2.scaleBitmap(bitmap2, 1.0f);
        }
        BaseActivity current = AppContext.services.getListeners().getActivity();
        if (current instanceof HostActivity) {
            ((HostActivity) current).getMainHandler().post(() -> showTwoPathsBitmap(toDelete, adapter, bitmapRef, imageView, fallbackTried, imageUrl, isUrl, name));
        }
    }

    private static final void showTwoPathsBitmap(ArrayList toDelete, ThumbnailAdapter adapter, Ref.ObjectRef bitmapRef, ImageView imageView, boolean fallbackTried, String imageUrl, boolean isUrl, String name) {
        Iterator it = toDelete.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            StringUtilsKt.deleteFile(s);
        }
        if (AppContext.services.getPages().contains(adapter.fragment) && isBound(adapter, imageView, name)) {
            Bitmap bitmap = (Bitmap) bitmapRef.element;
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (!fallbackTried) {
                adapter.loadImageInternal(true, imageUrl, isUrl, name, imageView);
            }
        }
    }

    /**
     * Deletes both old files and ensures both directories, so the download in
     * decodeBothPathsAndShow starts from an empty large path and the small file is rebuilt from
     * it.
     */
    private final void prepareBothAndLoad(boolean fallbackTried, String imageUrl, boolean isUrl, String name, ImageView imageView) {
        String path = AppFiles.getSmallImageUrl(name);
        if (StringUtilsKt.fileExists(path)) {
            StringUtilsKt.deleteFile(path);
        }
        StringUtilsKt.ensureDirectory(StringUtilsKt.parentDirectory(path));
        String altPath = AppFiles.largeImageUrl(name);
        if (StringUtilsKt.fileExists(altPath)) {
            StringUtilsKt.deleteFile(altPath);
        }
        StringUtilsKt.ensureDirectory(StringUtilsKt.parentDirectory(altPath));
        final ThumbnailAdapter adapter = this;
        new Thread(() -> {
            decodeBothPathsAndShow(imageUrl, altPath, path, adapter, imageView, fallbackTried, isUrl, name);
        }).start();
    }

    /**
     * Records the binding before any work, so results of earlier requests on the same view are
     * dropped. This entry uses local files only.
     */
    public final void loadImageByName(String name, ImageView imageView) {
        boundNames.put(imageView, name);
        dispatchLoad(false, name, imageView);
    }

    /**
     * Objects.equals compares the name recorded now with the name the load started for. A null on
     * both sides also counts as a match.
     */
    private static boolean isBound(ThumbnailAdapter adapter, ImageView imageView, String name) {
        return Objects.equals(adapter.boundNames.get(imageView), name);
    }

    public final void loadImageByName(String imageUrl, boolean isUrl, String name, ImageView imageView) {
        displayImageUrl(imageUrl, isUrl, name, imageView);
    }

    public final void displayImageUrl(String imageUrl, boolean isUrl, String name, ImageView imageView) {
        boundNames.put(imageView, name);
        // An empty URL still updates the binding, so pending loads for the previous name are
        // discarded, but nothing new is loaded.
        if (imageUrl.length() == 0) {
            return;
        }
        loadImageInternal(false, imageUrl, isUrl, name, imageView);
    }
}
