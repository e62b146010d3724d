/*
 * Static helpers that choose a framework call by Build.VERSION.SDK_INT, so the same code runs on
 * old and new Android releases, plus a permission check for the current process. getColorStateList
 * keeps its own cache of inflated color selectors in ColorStateResources. That cache is shared
 * across threads and guarded by ColorStateResources.cacheLock. When a resource is a plain color or
 * fails to inflate, the method falls back to the framework. The nested ApiNN classes are thin
 * wrappers over Context methods that first appear at that API level, so callers must check the
 * version before calling them.
 */
package compat.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import res.ColorStateResources;
import res.ColorStateListInflater;

import java.io.File;
import java.util.Objects;
import java.util.WeakHashMap;

@SuppressLint("PrivateConstructorForUtilityClass")
public class ContextCompat {

    public static final Object sLock = new Object();
    public static final Object sSecondLock = new Object();

    /**
     * Checks the permission against this process's own pid and uid. The result is the framework's
     * granted or denied constant. A null permission throws NullPointerException before any lookup.
     */
    public static int checkSelfPermission(Context context, String permission) {
        Objects.requireNonNull(permission, "permission must be non-null");
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        return context.checkPermission(permission, myPid, myUid);
    }

    /**
     * From API 23 Context.getColor resolves theme attributes; older releases use
     * Resources.getColor, which ignores the theme.
     */
    public static int getColorCompat(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompatApi23.getColor(context, id);
        }
        return context.getResources().getColor(id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        // The cache key pairs resources with theme, so the same id under a different theme gets
        // its own entry.
        ColorStateResources.CacheKey key = new ColorStateResources.CacheKey(resources, theme);
        ColorStateList inflated = null;
        ColorStateList result = null;
        // Reuse a cached list only while it still matches the current configuration
        synchronized (ColorStateResources.cacheLock) {
            SparseArray<ColorStateResources.CacheEntry> entries = ColorStateResources.caches.get(key);
            if (entries != null && entries.size() > 0) {
                ColorStateResources.CacheEntry entry = entries.get(id);
                if (entry != null) {
                    if (entry.configuration.equals(resources.getConfiguration())) {
                        result = entry.value;
                    } else {
                        // Dropping the stale entry forces a fresh inflate below, and that result
                        // is stored with the current configuration.
                        entries.remove(id);
                    }
                }
            }
        }
        if (result == null) {
            // Each thread reuses its own TypedValue, which saves an allocation per call and needs
            // no lock.
            ThreadLocal<TypedValue> typedValues = ColorStateResources.tempTypedValue;
            TypedValue value = typedValues.get();
            if (value == null) {
                value = new TypedValue();
                typedValues.set(value);
            }
            // Passing true resolves references, so value.type describes the final value rather
            // than a reference.
            resources.getValue(id, value, true);
            int type = value.type;
            // Plain color values (types 28..31) are left to the framework
            if (!(type >= 28 && type <= 31)) {
                // Any non-color type is treated as an XML selector. A parse failure is only logged
                // and leaves inflated null, which sends control to the framework fallback.
                XmlResourceParser xml = resources.getXml(id);
                try {
                    inflated = ColorStateListInflater.inflate(resources, xml, theme);
                } catch (Exception e) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                } finally {
                    // Closing in finally releases the parser even when inflate throws.
                    xml.close();
                }
            }
            if (inflated != null) {
                synchronized (ColorStateResources.cacheLock) {
                    WeakHashMap<ColorStateResources.CacheKey, SparseArray<ColorStateResources.CacheEntry>> caches = ColorStateResources.caches;
                    // The entries are looked up again under the lock, since another thread may
                    // have created them after the first lookup.
                    SparseArray<ColorStateResources.CacheEntry> entries = caches.get(key);
                    if (entries == null) {
                        entries = new SparseArray<>();
                        caches.put(key, entries);
                    }
                    // The stored configuration is checked on the next call; if it no longer
                    // matches, the entry is discarded in the first block.
                    entries.append(id, new ColorStateResources.CacheEntry(inflated, key.resources.getConfiguration()));
                    result = inflated;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = resources.getColorStateList(id, theme);
            } else {
                result = resources.getColorStateList(id);
            }
        }
        return result;
    }

    public static Drawable getDrawableCompat(Context context, int id) {
        // From API 21 Context.getDrawable applies the context's theme; the older
        // Resources.getDrawable does not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompatApi21.getDrawable(context, id);
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * Wrappers for API 23 Context methods; calling them on an older release fails because those
     * methods do not exist there.
     */
    public static class ContextCompatApi23 {
        public static int getColor(Context context, int id) {
            return context.getColor(id);
        }

        public static String getSystemServiceName(Context context, Class<?> cls) {
            return context.getSystemServiceName(cls);
        }

        public static <T> T getSystemService(Context context, Class<T> cls) {
            return context.getSystemService(cls);
        }
    }

    /**
     * Wrappers for API 24 Context methods, covering the data directory and device-protected
     * storage.
     */
    public static class ContextCompatApi24 {
        public static File getDataDir(Context context) {
            return context.getDataDir();
        }

        public static Context createDeviceProtectedStorageContext(Context context) {
            return context.createDeviceProtectedStorageContext();
        }

        public static boolean isDeviceProtectedStorage(Context context) {
            return context.isDeviceProtectedStorage();
        }
    }

    /**
     * Wrappers for API 21 Context methods; the drawable wrapper serves getDrawableCompat once its
     * version check passes.
     */
    public static class ContextCompatApi21 {
        public static File getCodeCacheDir(Context context) {
            return context.getCodeCacheDir();
        }

        public static Drawable getDrawable(Context context, int id) {
            return context.getDrawable(id);
        }

        public static File getNoBackupFilesDir(Context context) {
            return context.getNoBackupFilesDir();
        }
    }

    /**
     * These return one entry per storage volume, and an entry can be null when that volume is
     * unavailable.
     */
    public static class ContextCompatApi19 {
        public static File[] getObbDirs(Context context) {
            return context.getObbDirs();
        }

        public static File[] getExternalFilesDirs(Context context, String type) {
            return context.getExternalFilesDirs(type);
        }

        public static File[] getExternalCacheDirs(Context context) {
            return context.getExternalCacheDirs();
        }
    }

    /**
     * Wrappers for the API 16 overloads of startActivity and startActivities, which accept an
     * options Bundle.
     */
    public static class ContextCompatApi16 {
        public static void startActivity(Context context, Intent intent, Bundle options) {
            context.startActivity(intent, options);
        }

        public static void startActivities(Context context, Intent[] intents, Bundle options) {
            context.startActivities(intents, options);
        }
    }
}
