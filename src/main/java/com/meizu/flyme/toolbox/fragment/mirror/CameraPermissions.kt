/*
 * Holds the runtime permissions the mirror screen requests: the camera alone.
 */
package com.meizu.flyme.toolbox.fragment.mirror

import android.Manifest

val permissions = arrayOf( Manifest.permission.CAMERA)
