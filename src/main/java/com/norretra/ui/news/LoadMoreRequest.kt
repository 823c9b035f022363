/*
 * Sends a Volley GET for text and, when it fails for lack of a connection, hands any cached reply
 * for the same request to the success listener instead. Every other error, or a missing cache
 * entry, goes to the error listener unchanged.
 */
package com.norretra.ui.news

import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

class LoadMoreRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(Request.Method.GET, url, listener, errorListener) {

    override fun parseNetworkError(volleyError: VolleyError): VolleyError {
        return super.parseNetworkError(volleyError)
    }

    override fun deliverResponse(response: String) {
        super.deliverResponse(response)
    }

    // Without a connection, the cached response is delivered instead of the error.
    override fun deliverError(error: VolleyError) {
        if (error is NoConnectionError) {
            val cacheEntry = getCacheEntry()
            if (cacheEntry != null) {
                // The cached body and headers are rewrapped so the StringRequest parser decodes
                // them just as it would a live reply.
                deliverResponse(parseNetworkResponse(NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders)).result!!)
                return
            }
        }
        super.deliverError(error)
    }
}
