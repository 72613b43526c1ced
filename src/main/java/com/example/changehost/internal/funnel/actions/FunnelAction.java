package com.example.changehost.internal.funnel.actions;

/** One funnel action and the time it happened; stored as JSON in the funnel queue. */
public final class FunnelAction {
    private final EActionType actionType;
    private final long time;

    public FunnelAction(EActionType actionType) {
        this.actionType = actionType;
        this.time = System.currentTimeMillis();
    }

    public EActionType getActionType() {
        return actionType;
    }

    public long getTime() {
        return time;
    }
}
