/*
 * Shows the text stored under the "sat" preference key, after it has been run through
 * simple_code.decodeBase64. A built-in encoded value is passed as the fallback, and the same
 * decoded text can be shared with a fixed heading in front of it.
 */
package com.norretra.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.norretra.R
import com.norretra.lib.Prefs
import com.norretra.lib.simple_code

class SatFragment : BottomSheetDialogFragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val layout: View = inflater.inflate(R.layout.w, container, false)

        // Read once per view creation, then decoded once for display and again inside the share
        // click.
        val encodedSatInfo = Prefs.getString("sat", "U2F0ZWxsaXRlOiBZYWhzYXQNCkZyZXF1ZW5jeTogMTE5NTgNClBvbGFyaXphdGlvbjogVg0KU3ltYm9sIFJhdGU6IDI3NTAwDQoNClNhdGVsbGl0ZTogSG90YmlyZA0KRnJlcXVlbmN5OiAxMjMyMg0KUG9sYXJpemF0aW9uOiBIDQpTeW1ib2wgUmF0ZTogMjc1MDANCkZlYzogMy80")
        layout.findViewById<TextView>(R.id.L1).text = simple_code.decodeBase64(encodedSatInfo)

        layout.findViewById<MaterialButton>(R.id.J).setOnClickListener {

            // The shared text is a fixed heading, two line breaks, and then the same decoded text
            // that is on screen.
            simple_code.shareText(requireContext(), "share"
                ,"فرکانس شبکه نمونه: \n\n" + simple_code.decodeBase64(encodedSatInfo))
        }

        return layout
    }



}
