/*
 * Limits a text field to whole numbers from 0 to 255 by building the text each edit would produce
 * and rejecting the edit if that text fails.
 */
package com.n.colorcode

import android.text.InputFilter
import android.text.Spanned

// seek 0~255 number
class RgbFilter: InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val builder = StringBuilder()
        builder.append(dest.toString())
        builder.replace(dstart, dend, source.toString())
        val number = try {
            Integer.parseInt(builder.toString())
        } catch (e: Exception) {
            return ""
        }

        // The length limit rejects padded input such as "0255", which parses to 255.
        return if (number <= 255 && builder.toString().length <= 3) source else ""
    }
}
