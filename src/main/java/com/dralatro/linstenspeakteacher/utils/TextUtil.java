package com.dralatro.linstenspeakteacher.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    public static final String TAG = "com.dralatro.linstenspeakteacher.utils.TextUtil";

    /**
     * 字符串判空
     * @param str 原字符串
     * @return true 空字符串
     */
    public static boolean isEmpty(String str) {
        // The literal text "null" also counts as empty, so emptyIfNull and replaceIfEmpty map it
        // to "" or to the replacement.
        return str == null || str.equals("") || str.equals("null");
    }

    /**
     * 字符串是否不为空
     * @param str 原字符串
     * @return true 不为空字符串
     */
    public static boolean isNotEmpty(String str){
        return !isEmpty(str);
    }

    /**
     * 空字符串安Quan操作 为null返回空白字符串，不为null返回原字符串
     * @param str 原字符串
     * @return 不为null的字符串
     */
    public static String emptyIfNull(String str) {
        return isEmpty(str) ? "" : str;
    }

    /**
     * 如果原字符串为空，则返回指定的字符串，否则，返回原字符串
     * @param str 原字符串
     * @param replace 指定的字符串
     * @return
     */
    public static String replaceIfEmpty(String str, String replace) {
        return isEmpty(str) ? replace : str;
    }

    /**
     * 按标点符号切分句子,空白的片段会被忽略
     * @param sentence
     * @return
     */
    public static List<String> splitStringBySymbol(String sentence) {
        List<String> phraseList = new ArrayList<>();
        // Each character in the delimiter string is a separate delimiter; "——" only repeats '—'. A
        // null sentence throws here, before the try.
        StringTokenizer tokenizer = new StringTokenizer(sentence.trim(),
                " \r\t\n\"“,，.。;；:；!！？?()（）[]{}<>、/~-_——*+`");
        try {
            String token;

            while (tokenizer.hasMoreElements()) {

                token = (String) tokenizer.nextElement();

                // Tokens equal to "null" are dropped too, because isNotEmpty treats them as empty.
                if (TextUtil.isNotEmpty(token.trim()))
                    phraseList.add(token.trim());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return phraseList;
    }

    /**
     * 在标点符号后面添加空格,避免同时多次添加
     * @return 添加后的句子文本
     */
    public static String addSpaceAfterSymbol(String text){
        // The lookahead skips marks already followed by whitespace, so repeated calls add nothing.
        // A mark at the very end also gets a space: "a,b." becomes "a, b. ".
        text = text.replaceAll("([，。！？；：,.;:?!])(?!\\s)", "$1 ");
        return text;
    }


    /**
     * 第二种方法
     * 在后面缺少空白的标点符号后追加空格
     *
     * @param str
     * @return
     */
    public static String addSpaceAfterPunctuation(String str) {
        // $0 代表正则中group 0 匹配的字符
        String result= str.replaceAll(
                "((?<![0-9]),(?![0-9]))(?!\\s|$)|([。，！？；：.;:?!])(?!\\s|$)" , "$0 " );

        // Only marks not yet followed by whitespace or the end get a space; "a,b" becomes "a, b".
        // Commas between digits are skipped, so "1,000" stays unchanged.
        if(result.equals(str)){
            return str;
        }
        return result;
    }


    /**
     * 获得得分结果,如果是整数就不带分数
     * @param score 分数
     * @return
     */
    public static String getShowScore(float score){
        String targetScore;
        // Whole numbers print without decimals (85.0 becomes "85"); others print with one decimal
        // (85.5 becomes "85.5"). The format follows the default locale.
        if(score % 1 == 0)
            targetScore = String.format("%d", (int)score);
        else
            targetScore = String.format("%.1f", score);

        return targetScore;
    }


    /**
     * 判断一个字符串是否以空格结尾
     * @return
     */
    public static boolean endWithSpaces(String str){
        // \s+ needs at least one whitespace character; "$" also matches just before a final line
        // terminator.
        Pattern p = Pattern.compile("\\s+$");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 移除字符串中的所有空白字符
     * @return
     */
    public static String removeAllSpaces(String str){
        return str.replaceAll("\\s+", "");
    }

    /**
     * 将一些特殊的空白字符替换成空格
     * @param str
     * @return
     */
    public static String replaceSpecialSpaces(String str){
        str = str.replaceAll("\u00a0", " ");    // 不间断空格，注意它和正常空格不同
        str = str.replaceAll("&nbsp;", " ");
        str = str.replaceAll("&amp;nbsp;", " ");

        return str;
    }

    /***
     * 获取指定标点符号的序号
     * @param str 给定的字符串
     * @param chars 指定的标点符号
     * @return 指定标点符号在所有标点符号中第一次出现的序号（从1开始），-1表示没有找到指定标点符号
     */
    public static int getIndexOfSpecificPunctuation(String str, String chars){

        int index;
        try {
            index = 1;
            // ASCII and full-width marks such as '：' are counted. chars must be a single character
            // to ever match.
            Pattern p = Pattern.compile("\\p{Punct}|\\p{IsPunctuation}");

            Matcher m = p.matcher(str);
            while (m.find()) {
                if (m.group().equals(chars)) {
                    return index;
                }
                index++;
            }
            index = -1;
        } catch (Exception e) {
            e.printStackTrace();
            index = -1;
        }

        return index;
    }

    // return: >0: there is name; -1 no name
    /***
     * 检测原字符串是否包含名字字符串
     * @param str 原字符串
     * @return 名字字符串所在的位置，-1表示没有名字
     */
    public static int getNameLength(String str) {
        int nameIndex = -1; // 无名字为 -1
        int colonIndex;
        try {
            // 得到名字的长度
            nameIndex = str.indexOf(":") + 1;
            if(nameIndex > 0){
                colonIndex = getIndexOfSpecificPunctuation(str, ":");
            }else{
                nameIndex = str.indexOf("：") + 1;
                if(nameIndex > 0)  {
                    colonIndex = getIndexOfSpecificPunctuation(str, "：");
                }else {
                    return -1;
                }
            }
            // Succeeds only when the first ASCII punctuation mark is the colon. "Tom: hi" returns
            // 4, the index just past the colon, while "Mr. Li: hi" returns -1.
            if((nameIndex > 0) && (colonIndex == 1)) {
                // 有名字，并且名字后紧跟的标点符合是':'
                return nameIndex;
            }
            else {
                // 无名字的标识
                nameIndex = -1;
            }
        } catch (Exception e) {
            nameIndex = -1;
            e.printStackTrace();
        }

        return nameIndex;
    }

    /**
     * 将一个英文语句中的单词拆出
     * @param sentence 英文句子
     * @return 由组成这个英文句子的词组成的数组
     */
    public static String[] splitEngSentence(String sentence){
        // Adjacent delimiters produce empty entries: "Hi, you" gives ["Hi", "", "you"]. Trailing
        // empty entries are dropped by split.
        String[] words = sentence.split("\\s+|!|,|\\.|\\?|;|:|-");
        return words;
    }

    /***
     * 检测一个字符串是否全为数字
     * @param str 检测的字符串
     * @return true 字符串纯为数字
     */
    public static boolean isDigit(String str){
        // matches() requires the whole string, so "" returns false. Only ASCII 0-9 count.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(str);

        return matcher.matches();
    }

    /***
     * 提取字符串里的数字
     * @param str
     * @return 原字符串里第一个出现的数字字符串，如果没找到则返回空白字符串
     */
    public static String getNumbers(String str){

        //检测此时候在原始字符串里是否存在数字

        String numStr;

        // Returns the first run only: "ab12cd34" gives "12".
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(str);

        if(m.find()) {
            numStr = m.group(0);
        }else{
            numStr = "";
        }

        return numStr;
    }

    /***
     * 提取原字符串里第一段连续的非数字字符
     * @param str 原字符串
     * @return 原字符串里第一段连续的非数字字符组成的字符串，
     *      如果全是数字则返回空字符串
     */
    public static String splitNotNumber(String str){
        // "12ab3" gives "ab".
        Pattern pattern = Pattern.compile("\\D+");
        Matcher matcher = pattern.matcher(str);

        String matched = "";
        if(matcher.find()){
            matched = matcher.group(0);
        }

        return matched;
    }

    private static String[] nums = {"零", "一", "二", "三", "四",
            "五", "六", "七", "八", "九"};

    private static String[] pos_units = {"", "十", "百", "千"};

    private static String[] weight_units = {"", "万", "亿"};

    /**
     * 将int型数据转成中文数字（十万等）
     * @param i
     * @return
     */
    public static String numberToChinese(int i) {

        // Negative input skips the loop and returns "".
        if (i == 0)
        {
            return nums[0];
        }
        String result = "";
        int count = 0;
        boolean zero = false;

        while (i > 0)
        {
            // Groups of four digits, lowest first; count selects 万 or 亿. An int needs at most
            // three groups, so weight_units never overflows.
            int section = i % 10000;
            if (zero)
                result = nums[0] + result;//注意0的数量
            String res = sectionTrans(section);
            if (section != 0)
            {
                res = res + weight_units[count];
            }
            result = res + result;
            Log.d("TAG", "");
            // A nonzero group below 1000 needs 零 before it once a higher group is added. 10050
            // gives "一万零五十".
            if (section < 1000 && section > 0)
                zero = true;
            else
                zero = false;//注意 000 010 010 字段的零的位置
            i = i / 10000;
            count++;
        }
        // Turns a leading "一十" into "十": 10 gives "十", 15 gives "十五", and 110000 gives "十一万" via
        // the next check.
        if ((result.length() == 2 || result.length() == 3) && result.contains("一十"))
        {
            result = result.substring(1, result.length());//好多地方将十换成一十，此处应修复此bug
        }
        if (result.indexOf("一十") == 0)//实现 一十到 十
        {
            result = result.replaceFirst("一十","十");
        }
        return result;
    }

    public static String sectionTrans(int i) {

        StringBuilder section = new StringBuilder();
        int j = 0;

        // Starting as true means trailing zeros add nothing (1200 gives "一千二百"), and inner zero
        // runs collapse to one 零 (1005 gives "一千零五"). sectionTrans(0) returns "".
        boolean zero = true;//用来标示当前位是否应该补零
        while (i > 0)
        {
            int v = i % 10;
            if (v == 0)
            {
                if (zero == false)
                {
                    zero = true;
                    section.insert(0, nums[0]);
                }
            }
            else
            {
                zero = false;//上一个不为0就直接重置标识
                section.insert(0, pos_units[j]);
                section.insert(0, nums[v]);
            }
            j++;
            i = i / 10;
        }
        return section.toString();
    }

    /**
     * 判断是否含有数字
     * @param text
     * @return
     */
    public static boolean isHaveDigital(String text) {
        return Pattern.compile("[0-9]").matcher(text).find();
    }

    /**
     * 判断是否含有字母
     * @param text
     * @return
     */
    public static boolean isHaveLetter(String text) {
        return Pattern.compile("[a-zA-Z]").matcher(text).find();
    }

    /**
     * 如果原字符串为null，则返回指定的字符串，否则，返回原字符串
     *
     * @param inputText
     * @param replaceText
     * @return
     */
    public static String replaceIfNull(String inputText, String replaceText) {
        return (inputText == null) ? replaceText : inputText;
    }
}
