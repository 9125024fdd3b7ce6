package com.n.colorcode

import android.text.InputFilter
import android.text.Spanned

// seek hex digits 0~9, a~f, A~F
class ColorCodeFilter: InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Any character outside the hex digits rejects the whole keystroke or paste.
        return if (source.subSequence(start, end).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) source else ""
    }
}
