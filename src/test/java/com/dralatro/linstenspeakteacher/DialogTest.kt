/*
 * Checks the app's dialogs on a plain Activity: their texts and visibility, their click callbacks
 * and the EventBus hooks of LoadingDialog. Every callback adds a label to clicks, and one final
 * list comparison proves both which buttons fired and in what order. LoadingDialog is checked
 * through posted progress and dismiss events: a default instance must react to them, and an
 * instance built with true must not close on the dismiss event.
 */
package com.dralatro.linstenspeakteacher

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.util.Consumer
import com.dralatro.linstenspeakteacher.dialog.AlertDialog
import com.dralatro.linstenspeakteacher.dialog.ConfirmDialog
import com.dralatro.linstenspeakteacher.dialog.LoadingDialog
import com.dralatro.linstenspeakteacher.dialog.TipsDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class DialogTest : AppTest() {
    /**
     * Lazy, so the activity is built inside the test method, after Robolectric has set up the
     * application.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Shared by all three dialogs; the final assertion compares the whole list in order.
     */
    private val clicks = ArrayList<String>()

    private fun android.app.Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun android.app.Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()

    @Test
    fun alertConfirmAndTipsDialogs() {
        val alert = AlertDialog(activity, "提示")
        alert.setClickEvent(Consumer<Any?> { clicks += "知道了" })
        alert.show()
        assertEquals("提示", alert.text(R.id.tv_dialog_title))
        // The know button closes the alert and runs its callback, which adds the first label.
        alert.click(R.id.btn_know)
        assertFalse(alert.isShowing)

        val confirm = ConfirmDialog(activity)
        // An empty title hides the title view entirely (GONE), as checked below.
        confirm.setTitle("")
        confirm.setContent("确定删除？")
        confirm.setPosition("删除")
        confirm.setClickEvent(object : ConfirmDialog.ClickEvent {
            override fun onPositiveClicked() { clicks += "删除" }
            override fun onNegativeClicked() { clicks += "取消" }
        })
        confirm.show()
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.tv_dialog_title)!!.visibility)
        assertEquals("删除", confirm.text(R.id.tv_positive_btn))
        // Both buttons fire their callbacks, yet the confirm dialog is still showing afterwards.
        confirm.click(R.id.tv_positive_btn)
        confirm.click(R.id.tv_negative_btn)
        assertTrue(confirm.isShowing)

        val tips = TipsDialog(activity, "内容")
        tips.setTitle("标题")
        tips.setPositive("好")
        // The negative button is hidden and never clicked, so "不" must not appear in clicks.
        tips.setNegativeVisibility(View.GONE)
        tips.setListener(object : TipsDialog.OnButtonClickListener {
            override fun OnPositiveClick() { clicks += "好" }
            override fun OnNegativeClick() { clicks += "不" }
        })
        tips.show()
        assertEquals(View.VISIBLE, tips.titleView.visibility)
        assertEquals("标题内容好", tips.text(R.id.title) + tips.text(R.id.tips) + tips.text(R.id.positive))
        assertEquals(View.GONE, tips.findViewById<View>(R.id.negative)!!.visibility)
        tips.click(R.id.positive)
        assertEquals(listOf("知道了", "删除", "取消", "好"), clicks)
    }

    @Test
    fun loadingDialogShowsProgressAndClosesOnTheBusEvent() {
        val loading = LoadingDialog(activity)
        // The instance built with true is expected to stay open through DisMissDialog and to be
        // off the bus once it is dismissed.
        val local = LoadingDialog(activity, true)
        loading.show()
        local.show()
        idle()
        assertEquals("加载中,请稍后", loading.text(R.id.title))
        assertEquals("0%", loading.text(R.id.progress))
        // 150 is shown as "100%", and a negative value hides the progress text (INVISIBLE) rather
        // than showing it.
        EventBus.getDefault().post(LoadingDialog.UpdateProgress(150))
        idle()
        assertEquals("100%", loading.text(R.id.progress))
        EventBus.getDefault().post(LoadingDialog.UpdateProgress(-1))
        idle()
        assertEquals(View.INVISIBLE, loading.findViewById<View>(R.id.progress)!!.visibility)
        // No idle() comes before the assertion, so the dialog must close while the event is being
        // posted.
        EventBus.getDefault().post(LoadingDialog.DisMissDialog())
        assertFalse(loading.isShowing)
        // Shown again, it still closes on the event.
        loading.show()
        EventBus.getDefault().post(LoadingDialog.DisMissDialog())
        assertFalse(loading.isShowing)
        assertTrue(local.isShowing)
        local.dismiss()
        // Dismissing the dialog itself must unregister it from the bus.
        assertFalse(EventBus.getDefault().isRegistered(local))
    }
}
