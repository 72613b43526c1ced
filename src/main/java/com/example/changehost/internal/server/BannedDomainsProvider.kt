package com.example.changehost.internal.server

import app.prefs.AppPrefs
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.core.data.BannedDomainRequest
import io.reactivex.rxjava3.core.Observable

/** Reports the banned domains to the working domain; the configuration goes on whatever the answer. */
class BannedDomainsProvider(private val appConfig: AppConfiguration) {
    fun sendBannedDomains(domain: String): Observable<AppConfiguration> {
        val prefs = AppPrefs.create(appConfig.application)
        val banned = prefs.bannedDomains()
        if (banned.isEmpty()) return Observable.just(appConfig)
        return WebService(domain).api
            .postBannedDomain("banned-domains", BannedDomainRequest(banned.toList()))
            .doOnNext { if (it.status) prefs.saveBannedDomains(emptySet()) }
            .map { appConfig }
            .onErrorReturnItem(appConfig)
    }
}
