package app.talk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.ui.DownloadQueue;
import app.ui.ItemStatus;
import app.ui.Playable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fronts two stores. Each per-item call goes to cacheStore when it contains the item's path,
 * otherwise to downloadStore, so an unknown item always lands in downloadStore.
 */
public final class DownloadManager extends ItemStatus {

    private final DownloadCacheStore cacheStore = new DownloadCacheStore();

    private final DownloadStore downloadStore = new DownloadStore();

    @Override
    public void unregister(@NonNull Context act) {
        this.cacheStore.onAttach(act);
        this.downloadStore.onAttach(act);
    }

    public boolean isStored(@NonNull Playable item) {
        // Only the cache store is asked.
        Intrinsics.checkNotNullParameter(item, "item");
        return this.cacheStore.enqueue(item);
    }

    public int getItemCount() {
        // Plain sum; a key held by both stores is counted twice.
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
        // Cache keys come first, then store keys, and duplicates are kept.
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

    public void remove(@NonNull Playable item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (this.cacheStore.contains(item.getPath())) {
            this.cacheStore.cancel(item);
        } else {
            this.downloadStore.cancel(item);
        }
    }

    /**
     * Entries in this store are resolved by key through the shared dictionary; the lookup may
     * yield null.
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
     * Same key lookup as the cache store, under its own store name.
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
