/*
 * Shows a bottom sheet dialog with a title and two buttons. The caller builds it through
 * newInstance, so the title travels in the fragment arguments, and then assigns the two callback
 * properties. onCreate reads the title back, and onViewCreated puts it into the layout. It also
 * wires each button to run its callback, if one is set, and then dismiss the sheet.
 */
package com.lanrifen.customView.customBottomSheetButton

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomSheetButtonFragment : BottomSheetDialogFragment() {
     /**
      * Optional; while it is null, the try-again button only dismisses the sheet.
      */
     var onTryAgainClickListener: (() -> Unit)? = null
     /**
      * Optional in the same way; while it is null, the manual-approve button only dismisses the
      * sheet.
      */
     var onManualApprove: (() -> Unit)? = null
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retrieve arguments
        arguments?.let {
            title = it.getString(ARG_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for the bottom sheet dialog
        return inflater.inflate(R.layout.fragment_button_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Find and set up the views
        val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        titleTextView.text = title
        val btnTryAgain: Button = view.findViewById(R.id.btnTryAgain)
        val btnManualApprove: Button = view.findViewById(R.id.btnManualApprove)
        // OR-ing keeps whatever paint flags the button already has and adds only the underline.
        btnManualApprove.setPaintFlags(btnManualApprove.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        btnTryAgain.setOnClickListener {
            onTryAgainClickListener?.invoke()
            dismiss()
        }

        btnManualApprove.setOnClickListener {
            onManualApprove?.invoke()
            dismiss()
        }
    }

    companion object {
        private const val ARG_TITLE = "arg_title"

        /**
         * Keeping the title in arguments instead of a field lets onCreate read it again after the
         * framework recreates the fragment.
         */
        fun newInstance(title: String): BottomSheetButtonFragment {
            val fragment = BottomSheetButtonFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }


}
