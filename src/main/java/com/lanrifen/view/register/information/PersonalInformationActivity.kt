/*
 * Runs the personal-information step of registration: it fills the form from OCR and session data,
 * lets the user pick lookup values from bottom sheets, and checks the form before storing a
 * RegisterInfoObj in SessionHelper. SessionHelper.isThai decides which fields are shown, which ID
 * label is used and which checks run. In onCreate, the views are bound, the form is filled, the
 * view model is observed, and then the lookup calls start. The view model's LiveData results are
 * cached in nullable fields that the pickers read later. Back asks for confirmation, then
 * broadcasts a failure result and a close signal.
 */
package com.lanrifen.view.register.information

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAlertDialogActionOkAndCancel
import com.lanrifen.customView.CustomAlertDialogOkMessage
import com.lanrifen.customView.CustomAppBarView
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.customView.customBottomSheet.BottomSheetFragment
import com.lanrifen.customView.customBottomSheetSearch.BottomSheetSearchNationality
import com.lanrifen.enums.AdditionalType
import com.lanrifen.enums.Language
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.additional.businesstype.BusinessTypeRes
import com.lanrifen.model.additional.nationalitie.Nationalities
import com.lanrifen.model.additional.nationalitie.NationalitiesRes
import com.lanrifen.model.additional.occupations.OccupationRes
import com.lanrifen.model.additional.walletpurposes.WalletPurposesRes
import com.lanrifen.model.base.BaseActivity
import com.lanrifen.model.base.BaseResponse
import com.lanrifen.model.obj.AdditionalObj
import com.lanrifen.model.obj.GenderObj
import com.lanrifen.model.obj.RegisterInfoObj
import com.lanrifen.model.register.infomation.RegisterRes
import com.lanrifen.model.register.region.province.ProvinceRes
import com.lanrifen.model.register.region.countries.CountriesRes
import com.lanrifen.utils.DateFormatUtils
import com.lanrifen.utils.FilterLanguageUtil
import com.lanrifen.utils.KeyboardUtils
import com.lanrifen.utils.ValidatorUtils
import com.lanrifen.utils.aesEncrypt
import com.lanrifen.view.register.information.tabs.TabsActivity
import com.google.android.material.textfield.TextInputLayout

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.json.JSONObject

class PersonalInformationActivity : BaseActivity(), View.OnClickListener {
    private lateinit var viewModel: PersonalInformationModel

    private lateinit var edtThaiFirstName: EditText
    private lateinit var edtThaiLastName: EditText
    private lateinit var edtEnglishFirstName: EditText
    private lateinit var edtEnglishLastName: EditText
    private lateinit var edtThaiID: EditText
    private lateinit var txtThaiID: TextInputLayout
    private lateinit var edtLaserID: EditText
    private lateinit var edtNationality: EditText
    private lateinit var edtEmailAddress: EditText
    private lateinit var edtDateOfBirth: EditText
    private lateinit var edtCountryCode: EditText
    private lateinit var edtMobileNumber: EditText
    private lateinit var edtGender: EditText
    private lateinit var edtOccupation: EditText
    private lateinit var edtBusinessType: EditText
    private lateinit var edtWalletPurpose: EditText
    private lateinit var edtWalletPurposeDescription: EditText
    private lateinit var viewWalletPurPoseDescription: View
    private lateinit var viewThaiFirstName: View
    private lateinit var viewThaiLastName: View
    private lateinit var viewEnglishLastName: View
    private lateinit var viewLaserID: View

    private lateinit var btnSubmit: Button

    /**
     * Holds the gender value from ValidatorUtils.validateGender, not the label shown in edtGender.
     * setData and the gender picker set it, and setRegisterInfo sends it as is.
     */
    private var gender = ""
    /**
     * Starts as "TH" and changes only when the nationality picker returns a code. setRegisterInfo
     * uses it only for non-Thai users and sends "TH" for Thai users.
     */
    private var nationalityCode = "TH"

    // Response data
    private var occupationRes: OccupationRes? = null
    /**
     * Each cache stays null until its observer in observeViewModel receives data. Until then, taps
     * on the matching picker return without opening a sheet.
     */
    private var businessTypeRes: BusinessTypeRes? = null
    private var walletPurposesRes: WalletPurposesRes? = null
    private var nationalitiesRes: NationalitiesRes? = null
    private var countriesRes: CountriesRes? = null
    private var provinceRes: ProvinceRes? = null

    // selected data
    private var occupationId: Int? = null
    /**
     * The selected lookup IDs are restored from a stored RegisterInfoObj in setData, replaced by
     * picker results, and copied into the new RegisterInfoObj on submit.
     */
    private var businessTypeId: Int? = null
    private var walletPurposeId: Int? = null

    /**
     * Recomputed at the start of every isInputValid call, so it is never null when that method
     * reads it with !!.
     */
    private var isWalletPurpose: Boolean? = true
    /**
     * The order of the calls below is needed. The lateinit views must be bound before setData
     * writes to them, and observeViewModel assigns the lateinit viewModel that every call*
     * delegate uses. Running a call first would throw.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thai_personal_information)

        // set view
        setView()

        // set Data
        setData()

        // Set up view elements
        setUpAppBar()

        // Observe view model
        observeViewModel()

        // call api
        callNationality()
        callOccupation()
        callBusinessType()
        callWalletPurpose()
        callCountries()
        callProvinces()
    }


    @RequiresApi(Build.VERSION_CODES.O)
    @SuppressLint("SetTextI18n")
    private fun setView() {
        // The loading overlay must be set up here so that the loading observer can later show and
        // dismiss it.
        CustomLoadingView.init(this, R.layout.custom_loading)

        edtThaiFirstName = findViewById(R.id.edtThaiFirstName)
        // Each name field gets its own filter instance: the Thai names use Language.TH and the
        // English names use Language.EN.
        val filterThaiFirstName = FilterLanguageUtil(Language.TH)
        filterThaiFirstName.applyTo(edtThaiFirstName)

        edtThaiLastName = findViewById(R.id.edtThaiLastName)
        val filterThaiLastName = FilterLanguageUtil(Language.TH)
        filterThaiLastName.applyTo(edtThaiLastName)

        edtEnglishFirstName = findViewById(R.id.edtEnglishFirstName)
        val filterEnglishFirstName = FilterLanguageUtil(Language.EN)
        filterEnglishFirstName.applyTo(edtEnglishFirstName)

        edtEnglishLastName = findViewById(R.id.edtEnglishLastName)
        val filterEnglishLastName = FilterLanguageUtil(Language.EN)
        filterEnglishLastName.applyTo(edtEnglishLastName)

        edtThaiID = findViewById(R.id.edtThaiID)
        edtLaserID = findViewById(R.id.edtLaserID)
        edtNationality = findViewById(R.id.edtNationality)
        edtGender = findViewById(R.id.edtGender)
        edtEmailAddress = findViewById(R.id.edtEmailAddress)
        edtDateOfBirth = findViewById(R.id.edtDateOfBirth)
        edtCountryCode = findViewById(R.id.edtCountryCode)
        edtMobileNumber = findViewById(R.id.edtMobileNumber)
        edtOccupation = findViewById(R.id.edtOccupation)
        edtBusinessType = findViewById(R.id.edtBusinessType)
        edtWalletPurpose = findViewById(R.id.edtWalletPurpose)
        viewWalletPurPoseDescription = findViewById(R.id.viewWalletPurPoseDescription)
        edtWalletPurposeDescription = findViewById(R.id.edtWalletPurposeDescription)
        btnSubmit = findViewById(R.id.btnSubmit)
        viewThaiFirstName = findViewById(R.id.viewThaiFirstName)
        viewThaiLastName = findViewById(R.id.viewThaiLastName)
        viewEnglishLastName = findViewById(R.id.viewEnglishLastName)
        viewLaserID = findViewById(R.id.viewLaserID)
        txtThaiID = findViewById(R.id.txtThaiID)

        // Thai users see the Thai name and laser ID rows. For other users those rows are removed
        // from layout, and the ID field is relabelled as the passport number.
        viewThaiFirstName.visibility = if (SessionHelper.isThai) View.VISIBLE else View.GONE
        viewThaiLastName.visibility = if (SessionHelper.isThai) View.VISIBLE else View.GONE
        viewLaserID.visibility = if (SessionHelper.isThai) View.VISIBLE else View.GONE
        txtThaiID.hint = if (SessionHelper.isThai) "Thai ID" else "Passport No"
        // Nationality can be edited only by non-Thai users. For Thai users it stays fixed and its
        // compound drawables are cleared.
        edtNationality.isEnabled = SessionHelper.isThai != true
        if (SessionHelper.isThai) edtNationality.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        btnSubmit.setOnClickListener(this)
        edtGender.setOnClickListener(this)
        edtNationality.setOnClickListener(this)
        edtDateOfBirth.setOnClickListener(this)
        edtOccupation.setOnClickListener(this)
        edtBusinessType.setOnClickListener(this)
        edtWalletPurpose.setOnClickListener(this)
    }

    @SuppressLint("NewApi")
    private fun observeViewModel() {
        // ViewModelProvider keeps this instance across configuration changes, so the cached
        // responses are delivered again to the new observers.
        viewModel = ViewModelProvider(this)[PersonalInformationModel::class.java]
        viewModel.loading.observe(this) { isLoading ->
            if (isLoading) {
                CustomLoadingView.show()
            } else {
                CustomLoadingView.dismiss()
            }
        }
        // Each error string the view model emits opens a separate dialog titled "Error".
        viewModel.errorMessage.observe(this) { responseMessage ->
            alertDialogMessage(responseMessage)
        }
        // These observers only cache the latest response. The pickers read the cached value when
        // tapped, so late data is picked up on the next tap.
        viewModel.nationalitiesRes.observe(this) {
            nationalitiesRes = it
        }
        viewModel.occupationRes.observe(this) {
            occupationRes = it
        }
        viewModel.businessTypeRes.observe(this) {
            businessTypeRes = it
        }
        viewModel.walletPurposesRes.observe(this) {
            walletPurposesRes = it
        }
        viewModel.countriesRes.observe(this) {
            countriesRes = it
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setData() {
        // For non-Thai users the OCR first and last names go into the English fields. The Thai
        // fields are still filled but are hidden.
        edtThaiFirstName.setText(SessionHelper.ocrDataInfoObj?.firstName)
        edtThaiLastName.setText(SessionHelper.ocrDataInfoObj?.lastName)
        edtEnglishFirstName.setText(if (SessionHelper.isThai) SessionHelper.ocrDataInfoObj?.engFirstName else SessionHelper.ocrDataInfoObj?.firstName)
        edtEnglishLastName.setText(if (SessionHelper.isThai) SessionHelper.ocrDataInfoObj?.engLastName else SessionHelper.ocrDataInfoObj?.lastName)
        edtThaiID.setText(SessionHelper.ocrDataInfoObj?.id)
        // Thai IDs use the numeric keyboard. Passport numbers may contain letters, so they use the
        // text keyboard.
        edtThaiID.inputType = if (SessionHelper.isThai) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
        edtLaserID.setText(SessionHelper.ocrDataInfoObj?.laserID)
        edtNationality.setText(if (SessionHelper.isThai) "Thai" else "- Please select -")
        edtEmailAddress.setText(SessionHelper.email)
        // A null OCR date becomes the string "null" before conversion. The placeholder is used
        // only when convertDateFormat returns an empty string.
        edtDateOfBirth.setText(DateFormatUtils.convertDateFormat(SessionHelper.ocrDataInfoObj?.dateOfBirth.toString()).ifEmpty { "- Please select -" })
        // The country code is fixed here. setRegisterInfo strips the "+", so "+66" is sent as
        // "66".
        edtCountryCode.setText("+66")
        // The description row is shown again only if the stored wallet purpose label is exactly
        // "Others", the same label the picker and setRegisterInfo compare against.
        viewWalletPurPoseDescription.visibility = if(SessionHelper.registerInfoObj?.walletPurpose == "Others") View.VISIBLE else View.GONE
        // A RegisterInfoObj in the session (written by setRegisterInfo) has priority over the
        // empty or placeholder defaults, so the earlier entries come back.
        edtMobileNumber.setText(if (SessionHelper.registerInfoObj != null) SessionHelper.registerInfoObj?.mobileNo else "")
        edtOccupation.setText(if (SessionHelper.registerInfoObj != null) SessionHelper.registerInfoObj?.occupation else "- Please select -")
        edtBusinessType.setText(if (SessionHelper.registerInfoObj != null) SessionHelper.registerInfoObj?.businessType else "- Please select -")
        edtWalletPurpose.setText(if (SessionHelper.registerInfoObj != null) SessionHelper.registerInfoObj?.walletPurpose else "- Please select -")
        edtWalletPurposeDescription.setText(if (SessionHelper.registerInfoObj != null) SessionHelper.registerInfoObj?.walletPurposeText else "")
        if (SessionHelper.registerInfoObj != null) {
            // The stored gender value is turned into its label and then back into a value from
            // that label, so edtGender and gender stay in step.
            edtGender.setText(ValidatorUtils.validateGenderConvert(SessionHelper.registerInfoObj?.gender.toString()))
            gender = ValidatorUtils.validateGender(edtGender.text.toString())
        } else {
            // Thai users must pick a gender themselves, while non-Thai users get the OCR sex
            // prefilled. In both cases the gender field is derived from the OCR sex.
            edtGender.setText(if (SessionHelper.isThai) "- Please select -" else ValidatorUtils.validateGenderConvert(SessionHelper.ocrDataInfoObj?.sex.toString()))
            gender = ValidatorUtils.validateGender(SessionHelper.ocrDataInfoObj?.sex.toString())
        }
        occupationId = SessionHelper.registerInfoObj?.occupationId
        businessTypeId = SessionHelper.registerInfoObj?.businessTypeId
        walletPurposeId = SessionHelper.registerInfoObj?.walletPurposeId
    }

    private fun setUpAppBar() {
        val customAppBar = findViewById<CustomAppBarView>(R.id.customAppBar)
        customAppBar.setTitle("Personal Information")
        customAppBar.setOnBackButtonClickListener {
            alertDialogFinish()
        }
    }

    /**
     * The selector fields close the soft keyboard before opening their picker. Submit closes it
     * only after the form has passed the checks.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSubmit -> {
                if (isInputValid()) {
                    // Handle form submission
                    KeyboardUtils.hideKeyboard(this)
                    setRegisterInfo()
                }
            }

            R.id.edtGender -> {
                KeyboardUtils.hideKeyboard(this)
                additionalOption(AdditionalType.GENDER)
            }

            R.id.edtNationality -> {
                KeyboardUtils.hideKeyboard(this)
                nationalitieOption()
            }

            R.id.edtDateOfBirth -> {
                KeyboardUtils.hideKeyboard(this)
                handleDatepicker()
            }

            R.id.edtOccupation -> {
                KeyboardUtils.hideKeyboard(this)
                additionalOption(AdditionalType.OCCUPATIONS)
            }

            R.id.edtBusinessType -> {
                KeyboardUtils.hideKeyboard(this)
                additionalOption(AdditionalType.BUSINESSTYPE)
            }

            R.id.edtWalletPurpose -> {
                KeyboardUtils.hideKeyboard(this)
                additionalOption(AdditionalType.WALLETPURPOSES)
            }
        }
    }

    /**
     * The hardware back key is consumed and shows the quit confirmation. All other keys go to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                alertDialogFinish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Leaving reports a failed result rather than just closing. It sends a RegisterRes with code
     * "997" as JSON under the "value" extra on "registerLivenessResult", then broadcasts
     * "close_all_activities", then finishes this screen.
     */
    private fun toExit() {
        val registerRes = RegisterRes(BaseResponse("", ""))
        registerRes.baseResponse.responseCode = "997"
        registerRes.baseResponse.responseDescription = "External Service error."

        val intent = Intent("registerLivenessResult")
        val payload = registerRes.toJson().toString()
        intent.putExtra("value", payload)

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("close_all_activities"))
        finish()
    }

    /**
     * Builds a new RegisterInfoObj from the current form and the session, stores it in
     * SessionHelper for the next step, and opens TabsActivity. This screen is not finished, so it
     * stays beneath.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun setRegisterInfo() {
        val regisrerInfo = RegisterInfoObj()
        regisrerInfo.verificationCode = SessionHelper.verificationCode
        regisrerInfo.mobileCountry = edtCountryCode.text.toString().replace("+", "")
        regisrerInfo.mobileNo = edtMobileNumber.text.toString()
        regisrerInfo.email = edtEmailAddress.text.toString()
        regisrerInfo.nationalityCode = if (SessionHelper.isThai) "TH" else nationalityCode
        // The same ID field text is encrypted into both citizenId and passportNo. The label
        // decides which meaning the user enters.
        regisrerInfo.citizenId = edtThaiID.text.toString().aesEncrypt()
        // Dashes are removed before encryption. For example, "AB1-2345678-90" is encrypted as
        // "AB1234567890".
        regisrerInfo.laserId = edtLaserID.text.toString().replace("-", "").aesEncrypt()
        // Only one document image is attached: the ID card image for Thai users, the passport
        // image otherwise.
        regisrerInfo.idCardImage = if (SessionHelper.isThai) SessionHelper.idCardImage else null
        regisrerInfo.gender = gender
        regisrerInfo.firstNameEN = edtEnglishFirstName.text.toString()
        regisrerInfo.lastNameEN = edtEnglishLastName.text.toString()
        regisrerInfo.firstNameLocal = edtThaiFirstName.text.toString()
        regisrerInfo.lastNameLocal = edtThaiLastName.text.toString()
        regisrerInfo.dateOfBirth = edtDateOfBirth.text.toString()
        regisrerInfo.occupationId = occupationId
        regisrerInfo.occupation = edtOccupation.text.toString()
        regisrerInfo.businessTypeId = businessTypeId
        regisrerInfo.businessType = edtBusinessType.text.toString()
        regisrerInfo.walletPurposeId = walletPurposeId
        regisrerInfo.languageCode = SessionHelper.languageCode
        // With "Others" selected, the free-text description is sent as the purpose text. Otherwise
        // the selected label is sent again.
        regisrerInfo.walletPurposeText = if (edtWalletPurpose.text.toString() == "Others") edtWalletPurposeDescription.text.toString() else edtWalletPurpose.text.toString()
        regisrerInfo.walletPurpose = edtWalletPurpose.text.toString()
        regisrerInfo.passportNo = edtThaiID.text.toString().aesEncrypt()
        regisrerInfo.passportIssueCountry = SessionHelper.passportIssueCountry
        regisrerInfo.passportImage = if (SessionHelper.isThai) null else SessionHelper.passportImage

        SessionHelper.registerInfoObj = regisrerInfo

        val intent = Intent(this, TabsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Each && stops at the first failing check, so later checks do not run. For example, a
     * non-Thai user with a bad mobile number stops at isPhoneNumberValid, before occupation is
     * checked. The wallet-purpose description is checked first but only counts at the end of the
     * common chain. The Thai-only checks, including the English last name, run only after every
     * common check has passed.
     */
    fun isInputValid(): Boolean {
        if (edtWalletPurpose.text.toString() == "Others") {
            isWalletPurpose = ValidatorUtils.isInputValid(edtWalletPurposeDescription, "WalletPurpose Description is required")
        } else {
            isWalletPurpose = true
        }

        val isCommonInputValid = ValidatorUtils.isInputValid(edtEnglishFirstName, "English FirstName is required") && ValidatorUtils.isInputValid(edtThaiID, "Thai ID is required") && ValidatorUtils.isCitizenIDValid(edtThaiID, if (SessionHelper.isThai) "Thai ID is format invalid" else "Passport No is format invalid") && ValidatorUtils.isInputValid(edtNationality, "Nationality is required") && ValidatorUtils.isInputValid(edtGender, "Gender is required") && ValidatorUtils.isInputValid(edtDateOfBirth, "Date Of Birth is required") && ValidatorUtils.isPhoneNumberValid(edtMobileNumber, "Invalid Phone number format.") && ValidatorUtils.isInputValid(edtOccupation, "Occupation is required") && ValidatorUtils.isInputValid(edtBusinessType, "BusinessType is required") && ValidatorUtils.isInputValid(edtWalletPurpose, "WalletPurpose is required") && isWalletPurpose!!
        val isInputValid = if (SessionHelper.isThai) {
            isCommonInputValid && ValidatorUtils.isInputValid(edtThaiFirstName, "Thai FirstName is required") && ValidatorUtils.isInputValid(edtThaiLastName, "Thai LastName is required") && ValidatorUtils.isInputValid(edtEnglishLastName, "English LastName is required") && ValidatorUtils.isInputValid(edtLaserID, "Laser ID is required")
        } else {
            isCommonInputValid
        }
        return isInputValid
    }

    /**
     * Each branch opens a bottom sheet and registers a result listener under the same key, the
     * AdditionalType name. FragmentManager keeps one listener per key, so repeated taps replace
     * the listener instead of adding more. The result arrives as a JSON string under
     * "selected_object" and is parsed into an AdditionalObj.
     */
    private fun additionalOption(requestKey: AdditionalType) {
        when (requestKey) {
            AdditionalType.GENDER -> {
                // Gender options come from GenderObj.getGenderList(), not from the network, so
                // this sheet can open before any lookup has loaded.
                val bottomSheetFragment = BottomSheetFragment.newInstance(
                    AdditionalObj().setFromGender(GenderObj.getGenderList()),
                    AdditionalType.GENDER.toString(),
                    "Select Gender"
                )
                bottomSheetFragment.show(
                    supportFragmentManager, bottomSheetFragment.tag
                )
                supportFragmentManager.setFragmentResultListener(
                    AdditionalType.GENDER.toString(), this
                ) { requestKey, bundle ->
                    if (requestKey == AdditionalType.GENDER.toString()) {
                        val selectedObjectString = bundle.getString("selected_object")
                        val selectedData = AdditionalObj.fromJsonObject(
                            JSONObject(
                                selectedObjectString
                            )
                        )
                        // Update UI with selected data
                        gender = ValidatorUtils.validateGender(selectedData.nameEN.toString())
                        edtGender.setText(selectedData.nameEN)
                        // Running the check again after a selection updates the field's validation
                        // result for its new value.
                        ValidatorUtils.isInputValid(edtGender, "Gender is required")
                    }
                }
            }

            AdditionalType.OCCUPATIONS -> {
                // Until the list has loaded, or when loading failed, the tap does nothing.
                val occupations = occupationRes?.occupations ?: return
                val bottomSheetFragment = BottomSheetFragment.newInstance(
                    AdditionalObj().setFromOccupation(occupations),
                    AdditionalType.OCCUPATIONS.toString(),
                    "Select Occupation"
                )
                bottomSheetFragment.show(
                    supportFragmentManager, bottomSheetFragment.tag
                )
                supportFragmentManager.setFragmentResultListener(
                    AdditionalType.OCCUPATIONS.toString(), this
                ) { requestKey, bundle ->
                    if (requestKey == AdditionalType.OCCUPATIONS.toString()) {
                        val selectedObjectString = bundle.getString("selected_object")
                        val selectedData = AdditionalObj.fromJsonObject(
                            JSONObject(
                                selectedObjectString
                            )
                        )
                        // Update UI with selected data
                        occupationId = selectedData.id
                        edtOccupation.setText(selectedData.nameEN)
                        ValidatorUtils.isInputValid(edtOccupation, "Occupation is required")
                    }
                }
            }

            AdditionalType.BUSINESSTYPE -> {
                // Until the list has loaded, or when loading failed, the tap does nothing.
                val businessType = businessTypeRes?.businessType ?: return
                val bottomSheetFragment = BottomSheetFragment.newInstance(
                    AdditionalObj().setFromBusinessType(businessType),
                    AdditionalType.BUSINESSTYPE.toString(),
                    "Select Business Type"
                )
                bottomSheetFragment.show(
                    supportFragmentManager, bottomSheetFragment.tag
                )
                supportFragmentManager.setFragmentResultListener(
                    AdditionalType.BUSINESSTYPE.toString(), this
                ) { requestKey, bundle ->
                    if (requestKey == AdditionalType.BUSINESSTYPE.toString()) {
                        val selectedObjectString = bundle.getString("selected_object")
                        val selectedData = AdditionalObj.fromJsonObject(
                            JSONObject(
                                selectedObjectString
                            )
                        )
                        // Update UI with selected data
                        businessTypeId = selectedData.id
                        edtBusinessType.setText(selectedData.nameEN)
                        ValidatorUtils.isInputValid(edtBusinessType, "BusinessType is required")
                    }
                }
            }

            AdditionalType.WALLETPURPOSES -> {
                // Until the list has loaded, or when loading failed, the tap does nothing.
                val walletPurposes = walletPurposesRes?.walletPurposes ?: return
                val bottomSheetFragment = BottomSheetFragment.newInstance(
                    AdditionalObj().setFromWalletPurposes(walletPurposes),
                    AdditionalType.WALLETPURPOSES.toString(),
                    "Select Wallet Purpose"
                )
                bottomSheetFragment.show(
                    supportFragmentManager, bottomSheetFragment.tag
                )
                supportFragmentManager.setFragmentResultListener(
                    AdditionalType.WALLETPURPOSES.toString(), this
                ) { requestKey, bundle ->
                    if (requestKey == AdditionalType.WALLETPURPOSES.toString()) {
                        val selectedObjectString = bundle.getString("selected_object")
                        val selectedData = AdditionalObj.fromJsonObject(
                            JSONObject(
                                selectedObjectString
                            )
                        )
                        // Update UI with selected data
                        walletPurposeId = selectedData.id
                        edtWalletPurpose.setText(selectedData.nameEN)
                        ValidatorUtils.isInputValid(edtWalletPurpose, "WalletPurpose is required")

                        // Choosing "Others" shows the description row and clears it for fresh
                        // input. Any other choice hides the row but keeps its text, which
                        // setRegisterInfo ignores unless the purpose is "Others".
                        viewWalletPurPoseDescription.visibility = if(selectedData.nameEN == "Others") View.VISIBLE else View.GONE
                        if(selectedData.nameEN == "Others") edtWalletPurposeDescription.setText("")
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Reads the list from SessionHelper.nationalities, not the cached nationalitiesRes. A null or
     * empty session list means the tap does nothing.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun nationalitieOption() {
        if (SessionHelper.nationalities == null || SessionHelper.nationalities!!.isEmpty()) return

        val bottomSheetSearchFragment = BottomSheetSearchNationality.newInstance(
            SessionHelper.nationalities!!, "NATIONALITY", "Select Nationality"
        )

        bottomSheetSearchFragment.show(
            supportFragmentManager, bottomSheetSearchFragment.tag
        )

        // Set up the result listener
        supportFragmentManager.setFragmentResultListener(
            "NATIONALITY", this
        ) { requestKey, bundle ->
            when (requestKey) {
                "NATIONALITY" -> {
                    // The parsed selection updates nationalityCode, which setRegisterInfo sends
                    // for non-Thai users, and the label shown in the field.
                    val selectedObjectString = bundle.getString("selected_object")
                    val nationalities = Nationalities.fromJsonObject(JSONObject(selectedObjectString))
                    KeyboardUtils.hideKeyboard(this)
                    nationalityCode = nationalities.code
                    edtNationality.setText(nationalities.nameEN)
                }
            }
        }
    }


    /**
     * Thin delegates to the view model. Their results come back through the observers set up in
     * observeViewModel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun callNationality() = viewModel.callNationality()
    @RequiresApi(Build.VERSION_CODES.O)
    private fun callOccupation() = viewModel.callOccupation()

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callBusinessType() = viewModel.callBusinessType()

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callWalletPurpose() = viewModel.callWalletPurpose()

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callCountries() = viewModel.callCountries()

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callProvinces() = viewModel.callProvinces()

    /**
     * The picker starts at today's month and day, 70 years back. For example, if the current year
     * were 2000 it would open in 1930. maxDate is set to now, so no future date can be chosen.
     */
    private fun handleDatepicker() {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -70) // Open the picker 70 years back
        val datePickerDialog = DatePickerDialog(
            this,
            R.style.SpinnerDatePickerDialog,
            { _, year, month, dayOfMonth ->
                edtDateOfBirth.setText(formatDate(year, month, dayOfMonth))
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.datePicker.maxDate = Date().time
        datePickerDialog.show()
    }

    /**
     * The DatePicker month is zero-based and Calendar.set expects the same, so it is passed
     * unchanged. Only year, month and day are set. The time of day keeps the current clock value,
     * read in the UTC zone set just before.
     */
    private fun formatDate(year: Int, month: Int, dayOfMonth: Int): String {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar.set(year, month, dayOfMonth)
        return DateFormatUtils.formatDate(calendar.time)
    }

    private fun getCountriesCodeA2(codeA3: String): String? {
        for (countries in countriesRes!!.countriesList) {
            if (countries.codeA3 == codeA3) {
                return countries.codeA2
            }
        }
        return null
    }

    /**
     * Shows a message-only dialog for each error emitted by the view model.
     */
    private fun alertDialogMessage(responseMessage: String) {
        CustomAlertDialogOkMessage.alertDialog(
            context = this,
            title = "Error",
            message = responseMessage
        )
    }

    /**
     * Confirming runs toExit, which clears the flow through broadcasts. Cancelling only closes the
     * dialog and leaves the form as it is.
     */
    private fun alertDialogFinish() {
        CustomAlertDialogActionOkAndCancel.alertDialog(
            this,
            "Are you sure you want to quit?",
            "All data will be cleared. Are you sure you want to proceed?.",
            confirmClickListener = { toExit() },
            cancelClickListener = { })
    }
}
