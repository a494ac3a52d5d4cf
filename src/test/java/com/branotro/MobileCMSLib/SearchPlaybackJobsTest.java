/*
 * Robolectric tests of the recorder event search and playback: setUp hands TestSupport a recorder
 * script with events on days 3, 10 and 20 of this month and day 5 of the last, then stores a
 * device. Tests open the monitor, calendar or hour search activities, wait with
 * TestSupport.waitFor for results filled in the background, and check the day and hour marks,
 * result intents and the static playback clock gBeginTime. Speed stepping and event ranking are
 * also checked directly on DeviceMonitor and Event.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;

/** Jobs 14 to 16: event search by month and by hour, playback. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaybackJobsTest {
    /**
     * Events are placed relative to the first of the current month, and no offset goes past 19
     * days, so every event stays inside the month whatever the date.
     */
    private final LocalDate first = LocalDate.now().withDayOfMonth(1);
    /**
     * Held so tearDown can wind down whichever monitor a test opened.
     */
    private ActivityController<DeviceMonitorActivity> controller;

    @Before
    public void setUp() {
        LocalDate last = first.minusMonths(1);
        // Day 3 has Normal at 09, day 10 Motion at 14 and Normal at 15, day 20 Normal, Motion and
        // Alarm at 08 to 10, and day 5 of last month Alarm at 12.
        TestSupport.recorders(TestSupport.RECORDER
                + "event " + first.plusDays(2) + " 09 Normal\n"
                + "event " + first.plusDays(9) + " 14 Motion\nevent " + first.plusDays(9) + " 15 Normal\n"
                + "event " + first.plusDays(19) + " 08 Normal\nevent " + first.plusDays(19) + " 09 Motion\n"
                + "event " + first.plusDays(19) + " 10 Alarm\nevent " + last.plusDays(4) + " 12 Alarm\n");
        TestSupport.store("Yard", "127.0.0.1:7000", 16, "DVR0001");
        // gPaused is static, so a pause left by an earlier test would carry over without this
        // reset.
        DeviceMonitorActivity.gPaused = false;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the lifecycle down in order from the resumed state that openMonitor and
            // playback leave.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Reads the date-time in the default zone and narrows the epoch seconds to int, the form the
     * TargetDate extras are compared in.
     */
    private static int seconds(LocalDateTime time) {
        return (int) time.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The calendar cell of a day of the shown month. */
    private static DayInfo day(SearchCalendarActivity calendar, LocalDate month, int day) {
        // Monday through Saturday give 1 to 6 and Sunday gives 0.
        int weekday = month.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        // A month starting on Sunday still gets a full leading week, so day d sits at lead + d -
        // 1: February 2026 puts day 1 at index 7, April 2026 (Wednesday) at index 3.
        int lead = weekday == 0 ? 7 : weekday;
        GridView grid = calendar.findViewById(R.id.calendar);
        return (DayInfo) grid.getAdapter().getItem(lead + day - 1);
    }

    private static SearchCalendarActivity calendar(Intent intent) {
        // setup takes the activity through create, start and resume, so its search starts as it
        // would on screen.
        return Robolectric.buildActivity(SearchCalendarActivity.class, intent).setup().get();
    }

    @Test
    public void monthSearchMarksDaysByTheirHighestEvent() {
        controller = TestSupport.openMonitor(0);
        controller.get().findViewById(R.id.search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Built from the intent the monitor started, so the device and date extras come from the
        // monitor itself.
        SearchCalendarActivity calendar = calendar(started.intent);
        GridView grid = calendar.findViewById(R.id.calendar);
        // Six weeks of seven days.
        assertEquals(42, grid.getAdapter().getCount());
        // Day 20 holds Normal, Motion and Alarm, and only the highest, Alarm, shows Red; marks
        // arrive asynchronously, hence the wait.
        TestSupport.waitFor("the month search", () -> day(calendar, first, 20).getEvent() == DayInfo.Event.Red);
        // Day 3 has only Normal, which shows Yellow; day 10's Motion outranks its Normal and shows
        // Green; day 4 has no event.
        assertEquals(DayInfo.Event.Yellow, day(calendar, first, 3).getEvent());
        assertEquals(DayInfo.Event.Green, day(calendar, first, 10).getEvent());
        assertEquals(DayInfo.Event.None, day(calendar, first, 4).getEvent());
        // Year and month without zero padding, as in 2026/2.
        assertEquals(first.getYear() + "/" + first.getMonthValue(), TestSupport.text(calendar.getWindow().getDecorView(), R.id.title));

        LocalDate last = first.minusMonths(1);
        calendar.findViewById(R.id.last).performClick();
        // The title changes at once, but the marks need a fresh search, so the Alarm on day 5 is
        // waited for.
        assertEquals(last.getYear() + "/" + last.getMonthValue(), TestSupport.text(calendar.getWindow().getDecorView(), R.id.title));
        TestSupport.waitFor("last month", () -> day(calendar, last, 5).getEvent() == DayInfo.Event.Red);
        assertEquals(DayInfo.Event.None, day(calendar, last, 20).getEvent());
        calendar.findViewById(R.id.next).performClick();
        TestSupport.waitFor("this month", () -> day(calendar, first, 10).getEvent() == DayInfo.Event.Green);

        // Same lead as day(): index lead + 3 is day 4, which has no events, and lead + 9 is day
        // 10.
        int lead = first.getDayOfWeek().getValue() % 7 == 0 ? 7 : first.getDayOfWeek().getValue() % 7;
        grid.performItemClick(null, lead + 3, 0);
        // Clicking a day with no events opens nothing.
        assertNull(shadowOf(calendar).getNextStartedActivityForResult());
        grid.performItemClick(null, lead + 9, 0);
        Intent hours = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals(SearchTimeActivity.class.getName(), hours.getComponent().getClassName());
        // The hour search gets local midnight of the clicked day.
        assertEquals(seconds(first.plusDays(9).atStartOfDay()), hours.getIntExtra("TargetDate", 0));

        // Code 1 from the hour search makes the calendar finish and hand the same code and time
        // back to its caller.
        shadowOf(calendar).receiveResult(hours, 1, new Intent().putExtra("TargetDate", 1234567));
        assertTrue(calendar.isFinishing());
        assertEquals(1, shadowOf(calendar).getResultCode());
        assertEquals(1234567, shadowOf(calendar).getResultIntent().getIntExtra("TargetDate", 0));
    }

    @Test
    public void unreachableRecorderMarksNothing() {
        TestSupport.store("Gone", "127.0.0.1:7999", 4, "DVR9999");
        Intent intent = new Intent().putExtra("DeviceIndex", 1).putExtra("TargetDate", seconds(LocalDateTime.now()));
        // The shadow keeps every dialog shown during the run, so the count taken first picks out
        // the one this calendar opens.
        int shown = ShadowDialog.getShownDialogs().size();
        SearchCalendarActivity calendar = calendar(intent);
        AlertDialog tryToAccess = (AlertDialog) ShadowDialog.getShownDialogs().get(shown);
        assertEquals(calendar.getString(R.string.str_try_to_access), shadowOf(tryToAccess).getMessage().toString());
        // The access dialog closing marks the end of the failed search.
        TestSupport.waitFor("the failure", () -> !tryToAccess.isShowing());
        // Every day of the month must stay unmarked after the failure.
        for (int day = 1; day <= first.lengthOfMonth(); day++) {
            assertEquals(DayInfo.Event.None, day(calendar, first, day).getEvent());
        }
    }

    @Test
    public void calendarPadsTheMonthWithTheDaysAround() {
        // February 2026 starts on a Sunday and has 28 days, April 2026 starts on a Wednesday.
        int[][] expected = {{25, 31, 1, 28, 1, 7}, {29, 31, 1, 30, 1, 9}};
        LocalDate[] months = {LocalDate.of(2026, 2, 1), LocalDate.of(2026, 4, 1)};
        for (int m = 0; m < 2; m++) {
            // Day 10 of the month as TargetDate chooses which month the calendar shows.
            Intent intent = new Intent().putExtra("DeviceIndex", 0).putExtra("TargetDate", seconds(months[m].plusDays(9).atStartOfDay()));
            GridView grid = calendar(intent).findViewById(R.id.calendar);
            // The count of leading days: 31 - 25 + 1 = 7 for February, 3 for April.
            int lead = expected[m][1] - expected[m][0] + 1;
            int days = expected[m][3];
            assertEquals(42, grid.getAdapter().getCount());
            for (int i = 0; i < 42; i++) {
                DayInfo info = (DayInfo) grid.getAdapter().getItem(i);
                boolean inMonth = i >= lead && i < lead + days;
                assertEquals(inMonth, info.isInMonth());
                // For February, index 0 gives 25, index 7 gives 1 and index 35 gives 35 - 7 - 28 +
                // 1 = 1.
                int want = i < lead ? expected[m][0] + i : inMonth ? i - lead + 1 : i - lead - days + 1;
                assertEquals(want, info.getDay());
            }
            // The last cell closes the sixth week: 7 + 28 = 35 cells leave March 1 to 7 for
            // February, 3 + 30 = 33 leave May 1 to 9 for April.
            assertEquals(expected[m][5], ((DayInfo) grid.getAdapter().getItem(41)).getDay());
        }
    }

    @Test
    public void eventTypesRankAlarmOverMotionOverNormal() {
        Event event = new Event();
        assertEquals(Event.EventType.None, event.getHighestType());
        event.mNormal = true;
        assertEquals(Event.EventType.Normal, event.getHighestType());
        event.mMotion = true;
        assertEquals(Event.EventType.Motion, event.getHighestType());
        event.mAlarm = true;
        assertEquals(Event.EventType.Alarm, event.getHighestType());
        // Alarm alone still ranks highest, so the result does not need the lower flags set.
        event.mNormal = event.mMotion = false;
        assertEquals(Event.EventType.Alarm, event.getHighestType());
    }

    /**
     * False until the first five cells exist, hold an image and show the given times in order, so
     * it works as a wait condition; it needs at least five times.
     */
    private static boolean previewsShown(GridView previews, String... times) {
        for (int i = 0; i < 5; i++) {
            View cell = previews.getChildAt(i);
            if (cell == null || ((ImageView) cell.findViewById(R.id.preview)).getDrawable() == null
                    || !TestSupport.text(cell, R.id.time).equals(times[i])) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void hourSearchMarksHoursPreviewsMinutesAndReturnsTheTime() {
        LocalDate day = first.plusDays(9);
        // Day 10 at 00:07, whose previews begin at that minute and run five minutes on.
        Intent intent = new Intent().putExtra("DeviceIndex", 0).putExtra("TargetDate", seconds(day.atTime(0, 7)));
        SearchTimeActivity search = Robolectric.buildActivity(SearchTimeActivity.class, intent).setup().get();
        GridView hours = search.findViewById(R.id.hours).findViewById(R.id.grid);
        GridView previews = search.findViewById(R.id.preview).findViewById(R.id.grid);
        // The hour grid is indexed by hour: 14 has Motion (Green), 15 only Normal (Yellow), 13
        // nothing.
        TestSupport.waitFor("the day search", () -> ((HourInfo) hours.getAdapter().getItem(14)).getEvent() == HourInfo.Event.Green);
        assertEquals(HourInfo.Event.Yellow, ((HourInfo) hours.getAdapter().getItem(15)).getEvent());
        assertEquals(HourInfo.Event.None, ((HourInfo) hours.getAdapter().getItem(13)).getEvent());
        TestSupport.waitFor("the previews", () -> previewsShown(previews, "00:07", "00:08", "00:09", "00:10", "00:11"));

        // An hour with no events leaves the previews unchanged.
        hours.performItemClick(null, 13, 0);
        assertEquals("00:07", TestSupport.text(previews.getChildAt(0), R.id.time));
        hours.performItemClick(null, 14, 0);
        // Changing the hour keeps minute 07.
        TestSupport.waitFor("the hour's previews", () -> previewsShown(previews, "14:07", "14:08", "14:09", "14:10", "14:11"));

        View minutes = search.findViewById(R.id.min);
        View thumb = search.findViewById(R.id.thumb);
        View guide = search.findViewById(R.id.guide);
        long time = SystemClock.uptimeMillis();
        // a tap away from the thumb keeps the minute
        minutes.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, guide.getRight() - 2, thumb.getTop() + 2, 0));
        minutes.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, guide.getRight() - 2, thumb.getTop() + 2, 0));
        // Gives any reload started by the tap time to appear before checking it did not.
        TestSupport.pause(300);
        assertTrue(previewsShown(previews, "14:07", "14:08", "14:09", "14:10", "14:11"));

        minutes.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, thumb.getLeft() + 2, thumb.getTop() + 2, 0));
        float middle = guide.getLeft() + guide.getWidth() / 2f;
        minutes.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, middle, thumb.getTop() + 2, 0));
        // The time label follows the drag before the finger lifts; the guide's middle gives minute
        // 29.
        assertEquals("14:29", TestSupport.text(search.getWindow().getDecorView(), R.id.time));
        minutes.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, middle, thumb.getTop() + 2, 0));
        // Only releasing the thumb reloads the previews from the new minute.
        TestSupport.waitFor("the minute's previews", () -> previewsShown(previews, "14:29", "14:30", "14:31", "14:32", "14:33"));

        previews.performItemClick(previews.getChildAt(2), 2, 0);
        assertTrue(search.isFinishing());
        assertEquals(1, shadowOf(search).getResultCode());
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        // The result is the local time read as UTC: seconds() yields the real epoch of 14:31
        // local, and adding the zone offset (32400 at UTC+9) gives the epoch of 14:31 UTC.
        assertEquals(seconds(day.atTime(14, 31)) + offset, shadowOf(search).getResultIntent().getIntExtra("TargetDate", 0));
    }

    /** Search from the monitor, come back with a picked time: the monitor plays back from there. */
    private DeviceMonitorActivity playback(int picked) {
        controller = TestSupport.openMonitor(0);
        DeviceMonitorActivity monitor = controller.get();
        monitor.findViewById(R.id.search).performClick();
        Intent search = shadowOf(monitor).getNextStartedActivityForResult().intent;
        // Pausing and stopping mimics the search screen covering the monitor before its result is
        // delivered and it comes back.
        controller.pause().stop();
        shadowOf(monitor).receiveResult(search, 1, new Intent().putExtra("TargetDate", picked));
        controller.restart().resume();
        return monitor;
    }

    @Test
    public void playbackRunsFromThePickedTimeWithItsControls() {
        // In the same UTC-read form that the hour search returns.
        int picked = (int) first.plusDays(9).atTime(14, 31).toEpochSecond(ZoneOffset.UTC);
        DeviceMonitorActivity monitor = playback(picked);

        assertEquals("Playback", monitor.getTitle().toString());
        View playback = monitor.findViewById(R.id.playbackcontrol);
        assertEquals(View.VISIBLE, playback.getVisibility());
        TestSupport.waitFor("playback frames", () -> DeviceMonitorActivity.gBeginTime > picked);
        // Playback must start at the picked time, within ten seconds of it.
        assertTrue(DeviceMonitorActivity.gBeginTime < picked + 10);

        monitor.findViewById(R.id.pause).performClick();
        assertTrue(DeviceMonitorActivity.gPaused);
        int paused = DeviceMonitorActivity.gBeginTime;
        TestSupport.pause(800);
        // While paused the clock must not move for 800 ms, and the play button takes over from
        // pause.
        assertEquals(paused, DeviceMonitorActivity.gBeginTime);
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.play).getVisibility());
        monitor.findViewById(R.id.play).performClick();
        TestSupport.waitFor("playing again", () -> DeviceMonitorActivity.gBeginTime > paused);

        TextView speed = monitor.findViewById(R.id.speed);
        // Forward doubles to x8 then starts over at x1.
        for (String label : new String[] {"x2", "x4", "x8", "x1"}) {
            monitor.findViewById(R.id.forward).performClick();
            assertEquals(label, speed.getText().toString());
        }
        // Rewind from x1 turns to x-1, doubles to x-8, then starts over at x-1; forward from a
        // negative speed goes back to x1.
        for (String label : new String[] {"x-1", "x-2", "x-4", "x-8", "x-1"}) {
            monitor.findViewById(R.id.rewind).performClick();
            assertEquals(label, speed.getText().toString());
        }
        monitor.findViewById(R.id.forward).performClick();
        assertEquals("x1", speed.getText().toString());

        monitor.findViewById(R.id.fullsize).performClick();
        monitor.findViewById(R.id.pause).performClick();
        View step = monitor.findViewById(R.id.forwardstep);
        assertEquals(View.VISIBLE, step.getVisibility());
        // Lets frames already under way land before counting steps.
        TestSupport.pause(600);
        int before = DeviceMonitorActivity.gBeginTime;
        for (int i = 0; i < 8; i++) {
            step.performClick();
        }
        int stepped = DeviceMonitorActivity.gBeginTime;
        // Eight steps move the clock forward by one to three seconds, and nothing moves it
        // afterwards while paused.
        assertTrue(stepped > before && stepped <= before + 3);
        TestSupport.pause(800);
        assertEquals(stepped, DeviceMonitorActivity.gBeginTime);

        monitor.findViewById(R.id.close).performClick();
        assertEquals("Live", monitor.getTitle().toString());
        assertEquals(View.GONE, playback.getVisibility());
    }

    /** How far the playback time moves in a while of wall time, once the speed has settled. */
    private static int advance() {
        // 600 ms for the new speed to settle, then 2500 ms of measured wall time.
        TestSupport.pause(600);
        int start = DeviceMonitorActivity.gBeginTime;
        TestSupport.pause(2500);
        return DeviceMonitorActivity.gBeginTime - start;
    }

    @Test
    public void playbackSpeedHoldsWithManyChannelsShown() {
        int picked = (int) first.plusDays(9).atTime(14, 31).toEpochSecond(ZoneOffset.UTC);
        DeviceMonitorActivity monitor = playback(picked);
        // The 4x4 layout plays the most channels at once, the load this test wants the speed to
        // survive.
        assertEquals(MonitorScreenLayout.FourByFour, ((MonitorScreenView) monitor.findViewById(R.id.screenview)).getLayout());
        TestSupport.waitFor("playback frames", () -> DeviceMonitorActivity.gBeginTime > picked);
        int x1 = advance();
        monitor.findViewById(R.id.forward).performClick();
        monitor.findViewById(R.id.forward).performClick();
        int x4 = advance();
        monitor.findViewById(R.id.rewind).performClick();
        int back = advance();
        // Four times the speed must at least double the advance, a loose bound for timing in a
        // test.
        assertTrue("x1 " + x1 + " s, x4 " + x4 + " s", x1 > 0 && x4 >= 2 * x1);
        // Rewinding from x4 must make the clock run backwards.
        assertTrue("x-1 moved " + back + " s", back < 0);
    }

    @Test
    public void speedStepsDoubleUpToEightThenStartOver() {
        DeviceMonitor monitor = new DeviceMonitor();
        // Set directly, so forward and rewind are checked with no activity or recorder.
        monitor.mSpeed = 1;
        for (int speed : new int[] {2, 4, 8, 1}) {
            monitor.forward();
            assertEquals(speed, monitor.mSpeed);
        }
        for (int speed : new int[] {-1, -2, -4, -8, -1}) {
            monitor.rewind();
            assertEquals(speed, monitor.mSpeed);
        }
        monitor.forward();
        assertEquals(1, monitor.mSpeed);
    }
}
