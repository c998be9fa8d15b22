/*
 * Supplies the address, mailing and workplace pages to the pager from one list built per adapter
 * instance.
 */
package com.lanrifen.view.register.information.tabs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabsAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    private val fragments = listOf(AddressFragment(), MailingFragment(), WorkplaceFragment())

    override fun getItemCount(): Int = fragments.size

    /**
     * Returns the list's existing instance, and a position outside 0..2 throws.
     */
    override fun createFragment(position: Int): Fragment = fragments[position] as Fragment
}
