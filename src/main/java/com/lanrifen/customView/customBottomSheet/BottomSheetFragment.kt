/*
 * A bottom sheet that lists AdditionalObj items under a title and reports the tapped one back
 * through the fragment result API. newInstance serializes the items to JSON strings in the
 * arguments, onCreate rebuilds them, and onViewCreated binds them to a BottomSheetAdapter. A tap
 * puts the chosen item's JSON under SELECTED_OBJECT, sends it under requestKey on the parent
 * fragment manager, and closes the sheet.
 */
package com.lanrifen.customView.customBottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ccpp.gacsdk.R
import com.lanrifen.model.obj.AdditionalObj
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

class BottomSheetFragment : BottomSheetDialogFragment() {
    private lateinit var jsonObjects: List<AdditionalObj>
    /**
     * Listeners must register on the parent fragment manager under this same key to receive the
     * selection.
     */
    internal lateinit var requestKey: String
    private var title: String? = null

    companion object {
        const val ARG_JSON_OBJECTS = "json_objects"
        const val ARG_REQUEST_KEY = "request_key"
        const val ARG_TITLE = "title"
        const val REQUEST_KEY = "bottom_sheet_request"
        const val SELECTED_OBJECT = "selected_object"

        fun newInstance(jsonObjects: List<AdditionalObj>, requestKey: String, title: String): BottomSheetFragment {
            val fragment = BottomSheetFragment()
            val args = Bundle().apply {
                // Convert AdditionalObjs to JSON strings for Bundle storage
                putStringArrayList(ARG_JSON_OBJECTS, ArrayList(jsonObjects.map { it.toJson().toString() }))
                putString(ARG_REQUEST_KEY, requestKey)
                putString(ARG_TITLE, title)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creation must go through newInstance: without arguments, jsonObjects is never assigned,
        // and reading it in onViewCreated throws.
        arguments?.let { args ->
            // Convert the JSON strings back to AdditionalObjs when retrieving
            val jsonStrings = args.getStringArrayList(ARG_JSON_OBJECTS)
            requestKey = args.getString(ARG_REQUEST_KEY) ?: REQUEST_KEY
            title = args.getString(ARG_TITLE)
            // Only id, nameEN and nameTH are read back, and optInt and optString give defaults for
            // missing keys, so a malformed entry becomes a default object instead of failing. A
            // missing list gives an empty sheet.
            jsonObjects = jsonStrings?.map { JSONObject(it).let { jsonObject ->
              AdditionalObj(
                  id = jsonObject.optInt("id" ),
                  nameEN = jsonObject.optString("nameEN"),
                  nameTH = jsonObject.optString("nameTH")
              )
            } } ?: emptyList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        titleTextView.text = title
        recyclerView.adapter = BottomSheetAdapter(jsonObjects) { selectedObject ->
            val result = Bundle().apply {
                // The selection is sent as JSON text, so the receiver must parse it back into an
                // AdditionalObj itself.
                putString(SELECTED_OBJECT, selectedObject.toJson().toString())
            }
            parentFragmentManager.setFragmentResult(requestKey, result)
            dismiss()
        }
    }
}
