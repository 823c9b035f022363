/*
 * A Volley GET request that returns the response body as a string. Both overrides pass straight to
 * StringRequest but first assert their argument is non-null, so a null error or response throws
 * NullPointerException instead.
 */
package com.norretra.ui.video

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

/**
 * GET request that loads the video list of a notification.
 */
class LoadProductRequest(
    url: String?,
    listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?
) :
    StringRequest(Request.Method.GET, url, listener, errorListener) {

    override fun parseNetworkError(error: VolleyError?): VolleyError {
        return super.parseNetworkError(error!!)!!
    }

    override fun deliverResponse(response: String?) {
        super.deliverResponse(response!!)
    }
}
