/*
 * Unchecked exception that the EGL setup code throws with a message and, optionally, a cause.
 */
package com.meizu.media.renderer.core;

public class RenderCoreHandlerException extends RuntimeException {

    public RenderCoreHandlerException(String message) {
        super(message);
    }

    public RenderCoreHandlerException(Throwable cause, String message) {
        super(message, cause);
    }

}
