/*
 * Maps phoneme symbols to IPA. The symbol is uppercased, its trailing stress digits are dropped,
 * and the rest is looked up in a fixed table; input with no match comes back unchanged.
 */
package com.dralatro.rbvoicereview.util

import java.util.Locale

/**
 * 评测服务的音素符号（ARPAbet，可带重音数字，如 "AH0"）转成给用户看的国际音标。
 */
object PhConverter {
    private val IPA = mapOf(
        "AA" to "ɑː", "AE" to "æ", "AH" to "ʌ", "AO" to "ɔː", "AW" to "aʊ", "AX" to "ə", "AY" to "aɪ",
        "EH" to "e", "ER" to "ɜː", "EY" to "eɪ", "IH" to "ɪ", "IY" to "iː", "OW" to "əʊ", "OY" to "ɔɪ",
        "UH" to "ʊ", "UW" to "uː",
        "B" to "b", "CH" to "tʃ", "D" to "d", "DH" to "ð", "F" to "f", "G" to "g", "HH" to "h",
        "JH" to "dʒ", "K" to "k", "L" to "l", "M" to "m", "N" to "n", "NG" to "ŋ", "P" to "p",
        "R" to "r", "S" to "s", "SH" to "ʃ", "T" to "t", "TH" to "θ", "V" to "v", "W" to "w",
        "Y" to "j", "Z" to "z", "ZH" to "ʒ"
    )

    fun phRBTransform(phoneme: String): String {
        // "ah0" becomes "AH0", then "AH", then "ʌ"; "xx1" has no entry, so "xx1" is returned as
        // given, digits included.
        return IPA[phoneme.uppercase(Locale.ROOT).trimEnd { it.isDigit() }] ?: phoneme
    }
}
