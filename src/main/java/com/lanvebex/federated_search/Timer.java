/*
 * Measures time per Event with System.nanoTime, keeping one TimerState per constant in a list
 * indexed by the Event's ordinal. start records a start time and returns a Context whose close
 * calls stop, so a try-with-resources block adds its duration to the event's accumulated total. A
 * start of -1 marks a stopped event; stop adds the running interval to the total and clears it,
 * and the millisecond getters, toString and logEvent report these totals.
 */
package com.lanvebex.federated_search;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public final class Timer {
  public enum Event {
    COMPLETE_QUERY,
    PARSE_QUERY,
    RUN_QUERY,
    LOGIN,
    LOGOUT,
    GET_PROXY_TICKET,
    BUILD_QUERY,
    IP_EXPORT_CONTROL,
    FACETS_CONFIG_LOAD,
    PROCESS_QUERY,
    PARSE_RESULT,

    SECU_BO,
    SECU_REL,

    MERGE,
    WRITE_ANSWER,
    CLOUDVIEW,
    EXPAND_SGI,
    ICON_THUMBNAIL,
    DS6W_FACET,
    DS6W_LINEAGE,
    CONFIG_XML,
    PROCESS_HIT,
    NLS,
    FCS,
    DOS,
    FILES,
    BUILD_INDEXED_SECURITY,
    RECENT_CONTENT,
    TIMESTAMP,
    SUGGEST,
    MULTIVAULT_MERGE_PROCESS,
    MULTIVAULT_QUERY_PROCESS_TIME,
    ON_BEHALF_PROCESS_TIME,
    SGI_CALL,
    SGI_PARSE_RESULT,
  }

  public final class Context implements AutoCloseable {
    private final Event event;

    private Context(final Event event) {
      this.event = event;
    }

    @Override
    public void close() {
      stop(this.event);
    }

    public long getAccumulativeValueMillis() {
      return Timer.this.getAccumulativeValueMillis(this.event);
    }

    public long getElapsedTimeMillis() {
      return Timer.this.getElapsedTimeMillis(this.event);
    }
  }

  /**
   * start is -1 while the event is not running; accumulativeValue is the sum of finished intervals
   * in nanoseconds.
   */
  private static final class TimerState {
    public long start;
    public long accumulativeValue;

    {
      start = -1;
      accumulativeValue = 0;
    }
  }

  private final String name;
  private final List<TimerState> stateArray;

  public Timer(final String name) {
    this.name = name;
    // One entry per Event constant makes every ordinal() a valid index into the list.
    final int nEvents = Event.values().length;
    this.stateArray = new ArrayList<TimerState>(nEvents);
    for (int i = 0; i < nEvents; i++) {
      this.stateArray.add(new TimerState());
    }
  }

  public Context start(final Event event) {
    // Calling start on a running event drops the interval begun earlier, leaving the accumulated
    // total untouched.
    this.stateArray.get(event.ordinal()).start = System.nanoTime();
    return new Context(event);
  }

  public long getStart(final Event event) {
    return this.stateArray.get(event.ordinal()).start;
  }

  public void reset(final Event event) {
    this.stateArray.set(event.ordinal(), new TimerState());
  }

  /**
   * Unlike reset, this leaves the event running.
   */
  public void restart(final Event event) {
    final TimerState s = this.stateArray.get(event.ordinal());
    s.accumulativeValue = 0;
    s.start = System.nanoTime();
  }

  /**
   * Stops the timer and returns the difference between the start and stop time.
   * @param event the timer event to stop
   * @return the difference between the start and stop time, or the accumulated value if the timer was not running
   */
  public long stop(final Event event) {
    final TimerState s = this.stateArray.get(event.ordinal());
    // The returned delta is in nanoseconds; a stop without a matching start returns the
    // accumulated total instead, so the value's meaning depends on whether the event was running.
    if (s.start != -1) {
      final long stop = System.nanoTime();
      final long delta = stop - s.start;
      s.accumulativeValue += delta;
      s.start = -1;
      return delta;
    }
    return s.accumulativeValue;
  }

  public String toString(final Event event) {
    return "##### [TIMER][" + this.name + "][" + event.toString() + "]["
        + this.getAccumulativeValueMillis(event) + "][ms] #####";
  }

  public String toString(final Long id, final Event event) {
    // A null id drops the "[id]" prefix but keeps a leading space.
    if (id == null) {
      return " ##### [TIMER][" + this.name + "][" + event.toString() + "]["
          + this.getAccumulativeValueMillis(event) + "][ms] #####";
    } else {
      return "[" + id + "] ##### [TIMER][" + this.name + "][" + event.toString() + "]["
          + this.getAccumulativeValueMillis(event) + "][ms] #####";
    }
  }

  public String getName() {
    return name;
  }

  @Deprecated
  public String toString(final int id, final Event event) {
    return toString(Long.valueOf(id), event);
  }

  public long getAccumulativeValueMillis(final Event event) {
    // Nanoseconds become milliseconds by truncation, e.g. 2,999,999 ns gives 2 ms.
    return (long) (this.stateArray.get(event.ordinal()).accumulativeValue * 1e-6);
  }

  public long getElapsedTimeMillis(final Event event) {
    final TimerState s = this.stateArray.get(event.ordinal());
    long delta = s.accumulativeValue;
    // Adds the time of an interval still running, which getAccumulativeValueMillis leaves out.
    if (s.start != -1) {
      delta += System.nanoTime() - s.start;
    }
    return (long) (delta * 1e-6);
  }

  public void logEvent(final Logger logger, final Long reqId, final Event[] events) {
    assert (logger != null);
    for (final Event te : events) {
      logger.debug(this.toString(reqId, te));
    }
  }

  public void logEvent(final Logger logger, final Long reqId) {
    this.logEvent(logger, reqId, Event.values());
  }

  @Deprecated
  public void logEvent(final Logger logger, final int reqId) {
    this.logEvent(logger, Long.valueOf(reqId), Event.values());
  }
}
