package com.example.changehost.internal.core.data

/** A get-news entry; [content] is its date range "dd.MM.yyyy-dd.MM.yyyy". */
data class NewEntity(val content: String)
