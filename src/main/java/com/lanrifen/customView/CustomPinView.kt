/*
 * A six-digit PIN keypad that inflates its own layout, wires ten digit buttons plus clear and
 * delete, and shows the entered digits as filled dots. Every key press edits the pinCode buffer
 * and then calls updateDots, so the dots always match its length. When the sixth digit arrives,
 * onPinComplete receives the full string. Further digits are ignored until clearPin or delete
 * shortens the buffer.
 */
package com.lanrifen.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ccpp.gacsdk.R

class CustomPinView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var pinCode: StringBuilder // Store individual numbers
    private lateinit var dotViews: List<ImageView>
    /**
     * Called once per completion with the six-digit string. The buffer is not cleared afterwards,
     * so the caller decides whether to call clearPin.
     */
    var onPinComplete: ((String) -> Unit)? = null

    init {
        initialize(context)
    }

    private fun initialize(context: Context) {
        // Inflate the layout
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.custom_pin_passcode, this, true)

        // Initialize PIN code and dot views
        pinCode = StringBuilder()
        dotViews = listOf(
            findViewById(R.id.dot1),
            findViewById(R.id.dot2),
            findViewById(R.id.dot3),
            findViewById(R.id.dot4),
            findViewById(R.id.dot5),
            findViewById(R.id.dot6)
        )

        // Set up button click listeners
        setupNumberButtons(view)
        setupControlButtons(view)
    }

    private fun setupNumberButtons(view: View) {
        // Set up each number button with its own click listener
        val buttons = listOf(
            view.findViewById<android.widget.Button>(R.id.button0),
            view.findViewById<android.widget.Button>(R.id.button1),
            view.findViewById<android.widget.Button>(R.id.button2),
            view.findViewById<android.widget.Button>(R.id.button3),
            view.findViewById<android.widget.Button>(R.id.button4),
            view.findViewById<android.widget.Button>(R.id.button5),
            view.findViewById<android.widget.Button>(R.id.button6),
            view.findViewById<android.widget.Button>(R.id.button7),
            view.findViewById<android.widget.Button>(R.id.button8),
            view.findViewById<android.widget.Button>(R.id.button9)
        )

        // The list position is the digit, so button0 through button9 must stay in this order; for
        // example, index 7 appends "7".
        buttons.forEachIndexed { index, button ->
            button.setOnClickListener { appendDigit(index.toString()) }
        }
    }

    private fun setupControlButtons(view: View) {
        val buttonClear = view.findViewById<android.widget.Button>(R.id.buttonClear)
        val buttonDelete = view.findViewById<android.widget.Button>(R.id.buttonDelete)

        buttonClear.setOnClickListener { clearPin() }
        buttonDelete.setOnClickListener { deleteLastDigit() }
    }

    private fun appendDigit(digit: String) {
        if (pinCode.length < 6) { // Limit PIN to 6 digits
            pinCode.append(digit)
            updateDots()
            // Fires only on the press that reaches length 6, because later presses fail the length
            // check above.
            if (pinCode.length == 6) {
                onPinComplete?.invoke(pinCode.toString())
            }
        }
    }

    private fun deleteLastDigit() {
        // Delete on an empty PIN is a no-op rather than an index error.
        if (pinCode.isNotEmpty()) {
            pinCode.deleteCharAt(pinCode.length - 1)
            updateDots()
        }
    }

    fun clearPin() {
        pinCode.clear()
        updateDots()
    }

    private fun updateDots() {
        // Dots at positions below the PIN length are filled and the rest are default; with 4
        // digits, dots 0 to 3 are filled and 4 to 5 are plain.
        dotViews.indices.forEach { index ->
            if (index < pinCode.length) {
                // Filled dot
                dotViews[index].setBackgroundResource(R.drawable.dot_filled)
            } else {
                // Default dot
                dotViews[index].setBackgroundResource(R.drawable.dot_default)
            }
        }
    }
}
