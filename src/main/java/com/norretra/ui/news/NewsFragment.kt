/*
 * Builds the news screen: a cast control and a card for the video clip, a header image, and tabs
 * paired with a three-page ViewPager2. The binding is valid only between onCreateView and
 * onDestroyView.
 */
package com.norretra.ui.news

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.norretra.ClipActivity
import com.norretra.databinding.FragmentNewsBinding
import com.norretra.lib.Convert_Date
import com.norretra.lib.Prefs
import com.norretra.lib.simple_cast
import com.norretra.lib.simple_code

class NewsFragment : Fragment() {
    private var _binding: FragmentNewsBinding? = null
    /**
     * This throws NullPointerException if it is read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentNewsBinding.inflate(inflater, container, false)
        val root = binding.root

        // The link is read from Prefs under "news" with a built-in fallback, and passed through
        // simple_code.decodeBase64 before it is handed to castVideo.
        simple_cast.castVideo(
            requireContext(), binding.mra, "پخش اخبار تصویری", simple_code.decodeBase64(
                Prefs.getString(
                    "news",
                    "aHR0cHM6Ly92b3NpcmFuLmNvbS9BcHAtVjIvZmlsZS9OZXdzLm1wNA",
                )
            ), "video"
        )

        try {
            Glide.with(requireActivity()).load("https://news-service.example/App-V2/pic/pakhsh_3.jpg")
                .into(binding.image)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        binding.card.setOnClickListener { openClip(this@NewsFragment, it) }

        // تنظیم ظاهر تب‌ها
        val tabsTitle = arrayOf("جدید", "پیشنهادی", "جستجو")
        // The adapter must be set before the mediator below is attached.
        binding.viewPager.adapter = AdapterNews(this)

        TabLayoutMediator(
            binding.tabLayout, binding.viewPager
        ) { tab, position -> configureTab(tabsTitle, tab, position) }.attach()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the destroyed view hierarchy while the fragment itself
        // lives on.
        _binding = null
    }

    private fun openClip(newsFragment: NewsFragment, view: View) {
        // This value is appended after "?" to the decoded link, so the URL passed on changes with
        // what formatDateCompact(0) returns.
        val date = Convert_Date().formatDateCompact(0)
        // لینک ویدیو
        val encodedLink = Prefs.getString(
            "news", "aHR0cHM6Ly92b3NpcmFuLmNvbS9BcHAtVjIvZmlsZS9OZXdzLm1wNA"
        )
        // ClipActivity starts only when a network is reported; otherwise a short toast is shown
        // and nothing else happens.
        if (simple_code.isNetworkConnected(newsFragment.requireContext())) {
            val intent1 = Intent(newsFragment.requireActivity(), ClipActivity::class.java).apply {
                putExtra("Name", "پخش اخبار تصویری")
                putExtra(
                    "link", simple_code.decodeBase64(encodedLink) + "?" + date
                )
            }
            newsFragment.startActivity(intent1)
        } else {
            Toast.makeText(
                newsFragment.requireContext(),
                "لطفا ارتباط اینترنتی خود را بررسی کنید",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    private fun configureTab(tabsTitle: Array<String>, tab: TabLayout.Tab, position: Int) {

        // position comes from AdapterNews, whose count of 3 matches the three titles; a larger
        // count would throw ArrayIndexOutOfBoundsException.
        val title = tabsTitle[position]
        tab.setText(title)
    }

}
