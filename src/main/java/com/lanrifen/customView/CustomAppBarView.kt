/*
 * A custom app bar that inflates its own layout into itself and offers a title setter and a
 * back-button callback. The back button's click handler reads the public listener field when
 * tapped. It runs whatever lambda the field holds at that moment, and nothing when the field is
 * null.
 */
package com.lanrifen.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ccpp.gacsdk.R

class CustomAppBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val backButton: View
    private val titleTextView: TextView
    var backButtonClickListener: (() -> Unit)? = null

    init {
        // Inflate the layout
        LayoutInflater.from(context).inflate(R.layout.custom_app_bar_view, this, true)

        // Find views by ID
        backButton = findViewById(R.id.backButton)
        titleTextView = findViewById(R.id.titleTextView)
    }

    // Function to set the title text
    fun setTitle(title: String) {
        titleTextView.text = title
    }

    // Function to set the back button click listener
    fun setOnBackButtonClickListener(listener: (() -> Unit)?) {
        // Because the handler reads the field at tap time, a later direct assignment to
        // backButtonClickListener takes effect without registering the listener again.
        backButton.setOnClickListener { backButtonClickListener?.invoke() }
        backButtonClickListener = listener
    }
}
