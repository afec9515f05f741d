/*
 * Presents two download queues, a cache store and a download store, as one status object, and each
 * store is saved under its own AppFiles name. Every per-item query first asks the cache store
 * whether it holds the item's path. If it does, the answer comes from the cache store, otherwise
 * from the download store. Keys are turned back into talks through the saved-talks BookmarkStore.
 * A static byte counter adds up file download sizes for the lists' loading text.
 */
package app.talk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.ui.DownloadQueue;
import app.ui.ItemStatus;
import app.ui.Playable;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadManager extends ItemStatus {

    private final DownloadCacheStore cacheStore = new DownloadCacheStore();

    private final DownloadStore downloadStore = new DownloadStore();

    @Override
    public void unregister(@NonNull Context act) {
        this.cacheStore.onAttach(act);
        this.downloadStore.onAttach(act);
    }

    public boolean isStored(@NonNull Playable item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Only the cache store is checked. An item that is only queued in the download store gives
        // false.
        return this.cacheStore.contains(item.getPath());
    }

    /** Queues the item's download in the download store; false when it could not be queued. */
    public boolean enqueue(@NonNull Playable item) {
        Intrinsics.checkNotNullParameter(item, "item");
        return this.downloadStore.enqueue(item);
    }

    public int getItemCount() {
        // The sum of both stores' sizes, so a key present in both is counted twice.
        return this.cacheStore.size() + this.downloadStore.size();
    }

    public String getTitle(@NonNull Playable item) {
        Intrinsics.checkNotNullParameter(item, "item");
        return this.cacheStore.contains(item.getPath()) ? this.cacheStore.getReason(item) : this.downloadStore.getReason(item);
    }

    public State getStatus(@NonNull Playable item) {
        Intrinsics.checkNotNullParameter(item, "item");
        return this.cacheStore.contains(item.getPath()) ? this.cacheStore.getStatus(item) : this.downloadStore.getStatus(item);
    }

    public ArrayList getAllItems() {
        // Cache-store keys come first, followed by download-store keys. Duplicates are kept.
        ArrayList cacheKeys = this.cacheStore.getKeys();
        ArrayList storeItems = this.downloadStore.getKeys();
        ArrayList allItems = new ArrayList();
        allItems.addAll(cacheKeys);
        allItems.addAll(storeItems);
        return allItems;
    }

    public void clearCache() {
        this.cacheStore.resumeAll();
        this.downloadStore.resumeAll();
    }

    public void refresh() {
        this.cacheStore.onStartup();
        this.downloadStore.onStartup();
    }

    public float getProgress(@NonNull Playable item) {
        Intrinsics.checkNotNullParameter(item, "item");
        return this.cacheStore.contains(item.getPath()) ? this.cacheStore.getProgress(item) : this.downloadStore.getProgress(item);
    }

    // The My List screen's names.
    public final State status(@NonNull Playable item) {
        return getStatus(item);
    }

    public final float progress(@NonNull Playable item) {
        return getProgress(item);
    }

    public final int count() {
        return getItemCount();
    }

    public final ArrayList<String> names() {
        return getAllItems();
    }

    public final void cancel(@NonNull Playable item) {
        remove(item);
    }

    // The talk items' names: the keys queued or running, an item's state, dropping a key, and
    // writing the items (their failure flags) out.
    public final ArrayList getIndex() {
        return getAllItems();
    }

    public final State statusOf(@NonNull Playable item) {
        return getStatus(item);
    }

    public final void remove(@NonNull String key) {
        // The key is looked up in the cache store first, then in the download store, and each
        // store resolves the talk through the saved talks. A key in neither store, or one whose
        // talk is not found, does nothing.
        Playable task = this.cacheStore.contains(key) ? this.cacheStore.findTask(key) : this.downloadStore.contains(key) ? this.downloadStore.findTask(key) : null;
        if (task != null) {
            remove(task);
        }
    }

    public final void flush() {
        // Writes the whole saved-talks store, not either download queue.
        AppContext.instance.getItemStore().save();
    }

    /** Bytes fetched by file downloads (media, thumbnails) since the start, for the lists' loading text. */
    private static final java.util.concurrent.atomic.AtomicLong loadedBytes = new java.util.concurrent.atomic.AtomicLong();

    public static void addLoadedBytes(long n) {
        // Zero and negative counts are ignored, so the total never decreases.
        if (n > 0) {
            // The atomic add lets several download threads add to the total without a lock.
            loadedBytes.addAndGet(n);
        }
    }

    public final long totalBytes() {
        return loadedBytes.get();
    }

    public final long current() {
        return totalBytes();
    }

    /** e.g. 512 B, 3.4 KB, 12.0 MB */
    public final String formatBytes(long n) {
        // For example, 3500 gives 3500 / 1024 = 3.418, shown as "3.4 KB". 1048576 is not below
        // 1024 * 1024, so it gives "1.0 MB". Locale.US keeps the decimal separator as a dot.
        if (n < 1024) {
            return n + " B";
        }
        if (n < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1f KB", n / 1024.0);
        }
        return String.format(java.util.Locale.US, "%.1f MB", n / (1024.0 * 1024.0));
    }

    public final String format(long n) {
        return formatBytes(n);
    }

    public void remove(@NonNull Playable item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The item is cancelled in whichever store holds its path. If the cache store does not
        // hold it, the download store is used.
        if (this.cacheStore.contains(item.getPath())) {
            this.cacheStore.cancel(item);
        } else {
            this.downloadStore.cancel(item);
        }
    }

    /**
     * Cached downloads, saved under the DownloadsC.1 name. A key maps back to its talk through the
     * saved-talks store, and gives null if the talk is not found.
     */
    public static final class DownloadCacheStore extends DownloadQueue {

        @Override
        public String getStoreName() {
            return AppFiles.buildCommentUrl$default("DownloadsC.1", null, 1, null);
        }

        @Nullable
        @Override
        public Playable findTask(@NonNull String k) {
            Intrinsics.checkNotNullParameter(k, "k");
            return AppContext.INSTANCE.getDictionary().findItem(k);
        }
    }

    /**
     * Queued downloads, saved under the Downloads.2 name. They use the same key-to-talk lookup as
     * the cache store.
     */
    public static final class DownloadStore extends DownloadQueue {

        @Override
        public String getStoreName() {
            return AppFiles.buildCommentUrl$default("Downloads.2", null, 1, null);
        }

        @Nullable
        @Override
        public Playable findTask(@NonNull String taskUrl) {
            Intrinsics.checkNotNullParameter(taskUrl, "k");
            return AppContext.INSTANCE.getDictionary().findItem(taskUrl);
        }
    }
}
