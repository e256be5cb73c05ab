package com.meltarix.portal.ads.inboxad

/**
 * Collects the query parameters of an inbox-ad request to the ad server.
 */
class InboxAdQueryBuilder {
    private val params = linkedMapOf<String, String>()

    fun setWi(wi: String) = apply { params["wi"] = wi }

    fun setExternalUid(externalUid: String) = apply { params["externalUid"] = externalUid }

    fun setTcString(tcString: String) = apply { params["tcString"] = tcString }

    fun setAcString(acString: String) = apply { params["acString"] = acString }

    fun putAllProfileParameters(profileParameters: Map<String, String>) = apply { params.putAll(profileParameters) }

    fun build(): Map<String, String> = params.toMap()
}
