/*
 * Keeps one process-wide stack of live activities. BaseActivity pushes each one in onCreate and
 * removes it in onDestroy. finishAllActivities finishes every entry and then empties the stack.
 */
package com.dralatro.linstenspeakteacher

import android.app.Activity

import java.util.Stack

object ActivityStack {
    private val stack = Stack<Activity>()

    fun pushActivity(activity: Activity) {
        stack.push(activity)
    }

    fun popActivity(): Activity {
        return stack.pop()
    }

    fun getTopActivity(): Activity {
        return stack.peek()
    }

    fun removeActivity(activity: Activity) {
        stack.remove(activity)
    }

    fun finishAllActivities() {
        for (activity in stack) {
            activity.finish()
        }
        stack.clear()
    }
}
