package app.yellow

import com.example.changehost.internal.server.yellow.requsts.FirebaseRequestYs
import com.example.changehost.internal.server.yellow.requsts.GuidRequestYs
import com.example.changehost.internal.server.yellow.response.AnalyticResultYs
import io.reactivex.rxjava3.core.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/** The YS api: the guid and firebase-token requests. */
interface YellowApi {
    @POST("guid")
    fun getGuid(@Body request: GuidRequestYs): Observable<AnalyticResultYs>

    @POST("firebase-token")
    fun sendFirebaseToken(@Body request: FirebaseRequestYs): Observable<AnalyticResultYs>

    companion object {
        /** The YS api address. */
        var baseUrl: String = "https://localhost/"

        fun service(): YellowApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(YellowApi::class.java)
    }
}
