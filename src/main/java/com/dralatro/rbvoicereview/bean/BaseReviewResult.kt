/*
 * Mutable score bean nested as result, optional sentences, words and phonemes. Every list may be
 * null and every score defaults to 0.
 */
package com.dralatro.rbvoicereview.bean

/**
 * 评测服务的评分数据：overall 为总分；短题型（单词、句子、音标、单选、拼音）给出 words，
 * 长题型（段落、问答、看图作文、复述）给出 sentences，每句再含 words。
 */
class BaseReviewResult {
    var overall: Int = 0
    var words: List<Word>? = null
    var sentences: List<Sentence>? = null

    class Word {
        var word: String = ""
        var score: Int = 0
        var dp_type: Int = 0 //未读为1
        var phonemes: List<Phoneme>? = null
    }

    class Phoneme {
        var phoneme: String = ""
        var score: Int = 0
    }

    class Sentence {
        var text: String = ""
        var score: Int = 0
        var words: List<Word>? = null
    }
}
