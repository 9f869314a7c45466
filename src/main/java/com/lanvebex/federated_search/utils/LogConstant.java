/*
 * Fixed tags that mark special log lines; TIMER_LINE starts the timer summary line.
 */
package com.lanvebex.federated_search.utils;

public class LogConstant {

    public static final String TIMER_LINE = "TIMER";
    public static final String EXCEPTION_LINE = "E";
    
}
