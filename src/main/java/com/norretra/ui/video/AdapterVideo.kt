package com.norretra.ui.video

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Six pages, in the same order as tabTitles in VideoFragment.
 */
class AdapterVideo(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment {
        // The last tab is the search page; all others are lists filtered by tab index
        if (position == 5) return VideoFragmentSearch()
        else {
            val fragment = VideoFragmentList()
            val bundle = Bundle()
            // Passes the tab position, 0 to 4, to the list page.
            bundle.putInt("FRG", position)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun getItemCount(): Int {
        // Must stay one more than the search page index 5.
        return 6
    }
}
