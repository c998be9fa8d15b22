/*
 * Collects the mailing address step of registration and stores it in SessionHelper.mailingObj when
 * the user moves on. The country picker sets isThaiCountry. That flag switches the form between a
 * province, district and sub-district chain and a free-text state field, and it sets the zip
 * code's length limit and keyboard. Picking a province fetches its districts from the server, and
 * picking a district fetches its sub-districts; those lists stay null until a fetch succeeds, and
 * a null list makes the next picker show an alert instead of opening. When the same-address box is
 * checked, saving copies every field from SessionHelper.addressObj, and the form is neither
 * required nor read.
 */
package com.lanrifen.view.register.information.tabs

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.CheckBox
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
import com.lanrifen.model.obj.address.MailingObj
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
 * Keeps the picker selections in fields between the result callbacks, so the picks must come in
 * order: province, then district, then sub-district. onClick handles taps on the four pickers and
 * both buttons, and the host activity receives Next and Back through ButtonClickListener.
 */
class MailingFragment : Fragment(R.layout.fragment_mailing), View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; callers use ?. so a tap after detach notifies
     * nobody.
     */
    private var listener: ButtonClickListener? = null
    private lateinit var edtMailingAddress: EditText
    private lateinit var edtProvinces: EditText
    private lateinit var edtDistrict: EditText
    private lateinit var edtSubDistrict: EditText
    private lateinit var edtCountry: EditText
    private lateinit var edtZipCode: EditText
    private lateinit var viewMailingAddress: View
    private lateinit var checkBoxUseSameAddress: CheckBox
    private lateinit var edtState: EditText
    private lateinit var viewStateThai: View
    private lateinit var viewStateNonThai: View
    private lateinit var btnNext: Button
    private lateinit var btnBack: Button

    /**
     * Null until callDistrict gets a "000" response for the chosen province; a new province sets
     * it back to null, so the district picker refuses to open until the new list arrives.
     */
    private var districts: List<Districts>? = null
    /**
     * Same rule as districts: filled by callSubDistrict after a district is picked, and set back
     * to null only when a new province is chosen.
     */
    private var subDistricts: List<SubDistricts>? = null
    /**
     * Holds the selected country's codeA3 value, not its display name, which stays in edtCountry.
     */
    private var countryId: String? = null
    /**
     * These three ids come from the picked items and are saved only in Thai mode; selecting a
     * province resets the two lower ones to null.
     */
    private var provinceId: Int? = null
    private var districtId: Int? = null
    private var subDistrictId: Int? = null

    /**
     * The order matters: setView binds the views that setData and validateCountry write to.
     * validateCountry then runs in the default Thai mode, so the province layout and 5-character
     * zip limit apply before any country is picked.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView(view)
        setData()
        validateCountry()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException at attach time if the host activity does not implement
        // ButtonClickListener, so a wrong host fails before any button is tapped.
        listener = if (context is ButtonClickListener) {
            context
        } else {
            throw RuntimeException("$context must implement ButtonClickListener")
        }
    }

    /**
     * Starts true, so the Thai layout shows before a country is chosen; only the country result
     * callback changes it.
     */
    private var isThaiCountry = true
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun setView(view: View) {
        // The loading view is set up here because callDistrict and callSubDistrict show and
        // dismiss it later.
        CustomLoadingView.init(requireActivity(), R.layout.custom_loading)
        edtMailingAddress = view.findViewById(R.id.edtMailingAddress)
        edtCountry = view.findViewById(R.id.edtCountry)
        edtProvinces = view.findViewById(R.id.edtProvinces)
        edtDistrict = view.findViewById(R.id.edtDistrict)
        edtSubDistrict = view.findViewById(R.id.edtSubDistrict)
        edtZipCode = view.findViewById(R.id.edtZipCode)
        viewMailingAddress = view.findViewById(R.id.viewMailingAddress)
        edtState = view.findViewById(R.id.edtState)
        viewStateThai = view.findViewById(R.id.viewStateThai)
        viewStateNonThai = view.findViewById(R.id.viewStateNonThai)
        btnNext = view.findViewById(R.id.btnNext)
        btnBack = view.findViewById(R.id.btnBack)
        checkBoxUseSameAddress = view.findViewById(R.id.checkBoxUseSameAddress)

        // Checking the box hides the whole mailing form; isInputValid and saveData read the same
        // isChecked state.
        checkBoxUseSameAddress.setOnClickListener {
            viewMailingAddress.visibility = if (checkBoxUseSameAddress.isChecked) View.GONE else View.VISIBLE
        }

        edtCountry.setOnClickListener(this)
        edtProvinces.setOnClickListener(this)
        edtDistrict.setOnClickListener(this)
        edtSubDistrict.setOnClickListener(this)

        btnNext.setOnClickListener(this)
        btnBack.setOnClickListener(this)
    }

    private fun setData() {
        // Every picker starts with this placeholder, the same text written back when a province or
        // district change makes a lower level stale.
        edtCountry.setText("- Please select -")
        edtProvinces.setText("- Please select -")
        edtDistrict.setText("- Please select -")
        edtSubDistrict.setText("- Please select -")
    }

    /**
     * Runs the validators for the current mode, chained with &&, so checking stops at the first
     * field that fails and later fields are not examined. It returns false only when a field fails
     * and the same-address box is unchecked; with the box checked it returns true whatever the
     * fields hold, though the validators still run. Example: Thai mode, empty address, box checked
     * gives allValid false and a result of true.
     */
    fun isInputValid(): Boolean {
        if (isThaiCountry){
            val allValid = ValidatorUtils.isInputValid(edtMailingAddress, "ID Card Address is required") &&
                    ValidatorUtils.isInputValid(edtCountry, "Country is required") &&
                    ValidatorUtils.isInputValid(edtProvinces, "Provinces is required") &&
                    ValidatorUtils.isInputValid(edtDistrict, "District is required") &&
                    ValidatorUtils.isInputValid(edtSubDistrict, "SubDistrict is required") &&
                    ValidatorUtils.isInputValid(edtZipCode, "ZipCode is required")
            if (!allValid && !checkBoxUseSameAddress.isChecked) {
                return false
            }
        }else{
            // Non-Thai mode swaps the province, district and sub-district checks for the single
            // free-text state field.
            val allValid = ValidatorUtils.isInputValid(edtMailingAddress, "ID Card Address is required") &&
                    ValidatorUtils.isInputValid(edtCountry, "Country is required") &&
                    ValidatorUtils.isInputValid(edtState, "State is required") &&
                    ValidatorUtils.isInputValid(edtZipCode, "ZipCode is required")

            if (!allValid && !checkBoxUseSameAddress.isChecked) {
                return false
            }
        }
        return true
    }



    /**
     * Applies the current mode to the zip field and the two state sections; it runs at start-up
     * and again after every country selection.
     */
    private fun validateCountry(){
        if (isThaiCountry){
            // After a country selection the zip text has just been cleared, so this trim only
            // applies to text present when the view is first set up.
            if (edtZipCode.text.isNotEmpty()) {
                val originalText = edtZipCode.text
                val newText = originalText.subSequence(0, 5).toString()
                edtZipCode.setText(newText)
            }
            // Assigning a new array replaces every filter already on the field, so the limit
            // switches between 5 and 10 characters without stacking.
            val filterArray = arrayOfNulls<InputFilter>(1)
            filterArray[0] = InputFilter.LengthFilter(5)
            edtZipCode.filters = filterArray
        }else{
            val filterArray = arrayOfNulls<InputFilter>(1)
            filterArray[0] = InputFilter.LengthFilter(10)
            edtZipCode.filters = filterArray
        }
        // Thai mode gets a number keyboard; other countries get a text keyboard so letters can be
        // typed.
        edtZipCode.inputType = if (isThaiCountry) {
             android.text.InputType.TYPE_CLASS_NUMBER
        } else {
             android.text.InputType.TYPE_CLASS_TEXT
        }

        viewStateThai.visibility = if (isThaiCountry) View.VISIBLE else View.GONE
        viewStateNonThai.visibility = if (isThaiCountry) View.GONE else View.VISIBLE
    }

    /**
     * Marked for API level O because the pickers it opens carry the same requirement.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.edtCountry -> countryOption()
            R.id.edtProvinces -> additionalOption(LocationLevel.PROVINCE)
            R.id.edtDistrict -> additionalOption(LocationLevel.DISTRICT)
            R.id.edtSubDistrict -> additionalOption(LocationLevel.SUBDISTRICT)

            R.id.btnNext -> {
                // Data is saved to the session before the host is told to move on, so the next
                // step can read SessionHelper.mailingObj; Back leaves the session untouched.
                if (isInputValid()){
                    saveData()
                    listener?.onNextButtonClicked(AddressType.MAILING)
                }
            }
            R.id.btnBack -> listener?.onBackButtonClicked(AddressType.MAILING)
        }
    }

    /**
     * Builds a fresh MailingObj each time and overwrites SessionHelper.mailingObj. With the box
     * checked every field comes from SessionHelper.addressObj, and if that object is null every
     * field becomes null. Otherwise fields come from the form: Thai mode saves the province as the
     * state with its id, plus the district and sub-district. Non-Thai mode saves the edtState text
     * as the state and leaves the state, district and sub-district ids and both lower names null.
     */
    private fun saveData(){
        val mailingObj = MailingObj()
        mailingObj.address1 = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.address1
        }else{
            edtMailingAddress.text.toString()
        }
        mailingObj.countryName = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.countryName
        }else{
            edtCountry.text.toString()
        }
        mailingObj.countryId = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.countryId
        }else{
            countryId
        }
        mailingObj.stateId = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.stateId
        }else{
            if (isThaiCountry) provinceId else null
        }
        mailingObj.state = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.state
        }else{
            if (isThaiCountry){
                edtProvinces.text.toString()
            }else{
                edtState.text.toString()
            }
        }
        mailingObj.districtId = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.districtId
        }else{
            if (isThaiCountry){
                districtId
            }else{
                null
            }
        }
        mailingObj.district = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.district
        }else{
            if (isThaiCountry){
                edtDistrict.text.toString()
            }else{
                null
            }
        }
        mailingObj.subDistrictId = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.subDistrictId
        }else{
            if (isThaiCountry){
                subDistrictId
            }else{
                null
            }
        }
        mailingObj.subDistrict = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.subDistrict
        }else{
            if (isThaiCountry){
                edtSubDistrict.text.toString()
            }else{
                null
            }
        }
        mailingObj.postalCode = if (checkBoxUseSameAddress.isChecked){
            SessionHelper.addressObj?.postalCode
        }else{
            edtZipCode.text.toString()
        }
        SessionHelper.mailingObj = mailingObj
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun countryOption() {
        // SessionHelper.countries must be loaded before this tap, since the !! throws otherwise.
        val bottomSheetSearchFragment = BottomSheetSearchFragment
            .newInstance(SessionHelper.countries!!, "COUNTRY", "Select Country")
        bottomSheetSearchFragment.show(childFragmentManager, bottomSheetSearchFragment.tag)
        // The listener is registered under "COUNTRY" each time the sheet opens; FragmentManager
        // keeps one listener per key, so the newest registration replaces the last. The chosen
        // item arrives as a JSON string under "selected_object".
        childFragmentManager.setFragmentResultListener("COUNTRY", this) { requestKey, bundle ->
            when (requestKey) {
                "COUNTRY" -> {
                    val selectedObjectString = bundle.getString("selected_object")
                    val countries =
                        Countries.fromJsonObject(JSONObject(selectedObjectString.toString()))
                    KeyboardUtils.hideKeyboard(requireActivity())
                    countryId = countries.codeA3
                    edtCountry.setText(countries.name)
                    // Only the code "THA" selects Thai mode; every other country uses the state
                    // field.
                    isThaiCountry = (countries.codeA3 == "THA")
                    // The zip is cleared before validateCountry so the old value does not carry
                    // over into the new length rules.
                    edtZipCode.setText("")
                    ValidatorUtils.isInputValid(edtCountry, "Country is required")
                    validateCountry()

                }
            }
        }

    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun additionalOption(requestKey: LocationLevel) {
        when (requestKey) {
            LocationLevel.PROVINCE -> {
                val additionalObj = AdditionalObj()
                val bottomSheetFragment =
                    BottomSheetFragment.newInstance(
                        additionalObj.setFromProvinces(SessionHelper.provinces!!),
                        LocationLevel.PROVINCE.toString(),
                        "Select Province"
                    )
                bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)

                // The selection comes back as JSON under "selected_object" and is parsed into an
                // AdditionalObj whose id and nameEN drive the rest of the chain.
                childFragmentManager.setFragmentResultListener(
                    LocationLevel.PROVINCE.toString(),
                    this
                ) { requestKey, bundle ->
                    when (requestKey) {
                        LocationLevel.PROVINCE.toString() -> {
                            val selectedObjectString = bundle.getString("selected_object")
                            val obj =
                                AdditionalObj.fromJsonObject(JSONObject(selectedObjectString.toString()))
                            provinceId = obj.id
                            districts = null
                            subDistricts = null
                            districtId = null
                            subDistrictId = null
                            edtProvinces.setText(obj.nameEN)
                            // A new province makes the district and sub-district choices stale, so
                            // their ids and lists are dropped and their texts go back to the
                            // placeholder.
                            edtDistrict.setText("- Please select -")
                            edtSubDistrict.setText("- Please select -")
                            ValidatorUtils.isInputValid(edtProvinces, "Provinces is required")
                            // districts stays null until this request succeeds, so the district
                            // picker shows an alert until then.
                            callDistrict(obj.id)
                        }
                    }

                }
            }

            LocationLevel.DISTRICT -> {
                // districts is null when no province has been picked, right after a province
                // change, or when the district fetch failed or returned another code.
                if (districts != null) {
                    val additionalObj = AdditionalObj()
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
                                val selectedObjectString = bundle.getString("selected_object")
                                val obj =
                                    AdditionalObj.fromJsonObject(JSONObject(selectedObjectString.toString()))
                                districtId = obj.id
                                edtDistrict.setText(obj.nameEN)
                                // Only the sub-district text is reset here; the sub-district list
                                // is replaced when callSubDistrict succeeds.
                                edtSubDistrict.setText("- Please select -")
                                ValidatorUtils.isInputValid(edtDistrict, "District is required")
                                callSubDistrict(obj.id)
                            }
                        }

                    }
                } else {
                    alertDialogMessage("Please select Province")
                }
            }

            LocationLevel.SUBDISTRICT -> {
                // subDistricts is null until a district has been picked and its fetch succeeded,
                // and a new province sets it back to null.
                if (subDistricts != null) {
                    val additionalObj = AdditionalObj()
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
                                val selectedObjectString = bundle.getString("selected_object")
                                val obj =
                                    AdditionalObj.fromJsonObject(JSONObject(selectedObjectString.toString()))
                                subDistrictId = obj.id
                                edtSubDistrict.setText(obj.nameEN)
                                ValidatorUtils.isInputValid(edtSubDistrict, "SubDistrict is required")
                            }
                        }

                    }
                } else {
                    alertDialogMessage("Please select District")
                }

            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callDistrict(provinceId: Int?) {
        CustomLoadingView.show()

        lifecycleScope.launch {

            try {
                val req = DistrictsReq()
                req.provinceId = provinceId
                val jsonData = req.toJson()
                // Create an instance of ApiManager with the endpoint URL and request body

                val apiManager = ApiManager(ConfigManager.environmentUrl + ApiService.GET_DISTRICTS, jsonData)

                // Execute the API call in the background thread
                val response = withContext(Dispatchers.IO) {
                    apiManager.execute()
                }

                // Update the UI on the main thread

                CustomLoadingView.dismiss()
                // The loader is dismissed before this check, so it is gone on every path that does
                // not throw, including an empty reply.
                if (response.isNullOrEmpty()) {
                    alertDialogMessage("No response from server")
                    return@launch
                }

                // JSONObject throws on text that is not JSON, which the catch below turns into an
                // alert.
                val responseData = JSONObject(response)
                val value = DistrictsRes.fromJsonObject(responseData)
                if (value.baseResponse.responseCode == "000"){
                    districts = value.districtList
                }else{
                    alertDialogMessage(value.baseResponse.responseMessage)
                }

            } catch (e: Exception) {
                // Leaving the screen cancels the request; there is nothing left to show it on.
                if (e is CancellationException) throw e
                // Handle any exceptions
                CustomLoadingView.dismiss()
                alertDialogMessage("Error: ${e.localizedMessage}")
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callSubDistrict(districtId: Int?) {
        CustomLoadingView.show()

        lifecycleScope.launch {

            try {
                val req = SubDistrictsReq()
                req.districtId = districtId
                val jsonData = req.toJson()
                val apiManager = ApiManager(ConfigManager.environmentUrl + ApiService.GET_SUB_DISTRICTS, jsonData)

                // Execute the API call in the background thread
                val response = withContext(Dispatchers.IO) {
                    apiManager.execute()
                }

                // Update the UI on the main thread

                CustomLoadingView.dismiss()
                if (response.isNullOrEmpty()) {
                    alertDialogMessage("No response from server")
                    return@launch
                }

                val responseData = JSONObject(response)
                val value = SubDistrictsRes.fromJsonObject(responseData)
                if (value.baseResponse.responseCode == "000"){
                    subDistricts = value.subDistrictList
                }else{
                    alertDialogMessage(value.baseResponse.responseMessage)
                }

            } catch (e: Exception) {
                // Leaving the screen cancels the request; there is nothing left to show it on.
                if (e is CancellationException) throw e
                // Handle any exceptions
                CustomLoadingView.dismiss()
                alertDialogMessage("Error: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Always uses the title "Error"; a null message is shown as the text "null", because Kotlin's
     * toString on a null value returns that string. requireActivity throws if the fragment is no
     * longer attached.
     */
    private fun alertDialogMessage(responseMessage: String?) {
        CustomAlertDialogOkMessage.alertDialog(
            requireActivity(),
            "Error",
            responseMessage.toString()
        )
    }

}
