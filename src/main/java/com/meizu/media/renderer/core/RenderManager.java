/*
 * Process-wide singleton that holds one shared RendererContext and a list of observers, which
 * notifyAllObservers calls in registration order. Changes to the list and notification are
 * synchronized on the instance. getInstance creates the instance on its first call.
 */
package com.meizu.media.renderer.core;

import java.util.ArrayList;

public class RenderManager {

    private static RenderManager sInstance = null;

    private RendererContext mRendererContext;
    private ArrayList<IRenderObserver> mObservers;

    public interface IRenderObserver {
        void update();
    }

    private RenderManager() {
        mRendererContext = new RendererContext();
        mObservers = new ArrayList<IRenderObserver>();
    }

    public static RenderManager getInstance() {
        if (sInstance == null) {
            sInstance = new RenderManager();
        }
        return sInstance;
    }

    /**
     * Null observers are ignored. Adding the same observer twice registers it twice, and
     * removeObserver drops only the first copy.
     */
    public synchronized void addObserver(IRenderObserver observer) {
        if (observer != null) {
            mObservers.add(observer);
        }
    }

    public synchronized void clear() {
        mObservers.clear();
    }

    public RendererContext getRendererContext() {
        return mRendererContext;
    }

    public synchronized void notifyAllObservers() {
        for (IRenderObserver observer : mObservers) {
            observer.update();
        }
    }

    public synchronized void removeObserver(IRenderObserver observer) {
        if (observer != null) {
            mObservers.remove(observer);
        }
    }
}
