/*
 * Word score record; every field has a default, so it can be built without arguments.
 */
package com.dralatro.rbvoicereview.bean

data class ScoreWord(
    var word: String = "",
    var score: Int = 0,
    var rank: Int = 0,
    var dp_type: Int = 0 //未读为1
)
