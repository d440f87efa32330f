/*
 * Base for the app's screens. onCreate points AppPrefs at the private "app_prefs" file, so
 * subclasses must call super.onCreate before they read preferences. Rx subscriptions are gathered
 * in one CompositeDisposable that onDestroy disposes, and the class also offers a shared progress
 * dialog and toolbar setup.
 */
package com.v2s.r1v2.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.v2s.r1v2.prefs.AppPrefs
import com.v2s.r1v2.utils.primaryColor
import com.v2s.seniorpyone.R
import io.reactivex.disposables.CompositeDisposable

open class BaseActivity : AppCompatActivity() {

    val compositeDisposable = CompositeDisposable()
    /**
     * Built on the first showLoading or hideLoading call, then reused.
     */
    private val loader by lazy { ProgressDialog(this).apply { setMessage("Please wait…") } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPrefs.prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
    }

    override fun onDestroy() {
        // Disposing before super stops pending requests from calling back into a destroyed screen.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    fun showLoading() = loader.show()

    fun hideLoading() = loader.dismiss()

    // Shows the title in the layout's toolbar, in the primary colour.
    fun setThemeOnToolbar(title: String, root: View) {
        setSupportActionBar(root.findViewById<Toolbar>(R.id.toolbar)!!.apply { setBackgroundColor(primaryColor()) })
        supportActionBar?.title = title
    }
}
