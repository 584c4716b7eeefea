/*
 * Extension helpers for the mirror views. They set window brightness, find a view's activity,
 * report usage through that activity, and fetch a child fragment of the first NavHostFragment.
 */
package com.meizu.flyme.toolbox.fragment.mirror

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.meizu.flyme.toolbox.activity.FuncBaseActivity
import flyme.support.v7.app.AppCompatActivity

fun Activity.setScreenBrightness(brightness: Float) {
    window.attributes = window.attributes.apply {
        // Zero is raised to 0.01, so the window never gets a brightness of exactly 0.
        screenBrightness = if (brightness != 0f) brightness else 0.01f
    }
}

val View.activity: Activity?
    get() = if (context != null && context is Activity) {
        context as Activity
    } else {
        null
    }

fun View.reportUsageStats(eventName: String) {
    (activity as? FuncBaseActivity)?.buildUsageStats(eventName)
}

/**
 * 获取Activity中First NavHostFragment中的childFragment
 */
fun <F : Fragment> AppCompatActivity.getFragment(fragmentClass: Class<F>): F? {
    // first() throws if there are no fragments. The cast throws if the first fragment is not a
    // NavHostFragment.
    val first = supportFragmentManager.fragments.first() as NavHostFragment
    val childFragments = first.childFragmentManager.fragments
    return childFragments.find { fragmentClass.isAssignableFrom(it::class.java) } as? F
}
