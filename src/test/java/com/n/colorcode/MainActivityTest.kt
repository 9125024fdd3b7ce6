/*
 * Robolectric tests drive MainActivity through Start's helpers and then read back the field texts,
 * background colour, clipboard, button icons and soft-keyboard state. Before each test, launch
 * opens a new activity. Time moves only inside Start.pass, in 16 ms frames, so fades and timed
 * icon swaps progress only where a test calls it. The expected values document the screen's rules:
 * RGB fields limited to 0..255, a six-digit uppercase hex code, and the two kept in sync.
 */
package com.n.colorcode

import android.content.ClipboardManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        activity = Start.launch()
    }

    private fun text(id: Int) = activity.findViewById<EditText>(id).text.toString()

    private fun rgb() = listOf(text(R.id.red_number), text(R.id.green_number), text(R.id.blue_number))

    /**
     * The cast assumes the background is a ColorDrawable and throws if it is any other drawable.
     */
    private fun background() = (activity.findViewById<View>(R.id.layout_background).background as ColorDrawable).color

    private fun keyboardShown() = shadowOf(Start.keyboard(activity)).isSoftInputVisible

    @Test
    fun launchShowsTheScreenUnderTheAppName() {
        assertTrue(activity.actionBar!!.isShowing)
        assertEquals("Color Code", activity.actionBar!!.title)
        for (id in listOf(R.id.red_number, R.id.green_number, R.id.blue_number, R.id.color_code_text,
                R.id.button_copy_rgb, R.id.button_copy_color_code)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
    }

    @Test
    fun rgbGivesCodeAndFadesTheBackgroundWhileFiltersRefuseBadKeys() {
        // Keys go in one at a time, so "300" stops at "30" because 300 exceeds 255, and "0255"
        // stops at "025" at three characters.
        Start.type(activity, "red_number", "300")
        Start.type(activity, "green_number", "0255")
        assertEquals(listOf("30", "025", ""), rgb())
        activity.findViewById<EditText>(R.id.red_number).text.replace(0, 2, "9")
        assertEquals(listOf("9", "025", ""), rgb())

        Start.type(activity, "red_number", "10")
        Start.type(activity, "green_number", "255")
        Start.pass(1100)
        // With blue still empty, no code is produced and the background stays white even after the
        // fade time.
        assertEquals("", text(R.id.color_code_text))
        assertEquals(Color.WHITE, background())

        Start.type(activity, "blue_number", "0")
        // Worked example: 10, 255 and 0 become the hex pairs 0A, FF and 00.
        assertEquals("0AFF00", text(R.id.color_code_text))
        // pass rounds up to whole frames: 500 ms runs 32 frames (512 ms), mid-fade; the later 600
        // ms adds 38 frames, about 1.1 s in all, and the fade must be finished by then.
        Start.pass(500)
        assertNotEquals(Color.WHITE, background())
        assertNotEquals(Color.rgb(10, 255, 0), background())
        Start.pass(600)
        assertEquals(Color.rgb(10, 255, 0), background())
    }

    @Test
    fun codeFillsRgbAndColourWhileOnlySixHexDigitsGetIn() {
        Start.type(activity, "color_code_text", "0AFF0")
        assertEquals(listOf("", "", ""), rgb())
        // Typed key by key, only the G keystroke is refused.
        Start.type(activity, "color_code_text", "0AG")
        assertEquals("0A", text(R.id.color_code_text))
        // A single setText puts all three characters through ColorCodeFilter at once, so the bad G
        // rejects the whole text.
        activity.findViewById<EditText>(R.id.color_code_text).setText("0AG")
        assertEquals("", text(R.id.color_code_text))

        // Lowercase digits come out uppercase, and the seventh digit is refused.
        Start.type(activity, "color_code_text", "0aFF007")
        assertEquals("0AFF00", text(R.id.color_code_text))
        assertEquals(listOf("10", "255", "0"), rgb())
        Start.pass(1100)
        assertEquals(Color.rgb(10, 255, 0), background())
    }

    @Test
    fun copyButtonsCopyAndShowTheCheckForOneSecond() {
        Start.type(activity, "color_code_text", "0AFF00")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        for ((button, copied) in listOf(R.id.button_copy_rgb to "10,255,0", R.id.button_copy_color_code to "0AFF00")) {
            val view = activity.findViewById<View>(button)
            view.performClick()
            assertEquals(copied, clipboard.primaryClip!!.getItemAt(0).text.toString())
            // 900 ms runs 57 frames (912 ms), so the check icon must still show; the next 100 ms
            // (112 ms) passes one second.
            Start.pass(900)
            assertEquals(R.drawable.check_icon, shadowOf(view.background).createdFromResId)
            Start.pass(100)
            assertEquals(R.drawable.copy_icon, shadowOf(view.background).createdFromResId)
        }
    }

    @Test
    fun enterMovesToTheNextFieldAndLeavingBlueOrTouchingTheBackgroundHidesTheKeyboard() {
        Start.type(activity, "red_number", "1")
        Start.enter(activity)
        assertEquals(R.id.green_number, activity.window.currentFocus!!.id)
        Start.enter(activity)
        assertEquals(R.id.blue_number, activity.window.currentFocus!!.id)
        assertTrue(keyboardShown())
        Start.enter(activity)
        assertFalse(keyboardShown())
        assertEquals(R.id.blue_number, activity.window.currentFocus!!.id)

        Start.type(activity, "red_number", "1")
        assertTrue(keyboardShown())
        Start.touchBackground(activity)
        assertFalse(keyboardShown())
    }
}
