/*
 * Retrofit endpoints returning RxJava Observables. Methods that take a header map add those
 * headers per call, on top of any fixed @Headers.
 */
package com.example.changehost.internal.server;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.http.Body;

import com.example.changehost.internal.core.data.BannedDomainRequest;
import com.example.changehost.internal.core.data.BannedDomainResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import io.reactivex.rxjava3.core.Observable;

/**
 * Each call returns an Observable of the decoded response; most take the full request address as
 * url.
 */
public abstract interface Api
{
  /**
   * Returns the raw body, so the caller reads and closes the image bytes.
   */
  @GET
  public abstract Observable<ResponseBody> downloadImage(@Url String url);
  
  @Headers({"Accept: application/json"})
  @GET
  public abstract Observable<String> get(@Url String url, @HeaderMap Map<String, String> headers);
  
  /**
   * Same request as get, but without the fixed JSON Accept header.
   */
  @GET
  public abstract Observable<String> get2(@Url String url, @HeaderMap Map<String, String> headers);
  
  /**
   * The only relative path here, resolved against the Retrofit base URL; it matches the path in
   * ServerTypeRequest.news.
   */
  @GET("get-news")
  public abstract Observable<String> getNews(@HeaderMap Map<String, String> headers);
  
  @Headers({"Accept: application/json"})
  @POST
  public abstract Observable<String> post(@Url String url, @Body String body, @HeaderMap Map<String, String> headers);
  
  @Headers({"Accept: application/json"})
  @POST
  public abstract Observable<BannedDomainResponse> postBannedDomain(@Url String url, @Body BannedDomainRequest request);
  
  @POST
  public abstract Observable<String> postConfigs(@Url String url, @HeaderMap Map<String, String> headers, @Body String body);
  
  @GET
  public abstract Observable<String> sendAnalytics(@Url String url);
  
  /**
   * Every call also sends the X-Analytic header with a fixed value.
   */
  @Headers({"Accept: application/json", "X-Analytic: Analytic_request"})
  @POST
  public abstract Observable<String> sendAccountAnalytic(@Url String url, @Body String body);
}
