/*
 * Collects a workplace address for account registration, then submits the whole registration using
 * data gathered on earlier screens. Country, province, district and sub-district are picked from
 * bottom sheets. Each pick arrives through a fragment result listener and sets the matching id; a
 * province or district pick also fetches the next level's list from the server into districts or
 * subDistricts. The picked country sets isThaiCountry, which decides whether the province chain or
 * a free state field is shown and checked, and how the zip code is limited. Submit validates the
 * form, stores a WorkplaceObj in SessionHelper and posts the register request, whose response code
 * leads to the passcode screen, an approval notice, a face-capture retry sheet or an error dialog.
 */
package com.lanrifen.view.register.information.tabs

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ap.zoloz.hummer.api.IZLZCallback
import com.ap.zoloz.hummer.api.ZLZFacade
import com.ap.zoloz.hummer.api.ZLZRequest
import com.ap.zoloz.hummer.api.ZLZResponse
import com.ccpp.gacsdk.R
import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.customView.CustomAlertDialogActionOk
import com.lanrifen.customView.CustomAlertDialogActionOkAndCancel
import com.lanrifen.customView.CustomAlertDialogOkMessage
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.customView.customBottomSheet.BottomSheetFragment
import com.lanrifen.customView.customBottomSheetButton.BottomSheetButtonFragment
import com.lanrifen.customView.customBottomSheetSearch.BottomSheetSearchFragment
import com.lanrifen.enums.AddressType
import com.lanrifen.enums.LocationLevel
import com.lanrifen.helper.SessionHelper
import com.lanrifen.interfaceService.ButtonClickListener
import com.lanrifen.model.obj.AdditionalObj
import com.lanrifen.model.obj.address.WorkplaceObj
import com.lanrifen.model.register.infomation.RegisterReq
import com.lanrifen.model.register.infomation.RegisterRes
import com.lanrifen.model.register.region.countries.Countries
import com.lanrifen.model.register.region.districts.Districts
import com.lanrifen.model.register.region.districts.DistrictsReq
import com.lanrifen.model.register.region.districts.DistrictsRes
import com.lanrifen.model.register.region.subDistricts.SubDistricts
import com.lanrifen.model.register.region.subDistricts.SubDistrictsReq
import com.lanrifen.model.register.region.subDistricts.SubDistrictsRes
import com.lanrifen.model.zoloz.initFace.ZolozInitialFaceRes
import com.lanrifen.service.ApiManager
import com.lanrifen.utils.KeyboardUtils
import com.lanrifen.utils.ValidatorUtils
import com.lanrifen.view.register.passcode.SetPasscodeActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The host activity must implement ButtonClickListener. The fragment is its own click handler for
 * all six clickable views, and onClick tells them apart by view id.
 */
class WorkplaceFragment : Fragment(R.layout.fragment_workplace), View.OnClickListener {

    /**
     * All views are bound in setView from onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var edtWorkplaceName: EditText
    private lateinit var edtWorkplaceAddress: EditText
    private lateinit var edtProvinces: EditText
    private lateinit var edtDistrict: EditText
    private lateinit var edtSubDistrict: EditText
    private lateinit var edtCountry: EditText
    private lateinit var edtZipCode: EditText
    private lateinit var edtState: EditText
    /**
     * The Thai province chain and the non-Thai state field each sit in one of these two
     * containers, and validateCountry makes exactly one of them visible.
     */
    private lateinit var viewStateThai: View
    private lateinit var viewStateNonThai: View
    private lateinit var btnSubmit: Button
    private lateinit var btnBack: Button

    /**
     * Set only by a successful callDistrict and cleared when a new province is picked; while it is
     * null the district picker asks for a province instead of opening.
     */
    private var districts: List<Districts>? = null
    /**
     * Set only by a successful callSubDistrict and cleared on a new province pick; while it is
     * null the sub-district picker asks for a district instead of opening.
     */
    private var subDistricts: List<SubDistricts>? = null
    /**
     * Holds the picked country's codeA3, not its display name, and is copied into
     * WorkplaceObj.countryId.
     */
    private var countryId: String? = null
    /**
     * The province, district and sub-district ids are copied into WorkplaceObj only while
     * isThaiCountry is true; otherwise null is sent.
     */
    private var provinceId: Int? = null
    private var districtId: Int? = null
    private var subDistrictId: Int? = null

    /**
     * Set in onAttach and cleared in onDetach, so the fragment keeps no reference to a host it has
     * left.
     */
    private var listener: ButtonClickListener? = null

    /**
     * setView must run first, because setData and validateCountry both use the lateinit views it
     * binds.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView(view)
        setData()
        validateCountry()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ButtonClickListener fails here at attach time, not later
        // on the first back tap.
        listener = if (context is ButtonClickListener) context
        else throw RuntimeException("$context must implement ButtonClickListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Starts true, so before any country is picked the form acts as Thai: a 5-character numeric
     * zip and the province chain. Each country pick updates it.
     */
    private var isThaiCountry = true
    /**
     * Chooses how response code E17 is handled in callRegister; it starts false.
     */
    private var isFullKYC: Boolean = false

    private fun setView(view: View) {
        // The loading overlay is set up against the host activity here. The show and dismiss calls
        // in this class all come later, after user taps.
        CustomLoadingView.init(
            requireActivity(),
            R.layout.custom_loading
        )
        edtWorkplaceName = view.findViewById(R.id.edtWorkplaceName)
        edtWorkplaceAddress = view.findViewById(R.id.edtWorkplaceAddress)
        edtCountry = view.findViewById(R.id.edtCountry)
        edtProvinces = view.findViewById(R.id.edtProvinces)
        edtDistrict = view.findViewById(R.id.edtDistrict)
        edtSubDistrict = view.findViewById(R.id.edtSubDistrict)
        edtZipCode = view.findViewById(R.id.edtZipCode)
        edtState = view.findViewById(R.id.edtState)

        viewStateThai = view.findViewById(R.id.viewStateThai)
        viewStateNonThai = view.findViewById(R.id.viewStateNonThai)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        btnBack = view.findViewById(R.id.btnBack)

        // Tapping any of the four location fields goes through onClick to its picker.
        edtCountry.setOnClickListener(this)
        edtProvinces.setOnClickListener(this)
        edtDistrict.setOnClickListener(this)
        edtSubDistrict.setOnClickListener(this)

        btnSubmit.setOnClickListener(this)
        btnBack.setOnClickListener(this)
    }

    private fun setData() {
        // Every picker field starts with the same placeholder. Province and district picks put it
        // back into the fields below them.
        edtCountry.setText("- Please select -")
        edtProvinces.setText("- Please select -")
        edtDistrict.setText("- Please select -")
        edtSubDistrict.setText("- Please select -")
    }

    /**
     * Applies the zip rules and section visibility for the current isThaiCountry. It runs once at
     * start and again after every country pick.
     */
    private fun validateCountry() {
        if (isThaiCountry) {
            // Text already typed is cut to its first five characters before the 5-character filter
            // is set. Example: "1234567" left over from a non-Thai country becomes "12345".
            if (edtZipCode.text.isNotEmpty()) {
                edtZipCode.setText(edtZipCode.text.subSequence(0, minOf(5, edtZipCode.text.length)).toString())
            }
            edtZipCode.filters = arrayOf<InputFilter>(LengthFilter(5))
        } else {
            // Non-Thai zip codes may be up to 10 characters long.
            edtZipCode.filters = arrayOf<InputFilter>(LengthFilter(10))
        }
        // Thai zip codes use the number keyboard; other countries get free text for postcodes that
        // contain letters.
        edtZipCode.inputType =
            if (isThaiCountry) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT

        viewStateThai.visibility =
            if (isThaiCountry) View.VISIBLE else View.GONE
        viewStateNonThai.visibility =
            if (isThaiCountry) View.GONE else View.VISIBLE
    }

    /**
     * The checks are chained with &&, so evaluation stops at the first one that returns false and
     * later fields are not checked. Each check gets its own message text.
     */
    fun isInputValid(): Boolean {
        return if (isThaiCountry) {
            ValidatorUtils.isInputValid(
                edtWorkplaceName,
                "Workplace Name is required"
            ) &&
                    ValidatorUtils.isInputValid(
                        edtWorkplaceAddress,
                        "Workplace Address is required"
                    ) &&
                    ValidatorUtils.isInputValid(
                        edtCountry,
                        "Country is required"
                    ) &&
                    ValidatorUtils.isInputValid(
                        edtProvinces,
                        "Provinces is required"
                    ) &&
                    ValidatorUtils.isInputValid(
                        edtDistrict,
                        "District is required"
                    ) &&
                    ValidatorUtils.isInputValid(
                        edtSubDistrict,
                        "SubDistrict is required"
                    ) &&
                    ValidatorUtils.isInputValid(
                        edtZipCode,
                        "ZipCode is required"
                    )
        } else {
            // For non-Thai countries the state field replaces the province chain, and the three
            // picker fields below country are not checked.
            ValidatorUtils.isInputValid(
                edtWorkplaceName,
                "Workplace Name is required"
            ) &&
                    ValidatorUtils.isInputValid(
                        edtWorkplaceAddress,
                        "Workplace Address is required"
                    ) &&
                    ValidatorUtils.isInputValid(
                        edtCountry,
                        "Country is required"
                    ) &&
                    ValidatorUtils.isInputValid(
                        edtState,
                        "State is required"
                    ) &&
                    ValidatorUtils.isInputValid(
                        edtZipCode,
                        "ZipCode is required"
                    )
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onClick(view: View?) {
        // Every branch returns at once. A null view or an unknown id does nothing.
        when (view?.id) {
            R.id.edtCountry -> {
                countryOption()
                return
            }

            R.id.edtProvinces -> {
                additionalOption(LocationLevel.PROVINCE)
                return
            }

            R.id.edtDistrict -> {
                additionalOption(LocationLevel.DISTRICT)
                return
            }

            R.id.edtSubDistrict -> {
                additionalOption(LocationLevel.SUBDISTRICT)
                return
            }

            R.id.btnSubmit -> {
                // The overlay shown here is dismissed inside callRegister once a response or an
                // error from the coroutine arrives.
                if (isInputValid()) {
                    CustomLoadingView.show()
                    setWorkplaceData()
                }
                return
            }

            R.id.btnBack -> {
                // Tells the host to go back, passing WORKPLACE so it knows which page asked.
                listener?.onBackButtonClicked(AddressType.WORKPLACE)
                return
            }

            else -> return
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setWorkplaceData() {
        // Copies the form into a new WorkplaceObj. For a non-Thai country, state comes from
        // edtState and stateId, both district fields and both sub-district fields are null.
        // Example: non-Thai country with state "Bavaria" gives stateId null, state "Bavaria",
        // district null.
        var workplaceObj = WorkplaceObj()
        // address1 takes the workplace name field's text. callRegister later reads address1 back
        // as workPlace.
        workplaceObj.address1 = edtWorkplaceName.text.toString()
        workplaceObj.countryName = edtCountry.text.toString()
        workplaceObj.countryId = countryId
        workplaceObj.stateId = if (isThaiCountry) provinceId else null
        workplaceObj.state =
            if (isThaiCountry) edtProvinces.text.toString()
            else edtState.text.toString()
        workplaceObj.districtId =
            if (isThaiCountry) districtId else null
        workplaceObj.district =
            if (isThaiCountry) edtDistrict.text.toString() else null
        workplaceObj.subDistrictId =
            if (isThaiCountry) subDistrictId else null
        workplaceObj.subDistrict =
            if (isThaiCountry) edtSubDistrict.text.toString() else null
        workplaceObj.postalCode = edtZipCode.text.toString()
        // callRegister reads the workplace from SessionHelper, so it must be stored before that
        // call.
        SessionHelper.workplaceObj = workplaceObj
        callRegister()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun countryOption() {
        // SessionHelper.countries must already be loaded; if it is null, !! throws before the
        // sheet opens.
        var dataList: List<Countries> = SessionHelper.countries!!
        val bottomSheetFragment =
            BottomSheetSearchFragment.newInstance(
                dataList,
                "COUNTRY",
                "Select Country"
            )
        bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)
        // A new listener for a key replaces the earlier one, so repeated taps leave one active
        // listener. Tying it to this fragment's lifecycle removes it when the fragment is
        // destroyed.
        childFragmentManager.setFragmentResultListener(
            "COUNTRY",
            this
        ) { requestKey, bundle ->
            when (requestKey) {
                "COUNTRY" -> {
                    // The picked item comes back as a JSON string under "selected_object". If that
                    // key is missing, toString gives "null" and the JSONObject constructor throws.
                    var jsonObject: JSONObject =
                        JSONObject(bundle.getString("selected_object").toString())
                    var country = Countries.fromJsonObject(jsonObject)
                    KeyboardUtils.hideKeyboard(requireActivity())
                    countryId = country.codeA3
                    edtCountry.setText(country.name)
                    // Only codeA3 "THA" counts as Thai. Any other code switches the form to the
                    // state field.
                    isThaiCountry = country.codeA3.equals("THA")
                    // Runs validation on the country field again now that it holds a name.
                    ValidatorUtils.isInputValid(
                        edtCountry,
                        "Country is required"
                    )
                    // Must run after isThaiCountry is updated, so the zip rules and visible
                    // section match the new country.
                    validateCountry()
                }

                else -> {
                }
            }
        }
    }

    // District and sub-district pickers report back under the province result key as well.
    @RequiresApi(Build.VERSION_CODES.O)
    private fun additionalOption(requestKey: LocationLevel) {
        var jsonObject: JSONObject
        // Each level opens a picker and registers its listener on the same PROVINCE key. A new
        // registration replaces the old one, so whichever picker opened last decides which field
        // the returned item fills.
        when (requestKey) {
            LocationLevel.PROVINCE -> {
                var additionalObj = AdditionalObj()
                // SessionHelper.provinces must already be loaded; if it is null, !! throws.
                val bottomSheetFragment =
                    BottomSheetFragment.newInstance(
                        additionalObj.setFromProvinces(SessionHelper.provinces!!),
                        LocationLevel.PROVINCE.toString(),
                        "Select Province"
                    )
                bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)
                childFragmentManager.setFragmentResultListener(
                    LocationLevel.PROVINCE.toString(),
                    this
                ) { requestKey, bundle ->
                    when (requestKey) {
                        LocationLevel.PROVINCE.toString() -> {
                            jsonObject =
                                JSONObject(bundle.getString("selected_object").toString())
                            var additionalObj = AdditionalObj.fromJsonObject(jsonObject)
                            provinceId = additionalObj.id
                            districts = null
                            subDistricts = null
                            districtId = null
                            subDistrictId = null
                            edtProvinces.setText(additionalObj.nameEN)
                            // A new province makes the earlier district and sub-district choices
                            // meaningless, so their ids and lists are dropped and their fields go
                            // back to the placeholder before the new district list is fetched.
                            edtDistrict.setText("- Please select -")
                            edtSubDistrict.setText("- Please select -")
                            ValidatorUtils.isInputValid(
                                edtProvinces,
                                "Provinces is required"
                            )
                            // The district picker can open only after this request succeeds and
                            // fills districts.
                            callDistrict(additionalObj.id)
                            return@setFragmentResultListener
                        }
                        else -> return@setFragmentResultListener
                    }
                }
                return
            }

            LocationLevel.DISTRICT -> {
                // districts stays null until callDistrict succeeds. Example: a province is picked,
                // the list is cleared, the request fails, and tapping District then shows "Please
                // select Province".
                if (districts == null) {
                    alertDialogMessage("Please select Province")
                    return
                }
                var additionalObj = AdditionalObj()
                val bottomSheetFragment =
                    BottomSheetFragment.newInstance(
                        additionalObj.setFromDistricts(districts!!),
                        LocationLevel.PROVINCE.toString(),
                        "Select District"
                    )
                bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)
                childFragmentManager.setFragmentResultListener(
                    LocationLevel.PROVINCE.toString(),
                    this
                ) { requestKey, bundle ->
                    when (requestKey) {
                        LocationLevel.PROVINCE.toString() -> {
                            jsonObject =
                                JSONObject(bundle.getString("selected_object").toString())
                            var additionalObj = AdditionalObj.fromJsonObject(jsonObject)
                            districtId = additionalObj.id
                            edtDistrict.setText(additionalObj.nameEN)
                            // Only the displayed sub-district is cleared here. subDistricts and
                            // subDistrictId keep their values until callSubDistrict replaces the
                            // list.
                            edtSubDistrict.setText("- Please select -")
                            ValidatorUtils.isInputValid(
                                edtDistrict,
                                "District is required"
                            )
                            // The sub-district picker can open only after this request has filled
                            // subDistricts.
                            callSubDistrict(additionalObj.id)
                            return@setFragmentResultListener
                        }
                        else -> return@setFragmentResultListener
                    }
                }
                return
            }

            LocationLevel.SUBDISTRICT -> {
                // subDistricts is filled only by a successful callSubDistrict, so this shows until
                // a district fetch has worked.
                if (subDistricts == null) {
                    alertDialogMessage("Please select District")
                    return
                }
                var additionalObj = AdditionalObj()
                val bottomSheetFragment =
                    BottomSheetFragment.newInstance(
                        additionalObj.setFromSubDistricts(subDistricts!!),
                        LocationLevel.PROVINCE.toString(),
                        "Select Sub District"
                    )
                bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)
                childFragmentManager.setFragmentResultListener(
                    LocationLevel.PROVINCE.toString(),
                    this
                ) { requestKey, bundle ->
                    when (requestKey) {
                        LocationLevel.PROVINCE.toString() -> {
                            jsonObject =
                                JSONObject(bundle.getString("selected_object").toString())
                            var additionalObj = AdditionalObj.fromJsonObject(jsonObject)
                            subDistrictId = additionalObj.id
                            edtSubDistrict.setText(additionalObj.nameEN)
                            ValidatorUtils.isInputValid(
                                edtSubDistrict,
                                "SubDistrict is required"
                            )
                        }

                        else -> {
                        }
                    }
                }
            }

            else -> {
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callDistrict(provinceId: Int?) {
        // Fetches the districts of one province. The overlay is shown here and dismissed on every
        // finishing path, and districts is replaced only on a "000" response.
        CustomLoadingView.show()
        lifecycleScope.launch {
            try {
                var req = DistrictsReq()
                req.provinceId = provinceId
                var jsonData: JSONObject = req.toJson()
                var apiManager: ApiManager =
                    ApiManager(
                        ConfigManager.environmentUrl + ApiService.GET_DISTRICTS,
                        jsonData
                    )
                val response =
                    withContext(Dispatchers.IO) {
                        // The blocking network call runs on the IO dispatcher; the code after it
                        // is back on the main thread of lifecycleScope.
                        fetchDistrictResponse(apiManager)
                    }
                // Dismissing before the checks means the empty-response, error-code and success
                // paths all leave the overlay closed.
                CustomLoadingView.dismiss()
                // A null or empty body shows a message and leaves districts as it was.
                if (response == null || response.isEmpty()) {
                    alertDialogMessage("No response from server")
                    return@launch
                }
                var responseData = JSONObject(response)
                var res = DistrictsRes.fromJsonObject(responseData)
                // Only "000" stores the list. Any other code shows the server's message, and
                // districts stays null after a province change.
                if (res.baseResponse.responseCode == "000") {
                    districts = res.districtList
                } else {
                    alertDialogMessage(res.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                // Leaving the screen cancels the request; there is nothing left to show it on.
                if (e is CancellationException) throw e
                CustomLoadingView.dismiss()
                alertDialogMessage("Error: ${e.localizedMessage}")
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callSubDistrict(districtId: Int?) {
        // Same flow as callDistrict, one level down: on a "000" response the sub-district list of
        // the given district goes into subDistricts.
        CustomLoadingView.show()
        lifecycleScope.launch {
            try {
                var req = SubDistrictsReq()
                req.districtId = districtId
                var jsonData: JSONObject = req.toJson()
                var apiManager: ApiManager =
                    ApiManager(
                        ConfigManager.environmentUrl + ApiService.GET_SUB_DISTRICTS,
                        jsonData
                    )
                val response =
                    withContext(Dispatchers.IO) {
                        fetchSubDistrictResponse(apiManager)
                    }
                CustomLoadingView.dismiss()
                // A null or empty body shows a message and leaves subDistricts unchanged.
                if (response == null || response.isEmpty()) {
                    alertDialogMessage("No response from server")
                    return@launch
                }
                var responseData = JSONObject(response)
                var res = SubDistrictsRes.fromJsonObject(responseData)
                // Any code other than "000" shows the server message and keeps the previous
                // subDistricts.
                if (res.baseResponse.responseCode == "000") {
                    subDistricts = res.subDistrictList
                } else {
                    alertDialogMessage(res.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                // Leaving the screen cancels the request; there is nothing left to show it on.
                if (e is CancellationException) throw e
                CustomLoadingView.dismiss()
                alertDialogMessage("Error: ${e.localizedMessage}")
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun callRegister() {
        // Builds one RegisterReq from SessionHelper, including the WorkplaceObj just stored, posts
        // it off the main thread and acts on the response code. It is called only after the
        // loading overlay is shown.
        try {
            // Failures inside the coroutine do not reach the catch below, so they are handled here.
            this@WorkplaceFragment.lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, e ->
                CustomLoadingView.dismiss()
                alertDialogMessage(e.message.toString())
            }) {
                var req = RegisterReq()
                req.verificationCode = SessionHelper.registerInfoObj?.verificationCode
                req.mobileCountry = SessionHelper.registerInfoObj?.mobileCountry
                req.mobileNo = SessionHelper.registerInfoObj?.mobileNo
                req.email = SessionHelper.registerInfoObj?.email
                // SessionHelper.isThai refers to the applicant's registration path, not to
                // isThaiCountry, which refers only to the workplace address. Thai ID-card fields
                // are sent only on the Thai path.
                req.citizenId =
                    if (SessionHelper.isThai) SessionHelper.registerInfoObj?.citizenId else null
                req.laserId =
                    if (SessionHelper.isThai) SessionHelper.registerInfoObj?.laserId else null
                req.idCardImage = if (SessionHelper.isThai) SessionHelper.idCardImage else null
                req.gender = SessionHelper.registerInfoObj?.gender
                req.firstNameEN = SessionHelper.registerInfoObj?.firstNameEN
                req.lastNameEN = SessionHelper.registerInfoObj?.lastNameEN
                req.firstNameLocal =
                    if (SessionHelper.isThai) SessionHelper.registerInfoObj?.firstNameLocal else null
                req.lastNameLocal =
                    if (SessionHelper.isThai) SessionHelper.registerInfoObj?.lastNameLocal else null
                req.dateOfBirth = SessionHelper.registerInfoObj?.dateOfBirth
                // The customer image is sent on both paths, unlike the ID-card and passport fields
                // below.
                req.customerImage = SessionHelper.customerImage
                req.nationalityCode = SessionHelper.registerInfoObj?.nationalityCode
                req.address = SessionHelper.addressObj
                req.mailingAddress = SessionHelper.mailingObj
                req.workAddress = SessionHelper.workplaceObj
                req.occupationId = SessionHelper.registerInfoObj?.occupationId
                req.occupation = SessionHelper.registerInfoObj?.occupation
                // workPlace repeats the workplace name that setWorkplaceData put into address1.
                req.workPlace = SessionHelper.workplaceObj?.address1
                req.businessTypeId = SessionHelper.registerInfoObj?.businessTypeId
                req.walletPurposeId = SessionHelper.registerInfoObj?.walletPurposeId
                req.walletPurposeText = SessionHelper.registerInfoObj?.walletPurposeText
                req.languageCode = SessionHelper.registerInfoObj?.languageCode
                req.consentList = SessionHelper.consents
                req.enableManualApproval = SessionHelper.enableManualApproval
                req.zolozIdRecogTransId = SessionHelper.zolozTransactionId
                req.zolozFaceCaptureTransId = SessionHelper.zolozFaceCaptureTransId
                // The face-capture ids and the device id come straight from SessionHelper as set
                // on earlier screens.
                req.deviceId = SessionHelper.deviceId
                req.passportExpiryDate =
                    if (!SessionHelper.isThai) SessionHelper.registerInfoObj?.passportExpiryDate else null
                req.passportNo =
                    if (!SessionHelper.isThai) SessionHelper.registerInfoObj?.passportNo else null
                req.passportIssueCountry =
                    if (!SessionHelper.isThai) SessionHelper.passportIssueCountry else null
                req.passportImage =
                    if (!SessionHelper.isThai) SessionHelper.registerInfoObj?.passportImage else null

                // The endpoint follows the same isThai flag as the identity fields, so the
                // fields and the URL always match.
                var url =
                    if (SessionHelper.isThai) ConfigManager.environmentUrl + ApiService.POST_REGISTER_THAI_ID else ConfigManager.environmentUrl + ApiService.POST_PASSPORT
                // The request is posted on the IO dispatcher, and the parsed reply comes back here
                // as a JSON object for RegisterRes.
                var responseRegisterRes = withContext(Dispatchers.IO) {
                    registerResponseData(req, url)
                }
                // A null result skips the whole when and reaches the dismiss at the end, with no
                // dialog.
                if (responseRegisterRes != null) {
                    CustomLoadingView.dismiss()
                    var res = RegisterRes.fromJsonObject(responseRegisterRes)
                    // Each branch ends with return@launch, so the final dismiss runs only on the
                    // null path. Example: "R02" shows the waiting-for-approval notice and stays on
                    // this screen.
                    when (res.baseResponse.responseCode) {
                        "000" -> {
                            // The response is stored before the passcode screen starts, so that
                            // screen can read it from SessionHelper.
                            SessionHelper.registerRes = res
                            val intent =
                                Intent(
                                    requireActivity(),
                                    SetPasscodeActivity::class.java
                                )
                            startActivity(intent)
                            return@launch
                        }

                        "R02" -> {
                            CustomAlertDialogOkMessage.alertDialog(
                                requireActivity(),
                                "Waiting for approval",
                                "The company has received your requested and we will consider to approve the service within 1 business day. Thank you."
                            )
                            return@launch
                        }

                        "E17" -> {
                            // With isFullKYC true, E17 opens the pre-registration sheet; otherwise
                            // the server message is shown as an error.
                            if (isFullKYC) {
                                showBottomSheetDialog()
                                return@launch
                            } else {
                                alertDialogMessage(res.baseResponse.responseMessage)
                                return@launch
                            }
                        }

                        else -> {
                            // Any other code shows the server message, and RegisterResultBroadcast
                            // runs only after the user confirms the dialog.
                            CustomAlertDialogActionOk.alertDialog(
                                requireActivity(),
                                "Error",
                                res.baseResponse.responseMessage
                            ) {
                                RegisterResultBroadcast(this@WorkplaceFragment, responseRegisterRes)()
                            }
                            return@launch
                        }
                    }
                }
                // Reached only when the IO call returned null.
                CustomLoadingView.dismiss()
            }
        } catch (e: Exception) {
            // Only errors thrown while starting the coroutine reach here; errors inside it go to
            // the handler above.
            alertDialogMessage(e.message.toString())
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun showBottomSheetDialog() {
        // The sheet is shown on the parent fragment manager under the "Pre-Registration" tag, and
        // its two callbacks are set right after show.
        val bottomSheetFragment =
            BottomSheetButtonFragment.newInstance("Pre-Registration")
        bottomSheetFragment.show(parentFragmentManager, "Pre-Registration")
        // Try again shows the overlay and starts face capture again.
        bottomSheetFragment.onTryAgainClickListener = {
            CustomLoadingView.show()
            initZolozFaceCapture()
        }
        bottomSheetFragment.onManualApprove = {
            // Manual approval asks for confirmation first. Confirm runs ManualApprovalConfirm and cancel
            // runs EmptyDialogAction.
            CustomAlertDialogActionOkAndCancel.alertDialog(
                requireActivity(),
                "Please Submit for review",
                "Would you like to continue the program? If you confirm the transaction The company will verify and consider for approving the service for you within 1-3 business days, during which time the application will be temporarily unavailable. Thank you for using the service.",
                {
                    ManualApprovalConfirm(this)()
                },
                {
                    EmptyDialogAction()
                }
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun initZolozFaceCapture() {
        // Meta info is read synchronously from the activity before the coroutine starts, and
        // initZolozFaceCapture receives it as a value.
        var metaInfo = ZLZFacade.getMetaInfo(requireActivity())
        // Launched in the activity's scope, not the fragment's, so it keeps running while the
        // activity lives even if this fragment is gone.
        requireActivity().lifecycleScope.launch(Dispatchers.Main) {
            initZolozFaceCapture(this@WorkplaceFragment, metaInfo)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun callZoloz(value: ZolozInitialFaceRes) {
        // Passes the host activity to the capture flow as "zlzContext" and the client config from
        // the init response as zlzConfig.
        var request = ZLZRequest()
        request.bizConfig = HashMap()
        request.bizConfig["zlzContext"] = requireActivity()
        request.zlzConfig = value.clientCfg
        ZLZFacade.getInstance().start(
            request,
            object : IZLZCallback {
                // An interrupted capture gets no handling here, so no result check follows.
                override fun onInterrupted(response: ZLZResponse) {
                }

                override fun onCompleted(response: ZLZResponse) {
                    // The transaction id from the init response, not anything in the capture
                    // response, is what the result check gets.
                    zolozCheckFaceResult(value.transactionId)
                }
            }
        )
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun zolozCheckFaceResult(transactionId: String?) {
        // Runs in the activity's scope like initZolozFaceCapture. A null id is turned into the
        // text "null" by toString before it is passed on.
        requireActivity().lifecycleScope.launch(Dispatchers.Main) {
            zolozCheckFaceResult(this@WorkplaceFragment, transactionId.toString())
        }
    }

    /**
     * Shows an error dialog on the host activity. requireActivity throws IllegalStateException if
     * a callback arrives after the fragment has detached.
     */
    fun alertDialogMessage(responseMessage: String) {
        CustomAlertDialogOkMessage.alertDialog(
            requireActivity(),
            "Error",
            responseMessage
        )
    }
}
