package com.n.colorcode

import android.app.Activity
import android.content.ClipboardManager
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The app's start. There is no device here: Robolectric stands in for it. This launches MainActivity,
 * plays the steps of the system property `steps` (separated by spaces) on it as a person would, and
 * prints the screen's state after each step. Run it alone: mvn test -Dtest=Start -Dsteps="...".
 *
 * Steps: NAME=TEXT taps the field NAME, clears it and types TEXT key by key; NAME clicks the view
 * NAME; enter presses and releases Enter; touch taps an empty spot of the background; wait lets
 * 1.5 seconds pass.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launch()
        println("start: " + state(activity))
        for (step in System.getProperty("steps", "").split(" ").filter { it.isNotEmpty() }) {
            when {
                step.contains('=') -> type(activity, step.substringBefore('='), step.substringAfter('='))
                step == "enter" -> enter(activity)
                step == "touch" -> touchBackground(activity)
                step == "wait" -> pass(1500)
                else -> view<View>(activity, step).performClick()
            }
            shadowOf(Looper.getMainLooper()).idle()
            println("$step: " + state(activity))
        }
    }

    companion object {
        const val FRAME = 16L

        /** Lets the main looper's clock run on frame by frame, so that an animation sees each frame. */
        fun pass(millis: Long) = repeat(((millis + FRAME - 1) / FRAME).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME))
        }

        /** Opens MainActivity, the display drawing a frame each 16 ms as a device does, and draws its first frame. */
        fun launch(): MainActivity {
            ShadowChoreographer.setPaused(true)
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME))
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            pass(FRAME)
            return activity
        }

        fun <T : View> view(activity: Activity, name: String): T {
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            require(id != 0) { "no view named $name" }
            return activity.findViewById(id)
        }

        /** A tap on the field (focus and soft keyboard), then the field cleared and TEXT typed key by key. */
        fun type(activity: Activity, name: String, text: String) {
            val field = view<EditText>(activity, name)
            field.requestFocus()
            keyboard(activity).showSoftInput(field, 0)
            field.setText("")
            text.forEach { field.text.append(it) }
        }

        fun enter(activity: Activity) {
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
                activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_ENTER))
        }

        fun touchBackground(activity: Activity) {
            val background = view<View>(activity, "layout_background")
            val at = IntArray(2).also { background.getLocationInWindow(it) }
            val x = at[0] + background.width / 2f
            val y = at[1] + background.height - 1f
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }

        fun keyboard(activity: Activity) = activity.getSystemService(InputMethodManager::class.java)

        fun state(activity: Activity): String {
            val texts = listOf("red_number", "green_number", "blue_number", "color_code_text")
                .joinToString(" ") { "$it=" + view<EditText>(activity, it).text }
            val color = (view<View>(activity, "layout_background").background as ColorDrawable).color
            val focus = activity.window.currentFocus?.let { activity.resources.getResourceEntryName(it.id) } ?: "none"
            val shown = if (shadowOf(keyboard(activity)).isSoftInputVisible) "shown" else "hidden"
            val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text ?: ""
            val icons = listOf("button_copy_rgb", "button_copy_color_code").joinToString(" ") {
                "$it=" + activity.resources.getResourceEntryName(shadowOf(view<View>(activity, it).background).createdFromResId)
            }
            return "$texts background=#${"%06X".format(color and 0xFFFFFF)} focus=$focus keyboard=$shown clipboard=$clip $icons"
        }
    }
}
