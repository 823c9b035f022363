/*
 * Hosts a ViewPager2 of video pages together with a TabLayout whose tabs take their labels from
 * tabTitles. The binding is created in onCreateView and cleared in onDestroyView, so binding must
 * only be read between those two calls.
 */
package com.norretra.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayoutMediator
import com.norretra.databinding.FragmentVideoBinding

class VideoFragment : Fragment() {

    private var _binding: FragmentVideoBinding? = null
    private val binding get() = _binding!!
    /**
     * Six titles in page order. AdapterVideo reports six pages, so position 5, the search page,
     * takes the last entry and tab positions never run past the array.
     */
    private val tabTitles = arrayOf("کلیپ", "آرشیو برنامه های زنده", "آموزش", "سریال و برنامه ها", "فیلم","جستجو")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVideoBinding.inflate(inflater, container, false)
        val root: View = binding.root
        val viewPager = binding.viewPager
        // The pages are created through this fragment's child FragmentManager and lifecycle.
        viewPager.adapter = AdapterVideo(this)
        val tabLayout=binding.tabLayout
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.setText(tabTitles[position]) }.attach()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
