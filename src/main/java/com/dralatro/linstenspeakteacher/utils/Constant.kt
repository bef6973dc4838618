package com.dralatro.linstenspeakteacher.utils

object Constant {
    // The listen-speak server (web app, web-URL API); the system property points it elsewhere.
    val SPEAK_LISTEN_URL: String = System.getProperty("speak.listen.url", "https://listen-speak.example/")
}
