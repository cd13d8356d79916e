package eu.welsara.welsara.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.LruCache;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Locale;

import eu.welsara.welsara.ColorWheelKernel;
import eu.welsara.welsara.SceneKernel;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.model.source.Timeline;
import eu.welsara.welsara.render.blur.SegmentMap;
import eu.welsara.welsara.render.blur.SegmentRenderer;

/**
 * Renders and caches scene bitmaps, color wheels and blurred view snapshots.
 */
public class SceneRenderer {
    // Encapsulates rendered bitmaps stored in the cache, along with their creation time.
    private class CachedBitmap {
        /**
         * Set at construction, so a rendered bitmap is stale once its scene state reports a later
         * last update.
         */
        long createdAt;
        Bitmap bitmap;
        /**
         * Scale the image view is set to on display; 1 for bitmaps that fill the view unscaled.
         */
        float scale;

        CachedBitmap(Bitmap bitmap) {
            this.createdAt = System.currentTimeMillis();
            this.bitmap = bitmap;
            this.scale = 1.0f;
        }

        CachedBitmap(Bitmap bitmap, float scale) {
            this.createdAt = System.currentTimeMillis();
            this.bitmap = bitmap;
            this.scale = scale;
        }
    }

    // Resolution-dependent rendering state is cached so that expensive operations don't have to be
    // recomputed.
    private class CacheEntry {
        /**
         * Only the first timeline seen for a key builds this map; later calls with the same scene,
         * mode and size reuse it.
         */
        SegmentMap sceneSource;
        SegmentRenderer renderer;
        float blurRadius;
        int passes;
        int kernelRadius;
        int size;
        float sampleScale;
    }

    // Screen density in dpi, used to choose the render downscale factor.
    private int displayDensity = 0;

    // Cached resolution-dependent rendering state, keyed by scene, render mode and size.
    private HashMap<String, CacheEntry> entries = new HashMap<>();

    // Rendered bitmaps.
    private LruCache<String, CachedBitmap> bitmapCache;

    // Render scripts.
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private ColorWheelKernel colorWheelKernel;
    private SceneKernel sceneKernel;
    private Element element;

    // Render mode for intensity scenes; any other mode renders color.
    private static final int INTENSITY = 0;

    /**
     * Render callback that is scheduled on a view layout.
     */
    private interface RenderCallback {
        void render();
    }

    /**
     * Adds a one-off layout listener to a view.
     * @param v View to monitor
     */
    private void whenLaidOut(ImageView v, RenderCallback callback) {
        if (v.getWidth() > 0) {
            callback.render();
        } else {
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (v.getWidth() > 0) {
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        callback.render();
                    }
                }
            });
        }
    }

    /**
     * Construct renderer and get local display density.
     * @param c Calling context
     */
    public SceneRenderer(Context c) {
        displayDensity = c.getResources().getDisplayMetrics().densityDpi;

        // Allocate a tenth of the app's memory class to bitmap storage.
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Memory class is in megabytes, so 256 gives 268435456 bytes and a cache limit of
            // about 26.8 MB.
            final int memLimit = am.getMemoryClass() * 1024 * 1024;
            bitmapCache = new LruCache<String, CachedBitmap>(memLimit / 10) {
                @Override
                protected int sizeOf(String key, CachedBitmap value) {
                    // Measure entries in bytes to match the byte-based limit.
                    return (value.bitmap != null) ? value.bitmap.getByteCount() : 1;
                }
            };
        }

        renderScript = RenderScript.create(c);
        element = Element.RGBA_8888(renderScript);
        blurScript = ScriptIntrinsicBlur.create(renderScript, element);
        colorWheelKernel = new ColorWheelKernel(renderScript);
        sceneKernel = new SceneKernel(renderScript);
    }

    /**
     * Helper function to get a view's smallest dimension.
     * @param v View to interrogate.
     * @return Minimum dimension of the view.
     */
    private int minDimension(View v) {
        return Math.min(v.getWidth(), v.getHeight());
    }

    /**
     * Apply blur to offscreen bitmap.
     * @param src Bitmap to blur
     * @param radius Blur radius
     * @param passes Successive blur passes with previous result as input
     * @return Bitmap with blur applied.
     */
    private Bitmap blur(Bitmap src, float radius, int passes) {
        final Bitmap buffer = Bitmap.createBitmap(src);
        Allocation input = Allocation.createFromBitmap(renderScript, src);
        Allocation output = Allocation.createFromBitmap(renderScript, buffer);
        for (int i = 0; i < passes; ++i) {
            blurScript.setRadius(radius);
            blurScript.setInput(input);
            blurScript.forEach(output);

            // Swap allocations, continue
            Allocation tmp = output;
            output = input;
            input = tmp;
        }

        // Copy the last result into the buffer
        input.copyTo(buffer);
        // The source bitmap is returned untouched apart from the allocation; only the copy carries
        // the blur.
        input.destroy();
        output.destroy();

        return buffer;
    }

    /**
     * Get the cache entry for a certain scene, but if it doesn't exist, precompute the rendering
     * information and then cache it.
     * @param sceneID Scene ID to use for the cache key.
     * @param renderMode Scene render mode (0 for intensity, otherwise color).
     * @param size Render size.
     * @param timeline Timeline to source channel data from.
     * @return Cache entry.
     */
    private CacheEntry getCacheEntry(String sceneID, int renderMode, int size, Timeline timeline) {
        // The timeline is not part of this key, so it only affects the entry when the entry is
        // first built.
        final String key = cacheKey(sceneID, renderMode, size);
        CacheEntry entry = entries.get(key);
        if (entry == null) {
            entry = new CacheEntry();

            // Scenes are rendered at a reduced resolution and scaled up for display. Pick a
            // power-of-two downscale factor that brings the display density down to 40 or less.
            int downScaleFactor = 1;
            // For 480 dpi the factor goes 1, 2, 4, 8, 16 and stops at 16, because 480 / 16 = 30. A
            // density of 40 or less keeps the factor at 1.
            while ((displayDensity / downScaleFactor) > 40) {
                downScaleFactor *= 2;
            }

            // Heuristic for blur radius: take 1/8th of the width, then downscale by the factor
            // above. After this, repeatedly halve the kernel radius until it's below 25px (limited
            // by renderscript intrinsics).
            float radius = size / (downScaleFactor * 8.0f);
            // Each halving of the radius also halves the render size, keeping blur proportional to
            // the image. For a 1080 px view at 480 dpi the radius is 1080 / 128 = 8.44, so no
            // halving happens.
            while (radius > 25.0f) {
                radius /= 2;
                downScaleFactor *= 2;
            }

            // Intensity uses fewer blur passes than color
            entry.size = size / downScaleFactor;
            // The blur intrinsic only accepts radii above 0 and up to 25, so small views are
            // clamped to 1.
            entry.blurRadius = Math.max(1.0f, radius);
            entry.passes = (renderMode == INTENSITY) ? 2 : 4;
            // The power term is always 1, so the kernel radius is three times the blur radius:
            // 8.44 gives 25.
            entry.kernelRadius =
                    (int) Math.floor(3.0f * entry.blurRadius * Math.pow(entry.passes, 0));

            // Sampling is slightly larger than the output size and zoomed in the view to hide
            // any smearing near the edges of the render.
            entry.sampleScale = (float) (entry.size + 2 * entry.kernelRadius) / entry.size;

            // Segment data for the timeline
            entry.sceneSource = new SegmentMap(timeline.segments);

            // Renderer for SegmentMap data
            entry.renderer = new SegmentRenderer();
            // Must run before the entry is cached, since later renders call the renderer without
            // preparing it.
            entry.renderer.prepare(entry.sceneSource, entry.size, entry.kernelRadius);

            entries.put(key, entry);
        }

        return entry;
    }

    /**
     * Get the color wheel cache key.
     * @param targetType Target type.
     * @param size Bitmap size.
     * @return Cache key identifying the color wheel.
     */
    private String colorWheelKey(int targetType, int size) {
        return String.format(Locale.US, "colorwheel-%d-%d", targetType, size);
    }

    /**
     * Get the cache key entry for a certain scene.
     * @param sceneID Scene ID to use for the cache key.
     * @param renderMode Scene render mode (0 for intensity, otherwise color).
     * @param size Render size.
     * @return Cache key identifying the scene.
     */
    private String cacheKey(String sceneID, int renderMode, int size) {
        return String.format(Locale.US, "%s-%d-%d", sceneID, renderMode, size);
    }

    /**
     * Get the key for a certain scene state.
     * @param sceneID Scene ID to use for the cache key.
     * @param state Scene state.
     * @param renderMode Scene render mode (0 for intensity, otherwise color).
     * @param size Render size.
     * @return Cache key identifying the scene contents.
     */
    private String sceneKey(String sceneID, SceneState state, int renderMode, int size) {
        return String.format(Locale.US, "%s-%d-%d-%d", sceneID, state.sceneId, renderMode, size);
    }

    /**
     * Render a color wheel bitmap, or return it from the cache.
     * @param size Size (square).
     * @return Color wheel bitmap.
     */
    public Bitmap createColorWheel(int size) {
        // Look up in cache, return if available.
        String key = colorWheelKey(0, size);
        CachedBitmap cached = bitmapCache.get(key);

        // Color wheels depend only on size, so a cached one is never re-rendered until the cache
        // evicts it.
        if (cached == null) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            cached = new CachedBitmap(bitmap);

            Allocation a = Allocation.createFromBitmap(renderScript, bitmap);
            colorWheelKernel.setSize(size);
            colorWheelKernel.render(a);
            a.copyTo(bitmap);
            a.destroy();

            bitmapCache.put(key, cached);
        }

        return cached.bitmap;
    }

    /**
     * Blur a bitmap version of a view that is going to be rendered over.
     * @param source View element to use as the source
     * @param tint Colour tint to apply
     * @return Blurred bitmap
     */
    public Bitmap createBlurredSnapshot(View source, int tint) {
        // This can be expensive for large views - render 1/4 of the width/height instead.
        final int sourceWidth = (int) (source.getWidth() * 0.25f);
        // The view is drawn at a quarter scale, so a 1080 x 1920 view becomes a 270 x 480 buffer.
        // Views narrower or shorter than 4 px give a zero dimension and return null.
        final int sourceHeight = (int) (source.getHeight() * 0.25f);
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return null;
        }
        Bitmap buffer = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        Bitmap result = null;
        if (buffer != null) {
            final Canvas snapshotCanvas = new Canvas(buffer);
            final float sizeBias = 0.25f;
            // The canvas scale must match the 0.25 buffer reduction or the drawing would be
            // cropped to the top-left quarter.
            snapshotCanvas.scale(sizeBias, sizeBias);
            source.draw(snapshotCanvas);
            // A tint of 0 is fully transparent, so no tint pass is drawn.
            if (tint != 0) {
                // SRC_ATOP keeps the snapshot's alpha, tinting only pixels the view actually drew.
                snapshotCanvas.drawColor(tint, PorterDuff.Mode.SRC_ATOP);
            }
            // Blur radius 5 at quarter scale spreads about 20 px at full view size.
            result = blur(buffer, 5.0f, 4);
        }

        return result;
    }

    /**
     * Get the cached SegmentMap for a scene ID, render mode and view size.
     * @param sceneID Scene ID.
     * @param renderMode Scene render mode.
     * @param view View whose smallest dimension gives the render size.
     * @return Cached model, or null if the cache entry isn't present
     */
    public SegmentMap getCachedModel(String sceneID, int renderMode, View view) {
        // Uses the same size as a render would, so this only finds models built for a view of
        // identical minimum dimension.
        String key = cacheKey(sceneID, renderMode, minDimension(view));
        CacheEntry entry = entries.get(key);

        return (entry != null) ? entry.sceneSource : null;
    }

    /**
     * Clear stored bitmaps and force regeneration of all scenes.
     */
    public void clearCache() {
        // This isn't tracking bitmap resources, but they should be available for a GC now.
        bitmapCache.evictAll();
    }

    /**
     * Cache and show a static catalog scene.
     * @param state Scene state.
     * @param renderMode Render mode (0 for intensity, otherwise color).
     * @param v Target image view.
     */
    private void showCatalogScene(SceneState state, int renderMode, ImageView v) {
        showScene("catalogID", state, renderMode, v);
    }

    /**
     * Cache and show a catalog scene as soon as this image view is laid out.
     * @param state Scene state.
     * @param renderMode Render mode (0 for intensity, otherwise color).
     * @param v Target image view.
     */
    public void showCatalog(SceneState state, int renderMode, ImageView v) {
        whenLaidOut(v, () -> showCatalogScene(state, renderMode, v));
    }

    /**
     * Cache and show a catalog scene as soon as this view is laid out.
     * Automatically chooses the render mode to use.
     * @param state Scene state.
     * @param v Target image view.
     */
    public void showCatalog(SceneState state, ImageView v) {
        showCatalog(state, state.dominantChannel(), v);
    }

    /**
     * Show a fixture scene as soon as the view has been laid out.
     * @param sceneId Scene ID for caching.
     * @param state Scene state for updating.
     * @param renderMode Render type for this scene.
     * @param v Target image view.
     */
    public void showScene(String sceneId, SceneState state, int renderMode, ImageView v) {
        whenLaidOut(v, () -> showCachedScene(v, sceneId, state, renderMode));
    }

    /**
     * Show a fixture scene as soon as the view has been laid out.
     * Automatically select the render mode to use.
     * @param sceneId Scene ID for caching.
     * @param state Scene state for updating.
     * @param v Target image view.
     */
    public void showScene(String sceneId, SceneState state, ImageView v) {
        showScene(sceneId, state, state.dominantChannel(), v);
    }

    /**
     * Apply the rendered view to a cached scene.
     * @param v Target view.
     * @param sceneId Cache ID.
     * @param state Scene state.
     * @param renderMode Render mode employed.
     */
    private void showCachedScene(ImageView v, String sceneId, SceneState state, int renderMode) {
        // The cache entry is valid only if its created time is not earlier than the scene's last
        // updated time.
        int size = minDimension(v);
        // Guarding here also keeps renderScene from returning null, which the LruCache put would
        // reject.
        if (size <= 0) {
            return;
        }

        // The key includes the view size, so the same scene shown in views of different sizes is
        // cached separately.
        String key = sceneKey(sceneId, state, renderMode, size);
        CachedBitmap cached = bitmapCache.get(key);
        // A bitmap made in the same millisecond as the last update still counts as current.
        if (cached == null || cached.createdAt < state.getLastUpdated()) {
            AppUtils.logDebug(String.format(Locale.US, "Rendering non-cached scene %s", key));

            cached = renderScene(sceneId, state, renderMode, size);
            bitmapCache.put(key, cached);
        } else {
            AppUtils.logDebug(String.format(Locale.US, "Using cached scene %s", key));
        }

        if (cached != null) {
            v.setImageBitmap(cached.bitmap);
            v.setScaleX(cached.scale);
            v.setScaleY(cached.scale);
        }
    }

    /**
     * Render a new scene as a bitmap, given a scene state, render mode and view size.
     * @param sceneId Scene ID.
     * @param state Scene state.
     * @param renderMode Render mode.
     * @param size Expected size of the view it's being rendered into.
     * @return Bitmap, along with its display scale, or null if the size isn't positive.
     */
    private CachedBitmap renderScene(String sceneId, SceneState state, int renderMode, int size) {
        if (size > 0) {
            Timeline source = (renderMode == INTENSITY) ? state.intensity : state.color;
            CacheEntry entry = getCacheEntry(sceneId, renderMode, size, source);
            Bitmap buffer = entry.renderer.render(source);
            if (AppPreferences.isBlurEnabled()) {
                buffer = blur(buffer, entry.blurRadius, entry.passes);
            }

            return new CachedBitmap(buffer, entry.sampleScale);
        }

        return null;
    }

    /**
     * Create a cached, non-scaled, blur-free fallback bitmap.
     * @param size View size to render.
     * @return Fallback bitmap.
     */
    public Bitmap createFallbackScene(int size) {
        // Target type 1 keeps fallback scenes apart from color wheels, which use type 0, under the
        // same size.
        String key = colorWheelKey(1, size);
        CachedBitmap cached = bitmapCache.get(key);
        if (cached == null) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            cached = new CachedBitmap(bitmap);

            Allocation a = Allocation.createFromBitmap(renderScript, bitmap);
            sceneKernel.setSize(size);
            sceneKernel.render(a);
            a.copyTo(bitmap);
            a.destroy();

            bitmapCache.put(key, cached);
        }

        return cached.bitmap;
    }

    /**
     * Show a new scene when an image view is laid out successfully.
     * @param scene Scene name for caching.
     * @param state Scene state to render.
     * @param renderMode Rendering mode for the scene (0 for intensity, otherwise color).
     * @param v Target view.
     */
    public void showSceneWhenReady(String scene, SceneState state, int renderMode, ImageView v) {
        whenLaidOut(v, () -> applyScene(v, scene, state, renderMode));
    }

    /**
     * Apply a render to a view.
     * @param v View to present.
     * @param scene Scene name for caching.
     * @param state Scene state to render.
     * @param renderMode Rendering mode (0 for intensity, otherwise color).
     */
    private void applyScene(ImageView v, String scene, SceneState state, int renderMode) {
        // Unlike showCachedScene, this always re-renders and never reads or stores a cached
        // bitmap.
        int size = Math.min(v.getWidth(), v.getHeight());
        if (size > 0) {
            CachedBitmap source = renderScene(scene, state, renderMode, size);
            if (source != null) {
                v.setImageBitmap(source.bitmap);
                v.setScaleX(source.scale);
                v.setScaleY(source.scale);
            }
        }
    }
}
