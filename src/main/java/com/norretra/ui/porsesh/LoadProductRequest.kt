/*
 * Runs a Volley GET StringRequest for the first page of the list. If the device has no connection
 * and the request has a cached entry, the listener gets that cached body and the error listener is
 * never called. Any other error reaches the error listener unchanged.
 */
package com.norretra.ui.porsesh

import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

class LoadProductRequest(url: String, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) :
    StringRequest(
        Request.Method.GET,
        url, listener, errorListener
    ) {
    override fun parseNetworkError(volleyError: VolleyError): VolleyError {
        return super.parseNetworkError(volleyError)
    }

    override fun deliverResponse(response: String) {
        super.deliverResponse(response)
    }

    // Without a connection, fall back to the cached response if there is one
    override fun deliverError(error: VolleyError) {
        if (error is NoConnectionError) {
            val cacheEntry = getCacheEntry()
            if (cacheEntry != null) {
                // The cache entry's data and headers are rebuilt into a NetworkResponse, so they
                // are decoded exactly as a network reply would be.
                deliverResponse(parseNetworkResponse(NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders)).result!!)
                return
            }
        }
        super.deliverError(error)
    }
}
