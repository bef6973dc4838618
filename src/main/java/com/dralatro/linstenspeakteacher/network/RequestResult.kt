/*
 * Generic reply holder with an error number (default 0), an optional message and a payload of type
 * T.
 */
package com.dralatro.linstenspeakteacher.network

class RequestResult<T> {
    var errno = 0
    var errmsg: String? = null
    var data: T? = null
}
