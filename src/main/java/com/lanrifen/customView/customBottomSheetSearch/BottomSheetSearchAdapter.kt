/*
 * Binds a list of countries to rows that show each name, painting red the first place where the
 * current search text appears, ignoring case. The owning fragment calls updateSearchQuery on each
 * change of the search text, which rebinds every row with the new query. Each row reports a tap by
 * passing its country to the listener given at construction.
 */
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
import com.lanrifen.model.register.region.countries.Countries

class BottomSheetSearchAdapter(
    private val countriesList: List<Countries>,
    private val itemClickListener: (Countries) -> Unit,
    private var searchQuery: String = ""
) : RecyclerView.Adapter<BottomSheetSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(countriesList[position], itemClickListener, searchQuery)
    }

    override fun getItemCount(): Int = countriesList.size

    fun updateSearchQuery(query: String) {
        searchQuery = query
        notifyDataSetChanged() // Update all items when the search query changes
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)

        fun bind(country: Countries, clickListener: (Countries) -> Unit, searchQuery: String) {
            val text = country.name

            // With an empty query every row shows its plain name.
            if (searchQuery.isNotEmpty()) {
                // For example, name "Thailand" and query "LAND" give index 4 in "thailand", so
                // endPos is 8 and characters 4 to 7 turn red. Only the first match is marked.
                val startPos = text.lowercase().indexOf(searchQuery.lowercase())
                if (startPos != -1) {
                    val endPos = startPos + searchQuery.length
                    val spannable = SpannableString(text)
                    spannable.setSpan(
                        ForegroundColorSpan(Color.RED),
                        startPos,
                        endPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    txtTitle.text = spannable
                } else {
                    txtTitle.text = text
                }
            } else {
                txtTitle.text = text
            }

            // Set on every bind because holders are reused for other countries; the new listener
            // replaces the old one, so a tap reports the country now shown.
            itemView.setOnClickListener {
                clickListener(country)
            }
        }
    }
}
