/*
 * Declares an interface with no members, so implementing it adds only the type.
 */
package com.meizu.flyme.toolbox.util;

public interface Marker {
}
