/*
 * Wraps a Volley GET StringRequest so callers pass only the URL and the two listeners.
 */
package com.norretra.ui.home

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class ProgramRequest(
    url: String,
    responseListener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) :
    StringRequest(Request.Method.GET, url, responseListener, errorListener)
