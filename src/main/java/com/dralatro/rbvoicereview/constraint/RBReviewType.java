/*
 * Nine review types numbered 1 to 9, each with its core type string; the getters expose both.
 */
package com.dralatro.rbvoicereview.constraint;

/**
 * 评测类型：type 为整型编号，coreType 为写入评测参数的内核类型。
 */
public enum RBReviewType {
    /**
     * Word, Sentence, SingleChoiceQuestion, Phonetic and CNPinYin are the word-level types; the
     * other four are scored per sentence.
     */
    Word(1, "en.word.score"),
    Sentence(2, "en.sent.score"),
    Paragraph(3, "en.para.score"),
    QuestionsAndAnswers(4, "en.pqan.score"),
    Essay(5, "en.pict.score"),
    StoryRetell(6, "en.retell.score"),
    SingleChoiceQuestion(7, "en.choice.score"),
    Phonetic(8, "en.phonetic.score"),
    CNPinYin(9, "cn.pinyin.score");

    private final int type;
    private final String coreType;

    RBReviewType(int type, String coreType) {
        this.type = type;
        this.coreType = coreType;
    }

    public int getType() {
        return type;
    }

    public String getCoreType() {
        return coreType;
    }
}
