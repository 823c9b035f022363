/*
 * Lists ListModel rows as item_views_serial cards, and each card opens a single-video bottom sheet
 * when tapped. RecyclerView inflates cards in onCreateViewHolder, fills each from the row at the
 * same index in onBindViewHolder, and sizes the list from listModels in getItemCount. Unlike
 * AdapterListVideo, every tap opens VideoFragmentPage whatever the row's type.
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
import com.norretra.R
import com.norretra.database.ListModel

class AdapterListVideoSerial(private val context: Context, private val listModels: List<ListModel>) :
    RecyclerView.Adapter<AdapterListVideoSerial.ViewHolder>() {
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.textTitle)
        val authorView: TextView = itemView.findViewById(R.id.txtauthor)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val cardView: CardView = itemView.findViewById(R.id.card_click)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_views_serial, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listModel = listModels[position]
        // Name "Ep 1" and artist "X" show as "Ep 1 - X".
        holder.titleView.text = listModel.name + " - " + listModel.artist
        try {
            // A failure here is printed and the bind carries on, so the title and click listener
            // are still set.
            Glide.with(context).load(listModel.img).into(holder.imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.cardView.setOnClickListener { view: View? ->
            val fragmentPage = VideoFragmentPage()
            val bundle = Bundle()
            // Uses the same keys and field mapping as AdapterListVideo, so a page opened from
            // either adapter reads the same arguments.
            bundle.putInt("ID", listModel.id)
            bundle.putString("Name", listModel.name)
            bundle.putString("Artist", listModel.artist)
            bundle.putInt("Model", listModel.type)
            bundle.putString("Link", listModel.link)
            bundle.putString("Img", listModel.img)
            bundle.putString("NamesAlbum", listModel.desc)
            bundle.putString("Date", listModel.data)
            bundle.putInt("View", listModel.index)
            fragmentPage.setArguments(bundle)
            // Requires the constructor context to be a FragmentActivity; any other Context makes
            // the tap throw ClassCastException.
            fragmentPage.show((context as FragmentActivity).supportFragmentManager, "")
        }
    }

    override fun getItemCount(): Int {
        return listModels.size
    }
}
