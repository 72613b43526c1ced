/*
 * Funnel action kinds, each with an int code from 0 to 4 that matches its declaration order;
 * getEntries returns the cached, read-only entry list.
 */
package com.example.changehost.internal.funnel.actions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EActionType {
    INSTALL_APP(0),
    PAUSE_APP(1),
    RESUME_APP(2),
    FIRST_OPEN(3),
    PUSH_STATUS(4);


    private final int type;
    private static final EnumEntries<EActionType> $ENTRIES = EnumEntriesKt.enumEntries(EActionType.values());

    public static EnumEntries<EActionType> getEntries() {
        return $ENTRIES;
    }

    private EActionType(int type) {
        this.type = type;
    }
}
