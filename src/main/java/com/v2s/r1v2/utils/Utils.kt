/*
 * Small helpers shared by the screens: a connectivity check that can warn with a toast, text and
 * colour extensions built on the theme's primary colour, and an ARGB alpha setter.
 */
package com.v2s.r1v2.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.doOnTextChanged
import com.google.android.material.textfield.TextInputLayout
import com.v2s.seniorpyone.R

fun checkInternet(context: Context, showMessage: Boolean): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network this gives null, which counts as offline.
    val connected = manager.activeNetworkInfo?.isConnected == true
    if (!connected && showMessage) Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
    return connected
}

fun EditText.onTextChanged(onChanged: (String) -> Unit) = doOnTextChanged { text, _, _, _ -> onChanged(text.toString()) }

fun Context.primaryColor() = ContextCompat.getColor(this, R.color.colorPrimary)

fun TextInputLayout.setStrokeColor(color: Int) = setBoxStrokeColor(color)

fun setupWindow(activity: Activity) {
    activity.window.statusBarColor = activity.primaryColor()
}

/**
 * Keeps the RGB bits and replaces the top byte: 0xFF336699 with 0.5 gives 127, so 0x7F336699.
 */
fun Int.withAlpha(alpha: Float) = (this and 0xFFFFFF) or ((alpha * 255).toInt() shl 24)
