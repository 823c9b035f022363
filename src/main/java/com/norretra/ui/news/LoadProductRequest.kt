/*
 * Issues a Volley GET for text and, if it fails because there is no connection, passes any cached
 * reply for that request to the success listener. Any other error, or no cache entry, reaches the
 * error listener as is.
 */
package com.norretra.ui.news

import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

class LoadProductRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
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
                // The cached body and headers are wrapped as a NetworkResponse so StringRequest's
                // own parser decodes them like a fresh reply.
                deliverResponse(parseNetworkResponse(NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders)).result!!)
                return
            }
        }
        super.deliverError(error)
    }
}
