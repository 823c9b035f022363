/*
 * Holds item_azan, whose id, title, content and link define equality.
 */
package com.norretra.database

class database_list {
    data class item_azan(val id: Int, val title: String, val content: String, val link: String)
}
