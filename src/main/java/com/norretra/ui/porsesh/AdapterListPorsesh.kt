/*
 * Binds a list of ListModel rows to cards, showing each row's artist field as the title and
 * loading its img URL into the image with Glide. Tapping a card copies every field of that row
 * into a Bundle and shows a PorseshFragmentPage. The adapter keeps the list it was given, not a
 * copy, so its owner adds rows to that list and then calls notifyDataSetChanged.
 */
package com.norretra.ui.porsesh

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

class AdapterListPorsesh(
    private val context: Context,
    private val listModelList: MutableList<ListModel>
) : RecyclerView.Adapter<AdapterListPorsesh.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.textTitle)
        private val author: TextView = itemView.findViewById(R.id.txtauthor)
        val image: ImageView = itemView.findViewById(R.id.imageView)
        val cardClick: CardView = itemView.findViewById(R.id.card_click)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listModel = listModelList[position]
        holder.title.text=listModel.artist
        try {
            // Glide loads asynchronously, so this catch only sees exceptions raised while setting
            // up the load, not failed downloads.
            Glide.with(context).load(listModel.img).into(holder.image)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Click listener
        holder.cardClick.setOnClickListener {
            openPorseshPage(listModel)
        }
    }

    override fun getItemCount(): Int = listModelList.size

    private fun openPorseshPage(listModel: ListModel) {
        val fragment = PorseshFragmentPage().apply {
            // Each key is the JSON field name the list fragment read the value from; for example
            // desc goes under NamesAlbum and index under View.
            arguments = Bundle().apply {
                putInt("ID", listModel.id)
                putString("Name", listModel.name)
                putString("Artist", listModel.artist)
                putInt("Model", listModel.type)
                putString("Link",listModel.link)
                putString("Img", listModel.img)
                putString("NamesAlbum", listModel.desc)
                putString("Date", listModel.data)
                putInt("View",listModel.index)
            }
        }
        // This cast throws ClassCastException unless the adapter was built with a
        // FragmentActivity; PorseshFragmentList passes requireActivity().
        fragment.show((context as FragmentActivity).supportFragmentManager, "")
    }

}
