package com.norretra.ui.azan.azan.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.norretra.R
import com.norretra.database.database_list.item_azan
import com.norretra.ui.azan.azan.AzanFragmentTest

/**
 * RecyclerViewAdapterAzan
 *
 * Adapter for displaying Azan (Adhan) selection options in a RecyclerView.
 * Prepares data for creating ViewHolders, binds data to ViewHolder views,
 * and handles user interactions (selection and testing audio).
 */
class RecyclerViewAdapterAzan(
    private val context: Context, // Context for operations like showing dialogs
    private val itemList: List<item_azan>, // List of Azan items to display
    private val selectedId: Int, // ID of the currently selected Azan
    private val listener: ListenerCallBack
    ) : RecyclerView.Adapter<RecyclerViewAdapterAzan.ViewHolder>() {

    /**
     * Inflates the layout for each item and creates a ViewHolder.
     * Called when RecyclerView needs a new ViewHolder of the given type.
     *
     * @param parent ViewGroup into which the new View will be added.
     * @param viewType Type of the new View (not used here as there's only one type).
     * @return A new ViewHolder instance.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_azan_sound, parent, false)
        return ViewHolder(view)
    }

    /**
     * Binds data from an item_azan object to the ViewHolder's views.
     * Called by RecyclerView to display the data at the specified position.
     * Handles setting the selection indicator and attaching click listeners.
     *
     * @param holder The ViewHolder which should be updated.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]

        // Set the selection indicator based on whether this item is the selected one
        if (item.id == selectedId) {
            holder.checkIcon.setImageResource(R.drawable.l)
        } else {
            holder.checkIcon.setImageResource(R.drawable.m)
        }

        // dim test button for first 3 items
        if (position > 2) {
            // This rule goes by position, not item.id, so it relies on itemList keeping the three
            // untestable entries first; showTestPlayer repeats the same check.
            holder.testButton.alpha = 1f
        } else {
            holder.testButton.alpha = 0.3f
        }

        // Set title, with the content appended after the first 3 items
        if (position > 2) {
            // The first three positions show the title alone; later ones add " - " and the
            // content.
            holder.title.text = item.title + " - " + item.content
        } else {
            holder.title.text = item.title
        }

        // Set appropriate image based on the item's ID
        when (item.id) {
            // Only ids 0 to 2 get their own avatar; every other id shares drawable b.
            0 -> holder.avatar.setImageResource(R.drawable.a)
            1 -> holder.avatar.setImageResource(R.drawable.c)
            2 -> holder.avatar.setImageResource(R.drawable.d)
            else -> holder.avatar.setImageResource(R.drawable.b)
        }

        // Set click listener for the entire CardView (select item)
        holder.cardView.setOnClickListener {
            // Selection is only reported to the listener. selectedId is fixed at construction, so
            // the check icon changes only when a new adapter is built with the new id.
            return@setOnClickListener notifySelection(item, it)

        }

        // Set click listener for the "Test" button (show test player)
        holder.testButton.setOnClickListener {
            // The position is captured at bind time and is what showTestPlayer checks.
            return@setOnClickListener showTestPlayer(position, item, it)
        }
    }

    private fun showTestPlayer(position: Int, item: item_azan, view: View) {
        // Only show test player for items with index > 2
        if (position > 2) {
            val azanFragmentTest = AzanFragmentTest()
            // Pass the selected model to the test dialog
            val args = Bundle()
            // AzanFragmentTest reads "model" and passes it to getAzanUri, where ids 3 to 11 get
            // their own sound.
            args.putInt("model", item.id)
            args.putString("title", item.title)
            azanFragmentTest.arguments = args
            // The cast throws ClassCastException unless context is a FragmentActivity; the tag is
            // empty.
            azanFragmentTest.show((context as FragmentActivity).supportFragmentManager, "")
        }
    }

    private fun notifySelection(item: item_azan, view: View) {
        // Listener
        try {
            // Exceptions from onModelSelected are caught and dropped, so a failing listener gives
            // no visible error.
            listener.onModelSelected(context,item.id)
        } catch (e: Exception) {}

    }

    /**
     * Returns the total number of items in the data set.
     *
     * @return The number of items.
     */
    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Holds the views for each item in the RecyclerView.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatar: ImageView = itemView.findViewById(R.id.h)
        val checkIcon: ImageView = itemView.findViewById(R.id.q0) // Indicator for selected item
        var title: TextView = itemView.findViewById(R.id.X1)
         var cardView: CardView = itemView.findViewById(R.id.X)
        // Button to test the Azan audio
         var testButton: MaterialButton = itemView.findViewById(R.id.g)
    }

    // Listener interface for item selection
    interface ListenerCallBack {
        /**
         * modelId is the item's id, not its position in the list.
         */
        fun onModelSelected(context: Context, modelId: Int)
    }
}
