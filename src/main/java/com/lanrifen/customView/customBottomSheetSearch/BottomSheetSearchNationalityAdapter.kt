package com.lanrifen.customView.customBottomSheetSearch

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ccpp.gacsdk.R
import com.lanrifen.model.additional.nationalitie.Nationalities
import java.util.Locale

/**
 * Shows nameEN for each entry. The list is shared with its owner, which changes it and calls
 * notifyDataSetChanged itself.
 */
class BottomSheetSearchNationalityAdapter(
    private val nationalityList: List<Nationalities>,
    private val itemClickListener: (Nationalities) -> Unit,
    private var searchQuery: String = ""
) : RecyclerView.Adapter<BottomSheetSearchNationalityAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val nationality = nationalityList[position]
        holder.bind(nationality, itemClickListener, searchQuery)  // Pass searchQuery to bind method
    }

    override fun getItemCount(): Int {
        return nationalityList.size
    }

    // Update the search query used for highlighting
    fun updateSearchQuery(query: String) {
        searchQuery = query
        // Every row may need a different highlight, so all rows are rebound.
        notifyDataSetChanged()  // Refresh the adapter data when the search query changes
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)

        fun bind(nationality: Nationalities, clickListener: (Nationalities) -> Unit, searchQuery: String) {
            // Get the English name from the nationality object
            val fullText = nationality.nameEN

            if (searchQuery.isNotEmpty()) {
                // Convert strings to lowercase for case-insensitive matching
                val lowercaseTitle = fullText.lowercase(Locale.ROOT)
                val lowercaseQuery = searchQuery.lowercase(Locale.ROOT)

                // Find the starting index of searchQuery in title
                val startIndex = lowercaseTitle.indexOf(lowercaseQuery)

                if (startIndex != -1) {
                    val endIndex = startIndex + searchQuery.length

                    // Create a SpannableString and highlight the matched part only
                    val spannable = SpannableString(fullText)
                    val highlightColor = Color.RED
                    // Only the first match is highlighted, even if the query occurs more than
                    // once.
                    spannable.setSpan(ForegroundColorSpan(highlightColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // Set the TextView with the highlighted text
                    txtTitle.text = spannable
                } else {
                    // If no match is found, just set the normal text
                    txtTitle.text = fullText
                }
            } else {
                // If no search query, just show the original fullText
                txtTitle.text = fullText
            }

            // Set the click listener for the entire item
            itemView.setOnClickListener {
                // The listener is reassigned on every bind because holders are recycled, so a tap
                // reports the item currently shown.
                clickListener(nationality) // Pass the selected nationality
            }
        }
    }
}
