/*
 * Holds a day number, an event mark that is None by default, and two flags for whether the day is
 * today and whether it is in the month. mDay is 0 and mInMonth is false until they are set.
 */
package com.branotro.MobileCMSLib;

public class DayInfo {
  public enum Event { None, Yellow, Green, Red };
  private int   mDay;
  private Event mEvent;
  private boolean mToday;
  private boolean mInMonth;

  public DayInfo()
  {
    mToday = false;
    mEvent = Event.None;
  }

  public int getDay() { return mDay; }
  public Event getEvent() { return mEvent; }
  public boolean getToday() { return mToday; }
  public boolean isInMonth() { return mInMonth; }

  public void setDay( int day )
  {
    mDay = day;
  }
  public void setEvent( Event event )
  {
    mEvent = event;
  }
  public void setInMonth( boolean inMonth )
  {
      mInMonth = inMonth;
  }
  public void setToday( boolean today )
  {
    mToday = today;
  }
}
