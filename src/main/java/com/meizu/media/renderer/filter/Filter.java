package com.meizu.media.renderer.filter;

import com.meizu.media.renderer.gles.GLTexture;

/**
 * A GL filter that draws a texture into the x, y, w, h viewport with its own shader.
 */
public interface Filter {

    // initialize the filter shader program
    public void init();

    // release the filter
    public void release();

    // prepare filter rendering
    public void prepare();

    // do filter and render
    public void render(GLTexture texture, int x, int y, int w, int h);

    // set filter parameter
    public void setParameters(String key, Object value);
}
