/*
 * Keeps three decimal red, green and blue fields and a six-digit hex code field in step, and fades
 * the screen background to the chosen color. Text watchers on each field call changeColorByRgb or
 * changeColorByColorCode, which write into the other side only when its text differs, so the two
 * directions settle after one round trip. Each complete RGB triple goes through changeColorView
 * into a one-second ValueAnimator that blends from the current background color. The copy buttons
 * put the values on the clipboard and briefly swap their icon to a check mark.
 */
package com.n.colorcode

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import java.util.Locale

@Suppress("DEPRECATION", "UNUSED_ANONYMOUS_PARAMETER")
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // set edit limit values
        val red = findViewById<EditText>(R.id.red_number)
        // Each field gets its own RgbFilter, so an edit is refused unless the resulting text is a
        // number from 0 to 255.
        red.filters = arrayOf(RgbFilter())
        val green = findViewById<EditText>(R.id.green_number)
        green.filters = arrayOf(RgbFilter())
        val blue = findViewById<EditText>(R.id.blue_number)
        blue.filters = arrayOf(RgbFilter())
        // The keyboard's next action moves focus from red to green to blue; on blue, Enter closes
        // the keyboard instead.
        findViewById<EditText>(R.id.red_number).nextFocusDownId = R.id.green_number
        findViewById<EditText>(R.id.green_number).nextFocusDownId = R.id.blue_number
        findViewById<EditText>(R.id.blue_number).setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard()
                true
            } else {
                false
            }
        }
        // Filters apply in array order, and the length cap keeps the field to a single RRGGBB
        // code.
        findViewById<EditText>(R.id.color_code_text).filters = arrayOf(ColorCodeFilter(), InputFilter.LengthFilter(6))
        findViewById<EditText>(R.id.color_code_text).inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // In the click lambda, it is the pressed button, whose icon changeCheckImage swaps.
        findViewById<ImageButton>(R.id.button_copy_rgb).setOnClickListener {
            copyRgb()
            changeCheckImage(it)
        }
        findViewById<ImageButton>(R.id.button_copy_color_code).setOnClickListener {
            copyColorCode()
            changeCheckImage(it)
        }

        // These watchers also fire when changeColorByColorCode writes into the fields, which is
        // how a typed hex code reaches the background.
        findViewById<EditText>(R.id.red_number).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { changeColorByRgb() }
            override fun afterTextChanged(s: Editable?) {}
        })
        findViewById<EditText>(R.id.green_number).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { changeColorByRgb() }
            override fun afterTextChanged(s: Editable?) {}
        })
        findViewById<EditText>(R.id.blue_number).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { changeColorByRgb() }
            override fun afterTextChanged(s: Editable?) {}
        })
        findViewById<EditText>(R.id.color_code_text).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                changeColorByColorCode()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    // hide keyboard when touch background
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only touches that no child view consumes reach the activity, so tapping empty background
        // closes the keyboard.
        hideKeyboard()
        return super.onTouchEvent(event)
    }

    // rgb to color
    private fun changeColorByRgb() {
        // Check empty strings
        if (findViewById<EditText>(R.id.red_number).text.toString().isNotEmpty()
            && findViewById<EditText>(R.id.green_number).text.toString().isNotEmpty()
            && findViewById<EditText>(R.id.blue_number).text.toString().isNotEmpty()) {

            // RgbFilter keeps each non-empty field to a number from 0 to 255, which is what the
            // two-digit hex padding below relies on.
            val red = Integer.parseInt(findViewById<EditText>(R.id.red_number).text.toString())
            val green = Integer.parseInt(findViewById<EditText>(R.id.green_number).text.toString())
            val blue = Integer.parseInt(findViewById<EditText>(R.id.blue_number).text.toString())
            // Each channel becomes two lowercase hex digits with a leading zero where needed: 255,
            // 0, 16 gives "ff" + "00" + "10", written as "FF0010".
            val colorCode = Integer.toHexString(red).padStart(2, '0') + Integer.toHexString(green).padStart(2, '0') + Integer.toHexString(blue).padStart(2, '0')

            // rgb to color code
            if (findViewById<EditText>(R.id.color_code_text).text.toString() != colorCode.uppercase(Locale.ROOT)) {
                findViewById<EditText>(R.id.color_code_text).setText(colorCode.uppercase(Locale.ROOT), TextView.BufferType.NORMAL)
            }

            // change color
            changeColorView(red, green, blue)
        }
    }

    // color to rgb
    private fun changeColorByColorCode() {
        // Fewer than six characters changes nothing, so partial typing leaves the RGB fields and
        // background as they are.
        val hex = findViewById<EditText>(R.id.color_code_text).text.toString()
        try {
            if (hex.length == 6) {

                // Each pair is read in base 16 and shown in decimal: "1E90FF" gives 30, 144 and
                // 255. Each setText fires changeColorByRgb, which redraws the background.
                val red = Integer.parseInt(hex.substring(0, 2), 16).toString()
                if (findViewById<EditText>(R.id.red_number).text.toString() != red)
                    findViewById<EditText>(R.id.red_number).setText(red, TextView.BufferType.NORMAL)

                val green = Integer.parseInt(hex.substring(2, 4), 16).toString()
                if (findViewById<EditText>(R.id.green_number).text.toString() != green)
                    findViewById<EditText>(R.id.green_number).setText(green, TextView.BufferType.NORMAL)

                val blue = Integer.parseInt(hex.substring(4, 6), 16).toString()
                if (findViewById<EditText>(R.id.blue_number).text.toString() != blue)
                    findViewById<EditText>(R.id.blue_number).setText(blue, TextView.BufferType.NORMAL)

            }
        } catch (e: Exception) {
            // Any parse failure clears the code field; that empty text calls this method again,
            // which then does nothing because the length is not six.
            findViewById<EditText>(R.id.color_code_text).setText("", TextView.BufferType.NORMAL)
        }
    }

    // change background color
    private fun changeColorView(r: Int, g: Int, b: Int) {
        // Reading the live color means a new fade starts from wherever the previous one had
        // reached. The cast needs the layout background to be a ColorDrawable, and
        // setBackgroundColor in the animator keeps it one.
        val colorPrevious = (findViewById<ConstraintLayout>(R.id.layout_background).background as ColorDrawable).color
        val colorNext = Color.rgb(r, g, b)
        colorAnimation(findViewById<ConstraintLayout>(R.id.layout_background), colorPrevious, colorNext)
    }

    // put background color in animator
    private fun colorAnimation(view: View, colorFrom: Int, colorTo: Int): ValueAnimator {
        // The animator runs a fraction from 0 to 1 and each channel is blended linearly: going
        // from red 0 to 200, fraction 0.25 gives 200 * 0.25 + 0 * 0.75 = 50.
        val animator = ValueAnimator.ofFloat(0f, 1f)

        animator.duration = 1000
        animator.addUpdateListener {
            val fractionAnim = it.animatedFraction
            val red = getRed(colorTo) * fractionAnim + getRed(colorFrom) * (1 - fractionAnim)
            val green = getGreen(colorTo) * fractionAnim + getGreen(colorFrom) * (1 - fractionAnim)
            val blue = getBlue(colorTo) * fractionAnim + getBlue(colorFrom) * (1 - fractionAnim)
            // toInt truncates the blended floats, so the exact target color is set only at
            // fraction 1.
            val color = Color.rgb(red.toInt(), green.toInt(), blue.toInt())
            view.setBackgroundColor(color)
        }
        animator.start()

        return animator
    }

    // get red in color
    private fun getRed(color: Int): Int {
        return Color.red(color)
    }

    // get green in color
    private fun getGreen(color: Int): Int {
        return Color.green(color)
    }

    // get blue in color
    private fun getBlue(color: Int): Int {
        return Color.blue(color)
    }

    private fun copyRgb() {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip text is the three field texts joined by commas, for example "30,144,255", under
        // an empty label.
        val clip = ClipData.newPlainText("",
            findViewById<EditText>(R.id.red_number).text.toString() + ","
                    + findViewById<EditText>(R.id.green_number).text.toString() + ","
                    + findViewById<EditText>(R.id.blue_number).text.toString()
        )
        clipboardManager.setPrimaryClip(clip)
    }

    private fun copyColorCode() {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The code is copied as displayed, in uppercase when it came from changeColorByRgb.
        val clip = ClipData.newPlainText("",
            findViewById<EditText>(R.id.color_code_text).text.toString()
        )
        clipboardManager.setPrimaryClip(clip)
    }

    // hide keyboard
    private fun hideKeyboard() {
        val inputMethodManager = applicationContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The background layout's window token names the window whose soft keyboard is closed; 0
        // passes no extra flags.
        inputMethodManager.hideSoftInputFromWindow(findViewById<ConstraintLayout>(R.id.layout_background).windowToken, 0)
    }

    // change copy button image
    private fun changeCheckImage(v: View) {
        v.background = ResourcesCompat.getDrawable(resources, R.drawable.check_icon, null)
        // The Handler is created on the main thread, so the copy icon comes back on that thread
        // after one second; each tap queues its own reset.
        Handler().postDelayed({v.background = ResourcesCompat.getDrawable(resources, R.drawable.copy_icon, null)}, 1000)
    }
}
