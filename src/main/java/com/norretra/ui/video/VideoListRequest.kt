/*
 * Wraps StringRequest as a GET request, passing the URL and both listeners through unchanged to
 * StringRequest.
 */
package com.norretra.ui.video

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class VideoListRequest(
    url: String?,
    listener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Request.Method.GET, url, listener, errorListener)
