/*
 * Checks the keyed store of ShareCallbackManager: putting null leaves the stored callback in
 * place, a later put replaces it, remove drops one key and leaves the others, and clear empties
 * the rest.
 */
package me.samlss.share.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ShareCallbackManagerTest {
    /**
     * These callbacks do nothing, because the test compares them by identity only, with
     * assertSame.
     */
    private static ShareCallback newCallback() {
        return new ShareCallback() {
            @Override public void onSuccess() {}
            @Override public void onCancel() {}
            @Override public void onError(Throwable throwable) {}
        };
    }

    @Test
    public void keepsCallbacksByKey() {
        ShareCallbackManager manager = ShareCallbackManager.get();
        ShareCallback first = newCallback();
        ShareCallback second = newCallback();

        manager.put(1, first);
        manager.put(1, null);
        assertSame(first, manager.get(1));

        manager.put(1, second);
        manager.put(2, first);
        assertSame(second, manager.get(1));

        manager.remove(1);
        assertNull(manager.get(1));
        assertSame(first, manager.get(2));

        manager.clear();
        assertNull(manager.get(2));
    }
}
