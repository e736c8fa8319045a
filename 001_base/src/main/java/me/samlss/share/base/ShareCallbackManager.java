/*
 * Holds one process-wide registry that maps integer keys to share callbacks, created lazily on
 * first access and wrapped for concurrent use; callers store a callback with put, fetch it later
 * with get, then drop it with remove or clear.
 */
package me.samlss.share.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ShareCallbackManager {
    /**
     * Volatile makes the double-checked locking in get() publish a fully constructed instance to
     * other threads.
     */
    private static volatile ShareCallbackManager sCallbackManager;

    private Map<Integer, ShareCallback> mMap;

    private ShareCallbackManager() {
        this.mMap = Collections.synchronizedMap(new HashMap<Integer, ShareCallback>());
    }

    public static ShareCallbackManager get() {
        if (sCallbackManager == null) {
            synchronized (ShareCallbackManager.class) {
                if (sCallbackManager == null) {
                    sCallbackManager = new ShareCallbackManager();
                }
            }
        }

        return sCallbackManager;
    }

    public void put(int hashCode, final ShareCallback callback) {
        // A null callback is ignored, so any callback already stored under this key stays.
        if (callback == null) {
            return;
        }

        // Storing under an existing key replaces the earlier callback.
        mMap.put(hashCode, callback);
    }

    public void remove(int hashCode) {
        this.mMap.remove(hashCode);
    }

    public ShareCallback get(int hashCode) {
        return this.mMap.get(hashCode);
    }

    public void clear() {
        this.mMap.clear();
    }
}
