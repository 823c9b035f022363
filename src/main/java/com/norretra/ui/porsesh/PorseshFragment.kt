/*
 * Hosts the two-tab porsesh screen. Its ViewPager2 gets an AdapterPorsesh, and TabLayoutMediator
 * labels each tab from tabsTitle by position, so the array must keep the adapter's order: list
 * first, then search. The binding exists only from onCreateView to onDestroyView, and reading
 * binding outside that span throws.
 */
package com.norretra.ui.porsesh

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.norretra.databinding.FragmentPorseshBinding

class PorseshFragment : Fragment() {

    private var _binding: FragmentPorseshBinding? = null

    private val binding get() = _binding!!


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentPorseshBinding.inflate(inflater, container, false)
        val root = binding.root

        // There is one title per adapter position, and the array's length must match
        // AdapterPorsesh.getItemCount, which is 2.
        val tabsTitle= arrayOf("پرسش و پاسخ","جستجو")

        binding.viewPager.adapter  = AdapterPorsesh(this)
        TabLayoutMediator(binding.tabLayout,binding.viewPager){tab,position->
            tab.setText(tabsTitle[position])
        }.attach()


        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the views be collected once they are destroyed while the
        // fragment lives on.
        _binding = null
    }

}
