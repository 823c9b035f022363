/*
 * Shows ListModel rows as cards and opens a bottom sheet with a row's details when its card is
 * tapped. RecyclerView inflates each card in onCreateViewHolder, fills it from the row at the same
 * position in onBindViewHolder, and sizes the list from listModels in getItemCount. The
 * constructor's context serves two purposes: it loads images, and it supplies the FragmentManager
 * that shows the sheet, which gets the row's fields through a Bundle.
 */
package com.norretra.ui.video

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

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norretra.R
import com.norretra.database.ListModel

class AdapterListVideo(private val context: Context, private val listModels: List<ListModel>) :
    RecyclerView.Adapter<AdapterListVideo.ViewHolder>() {
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.textTitle)
        val authorView: TextView = itemView.findViewById(R.id.txtauthor)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val cardView: CardView = itemView.findViewById(R.id.card_click)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listModel = listModels[position]
        // Title and artist share one view, so name "A" and artist "B" display as "A - B".
        holder.titleView.text = listModel.name + " - " + listModel.artist
        try {
            // Any exception from image loading is printed and swallowed, so the row still gets its
            // title and click listener.
            Glide.with(context).load(listModel.img).into(holder.imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.cardView.setOnClickListener { view: View? ->
            // Model 8 marks a serial, which opens the serial page instead of the single video page
            val fragment: BottomSheetDialogFragment =
                if (listModel.type == 8) VideoFragmentPageSerial() else VideoFragmentPage()
            // The keys mirror the JSON keys parsed in ListVideoNotif: type is sent as Model, desc
            // as NamesAlbum, data as Date and index as View.
            val bundle = Bundle()
            bundle.putInt("ID", listModel.id)
            bundle.putString("Name", listModel.name)
            bundle.putString("Artist", listModel.artist)
            bundle.putInt("Model", listModel.type)
            bundle.putString("Link", listModel.link)
            bundle.putString("Img", listModel.img)
            bundle.putString("NamesAlbum", listModel.desc)
            bundle.putString("Date", listModel.data)
            bundle.putInt("View", listModel.index)
            fragment.setArguments(bundle)
            // The cast needs the constructor's context to be a FragmentActivity, or a tap throws
            // ClassCastException. ListVideoNotif passes itself, an AppCompatActivity, which
            // qualifies.
            fragment.show((context as FragmentActivity).supportFragmentManager, "")
        }

    }

    override fun getItemCount(): Int {
        return listModels.size
    }
}
