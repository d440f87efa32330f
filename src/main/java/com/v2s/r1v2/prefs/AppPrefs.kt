/*
 * Shared preferences set by BaseActivity; token() gives "" when nothing is stored.
 */
package com.v2s.r1v2.prefs

import android.content.SharedPreferences

object AppPrefs {

    lateinit var prefs: SharedPreferences

    fun token() = prefs.getString("token", "")!!
}
