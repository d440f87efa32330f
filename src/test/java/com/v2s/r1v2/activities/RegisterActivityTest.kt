/*
 * Robolectric tests drive the registration screen against a local MockWebServer. Each test
 * instance builds a fresh server with two queued replies and aims ApiClient at it, so the config
 * fetch made at launch takes the first reply and a registration takes the second. pick opens a
 * bottom sheet and taps a row, and fill enters every required field. The tests check the title,
 * the order of field errors, the form body sent, and the toasts shown when offline or when calls
 * fail.
 */
package com.v2s.r1v2.activities

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.View
import com.google.android.material.R.id.text_input_end_icon
import com.v2s.r1v2.network.ApiClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.bottom_sheet.view.*
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    // Requests run at once; their answers wait on the main looper.
    private val server = MockWebServer().apply {
        // Answers the config fetch; row 1 of the state sheet is then Tamil Nadu.
        enqueue(MockResponse().setBody("""{"data":[{"key":"GA","value":"Goa"},{"key":"TN","value":"Tamil Nadu"}]}"""))
        // An empty 200 lets the register Completable complete.
        enqueue(MockResponse())
        // Set before launch, since ApiClient reads baseUrl on each service access.
        ApiClient.baseUrl = url("/").toString()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    private fun launch() = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

    // Opens a sheet from the view, taps a row; tells whether the sheet still shows.
    private fun pick(opener: View, row: Int): Boolean {
        opener.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.window!!.decorView.rvBottomSheet
        // The sheet's list gets child rows only after a measure and layout pass.
        list.measure(0, 0)
        list.layout(0, 0, 500, 1000)
        list.getChildAt(row).performClick()
        return sheet.isShowing
    }

    // Pin code and referral code stay empty; the padded first name checks that it is trimmed.
    private fun RegisterActivity.fill() {
        listOf(etFirstName, etLastName, etMobile, etEmail, etGender, etAge, etState, etCity, etAddress)
            .zip(listOf(" Asha ", "Rao", "9876543210", "a@b.in", "Female", "67", "Goa", "Panaji", "Rua 1"))
            .forEach { (field, text) -> field.setText(text) }
    }

    @Test
    fun opensWithTitleAndForm() = with(launch()) {
        assertEquals("Register", supportActionBar!!.title)
        assertEquals(View.VISIBLE, tilAddress.visibility)
    }

    @Test
    fun picksGenderAndLoadedState() = with(launch()) {
        // Blocks until the config request made at launch arrives.
        assertEquals("/config?domain=partner.example", server.takeRequest().path)
        assertFalse(pick(tilState.findViewById(text_input_end_icon)!!, 1))
        assertEquals("Tamil Nadu", etState.text.toString())
        assertFalse(pick(etGender, 1))
        assertEquals("Female", etGender.text.toString())
    }

    @Test
    fun validatesInOrderAndTypingClearsTheError() = with(launch()) {
        // With an empty form only the first field gets an error, so checking stops at the first
        // failure.
        btnProceed.performClick()
        assertEquals("First name is required", tilFirstName.error)
        assertNull(tilLastName.error)
        fill()
        etMobile.setText("98765")
        btnProceed.performClick()
        assertEquals("Mobile is invalid", tilMobile.error)
        etMobile.setText("9876543210")
        etEmail.setText("a@b")
        btnProceed.performClick()
        assertEquals("Email is invalid", tilEmail.error)
        etEmail.setText("a@b.in")
        etAge.setText("")
        btnProceed.performClick()
        assertEquals("Age is required", tilAge.error)
        etAge.setText("6")
        assertFalse(tilAge.isErrorEnabled)
    }

    @Test
    fun registersAndReturnsOk() = with(launch()) {
        // The screen reads the token from the same file that BaseActivity opens.
        getSharedPreferences("app_prefs", 0).edit().putString("token", "t0k").commit()
        fill()
        btnProceed.performClick()
        // Without idling, the reply would still be queued and the result code unset.
        shadowOf(getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        assertTrue(isFinishing)
        // Drops the config request so that the next take is the register post.
        server.takeRequest()
        assertEquals(
            "first_name=Asha&last_name=Rao&mobile=9876543210&email=a%40b.in&gender=Female&age=67&state=Goa" +
                "&city=Panaji&address=Rua%201&pin_code=&referral_code=&token=t0k",
            server.takeRequest().body.readUtf8()
        )
    }

    @Test
    fun offlineTellsTheUserAndSendsNothing() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
            .setActiveNetworkInfo(null)
        launch().apply { fill() }.btnProceed.performClick()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        // Zero requests means not even the config fetch went out while offline.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun failuresAreShown() = with(server.run { shutdown(); launch() }) {
        assertEquals("Could not load the states", ShadowToast.getTextOfLatestToast())
        fill()
        btnProceed.performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("Registration failed", ShadowToast.getTextOfLatestToast())
        assertFalse(isFinishing)
    }
}
