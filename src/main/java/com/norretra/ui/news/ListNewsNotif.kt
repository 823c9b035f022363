package com.norretra.ui.news

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.norretra.R
import com.norretra.database.ListModel
import com.norretra.lib.simple_code
import org.json.JSONArray
import org.json.JSONException

/**
 * Lists news for a notification. The "link" extra is sent as the id query parameter.
 */
class ListNewsNotif : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var errorCard: CardView
    private lateinit var button: MaterialButton

    private var request: StringRequest? = null

    private var name: String? = null
    private var link: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_news_notif)

        recyclerView = findViewById(R.id.recyclerView)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        errorCard = findViewById(R.id.errorCard)
        button = findViewById(R.id.retryButton)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // دریافت داده‌های ورودی از Intent
        name = intent.getStringExtra("Name")
        // Extra keys are case-sensitive: "Name" is capitalised, "link" is not. If "link" is
        // absent, the concatenated URL ends in the text "null".
        link = intent.getStringExtra("link")

        loadNews()

        // تنظیم رویداد کلیک روی دکمه
        button.setOnClickListener { view -> onRetryClick(this, view) }

        // تنظیم و عملکرد SwipeRefreshLayout
        swipeRefresh.setOnRefreshListener {
            onRefresh(this) // فراخوانی متد onRefresh
        }
    }

    /**
     * Each call starts fresh. It hides the error card and the list and shows the spinner until the
     * answer is parsed or fails.
     */
    private fun loadNews() {
        errorCard.visibility = View.GONE
        // A new list is built for every load, so a refresh or retry replaces the rows instead of
        // appending to them.
        val listModels: MutableList<ListModel> = ArrayList()
        swipeRefresh.isRefreshing = true
        recyclerView.visibility = View.GONE

        val url =
            "https://news-service.example/App-V2/api/get_news_notif.php?id=" + link

        // ایجاد درخواست Volley برای بارگیری داده‌ها
        request = object : StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                parseNews(listModels, this@ListNewsNotif, response)
            },
            Response.ErrorListener { error -> showError(this@ListNewsNotif, error) }) {
            override fun parseNetworkError(volleyError: VolleyError): VolleyError {
                return super.parseNetworkError(volleyError)
            }

            override fun deliverResponse(response: String) {
                super.deliverResponse(response)
            }
        }

        // The request field keeps only the most recent request, and that is the one onDestroy
        // cancels.
        simple_code.requestQueue(this).add(request)
    }

    private fun parseNews(
        listModelList: MutableList<ListModel>,
        notif: ListNewsNotif,
        response: String,
    ) {
        // getInt and getString throw JSONException on a missing or mistyped field in any element.
        // That aborts the whole parse, and the error card is shown instead of the list.
        try {
            // تجزیه پاسخ JSON به لیست از آیتم‌های خبری
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val id = jsonObject.getInt("ID")
                val model = jsonObject.getInt("Model")
                val view = jsonObject.getInt("View")
                val name = jsonObject.getString("Name")
                val artist = jsonObject.getString("Artist")
                val link = jsonObject.getString("Link")
                val namesAlbum = jsonObject.getString("NamesAlbum")
                val date = jsonObject.getString("Date")
                val img = jsonObject.getString("Img")
                listModelList.add(
                    ListModel(
                        id, model, view, name, artist, link, namesAlbum, date, img
                    )
                )
            }
            val listNews = AdapterListNews(notif, listModelList)
            notif.recyclerView.adapter = listNews


            notif.swipeRefresh.isRefreshing = false // توقف نشان‌دهنده بارگذاری
            notif.recyclerView.visibility = View.VISIBLE
        } catch (e: JSONException) {
            showError(notif, ParseError(e))
        }
    }

    // نمایش کارت خطا در صورت خطای درخواست
    private fun showError(notif: ListNewsNotif, error: VolleyError) {
        // The error card is only shown while the activity is not finishing.
        if (!notif.isFinishing) {
            notif.swipeRefresh.isRefreshing = false
            notif.errorCard.visibility = View.VISIBLE
        }
    }

    // این متد زمانی فراخوانی می‌شود که دکمه "تلاش مجدد" کلیک شود
    private fun onRetryClick(notif: ListNewsNotif, view: View) {
        notif.loadNews()
    }

    // این متد زمانی فراخوانی می‌شود که SwipeRefreshLayout باعث بارگذاری مجدد شود
    private fun onRefresh(notif: ListNewsNotif) {
        notif.loadNews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops Volley from delivering the pending response to listeners that would
        // touch views of a destroyed activity.
        if (request != null) request!!.cancel()
    }

}
