/*
 * Supplies the two ViewPager2 pages of the porsesh screen. Position 1 is a PorseshFragmentSearch,
 * and position 0 is a PorseshFragmentList whose FRG argument holds that position, which the list
 * reads when it builds its URL.
 */
package com.norretra.ui.porsesh

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class AdapterPorsesh(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        if (position==1){
            return PorseshFragmentSearch()
        }else{
            val bundle = Bundle()
            bundle.putInt("FRG", position)
            val fragment = PorseshFragmentList()
            fragment.arguments = bundle
            return fragment
        }
    }
}
