package com.example.changehost.internal.funnel.actions;

import T3.a_2;

import u4.d_2;

/**
 * Each type code equals the constant's ordinal, 0 through 4.
 */
public enum EActionType {
    INSTALL_APP(0),
    PAUSE_APP(1),
    RESUME_APP(2),
    FIRST_OPEN(3),
    PUSH_STATUS(4);


    private final int type;
    /**
     * Built once from values(), in declaration order.
     */
    private static final a_2 $ENTRIES = d_2.r(EActionType.values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }

    private EActionType(int type) {
        this.type = type;
    }
}
