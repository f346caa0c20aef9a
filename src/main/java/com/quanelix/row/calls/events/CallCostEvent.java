/*
 * A plain event object whose constructor fills all five public fields in argument order; cost and
 * duration are doubles, while the balance is kept as a string.
 */
package com.quanelix.row.calls.events;

/**
 * The cost summary of a finished call, posted sticky for FCMNotificationCallInfo.
 */
public class CallCostEvent {
    public double cost;
    public double duration;
    public String balance;
    public String calledNumber;
    public String flashMessage;

    public CallCostEvent(double cost, double duration, String balance, String calledNumber, String flashMessage) {
        this.cost = cost;
        this.duration = duration;
        this.balance = balance;
        this.calledNumber = calledNumber;
        this.flashMessage = flashMessage;
    }
}
