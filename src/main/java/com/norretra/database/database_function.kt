/*
 * Loads the azan entries from a JSON array in the app's assets into item_azan objects, in the
 * order they appear in the array.
 */
package com.norretra.database

import android.content.Context
import org.json.JSONArray

class database_function {
    companion object {

        fun loadAzanItems(context: Context) : ArrayList<database_list.item_azan> {
            val items = ArrayList<database_list.item_azan>()
            // Reads the whole asset as one string; use closes the reader even if reading fails,
            // and a missing file throws IOException.
            val jsonString = context.assets.open("json/azan.json").bufferedReader().use { it.readText() }
            val jsonArray = JSONArray(jsonString)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // getInt and getString throw JSONException for a missing key or a wrong type, so
                // one bad entry stops the whole load.
                val id = obj.getInt("id")
                val title = obj.getString("title")
                val content = obj.getString("content")
                val link = obj.getString("link")
                items.add(database_list.item_azan(id, title, content, link))
            }
            return items
        }

    }
}
