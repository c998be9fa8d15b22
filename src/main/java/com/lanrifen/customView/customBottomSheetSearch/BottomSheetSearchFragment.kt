/*
 * Lets the user pick a country from a searchable bottom sheet and hands the choice back through
 * the Fragment Result API. newInstance turns each country into a JSON string in the arguments.
 * onCreate rebuilds the countries from those strings and copies them into filteredList, which
 * onViewCreated hands to the adapter as its data. Each edit in the search box first refills
 * filteredList in place from the full list, then passes the query to the adapter for highlighting.
 * A tapped row is turned into JSON again and set as the result under requestKey, and the sheet
 * closes.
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
import com.lanrifen.model.register.region.countries.Countries
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject
import java.util.Locale

class BottomSheetSearchFragment : BottomSheetDialogFragment() {
    companion object {
        /**
         * A caller listens on the request key it passed to newInstance and reads the chosen
         * country's JSON under SELECTED_OBJECT.
         */
        const val ARG_JSON_OBJECTS = "json_objects"
        const val ARG_REQUEST_KEY = "request_key"
        const val REQUEST_KEY = "bottom_sheet_request"
        const val SELECTED_OBJECT = "selected_object"

        const val ARG_TITLE = "title"


        fun newInstance(jsonObjects: List<Countries>, requestKey: String, title: String): BottomSheetSearchFragment {
            val fragment = BottomSheetSearchFragment()
            val bundle = Bundle()
            // Each country goes in as the string form of its toJson result; onCreate reads back
            // the keys numeric, codeA2, codeA3, name and nameTH.
            bundle.putStringArrayList(ARG_JSON_OBJECTS, ArrayList(jsonObjects.map { it.toJson().toString() }))
            bundle.putString(ARG_REQUEST_KEY, requestKey)
            bundle.putString(ARG_TITLE, title)
            fragment.arguments = bundle


            return fragment
        }
    }

    /**
     * The full, unfiltered list; filter rebuilds filteredList from it on every query.
     */
    private lateinit var jsonObjects: List<Countries>
    /**
     * This same instance becomes the adapter's data, so it must be cleared and refilled, never
     * reassigned, for the RecyclerView to see changes.
     */
    private lateinit var filteredList: MutableList<Countries>
    internal lateinit var adapter: BottomSheetSearchAdapter
    internal lateinit var requestKey: String
    private lateinit var txtNoResult: TextView
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val jsonStrings = it.getStringArrayList(ARG_JSON_OBJECTS)
            // Falls back to REQUEST_KEY when the caller passed no key.
            requestKey = it.getString(ARG_REQUEST_KEY, REQUEST_KEY)
            title = it.getString(ARG_TITLE)
            // optString does not throw on a missing key. A missing string list gives an empty
            // list, so the sheet still opens, with no rows.
            jsonObjects = jsonStrings?.map { jsonString ->
                val jsonObject = JSONObject(jsonString)
                Countries(
                    numeric = jsonObject.optString("numeric"),
                    codeA2 = jsonObject.optString("codeA2"),
                    codeA3 = jsonObject.optString("codeA3"),
                    name = jsonObject.optString("name"),
                    nameTH = jsonObject.optString("nameTH")
                )
            } ?: emptyList()
            filteredList = jsonObjects.toMutableList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        val edtSearch: EditText = view.findViewById(R.id.edtSearch)
        txtNoResult = view.findViewById(R.id.txtNoResult)
        titleTextView.text = title

        adapter = BottomSheetSearchAdapter(filteredList, { selectedObject ->
            // Send the selected object back to the caller
            val result = Bundle().apply {
                putString(SELECTED_OBJECT, selectedObject.toJson().toString())
            }
            // The result goes to the fragment manager hosting this sheet, so the caller's listener
            // must be registered there under the same requestKey. Dismissing right after means one
            // tap both answers and closes the sheet.
            parentFragmentManager.setFragmentResult(requestKey, result)
            dismiss()
        })

        recyclerView.adapter = adapter
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val query = s.toString()
                // filter runs before updateSearchQuery, so when rows rebind they read the new list
                // and the new query together.
                filter(query)
                adapter.updateSearchQuery(query)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No action needed before text changed
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // No action needed during text changed
            }
        })
    }

    /**
     * Keeps, in their original order, the countries whose lowercased name contains the lowercased
     * query, using Locale.ROOT. For example, "an" keeps "Thailand" and "Japan" but drops "Chile".
     * An empty query restores the full list.
     */
    internal fun filter(query: String) {
        filteredList.clear()
        if (query.isEmpty()) {
            filteredList.addAll(jsonObjects)
        } else {
            val lowerCaseQuery = query.lowercase(Locale.ROOT)
            jsonObjects.forEach { countries ->
                val name = countries.name.lowercase(Locale.ROOT)
                if (name.contains(lowerCaseQuery)) {
                    filteredList.add(countries)
                }
            }
        }
        // The whole list is refreshed because its contents were rebuilt rather than edited item by
        // item.
        adapter.notifyDataSetChanged()
        // The no-result message shows only when nothing matched; any match hides it again.
        txtNoResult.visibility = if (filteredList.isEmpty()) View.VISIBLE else View.GONE
    }
}
