/*
 * Lazily created singleton that gives access to MirrorEffect's package-private constructor. It
 * keeps no state, so the shared instance carries nothing from one call to the next.
 */
package com.meizu.flyme.toolbox.model;

import com.meizu.media.renderer.filter.FilterFactory.FilterType;

/**
 * Builds the mirror's effects. Every call gives a new effect, with no parameters and no filter
 * name yet.
 */
public final class MirrorEffectFactory {

    private static MirrorEffectFactory sInstance;

    private MirrorEffectFactory() {
    }

    /**
     * Synchronized so that two first callers cannot each build an instance.
     */
    public static synchronized MirrorEffectFactory getInstance() {
        if (sInstance == null) {
            sInstance = new MirrorEffectFactory();
        }
        return sInstance;
    }

    /**
     * @param name the text shown under the effect in the grid
     * @param type the live preview filter the effect uses
     */
    public MirrorEffect getEffect(String name, FilterType type) {
        return new MirrorEffect(name, type);
    }
}
