/*
 * One mirror effect: its display name, its live filter type, and two ordered parameter maps that
 * are replayed onto the preview filter or the picture filter on demand. The constructor is
 * package-private, so effects come from MirrorEffectFactory. The factory leaves the filter name,
 * position and parameters to be filled in afterwards.
 */
package com.meizu.flyme.toolbox.model;

import com.meizu.media.renderer.filter.FilterFactory.FilterType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of the mirror's effect grid. The live preview and the taken picture use different
 * filter classes whose parameter names differ, so each side keeps its own parameters.
 */
public class MirrorEffect {
    private final String name;
    private final FilterType filterType;
    /**
     * Name of the picture filter in RenderEngine, e.g. "ExtrusionFilter".
     */
    private String filterName;
    /**
     * Index in the effect grid, written by the grid adapter when it binds the item.
     */
    private int position;
    /**
     * A LinkedHashMap keeps insertion order, so parameters are replayed in the order they were
     * first added. A replaced key keeps its original place.
     */
    private final Map<String, Object> previewParameters = new LinkedHashMap<>();
    private final Map<String, Object> takePicParameters = new LinkedHashMap<>();

    MirrorEffect(String name, FilterType filterType) {
        this.name = name;
        this.filterType = filterType;
    }

    public String getName() {
        return name;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public void addPreviewParameter(String key, float value) {
        previewParameters.put(key, value);
    }

    /**
     * Follows the same replace-by-key rule as the preview parameters, on the separate picture map.
     */
    public void addTakePicParameter(String key, float value) {
        takePicParameters.put(key, value);
    }

    /**
     * Hands every preview parameter to the live filter, in the order they were added. A null
     * filter, as FilterFactory gives for types it cannot build, gets nothing.
     */
    public void sendPreviewParameters(com.meizu.media.renderer.filter.Filter filter) {
        if (filter == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : previewParameters.entrySet()) {
            // Each value is a boxed Float, because the add methods take only float.
            filter.setParameters(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Hands every picture parameter to the RenderEngine filter that processes the taken picture.
     */
    public void sendTakePicParameters(com.meizu.media.effects.filters.Filter filter) {
        if (filter == null) {
            return;
        }
        // Sent in insertion order, as for the preview.
        for (Map.Entry<String, Object> entry : takePicParameters.entrySet()) {
            filter.setParameters(entry.getKey(), entry.getValue());
        }
    }
}
