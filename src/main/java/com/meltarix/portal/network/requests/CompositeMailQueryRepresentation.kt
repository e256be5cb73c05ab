package com.meltarix.portal.network.requests

/** A mail search: the [query] text, limited to [folderURIs] when not empty. */
data class CompositeMailQueryRepresentation(val query: String, val folderURIs: List<String> = emptyList())
