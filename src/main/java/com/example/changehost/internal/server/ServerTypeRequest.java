package com.example.changehost.internal.server;

import u4.d_2;

/**
 * Each constant carries a relative server path; news must stay equal to the path used by
 * Api.getNews.
 */
public enum ServerTypeRequest {
    code("activate-code"),
    news("get-news");

    private static final T3.a_2 $ENTRIES = d_2.r(ServerTypeRequest.values());

    private final String path;

    public static T3.a_2 getEntries() {
        return $ENTRIES;
    }

    private ServerTypeRequest(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }
}
