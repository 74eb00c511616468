/*
 * Plain data for one touch: its start time, duration, gap since the previous touch, position and
 * screen quarter (0 to 3).
 */
package com.obvebex.alarm.toddlerlocktimer2.overlay;

public class KnockEvent {
  public long downTime;
  public long duration;
  public long durFromPreviousEvent;
  public float x;
  public float y;

  public static final int SCREEN_QUARTER_LT = 0;
  public static final int SCREEN_QUARTER_RT = 1;
  public static final int SCREEN_QUARTER_LB = 2;
  public static final int SCREEN_QUARTER_RB = 3;
  public int screenQuarter;
}
