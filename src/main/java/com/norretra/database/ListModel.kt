/*
 * Immutable record of nine values: the init block assigns each constructor argument to the
 * read-only property of the same name, without any checks, so empty strings and any int values are
 * kept as given.
 */
package com.norretra.database

class ListModel(
    id: Int,
    type: Int,
    index: Int,
    name: String,
    artist: String,
    link: String,
    desc: String,
    data: String,
    img: String
) {
    val id: Int
    val type: Int
    val index: Int
    val name: String
    val link: String
    val artist: String
    val desc: String
    val data: String
    val img: String

    init {
        this.id = id
        this.type = type
        this.index = index
        this.name = name
        this.artist = artist
        this.link = link
        this.desc = desc
        this.data = data
        this.img = img
    }
}
