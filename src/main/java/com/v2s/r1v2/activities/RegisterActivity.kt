/*
 * Collects a user's registration details on a form, checks them field by field, and sends them to
 * the server through ApiClient. onCreate styles the inputs and sets up two bottom-sheet pickers: a
 * fixed gender list, and a state list filled by a config request. It also sets up validation on
 * the proceed button. Each check copies one field into its matching property and stops at the
 * first failure, so register only runs once every property holds a current value. Both network
 * calls run on the io scheduler, deliver on the main thread, and are tracked in
 * compositeDisposable.
 */
package com.v2s.r1v2.activities

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.v2s.r1v2.adapters.GenderAdapter
import com.v2s.r1v2.adapters.StateAdapter
import com.v2s.r1v2.models.KeyValue
import com.v2s.r1v2.network.ApiClient
import com.v2s.r1v2.prefs.AppPrefs
import com.v2s.r1v2.utils.checkInternet
import com.v2s.r1v2.utils.onTextChanged
import com.v2s.r1v2.utils.primaryColor
import com.v2s.r1v2.utils.setStrokeColor
import com.v2s.r1v2.utils.setupWindow
import com.v2s.r1v2.utils.withAlpha
import com.v2s.seniorpyone.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.bottom_sheet.view.*

class RegisterActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 0
    }

    var bottomSheetView: View? = null
    // These properties are filled by the proceed button's checks just before register is called,
    // and register sends whatever they hold at that moment.
    var firstName = ""
    var lastName = ""
    var mobile = ""
    var email = ""
    var gender = ""
    var age = ""
    var state = ""
    var city = ""
    var address = ""
    var pinCode = ""
    var referralCode = ""
    var deviceId = ""
    // The StateAdapter and its click handler both index into this same list instance, so loaded
    // data must be written into it in place rather than by assigning a new list.
    var states = ArrayList<KeyValue>()
    // By default a successful registration returns RESULT_OK to the caller and closes the screen.
    var onRegistered: () -> Unit = { setResult(RESULT_OK); finish() }
    // Assigned in onCreate before the config request subscribes, so the success handler can notify
    // it; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var stateAdapter: StateAdapter

    // showProgress only decides whether the loading indicator appears on subscribe; doFinally
    // hides it after both success and error. On error the stack trace is printed and a toast is
    // shown, and onRegistered is not called.
    fun register(showProgress: Boolean) {
        if (checkInternet(this, true)) {
            // The twelve values are passed by position, so their order must match the service
            // method's parameters.
            val disposable = ApiClient.service.register(
                firstName,
                lastName,
                mobile,
                email,
                gender,
                age,
                state,
                city,
                address,
                pinCode,
                referralCode,
                AppPrefs.token()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { if (showProgress) showLoading() }
                .doFinally { hideLoading() }
                .subscribe({ onRegistered() }, { it.printStackTrace(); Toast.makeText(this, "Registration failed", Toast.LENGTH_SHORT).show() })
            // The subscription is kept alongside the activity's other subscriptions rather than
            // held in a local variable.
            compositeDisposable.add(disposable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setThemeOnToolbar("Register", root)
        setupWindow(this)

        // Each outline and the button tint use the primary color at 20% alpha.
        tilFirstName.setStrokeColor(primaryColor().withAlpha(0.2f))
        tilLastName.setStrokeColor(primaryColor().withAlpha(0.2f))
        tilMobile.setStrokeColor(primaryColor().withAlpha(0.2f))
        tilEmail.setStrokeColor(primaryColor().withAlpha(0.2f))
        tilGender.setStrokeColor(primaryColor().withAlpha(0.2f))
        tilAge.setStrokeColor(primaryColor().withAlpha(0.2f))
        tilState.setStrokeColor(primaryColor().withAlpha(0.2f))
        tilCity.setStrokeColor(primaryColor().withAlpha(0.2f))
        tilAddress.setStrokeColor(primaryColor().withAlpha(0.2f))
        btnProceed.backgroundTintList = ColorStateList.valueOf(primaryColor().withAlpha(0.2f))
        // The gender and state fields cannot take focus, so a tap opens a picker instead of the
        // keyboard, and their text is set only by the picker callbacks.
        etGender.isFocusable = false
        etGender.isClickable = true
        etState.isFocusable = false
        etState.isClickable = true

        // The gender sheet's callback indexes the same genders list the adapter shows. Setting the
        // text also fires the gender onTextChanged listener, which clears any gender error.
        val genderSheet = BottomSheetDialog(this)
        val genderSheetView = layoutInflater.inflate(R.layout.bottom_sheet, null)
        genderSheet.setContentView(genderSheetView)
        val genders = arrayListOf("Male", "Female")
        val genderAdapter = GenderAdapter(genders) { position ->
            etGender.setText(genders[position])
            genderSheet.dismiss()
        }
        genderSheetView.rvBottomSheet.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        genderSheetView.rvBottomSheet.adapter = genderAdapter

        // Tapping the field and tapping its end icon open the same sheet.
        etGender.setOnClickListener {
            genderSheet.show()
        }
        tilGender.setEndIconOnClickListener {
            genderSheet.show()
        }

        val stateSheet = BottomSheetDialog(this)
        val stateSheetView = layoutInflater.inflate(R.layout.bottom_sheet, null)
        stateSheet.setContentView(stateSheetView)
        // The selected text is the value side of the KeyValue, and that text is what later gets
        // sent as state.
        stateAdapter = StateAdapter(states) { position ->
            etState.setText(states[position].value)
            stateSheet.dismiss()
        }
        stateSheetView.rvBottomSheet.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        stateSheetView.rvBottomSheet.adapter = stateAdapter

        etState.setOnClickListener {
            stateSheet.show()
        }
        tilState.setEndIconOnClickListener {
            stateSheet.show()
        }

        // These listeners only clear errors once a field has text; errors are turned on only by
        // the proceed button.
        etFirstName.onTextChanged {
            if (it.isNotEmpty()) tilFirstName.isErrorEnabled = false
        }
        etLastName.onTextChanged {
            if (it.isNotEmpty()) tilLastName.isErrorEnabled = false
        }
        etMobile.onTextChanged {
            if (it.isNotEmpty()) tilMobile.isErrorEnabled = false
        }
        etEmail.onTextChanged {
            if (it.isNotEmpty()) tilEmail.isErrorEnabled = false
        }
        etGender.onTextChanged {
            if (it.isNotEmpty()) tilGender.isErrorEnabled = false
        }
        etAge.onTextChanged {
            if (it.isNotEmpty()) tilAge.isErrorEnabled = false
        }
        etState.onTextChanged {
            if (it.isNotEmpty()) tilState.isErrorEnabled = false
        }
        etCity.onTextChanged {
            if (it.isNotEmpty()) tilCity.isErrorEnabled = false
        }
        etAddress.onTextChanged {
            if (it.isNotEmpty()) tilAddress.isErrorEnabled = false
        }

        // The checks run top to bottom and return at the first failure, so one tap shows at most
        // one error. For example, if the last name is empty and the email is invalid, only the
        // last name is flagged. Only the first and last names are trimmed; the other fields are
        // read as typed.
        btnProceed.setOnClickListener {
            firstName = etFirstName.text.toString().trim()
            if (firstName.isEmpty()) {
                tilFirstName.isErrorEnabled = true
                tilFirstName.error = "First name is required"
                return@setOnClickListener
            }

            lastName = etLastName.text.toString().trim()
            if (lastName.isEmpty()) {
                tilLastName.isErrorEnabled = true
                tilLastName.error = "Last name is required"
                return@setOnClickListener
            }

            mobile = etMobile.text.toString()
            if (mobile.isEmpty()) {
                tilMobile.isErrorEnabled = true
                tilMobile.error = "Mobile is required"
                return@setOnClickListener
            }
            // Only the length is checked here: a 9-character entry fails and a 10-character entry
            // passes.
            if (mobile.length != 10) {
                tilMobile.isErrorEnabled = true
                tilMobile.error = "Mobile is invalid"
                return@setOnClickListener
            }

            email = etEmail.text.toString()
            if (email.isEmpty()) {
                tilEmail.isErrorEnabled = true
                tilEmail.error = "Email is required"
                return@setOnClickListener
            }
            // matches() requires the whole string to fit Android's email pattern, not just a part
            // of it.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                tilEmail.isErrorEnabled = true
                tilEmail.error = "Email is invalid"
                return@setOnClickListener
            }

            gender = etGender.text.toString()
            if (gender.isEmpty()) {
                tilGender.isErrorEnabled = true
                tilGender.error = "Gender is required"
                return@setOnClickListener
            }

            // Age is only checked for being non-empty and is sent as a string.
            age = etAge.text.toString()
            if (age.isEmpty()) {
                tilAge.isErrorEnabled = true
                tilAge.error = "Age is required"
                return@setOnClickListener
            }

            state = etState.text.toString()
            if (state.isEmpty()) {
                tilState.isErrorEnabled = true
                tilState.error = "State is required"
                return@setOnClickListener
            }

            city = etCity.text.toString()
            if (city.isEmpty()) {
                tilCity.isErrorEnabled = true
                tilCity.error = "City is required"
                return@setOnClickListener
            }

            address = etAddress.text.toString()
            if (address.isEmpty()) {
                tilAddress.isErrorEnabled = true
                tilAddress.error = "Address is required"
                return@setOnClickListener
            }

            // Passing true shows the loading indicator for a request started from this button.
            register(true)
        }

        // Loads the data behind the state picker.
        if (checkInternet(this, true)) {
            // This runs at the end of onCreate, after stateAdapter is assigned. The fixed string
            // is passed unchanged to fetchConfig.
            val disposable = ApiClient.service.fetchConfig("partner.example")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showLoading() }
                .doFinally { hideLoading() }
                .subscribe({
                    // Replacing the contents in place keeps the adapter's reference valid, and
                    // notifyDataSetChanged redraws the whole list. On error the list keeps its
                    // previous contents, which are empty on the first load.
                    states.clear()
                    states.addAll(it.data)
                    stateAdapter.notifyDataSetChanged()
                }, { it.printStackTrace(); Toast.makeText(this, "Could not load the states", Toast.LENGTH_SHORT).show() })
            compositeDisposable.add(disposable)
        }

    }

}
