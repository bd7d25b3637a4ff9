/*
 * Robolectric shadow that replaces AssetManager's native listing. It takes the parent shadow's
 * list for the path and keeps only the first path segment of each entry, dropping repeats.
 */
package ua.taltelin.boys;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix, named in robolectric.properties: Robolectric lists the files of an asset folder's
 * subfolders as "sub/file". Android lists the subfolder once, by its name.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AssetListing extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // A LinkedHashSet removes duplicates while keeping the order in which names first appear.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
            // For example, [a/x.png, a/y.png, b.png] becomes [a, b.png].
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
