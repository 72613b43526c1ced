package com.example.changehost.internal.server;

import b5.f_2;
import b5.j_2;
import b5.k_2;
import b5.o_2;
import b5.y_2;

import com.example.changehost.internal.core.data.BannedDomainRequest;
import com.example.changehost.internal.core.data.BannedDomainResponse;

import java.util.Map;

import m4.D_2;

import s3.c_2;

/**
 * Each call returns a c_2 stream of the decoded response; most take the full request address as
 * url.
 */
public abstract interface Api
{
  @f_2
  public abstract c_2<D_2> downloadImage(@y_2 String url);
  
  /**
   * get and post add a JSON Accept header; get2 sends only the caller's headers.
   */
  @k_2({"Accept: application/json"})
  @f_2
  public abstract c_2<String> get(@y_2 String url, @j_2 Map<String, String> headers);
  
  @f_2
  public abstract c_2<String> get2(@y_2 String url, @j_2 Map<String, String> headers);
  
  /**
   * Relative path, matching ServerTypeRequest.news.
   */
  @f_2("get-news")
  public abstract c_2<String> getNews(@j_2 Map<String, String> headers);
  
  @k_2({"Accept: application/json"})
  @o_2
  public abstract c_2<String> post(@y_2 String url, @b5.a_2 String body, @j_2 Map<String, String> headers);
  
  @k_2({"Accept: application/json"})
  @o_2
  public abstract c_2<BannedDomainResponse> postBannedDomain(@y_2 String url, @b5.a_2 BannedDomainRequest request);
  
  /**
   * Headers come before the body here, unlike post.
   */
  @o_2
  public abstract c_2<String> postConfigs(@y_2 String url, @j_2 Map<String, String> headers, @b5.a_2 String body);
  
  @f_2
  public abstract c_2<String> sandAnalytics(@y_2 String url);
  
  /**
   * Marks the request as analytics through the X-Analytic header.
   */
  @k_2({"Accept: application/json", "X-Analytic: Analytic_request"})
  @o_2
  public abstract c_2<String> sendAccountAnalytic(@y_2 String url, @b5.a_2 String body);
}
