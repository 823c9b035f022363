/*
 * Binds a list of ListModel rows to item_pakhsh cards in a RecyclerView, showing the name, the
 * description, a day formatted from data, and an image loaded with Glide. Tapping a card opens an
 * alert dialog with the row's name and artist through simple_code.showAlertDialog. The adapter
 * reads only the list passed to its constructor.
 */
package com.norretra.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norretra.R
import com.norretra.database.ListModel
import com.norretra.lib.ConvertTime
import com.norretra.lib.simple_code

class AdapterPakhsh(
    private val context: Context,
    private val listModelList: List<ListModel>
) :
    RecyclerView.Adapter<AdapterPakhsh.ViewHolder?>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pakhsh, parent, false)
        return ViewHolder(view)
    }


    /**
     * Visibility is set in both branches because recycled holders keep the previous row's state.
     * The description is hidden whenever it contains the text "null" anywhere, so both "null" and
     * "by null" hide it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listModel = listModelList[position]
        holder.titleText.text = listModel.name
        holder.authorText.text = listModel.desc
        if (!listModel.desc.contains("null")) {
            holder.authorText.visibility = View.VISIBLE
        } else holder.authorText.visibility = View.GONE
        holder.dayText.text = ConvertTime().formatDayTime(listModel.data)
        // Any exception thrown while starting the image load is printed, and the rest of the row
        // still binds.
        try {
            Glide.with(context).load(listModel.img).into(holder.imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The listener is replaced on every bind, so a recycled card opens the dialog for the row
        // it currently shows.
        holder.cardView.setOnClickListener { v -> onCardClick(listModel, v) }
    }

    private fun onCardClick(listModel: ListModel, v: View) {
        simple_code.showAlertDialog(context, listModel.name, listModel.artist)
    }

    override fun getItemCount(): Int {
        return listModelList.size
    }

    /**
     * Each view is looked up once when the holder is created and reused across later binds.
     */
    inner class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val titleText: TextView = itemView.findViewById(R.id.textTitle)
        val authorText: TextView = itemView.findViewById(R.id.txtauthor)
        val dayText: TextView = itemView.findViewById(R.id.txtday)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val cardView: CardView = itemView.findViewById(R.id.card_click)
    }
}
