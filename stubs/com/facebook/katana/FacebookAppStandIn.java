/*
 * Stand-in for the Facebook app (package com.facebook.katana), which these machines lack; it is not that app.
 * install() puts it on Robolectric's device where the Facebook SDK looks for it: a platform activity that
 * takes the SDK's share intents (Robolectric records them; a test answers for Facebook), and this provider,
 * which answers the protocol versions that the app speaks.
 */
package com.facebook.katana;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

public class FacebookAppStandIn extends ContentProvider {
    private static final String PACKAGE = "com.facebook.katana";
    private static final String AUTHORITY = PACKAGE + ".provider.PlatformProvider";
    private static final int[] PROTOCOL_VERSIONS = {20121101, 20130502, 20130618, 20131107, 20140204, 20140324,
            20140701, 20141001, 20141028, 20141107, 20141218, 20160327, 20170417};

    /**
     * The SDK trusts an app of any signature only on an emulator, for a debuggable caller: the device says
     * it is one, and the caller is made debuggable.
     */
    public static void install(Context caller) {
        ShadowPackageManager packageManager = shadowOf(caller.getPackageManager());
        ComponentName activity = new ComponentName(PACKAGE, PACKAGE + ".PlatformActivity");
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(activity, filter);

        ProviderInfo provider = packageManager.addProviderIfNotPresent(
                new ComponentName(PACKAGE, FacebookAppStandIn.class.getName()));
        provider.authority = AUTHORITY;
        packageManager.addOrUpdateProvider(provider);
        Robolectric.setupContentProvider(FacebookAppStandIn.class, AUTHORITY);

        ShadowBuild.setBrand("generic");
        caller.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The SDK asks only for content://com.facebook.katana.provider.PlatformProvider/versions. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor versions = new MatrixCursor(new String[]{"version"});
        for (int version : PROTOCOL_VERSIONS) {
            versions.addRow(new Object[]{version});
        }
        return versions;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
