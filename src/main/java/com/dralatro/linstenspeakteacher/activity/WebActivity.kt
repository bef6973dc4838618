package com.dralatro.linstenspeakteacher.activity

import android.view.LayoutInflater
import com.dralatro.linstenspeakteacher.BaseActivity
import com.dralatro.linstenspeakteacher.databinding.ActivityWebBinding

/**
 * Shows the page of the extra "url" under a bar with back and the extra "title".
 */
class WebActivity : BaseActivity<ActivityWebBinding>() {

    override fun createBinding(layoutInflater: LayoutInflater?): ActivityWebBinding {
        return ActivityWebBinding.inflate(layoutInflater)
    }

    override fun init() {
        binding.tvTitle.text = intent.getStringExtra("title")
        binding.btnBack.setOnClickListener { finish() }
        binding.web.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun needEventBus() = false

    override fun onNetworkStateChange(connect: Boolean) {}
}
