/*
 * Shows a bottom sheet where the user searches a list of nationalities and picks one, then returns
 * the choice to the parent fragment. The caller builds it through newInstance, which turns each
 * item into a JSON string in the arguments; onCreate parses them back and sets up jsonObjects and
 * filteredList. onViewCreated hands filteredList itself to the adapter, so filter changes that
 * same list in place and then tells the adapter to refresh. Typing in the search box filters the
 * list and updates the highlight; tapping a row publishes the item under requestKey and closes the
 * sheet.
 */
package com.lanrifen.customView.customBottomSheetSearch

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ccpp.gacsdk.R
import com.lanrifen.model.additional.nationalitie.Nationalities
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

class BottomSheetSearchNationality : BottomSheetDialogFragment() {
    private lateinit var jsonObjects: List<Nationalities>
    lateinit var requestKey: String
    lateinit var adapter: BottomSheetSearchNationalityAdapter
    private lateinit var filteredList: MutableList<Nationalities>
    private lateinit var txtNoResult: TextView

    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            val jsonStrings = bundle.getStringArrayList(ARG_JSON_OBJECTS)
            // When the arguments carry no key, REQUEST_KEY is used, so the parent must listen on
            // whichever key ends up here.
            requestKey = bundle.getString(ARG_REQUEST_KEY) ?: REQUEST_KEY
            title = bundle.getString(ARG_TITLE)

            // A missing field becomes an empty string through optString, and a missing list
            // becomes an empty list.
            jsonObjects = jsonStrings?.map { jsonString ->
                val jsonObject = JSONObject(jsonString)
                Nationalities(
                    code = jsonObject.optString("code"),
                    nameEN = jsonObject.optString("nameEN"),
                    nameTH = jsonObject.optString("nameTH")
                )
            } ?: emptyList()

            // The copy starts with every item, and the adapter later holds this exact list.
            filteredList = jsonObjects.toMutableList()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val txtTitle: TextView = view.findViewById(R.id.titleTextView)
        val searchEditText: EditText = view.findViewById(R.id.edtSearch)
        txtNoResult = view.findViewById(R.id.txtNoResult)
        txtTitle.text = title

        // On a tap, the chosen item is stored as a JSON string under SELECTED_OBJECT and sent to
        // parentFragmentManager under requestKey, before the sheet closes.
        adapter = BottomSheetSearchNationalityAdapter(filteredList, { selectedObject ->
            val resultBundle = Bundle().apply {
                putString(SELECTED_OBJECT, selectedObject.toJson().toString())
            }

            parentFragmentManager.setFragmentResult(requestKey, resultBundle)
            dismiss()
        })

        recyclerView.adapter = adapter

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val searchQuery = s.toString()
                // Filtering runs first so the rows exist before the adapter rebinds them with the
                // new highlight query.
                filter(searchQuery)
                adapter.updateSearchQuery(searchQuery)  // Update the search query in the adapter
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not needed in this case
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not needed in this case
            }
        })
    }
  
    /**
     * Rebuilds filteredList in place with a case-insensitive substring match on nameEN only; for
     * example, "tha" matches "Thai" but a nameTH-only match is dropped. An empty query restores
     * every item. This runs only after onViewCreated, because it uses adapter and txtNoResult.
     */
    internal fun filter(query: String) {
        filteredList.clear()
        if (query.isEmpty()) {
            filteredList.addAll(jsonObjects)
        } else {
            val lowercaseQuery = query.lowercase()
            for (item in jsonObjects) {
                if (item.nameEN.lowercase().contains(lowercaseQuery)) {
                    filteredList.add(item)
                }
            }
        }
        adapter.notifyDataSetChanged()

        // Toggle No Result visibility based on the filtered list size
        if (filteredList.isEmpty()) {
            txtNoResult.visibility = View.VISIBLE
        } else {
            txtNoResult.visibility = View.GONE
        }
    }

    companion object {
        const val ARG_JSON_OBJECTS = "json_objects"
        const val ARG_REQUEST_KEY = "request_key"
        const val ARG_TITLE = "title"
        const val REQUEST_KEY = "bottom_sheet_request"
        const val SELECTED_OBJECT = "selected_object"

        fun newInstance(
            jsonObjects: List<Nationalities>,
            requestKey: String,
            title: String
        ): BottomSheetSearchNationality {
            val fragment = BottomSheetSearchNationality()
            val args = Bundle().apply {
                // A Bundle cannot hold Nationalities directly, so each item is stored as a JSON
                // string, and onCreate reads back only code, nameEN and nameTH.
                val jsonStrings = ArrayList(jsonObjects.map { it.toJson().toString() }) // Convert to ArrayList<String>
                putStringArrayList(ARG_JSON_OBJECTS, jsonStrings)
                putString(ARG_REQUEST_KEY, requestKey)
                putString(ARG_TITLE, title)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
