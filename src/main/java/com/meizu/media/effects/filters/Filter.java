/*
 * The contract of one image filter: it has a name, takes parameters and a region of interest,
 * processes RenderObjects, and is released after use.
 */
package com.meizu.media.effects.filters;

/**
 * A picture filter of RenderEngine, applied to a RenderObject.
 */
public interface Filter {

    String getName();

    /**
     * Applies the filter to the region of interest of src; a null dst writes the result back into
     * src.
     */
    void process(RenderObject src, RenderObject dst);

    void release();

    void setParameters(String param, Object value);

    void setROI(int x, int y, int width, int height);
}
