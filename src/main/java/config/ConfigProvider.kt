package config

import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.core.Observable

/** One step of the config pipeline: gives the next configuration. */
interface ConfigProvider {
    fun invoke(): Observable<AppConfiguration>
}
