package com.tools.app.db

/** A drama; [source] "custom" marks one whose episodes the backend unlocks. */
data class Drama(val id: Long, val source: String)
