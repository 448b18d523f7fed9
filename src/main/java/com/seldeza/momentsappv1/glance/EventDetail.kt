/*
 * Holds one event's id, title, date text and optional image URL.
 */
package com.seldeza.momentsappv1.glance

data class EventDetail(
    val id: String,
    val title: String,
    val date: String,
    val imageUrl: String?,
)
