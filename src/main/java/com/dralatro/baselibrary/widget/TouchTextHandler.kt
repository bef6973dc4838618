/*
 * Turns a finger lift on a TextView into the word under it. onTouch maps the touch point into the
 * text layout's coordinates and finds the character offset there. getWordAtOffset then widens that
 * offset to the surrounding run of letters, digits and apostrophes and passes the word to the
 * listener.
 */
package com.dralatro.baselibrary.widget

import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

class TouchTextHandler(private val listener: GetTouchTextListener) : OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && isTextView(v)) {
            val widget = v as TextView
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Touch coordinates are relative to the view, so subtracting padding and adding scroll
            // gives a point in the layout's own space.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout ?: return false
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            val clickedWord = getWordAtOffset(widget.text.toString(), off)
            // 处理点击的单词
            listener.onWordClicked(clickedWord)
        }
        // Every event is consumed, including ACTION_DOWN, so the view keeps receiving the gesture
        // until ACTION_UP.
        return true
    }

    private fun getWordAtOffset(text: String, offset: Int): String {
        if (text.isEmpty()) return ""

        // In "don't stop" with offset 5, start moves back to 0 and end stays at 5, giving "don't".
        // Between two spaces, both loops stop at once and the result is "".
        var start = offset
        while (start > 0 && isWordCharacter(text[start - 1])) {
            start--
        }

        var end = offset
        while (end < text.length && isWordCharacter(text[end])) {
            end++
        }

        return text.substring(start.coerceIn(0, text.length), end.coerceIn(0, text.length))
    }

    private fun isTextView(v: View): Boolean {
        return (v is TextView) || (v is AppCompatTextView)
    }

    private fun isWordCharacter(c: Char): Boolean {
        return Character.isLetterOrDigit(c) || c == '\'' || c == '\u2019'
    }
}
