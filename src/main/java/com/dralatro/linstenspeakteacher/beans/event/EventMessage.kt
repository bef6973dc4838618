/*
 * Event with a fixed tag and an integer code that is set after construction.
 */
package com.dralatro.linstenspeakteacher.beans.event

class EventMessage(val tag: String) {
    var code = 0
}
