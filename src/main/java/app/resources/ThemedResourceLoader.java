/*
 * Loads color state lists and drawables for a Context. From API 23 loadColorStateList defers to
 * the framework; below that it checks a per-Context cache, then inflates the XML against the
 * context's theme and caches it, and falls back to ContextCompat for plain colors or failed
 * inflation. Cache entries are keyed by resource ID, guarded by one lock, and remember the
 * Configuration they were built under so a configuration change invalidates them.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

public final class ThemedResourceLoader {
    /**
     * One TypedValue per thread, created on first use by obtainTypedValue, so repeated checks
     * allocate nothing and threads never share one.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Context keys are held weakly, so a collected Context drops its whole SparseArray of entries.
     */
    private static final WeakHashMap<Context, SparseArray<ConfigEntry>> contextCache = new WeakHashMap<>(0);
    /**
     * Guards every read and write of contextCache, since neither WeakHashMap nor SparseArray is
     * synchronized.
     */
    private static final Object cacheLock = new Object();

    private static void cacheColorStateList(Context context, int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ConfigEntry> sparseArray = contextCache.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                contextCache.put(context, sparseArray);
            }
            // append falls back to put when resId is not above every stored key, so a repeated ID
            // replaces the old entry.
            sparseArray.append(resId, new ConfigEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ConfigEntry> sparseArray = contextCache.get(context);
            if (sparseArray != null && sparseArray.size() > 0) {
                ConfigEntry configEntry = sparseArray.get(resId);
                if (configEntry != null) {
                    // A stale entry, e.g. one built before a rotation or night-mode change, is
                    // removed and null returned so the caller inflates afresh.
                    if (configEntry.configuration.equals(context.getResources().getConfiguration())) {
                        return configEntry.colorStateList;
                    }
                    sparseArray.remove(resId);
                }
            }
            return null;
        }
    }

    private static class ConfigEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ConfigEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }

    public static ColorStateList loadColorStateList(Context context, int resId) {
        // From API 23 (M), context.getColorStateList resolves the list against the context's theme
        // itself, so the cache below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        ColorStateList cachedColorStateList = getCachedColorStateList(context, resId);
        if (cachedColorStateList != null) {
            return cachedColorStateList;
        }
        ColorStateList inflated = inflateColorStateList(context, resId);
        if (inflated != null) {
            cacheColorStateList(context, resId, inflated);
            return inflated;
        }
        // Reached for plain color values or failed inflation; nothing is cached on this path.
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue obtainTypedValue() {
        TypedValue typedValue = typedValueCache.get();
        if (typedValue != null) {
            return typedValue;
        }
        typedValue = new TypedValue();
        typedValueCache.set(typedValue);
        return typedValue;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorResource(context, resId)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser xml = resources.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    // Value types TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT are plain color ints, which have no XML to inflate
    private static boolean isColorResource(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue value = obtainTypedValue();
        // resolveRefs true follows references, so a resource that points to a color still reads as
        // a color type.
        resources.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
