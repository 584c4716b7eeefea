/*
 * Declares no methods, so implementing it only marks the type.
 */
package com.meizu.flyme.toolbox.widget.photoview;

public interface PhotoViewCallback {

}
