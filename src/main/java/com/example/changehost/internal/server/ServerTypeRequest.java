/*
 * Server request kinds, each holding the path segment it is sent to; news carries the same
 * get-news path that Api.getNews uses.
 */
package com.example.changehost.internal.server;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ServerTypeRequest {
    code("activate-code"),
    news("get-news");

    private static final EnumEntries<ServerTypeRequest> $ENTRIES = EnumEntriesKt.enumEntries(ServerTypeRequest.values());

    private final String path;

    public static EnumEntries<ServerTypeRequest> getEntries() {
        return $ENTRIES;
    }

    private ServerTypeRequest(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }
}
