package com.dralatro.baselibrary.utils

import kotlin.jvm.JvmStatic

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Tag

object HtmlUtil {
    @JvmStatic
    fun removeBoldTags(html: String?): String? {
        // 使用Jsoup解析HTML
        val doc = Jsoup.parse(html)

        // 设置pretty print为false以避免添加额外的换行和空格
        doc.outputSettings().prettyPrint(false)

        // 找到所有的<b>和<strong>标签
        val boldTags = doc.select("b, strong")

        // 将这些标签替换为其内容放到<span>中
        // Inner tags go first, so an outer tag copies content whose bold is already replaced.
        for (element in boldTags.reversed()) {
            // The span takes the bold element's inner HTML, so links and other nested tags inside
            // it are kept.
            val span = Element(Tag.valueOf("span"), "")
            span.html(element.html()) // 保持原有的HTML内容
            element.replaceWith(span)
        }

        // 返回处理后的HTML字符串，不包含完整的HTML结构
        return doc.body().html()
    }

}
