/*
 * Shows the video list of one notification, fetched over HTTP with Volley, and loads it again on
 * start, on retry and on swipe-to-refresh. onCreate reads the link extra, which becomes the id
 * query parameter. Each loadProduct call builds a fresh list, sends a LoadProductRequest, and
 * keeps it in request so onDestroy can cancel it. The response listener parses the JSON into
 * ListModel rows and hands them to AdapterListVideo, while the error listener shows the retry
 * card.
 */
package com.norretra.ui.video

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.norretra.R
import com.norretra.database.ListModel
import com.norretra.lib.simple_code

import org.json.JSONArray
import org.json.JSONException

class ListVideoNotif : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var errorCard: CardView
    private lateinit var button: MaterialButton
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private var link: String? = null
    private var name: String? = null
    private var request: StringRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_video_notif)
        recyclerView = findViewById(R.id.recyclerView)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        errorCard = findViewById(R.id.cardError)
        button = findViewById(R.id.btnRetry)
        recyclerView.layoutManager = LinearLayoutManager(this)
        name = intent.getStringExtra("Name")
        // If the extra is missing, link stays null and the string template puts "null" into the
        // query.
        link = intent.getStringExtra("link")
        loadProduct()
        button.setOnClickListener {
            loadProduct()
        }
        swipeRefresh.setOnRefreshListener {
            loadProduct()
        }
    }

    private fun loadProduct() {
        // Every load starts hidden: the error card and the list are hidden and the spinner is
        // shown. Only the listener that fires decides what becomes visible again.
        errorCard.visibility = View.GONE
        val list = ArrayList<ListModel>()
        val url = "https://media-app.example/App-V2/api/get_video_notif.php?id=$link"
        swipeRefresh.isRefreshing = true
        recyclerView.visibility = View.GONE
        val responseListener = Response.Listener { response: String? ->
            try {
                // Expects a JSON array of objects. A missing key, or a non-int ID, Model or View,
                // throws JSONException, and the whole response goes to the error path rather than
                // one row being dropped.
                val jsonArray = JSONArray(response)
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val id = jsonObject.getInt("ID")
                    val model = jsonObject.getInt("Model")
                    val view = jsonObject.getInt("View")
                    val name = jsonObject.getString("Name")
                    val artist = jsonObject.getString("Artist")
                    val itemLink = jsonObject.getString("Link")
                    val namesAlbum = jsonObject.getString("NamesAlbum")
                    val date = jsonObject.getString("Date")
                    val img = jsonObject.getString("Img")
                    list.add(
                        ListModel(
                            id,
                            model,
                            view,
                            name,
                            artist,
                            itemLink,
                            namesAlbum,
                            date,
                            img
                        )
                    )
                }
                // A new adapter replaces the old one on each successful load. An empty array
                // therefore shows an empty, visible list, not the error card.
                recyclerView.adapter = AdapterListVideo(this, list)
                swipeRefresh.isRefreshing = false
                recyclerView.visibility = View.VISIBLE
            } catch (e: JSONException) {
                // Parse failures are sent on to the error listener below, so they show the same
                // retry card as network errors.
                request!!.deliverError(ParseError(e))
            }
        }
        val errorListener = Response.ErrorListener { error: VolleyError ->
            if (!isFinishing) {
                errorCard.visibility = View.VISIBLE
                swipeRefresh.isRefreshing = false
            }
        }

        request = LoadProductRequest(url, responseListener, errorListener)
        // request is overwritten on each call, so onDestroy cancels only the latest one.
        simple_code.requestQueue(this).add(request)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps Volley from delivering a pending result to listeners that touch this
        // activity's views.
        if (null != request) request!!.cancel()
    }
}
