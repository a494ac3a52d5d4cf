package com.branotro.MobileCMSLib;

/**
 * One hour cell of the time search: the event colour found in that hour.
 */
public class HourInfo {
  public enum Event { None, Yellow, Green, Red };
  private Event mEvent;

  public HourInfo()
  {
    mEvent = Event.None;
  }

  public Event getEvent() { return mEvent; }

  public void setEvent( Event event )
  {
    mEvent = event;
  }
}
