/*
 * Collects the address step of a registration flow and stores it in SessionHelper for later steps.
 * A Thai address is built with cascading pickers: a province from the session list, then a
 * district list fetched for that province, then a sub-district list fetched for that district.
 * Each pick stores an id and a label and resets the levels below it. A non-Thai address uses a
 * free-text state field and a longer alphanumeric zip code, and isThaiCountry switches the layout,
 * the validation and what saveData keeps. Next validates the visible fields, writes an AddressObj
 * and then tells the host activity through ButtonClickListener.
 */
package com.lanrifen.view.register.information.tabs

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.ccpp.gacsdk.R
import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.customView.CustomAlertDialogOkMessage
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.customView.customBottomSheet.BottomSheetFragment
import com.lanrifen.customView.customBottomSheetSearch.BottomSheetSearchFragment
import com.lanrifen.enums.AddressType
import com.lanrifen.enums.LocationLevel
import com.lanrifen.helper.SessionHelper
import com.lanrifen.interfaceService.ButtonClickListener
import com.lanrifen.model.obj.AdditionalObj
import com.lanrifen.model.obj.address.AddressObj
import com.lanrifen.model.register.region.countries.Countries
import com.lanrifen.model.register.region.districts.Districts
import com.lanrifen.model.register.region.districts.DistrictsReq
import com.lanrifen.model.register.region.districts.DistrictsRes
import com.lanrifen.model.register.region.subDistricts.SubDistricts
import com.lanrifen.model.register.region.subDistricts.SubDistrictsReq
import com.lanrifen.model.register.region.subDistricts.SubDistrictsRes
import com.lanrifen.service.ApiManager
import com.lanrifen.utils.KeyboardUtils
import com.lanrifen.utils.ValidatorUtils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The fragment is its own click listener for the four picker fields and the Next button, so every
 * tap goes through onClick and is routed by view id.
 */
class AddressFragment : Fragment(R.layout.fragment_address),
    View.OnClickListener {

    private lateinit var edtIDCardAddress: EditText
    private lateinit var edtCountry: EditText
    private lateinit var edtProvinces: EditText
    private lateinit var edtDistrict: EditText
    private lateinit var edtSubDistrict: EditText
    private lateinit var edtZipCode: EditText
    private lateinit var edtState: EditText
    private lateinit var viewStateThai: View
    private lateinit var viewStateNonThai: View
    private lateinit var btnNext: Button
    /**
     * Set only while attached; it is null outside onAttach to onDetach, which is why Next calls it
     * with a safe call.
     */
    private var listener: ButtonClickListener? = null
    /**
     * Null means no district list is available: no province is picked yet, its fetch is still
     * running, or the fetch failed. The District picker refuses to open while this is null, and
     * subDistricts gates the Sub-district picker the same way.
     */
    private var districts: List<Districts>? = null
    private var subDistricts: List<SubDistricts>? = null
    /**
     * Holds the three-letter code (codeA3) of the picked country and stays null until a country is
     * picked. Thai sessions never set it because their country field is locked.
     */
    private var countryId: String? = null
    /**
     * These ids come from picker selections. Picking a province clears the district and
     * sub-district ids, so a stale lower-level id is not kept for a new province.
     */
    private var provinceId: Int? = null
    private var districtId: Int? = null
    private var subDistrictId: Int? = null

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView(view)
        setData()
        validateCountry()
    }

    /**
     * Throws if the host does not implement ButtonClickListener, so while attached the Next
     * handler can rely on the callback being there.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ButtonClickListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ButtonClickListener")
        }
    }

    /**
     * Starts true, so until a country is picked even a non-Thai session shows the Thai fields and
     * the five-digit numeric zip. Only a country pick changes it.
     */
    private var isThaiCountry: Boolean = true

    /**
     * Dropping the reference keeps the fragment from holding on to an activity it is no longer
     * attached to.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun setView(view: View) {

        // The loading overlay is set up once per view with the activity. callDistrict and
        // callSubDistrict show and dismiss it around each request.
        CustomLoadingView.init(requireActivity(), R.layout.custom_loading)

        // Initialize your EditText views here
        edtIDCardAddress = view.findViewById(R.id.edtIDCardAddress)
        edtCountry = view.findViewById(R.id.edtCountry)
        edtProvinces = view.findViewById(R.id.edtProvinces)
        edtDistrict = view.findViewById(R.id.edtDistrict)
        edtSubDistrict = view.findViewById(R.id.edtSubDistrict)
        edtZipCode = view.findViewById(R.id.edtZipCode)
        edtState = view.findViewById(R.id.edtState)

        viewStateThai = view.findViewById(R.id.viewStateThai)
        viewStateNonThai = view.findViewById(R.id.viewStateNonThai)

        btnNext = view.findViewById(R.id.btnNext)

        edtCountry.setOnClickListener(this)
        edtProvinces.setOnClickListener(this)
        edtDistrict.setOnClickListener(this)
        edtSubDistrict.setOnClickListener(this)
        btnNext.setOnClickListener(this)

        // Thai sessions lock the country to Thailand: the field is disabled, so taps do not reach
        // onClick, and its end drawable is removed.
        edtCountry.isEnabled = !SessionHelper.isThai

        if (SessionHelper.isThai) {
            edtCountry.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    private fun setData() {
        // The required-field checks treat the "- Please select -" placeholder as no input.
        edtCountry.setText(if(SessionHelper.isThai) "Thailand" else "- Please select -")
        edtProvinces.setText("- Please select -")
        edtDistrict.setText("- Please select -")
        edtSubDistrict.setText("- Please select -")
    }

    /**
     * Applies the layout for isThaiCountry. Thai gets a five-character numeric zip and the
     * province, district and sub-district block. Any other country gets a ten-character text zip
     * and the state block. It runs once at start and again after every country pick.
     */
    private fun validateCountry(){
        if(isThaiCountry){
            // Existing text is cut to five characters first, because assigning new filters does
            // not shorten text that is already in the field.
            if(edtZipCode.text.isNotEmpty()){
                edtZipCode.setText(edtZipCode.text.subSequence(0,5).toString())
            }
            edtZipCode.filters =arrayOf(InputFilter.LengthFilter(5))
        }else{
            edtZipCode.filters =arrayOf(InputFilter.LengthFilter(10))
        }
        edtZipCode.inputType = if(isThaiCountry) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
        viewStateThai.visibility = if(isThaiCountry) View.VISIBLE else View.GONE
        viewStateNonThai.visibility = if(isThaiCountry) View.GONE else View.VISIBLE
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onClick(view: View?) {
        // Next only saves and advances when isInputValid returns true. Otherwise nothing else
        // happens on that tap.
        when (view?.id) {
            R.id.edtCountry -> {
                countryOption()
            }

            R.id.edtProvinces -> {
                additionalOption(LocationLevel.PROVINCE)
            }

            R.id.edtDistrict -> {
                additionalOption(LocationLevel.DISTRICT)
            }

            R.id.edtSubDistrict -> {
                additionalOption(LocationLevel.SUBDISTRICT)
            }

            R.id.btnNext -> {
                if(isInputValid()){
                    saveData()
                    listener?.onNextButtonClicked(AddressType.ADDRESS)
                }
            }
        }
    }

    /**
     * Builds a fresh AddressObj on every call, replacing whatever SessionHelper held. For example,
     * a non-Thai session that picks a country with code "JPN" saves countryId "JPN" and the state
     * from edtState, leaves the district and sub-district fields null, and sets
     * passportIssueCountry to "JPN".
     */
    private fun saveData(){
        val addressObj = AddressObj()
        addressObj.address1 = edtIDCardAddress.text.toString()

        addressObj.countryName = edtCountry.text.toString()
        // A Thai session writes "THA" whatever countryId holds, since its locked country field
        // never sets countryId.
        addressObj.countryId = if(SessionHelper.isThai) "THA" else countryId

        addressObj.stateId = if(isThaiCountry) provinceId else null
        // The state id is kept for Thailand only. The state name comes from the province field for
        // Thailand and from the free-text state field otherwise.
        addressObj.state =  if(isThaiCountry) edtProvinces.text.toString() else edtState.text.toString()

        addressObj.districtId = if(isThaiCountry) districtId else null
        addressObj.district = if(isThaiCountry) edtDistrict.text.toString() else null

        addressObj.subDistrictId = if(isThaiCountry) subDistrictId else null
        addressObj.subDistrict = if(isThaiCountry) edtSubDistrict.text.toString() else null

        // The postal code is saved as typed. Its length is bounded by the filter that
        // validateCountry last applied.
        addressObj.postalCode = edtZipCode.text.toString()

        SessionHelper.addressObj = addressObj
        // This uses the same choice between "THA" and the picked code that countryId uses above.
        SessionHelper.passportIssueCountry = if(SessionHelper.isThai) "THA" else countryId.toString()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun countryOption() {

        val countries = SessionHelper.countries!!
        val bottomSheetSearchFragment =
            BottomSheetSearchFragment.newInstance(
                countries, "COUNTRY",
                "Select Country"
            )
        bottomSheetSearchFragment.show(childFragmentManager, bottomSheetSearchFragment.tag)

        childFragmentManager.setFragmentResultListener("COUNTRY", this) { requestKey, bundle ->
            when (requestKey) {
                "COUNTRY" -> {

                    val selectedObjectString = bundle.getString("selected_object")
                    val country = Countries.fromJsonObject(JSONObject(selectedObjectString.toString()))

                    KeyboardUtils.hideKeyboard(requireActivity())
                    edtCountry.setText(country.name)
                    countryId = country.codeA3
                    // The Thai layout follows the picked country, not the session: a non-Thai
                    // session that picks Thailand switches to the province, district and
                    // sub-district fields.
                    isThaiCountry = country.codeA3 == "THA"
                    // The zip is cleared before validateCountry runs, so a value typed in the
                    // other format does not carry over and the five-character cut has nothing to
                    // trim.
                    edtZipCode.setText("")
                    // Re-runs the required check on the country field now that it holds a real
                    // name instead of the placeholder.
                    ValidatorUtils.isInputValid(edtCountry, "Country" + " is required")

                    validateCountry()
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun additionalOption(requestKey: LocationLevel) {

        when (requestKey) {
            LocationLevel.PROVINCE -> {
                val obj = AdditionalObj()
                // Provinces come ready-made from the session. Only districts and sub-districts are
                // fetched from the server.
                val provinces = SessionHelper.provinces!!
                val bottomSheetFragment =
                    BottomSheetFragment.newInstance(
                        obj.setFromProvinces(provinces),
                        LocationLevel.PROVINCE.toString(),
                        "Select Province"
                    )
                bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)
                childFragmentManager.setFragmentResultListener(
                    LocationLevel.PROVINCE.toString(),
                    this
                ) { requestKey, bundle ->
                    if (requestKey == LocationLevel.PROVINCE.toString()) {

                        val selectedObjectString = bundle.getString("selected_object")
                        val additionalObj =
                            AdditionalObj.fromJsonObject(JSONObject(selectedObjectString.toString()))

                        // Picking a province resets the district and sub-district labels, ids and
                        // lists, then fetches the districts for that province.
                        provinceId = additionalObj.id
                        districts = null
                        subDistricts = null
                        districtId = null
                        subDistrictId = null
                        edtProvinces.setText(additionalObj.nameEN)
                        edtDistrict.setText("- Please select -")
                        edtSubDistrict.setText("- Please select -")

                        ValidatorUtils.isInputValid(edtProvinces, "Provinces" + " is required")

                        // The district fetch runs after the lists are cleared, so until it
                        // succeeds the District picker shows the "Please select Province" alert.
                        callDistrict(additionalObj.id)
                    }
                }
            }

            // All three pickers reply under the PROVINCE key. Because registering replaces the
            // listener for a key, the handler installed by the most recent opening is the one that
            // receives the pick.
            LocationLevel.DISTRICT -> {
                if(null != districts){
                    val obj = AdditionalObj()
                    val bottomSheetFragment =
                        BottomSheetFragment.newInstance(
                            obj.setFromDistricts(districts!!),
                            LocationLevel.PROVINCE.toString(),
                            "Select District"
                        )
                    bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)
                    childFragmentManager.setFragmentResultListener(
                        LocationLevel.PROVINCE.toString(),
                        this
                    ) { requestKey, bundle ->
                        if (requestKey == LocationLevel.PROVINCE.toString()) {

                            val selectedObjectString = bundle.getString("selected_object")
                            val additionalObj =
                                AdditionalObj.fromJsonObject(JSONObject(selectedObjectString.toString()))

                            // A district pick replaces the district id and label, puts the
                            // sub-district label back to the placeholder, and fetches
                            // sub-districts for the new district.
                            districtId = additionalObj.id
                            edtDistrict.setText(additionalObj.nameEN)
                            edtSubDistrict.setText("- Please select -")
                            ValidatorUtils.isInputValid(edtDistrict, "District" + " is required")

                            callSubDistrict(additionalObj.id)
                        }
                    }
                }else{
                    // Reached when no district list is stored: no province is picked, its fetch is
                    // still running, or the fetch failed.
                    alertDialogMessage("Please select Province")
                }
            }

            LocationLevel.SUBDISTRICT -> {

                // Opens only after callSubDistrict has stored a list for the picked district.
                if(null != subDistricts){
                    val obj = AdditionalObj()
                    val bottomSheetFragment =
                        BottomSheetFragment.newInstance(
                            obj.setFromSubDistricts(subDistricts!!),
                            LocationLevel.PROVINCE.toString(), "Select Sub District"
                        )
                    bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)
                    childFragmentManager.setFragmentResultListener(
                        LocationLevel.PROVINCE.toString(),
                        this
                    ) { requestKey, bundle ->
                        if (requestKey == LocationLevel.PROVINCE.toString()) {

                            val selectedObjectString = bundle.getString("selected_object")
                            val additionalObj =
                                AdditionalObj.fromJsonObject(JSONObject(selectedObjectString.toString()))

                            // Choosing a sub-district is the last step of the cascade, so nothing
                            // further is reset or fetched.
                            subDistrictId = additionalObj.id
                            edtSubDistrict.setText(additionalObj.nameEN)
                            ValidatorUtils.isInputValid(edtSubDistrict, "SubDistrict" + " is required")
                        }
                    }
                }else{
                    alertDialogMessage("Please select District")
                }
            }

            else -> {}
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callDistrict(provinceId: Int?) {

        CustomLoadingView.show()

        lifecycleScope.launch {
            try {
                //เชื่อมต่อ api
                val req = DistrictsReq()
                req.provinceId = provinceId
                val jsonData = req.toJson()
                // The endpoint URL is the configured environment base followed by the district
                // path.
                val url = ConfigManager.environmentUrl + ApiService.GET_DISTRICTS
                val apiManager = ApiManager(url, jsonData)

                // ใช้ withContext เพื่อทำงาน I/O ใน Thread ที่เหมาะสม
                val response = withContext(Dispatchers.IO) {
                    apiManager.execute()
                }

                CustomLoadingView.dismiss()

                // ตรวจสอบค่า null และ empty
                if (response.isNullOrEmpty()) {
                    alertDialogMessage("No response from server")
                    return@launch
                }

                //jsonObject
                val responseData = JSONObject(response)

                // ตรวจสอบข้อมูลที่ parse แล้ว
                val districts = DistrictsRes.fromJsonObject(responseData)

                // Only response code "000" fills the district list. Any other code shows the
                // server message and leaves it empty, as the province pick left it.
                if (districts.baseResponse.responseCode == "000") {
                    // The local districts shadows the field, so the field is written through
                    // this@AddressFragment. This is the only place the district list gets a value.
                    this@AddressFragment.districts = districts.districtList

                } else {
                    alertDialogMessage(districts.baseResponse.responseMessage)
                }

            } catch (e: Exception) {
                // Leaving the screen cancels the request; there is nothing left to show it on.
                if (e is CancellationException) throw e
                // จัดการข้อผิดพลาดที่อาจเกิดขึ้น
                CustomLoadingView.dismiss()
                // The overlay is dismissed here as well, because the exception may be thrown
                // before the dismiss after the request.
                alertDialogMessage("Error: ${e.localizedMessage}")
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callSubDistrict(districtId: Int?) {

        CustomLoadingView.show()

        lifecycleScope.launch {
            try {
                //เชื่อมต่อ api
                val req = SubDistrictsReq()
                req.districtId = districtId
                val jsonData = req.toJson()
                val url = ConfigManager.environmentUrl + ApiService.GET_SUB_DISTRICTS
                val apiManager = ApiManager(url, jsonData)

                // ใช้ withContext เพื่อทำงาน I/O ใน Thread ที่เหมาะสม
                val response = withContext(Dispatchers.IO) {
                    apiManager.execute()
                }

                CustomLoadingView.dismiss()

                // ตรวจสอบค่า null และ empty
                if (response.isNullOrEmpty()) {
                    alertDialogMessage("No response from server")
                    return@launch
                }

                //jsonObject
                val responseData = JSONObject(response)

                // ตรวจสอบข้อมูลที่ parse แล้ว
                val subDistricts = SubDistrictsRes.fromJsonObject(responseData)

                // "000" is the only code that stores the list. Any other code shows the server's
                // message instead.
                if (subDistricts.baseResponse.responseCode == "000") {

                    this@AddressFragment.subDistricts = subDistricts.subDistrictList

                } else {
                    alertDialogMessage(subDistricts.baseResponse.responseMessage)
                }

            } catch (e: Exception) {
                // Leaving the screen cancels the request; there is nothing left to show it on.
                if (e is CancellationException) throw e
                // จัดการข้อผิดพลาดที่อาจเกิดขึ้น
                CustomLoadingView.dismiss()
                alertDialogMessage("Error: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Public so callers outside this fragment can check the form too. The && chain stops at the
     * first check that returns false, so later fields are not checked in that pass. The Thai
     * branch checks six fields, and the other branch checks four, with the state field in place of
     * province, district and sub-district.
     */
    fun isInputValid(): Boolean {
        return if (isThaiCountry) {
            ValidatorUtils.isInputValid(edtIDCardAddress, "ID Card Address" + " is required") &&
                    ValidatorUtils.isInputValid(edtCountry, "Country" + " is required") &&
                    ValidatorUtils.isInputValid(edtProvinces, "Provinces" + " is required") &&
                    ValidatorUtils.isInputValid(edtDistrict, "District" + " is required") &&
                    ValidatorUtils.isInputValid(edtSubDistrict, "SubDistrict" + " is required") &&
                    ValidatorUtils.isInputValid(edtZipCode , "ZipCode"  + " is required")
        } else {
            ValidatorUtils.isInputValid(edtIDCardAddress, "ID Card Address" + " is required") &&
                    ValidatorUtils.isInputValid(edtCountry, "Country" + " is required") &&
                    ValidatorUtils.isInputValid(edtState, "State" + " is required") &&
                    ValidatorUtils.isInputValid(edtZipCode , "ZipCode"  + " is required")
        }
    }

    /**
     * Every failure path in this fragment reports through this one OK dialog, titled "Error",
     * shown on the host activity.
     */
    private fun alertDialogMessage(responseMessage: String) {
        CustomAlertDialogOkMessage.alertDialog(
            requireActivity(),
            "Error",
            responseMessage
        )
    }
}
