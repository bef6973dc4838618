/*
 * Callback interface with one method that hands a word String to its implementer.
 */
package com.dralatro.baselibrary.widget

interface GetTouchTextListener {
    fun onWordClicked(word: String)
}
