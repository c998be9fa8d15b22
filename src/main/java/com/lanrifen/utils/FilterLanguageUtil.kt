package com.lanrifen.utils

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import com.lanrifen.enums.Language

/**
 * Lets only the language's letters (the Thai block for TH, A-Z and a-z for EN) and spaces into a
 * field; ALL lets everything in.
 */
class FilterLanguageUtil(private val language: Language) : InputFilter {

    fun applyTo(editText: EditText) {
        editText.filters = editText.filters + this
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end)
        return if (input.all(::isAllowed)) null else input.filter(::isAllowed)
    }

    private fun isAllowed(char: Char): Boolean = char == ' ' || when (language) {
        Language.TH -> char in '\u0E00'..'\u0E7F'
        Language.EN -> char in 'A'..'Z' || char in 'a'..'z'
        Language.ALL -> true
    }
}
