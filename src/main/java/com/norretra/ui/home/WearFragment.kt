/*
 * Offers one button that asks a connected Wear device to open this app's store page.
 * RemoteActivityHelper sends the view intent and returns a future. A Guava callback on that future
 * shows one toast for success and another for failure.
 */
package com.norretra.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.wear.remote.interactions.RemoteActivityHelper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.norretra.R

class WearFragment : BottomSheetDialogFragment() {

    private fun openStoreOnWear(context: Context) {

        val appUri = "market://details?id=${context.packageName}"

        // A view intent in the default and browsable categories, with the store URI as its data.
        val intentAndroid: Intent = Intent(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_DEFAULT)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.parse(appUri))



        // Returns at once. Whether the remote start worked is only known when the future
        // completes.
        val resultFuture = RemoteActivityHelper(context).startRemoteActivity(intentAndroid)

        // With the direct executor, the callbacks run on whatever thread completes the future, so
        // each toast is posted to the UI thread. They use the context passed in, so they still
        // work once the sheet is closed.
        Futures.addCallback(resultFuture, object : FutureCallback<Any> {

                // Success only means the future completed without an exception, and the result
                // value is not used.
                override fun onSuccess(result: Any?) {
                    ContextCompat.getMainExecutor(context).execute {

                        Toast.makeText(
                            context,
                            context.getString(R.string.X),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // Every failure shows the same message, whatever the throwable was.
                override fun onFailure(t: Throwable) {

                    ContextCompat.getMainExecutor(context).execute {
                        Toast.makeText(
                            context,
                            context.getString(R.string.Y),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }



            }, MoreExecutors.directExecutor()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val layout: View = inflater.inflate(R.layout.fragment_wear, container, false)

        // The context is taken when the button is clicked, and openStoreOnWear holds onto that
        // context for its callbacks.
        layout.findViewById<Button>(R.id.U).setOnClickListener {
            openStoreOnWear(requireContext())
        }

        return layout
    }
}
