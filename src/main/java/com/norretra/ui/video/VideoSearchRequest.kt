/*
 * Issues a plain HTTP GET through Volley and hands the response body, as a string, to the
 * listener.
 */
package com.norretra.ui.video

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class VideoSearchRequest(
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.GET, url, listener, errorListener)
