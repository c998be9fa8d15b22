/*
 * Shows each AdditionalObj's English name in an item_list row of a RecyclerView and passes a tap
 * on the row to the supplied callback with that object. The list is read directly by position, so
 * its size sets the row count.
 */
package com.lanrifen.customView.customBottomSheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ccpp.gacsdk.R
import com.lanrifen.model.obj.AdditionalObj

class BottomSheetAdapter(
    private val additionalObjList: List<AdditionalObj>,
    private val itemClickListener: (AdditionalObj) -> Unit
) : RecyclerView.Adapter<BottomSheetAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(additionalObjList[position], itemClickListener)
    }

    override fun getItemCount(): Int = additionalObjList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)

        fun bind(additionalObj: AdditionalObj, clickListener: (AdditionalObj) -> Unit) {
            txtTitle.text = additionalObj.nameEN
            // The listener is reset on every bind, so a recycled row reports the object it
            // currently shows, not an earlier one.
            itemView.setOnClickListener {
                clickListener(additionalObj)
            }
        }
    }
}
