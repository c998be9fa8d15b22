/*
 * Runs a three-page registration form for address, mailing address and workplace in a ViewPager2
 * under a TabLayout that only shows titles. Swiping and tab taps are turned off, so pages change
 * only through onNextButtonClicked and onBackButtonClicked, which move the pager one page at a
 * time. Every page change passes through a page-change callback. It reads the first two fragments
 * from the fragment manager and, if an earlier page fails isInputValid, jumps back to that page
 * without animation. onCreate looks up the views before handleTabs uses them, since both fields
 * are lateinit.
 */
package com.lanrifen.view.register.information.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAppBarView
import com.lanrifen.enums.AddressType
import com.lanrifen.interfaceService.ButtonClickListener
import com.lanrifen.model.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class TabsActivity : BaseActivity(), ButtonClickListener {

    private lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    private lateinit var tabsAdapter: TabsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)
        setUpAppBar()
        setView()
        handleTabs()
    }

    private fun handleTabs() {
        tabsAdapter = TabsAdapter(this)
        viewPager.adapter = tabsAdapter
        // With swiping off, only setCurrentItem calls move the pager, so every page change goes
        // through the validation callback below.
        viewPager.isUserInputEnabled = false
        // The mediator builds one tab per adapter item and fills each with an inflated custom
        // title view, and any position past 2 gets null text.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            val tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_title, null)
            val tabTextView: TextView = tabView.findViewById(R.id.tabTextView)
            tabTextView.text = when (position) {
                0 -> "Address"
                1 -> "Mailing Address"
                2 -> "Workplace"
                else -> null
            }
            tab.customView = tabView
        }.attach()

        // Tabs cannot be tapped; navigation happens only through the next/back buttons
        tabLayout.getTabAt(0)?.view?.isEnabled = false
        // These lookups must come after attach(), because the tabs exist only once the mediator
        // has populated them. Before that, getTabAt returns null and the safe calls skip without
        // effect.
        tabLayout.getTabAt(1)?.view?.isEnabled = false
        tabLayout.getTabAt(2)?.view?.isEnabled = false

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // ViewPager2 tags its fragments "f" + item id
                val addressFragment = supportFragmentManager.findFragmentByTag("f0") as? AddressFragment
                val mailingFragment = supportFragmentManager.findFragmentByTag("f1") as? MailingFragment
                // Send the user back to the first page whose input is not valid yet
                when (position) {
                    // Example: selecting page 1 while the address input is invalid resets the
                    // pager to page 0. When the input is valid, the call selects page 1 again. A
                    // fragment not found by its tag counts as passing.
                    1 -> {
                        if (addressFragment != null && !addressFragment.isInputValid()) {
                            viewPager.setCurrentItem(0, false)
                        } else {
                            viewPager.setCurrentItem(1, true)
                        }
                    }
                    2 -> {
                        if (addressFragment != null && !addressFragment.isInputValid()) {
                            viewPager.setCurrentItem(0, false)
                        } else if (mailingFragment != null && !mailingFragment.isInputValid()) {
                            viewPager.setCurrentItem(1, false)
                        } else  {
                            viewPager.setCurrentItem(2, true)
                        }
                    }
                }
            }
        })
    }

    private fun setView() {
        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)
    }

    private fun setUpAppBar() {
        val customAppBar: CustomAppBarView = findViewById(R.id.customAppBar)
        customAppBar.setTitle("Personal Information")
        customAppBar.setOnBackButtonClickListener {
            finish()
        }
    }

    private fun showErrorPopup() {
        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("Please fill all the fields in the Address tab.")
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * ADDRESS advances to page 1 and MAILING to page 2, and any other type does nothing. The page
     * callback can still send the user back to an earlier page.
     */
    override fun onNextButtonClicked(addressType: AddressType) {
        when (addressType) {
            AddressType.ADDRESS -> {
                viewPager.setCurrentItem(1, true)
            }

            AddressType.MAILING -> {
                viewPager.setCurrentItem(2, true)
            }

            else -> {}
        }
    }

    /**
     * MAILING returns to page 0 and WORKPLACE to page 1, and any other type is ignored.
     */
    override fun onBackButtonClicked(addressType: AddressType) {
        when (addressType) {
            AddressType.MAILING -> {
                viewPager.setCurrentItem(0, true)
            }

            AddressType.WORKPLACE -> {
                viewPager.setCurrentItem(1, true)
            }

            else -> {}
        }
    }
}
