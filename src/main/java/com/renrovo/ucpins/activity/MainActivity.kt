package com.renrovo.ucpins.activity

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.view.View
import com.renrovo.ucpins.frag.PurchaseFragment
import com.renrovo.ucpins.frag.UpgradeFragment
import com.renrovo.ucpins.helper.AppHelper
import renrovo.spi.spinwin.R

/** Holds the UC page and the Royal Pass page as two tabs over one container. */
class MainActivity : Activity() {
    private val pages: List<Fragment> = listOf(PurchaseFragment(), UpgradeFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.init(applicationContext)
        setContentView(R.layout.activity_main)
        val transaction = fragmentManager.beginTransaction()
        pages.forEach { transaction.add(R.id.container, it) }
        transaction.commitNow()
        findViewById<View>(R.id.tab_purchase).setOnClickListener { select(0) }
        findViewById<View>(R.id.tab_upgrade).setOnClickListener { select(1) }
        select(0)
    }

    /** Shows one page and hides the other, telling each, as a pager does, whether it is visible. */
    private fun select(index: Int) {
        val transaction = fragmentManager.beginTransaction()
        pages.forEachIndexed { i, page -> if (i == index) transaction.show(page) else transaction.hide(page) }
        transaction.commitNow()
        pages.forEachIndexed { i, page -> page.setUserVisibleHint(i == index) }
    }
}
