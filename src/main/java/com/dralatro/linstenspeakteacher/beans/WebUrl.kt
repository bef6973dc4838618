package com.dralatro.linstenspeakteacher.beans

class WebUrl {
    var teacher_useragreement: String? = null
    var teacher_privacy_policy: String? = null
    var children_privacy: String? = null
    // When the urls were fetched, in milliseconds.
    var upDateTime: Long = 0
}
