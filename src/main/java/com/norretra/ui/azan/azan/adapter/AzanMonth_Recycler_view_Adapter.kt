/*
 * Builds one row per Int in dataList and treats each value as a day id. Each row gets a date label
 * and seven times read from Azan_Time for that day id. Each time is formatted as hour and minute.
 * func_azan.showMonthDialog supplies the ids 0 to 365.
 */
package com.norretra.ui.azan.azan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norretra.R
import com.norretra.lib.ConvertTime
import com.norretra.lib.Convert_Date
import com.norretra.ui.azan.azan.Azan_Time

class AzanMonth_Recycler_view_Adapter(
    private val context: Context,
    private val dataList: List<Int>
) : RecyclerView.Adapter<AzanMonth_Recycler_view_Adapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_azan_month, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up the day id passed as id, not the current day, so every row shows its own date's
     * times.
     */
    private fun formatTime(index: Int, id: Int): String {
        return ConvertTime().formatHourMinute(Azan_Time().getAzanTime(index, id))
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val date_id = dataList[position]
        // Day id 0 uses the fixed string R.string.a0 instead of formatDayLabel.
        if (date_id == 0) {
            holder.dateText.setText(R.string.a0)
        } else {
            holder.dateText.text = Convert_Date().formatDayLabel(date_id)
        }

        // Entry 6 goes in the first column, then entries 0 to 5 fill the next six in order. For
        // example, time3Text shows entry 2.
        holder.time0Text.text = formatTime(6, date_id)
        holder.time1Text.text = formatTime(0, date_id)
        holder.time2Text.text = formatTime(1, date_id)
        holder.time3Text.text = formatTime(2, date_id)
        holder.time4Text.text = formatTime(3, date_id)
        holder.time5Text.text = formatTime(4, date_id)
        holder.time6Text.text = formatTime(5, date_id)

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The views are looked up once per holder, so rebinding a recycled row does no view
         * search.
         */
        var dateText: TextView = itemView.findViewById(R.id.x0)
        var time0Text: TextView = itemView.findViewById(R.id.Q1)
        var time1Text: TextView = itemView.findViewById(R.id.R1)
        var time2Text: TextView = itemView.findViewById(R.id.S1)
        var time3Text: TextView = itemView.findViewById(R.id.T1)
        var time4Text: TextView = itemView.findViewById(R.id.U1)
        var time5Text: TextView = itemView.findViewById(R.id.V1)
        var time6Text: TextView = itemView.findViewById(R.id.W1)


    }
}
