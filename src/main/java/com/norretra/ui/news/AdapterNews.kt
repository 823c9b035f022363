/*
 * Supplies the three ViewPager2 pages of the news screen. Positions 0 and 1 are NewsFragmentList
 * instances that receive their position as "FRG", and position 2 is NewsFragmentSearch.
 */
package com.norretra.ui.news

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class AdapterNews(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * This count must not exceed the three tab titles in NewsFragment.
     */
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            2 -> NewsFragmentSearch() // فرگمنت سوم: جستجو
            else -> NewsFragmentList().apply {
                arguments = Bundle().apply {
                    putInt("FRG", position) // ارسال مقدار position به فرگمنت
                }
            }
        }
    }
}
