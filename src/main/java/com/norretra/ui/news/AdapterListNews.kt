/*
 * Shows a list of ListModel news items as rows in a RecyclerView, with each row's title and image
 * filled from its item. Tapping a row's card packs that item's fields into a Bundle and shows a
 * new NewsFragmentTxt with it. Both the image loading and the dialog use the constructor's
 * context, which must be a FragmentActivity for the tap to work.
 */
package com.norretra.ui.news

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

/**
 * listModels is read by position in binding and counting, so its size sets the row count.
 */
class AdapterListNews(private val context: Context, private val listModels: List<ListModel>) :
    RecyclerView.Adapter<AdapterListNews.ViewHolder>() {

    /**
     * Each view is looked up once per holder, so rebinding a recycled row does not repeat
     * findViewById.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.textTitle)
        val authorView: TextView = itemView.findViewById(R.id.txtauthor)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val cardView: CardView = itemView.findViewById(R.id.card_click)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the item layout's layout params apply.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_news_new, parent, false) // لایه آیتم RecyclerView
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position ranges from 0 until getItemCount(), which is listModels.size.
        val listModel = listModels[position]
        holder.titleView.setText(listModel.name)
        try {
            // Any exception from the load call is caught and printed, so the click listener below
            // is still set.
            Glide.with(context).load(listModel.img).into(holder.imageView)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // کلیک روی کارت
        holder.cardView.setOnClickListener { openNewsDetail(listModel) }
    }

    override fun getItemCount(): Int {
        return listModels.size
    }

    private fun openNewsDetail(listModel: ListModel) {
        // A new dialog instance is created on every tap.
        val news = NewsFragmentTxt()

        // The keys repeat the JSON field names that ListNewsNotif parses, although some fields
        // differ: desc goes under "NamesAlbum", data under "Date", index under "View" and type
        // under "Model".
        val args = Bundle().apply {
            putInt("ID", listModel.id)
            putString("Name", listModel.name)
            putString("Artist", listModel.artist)
            putInt("Model", listModel.type)
            putString("Link", listModel.link)
            putString("Img", listModel.img)
            putString("NamesAlbum", listModel.desc)
            putString("Date", listModel.data)
            putInt("View", listModel.index)
        }
        news.arguments = args
        // The cast throws ClassCastException if the adapter was built with a context that is not a
        // FragmentActivity.
        news.show(
            (context as FragmentActivity).supportFragmentManager, ""
        )
    }
}
