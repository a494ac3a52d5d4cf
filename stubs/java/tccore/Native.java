// Stand-in for the recorder client library tccore: the Java side that libtccore's JNI functions
// (stubs/tccore/tccore.c) forward every native method of DeviceClient, DeviceMonitor,
// DevicePreview, DeviceSearch, DevicePtz and Device2WayAudio to, as <Class>_<method>(self, ...).
// It plays the recorders of Recorder's file; callbacks come from its own threads, as a recorder's
// would. Like the native library it keeps a session per object under the object's mHandle.
package tccore;

import com.branotro.MobileCMSLib.ControlStatus;
import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.Device2WayAudio;
import com.branotro.MobileCMSLib.DeviceInfo;
import com.branotro.MobileCMSLib.DeviceMonitor;
import com.branotro.MobileCMSLib.DevicePreview;
import com.branotro.MobileCMSLib.DeviceSearch;
import com.branotro.MobileCMSLib.Event;
import com.branotro.MobileCMSLib.FrameInfo;
import com.branotro.MobileCMSLib.GCM.GCMInfo;
import com.branotro.MobileCMSLib.VideoFrame;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Native {
    static final int NoError = 0, SessionOpenFailed = 1, RequestFailed = 2;
    static final int FRAME_WIDTH = 320, FRAME_HEIGHT = 240, TICK_MS = 250, SAMPLE_RATE = 8000;
    public static final int[] PALETTE = {
        0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFF00ACC1, 0xFFFB8C00, 0xFF6D4C41,
        0xFFD81B60, 0xFF7CB342, 0xFF3949AB, 0xFFC0CA33, 0xFF5E35B1, 0xFF00897B, 0xFFF4511E, 0xFF546E7A};

    static class Session {
        Device device;
        volatile int status;
        volatile Thread worker;
        volatile boolean running, paused, repaint, pushing;
        BlockingQueue<short[]> loopback;
    }

    private static final Map<Long, Session> sSessions = new ConcurrentHashMap<>();
    private static long sNextHandle = 1;

    static synchronized Session session(Object self) {
        Session s = sSessions.get((Long) get(self, "mHandle"));
        if (s == null) {
            long handle = sNextHandle++;
            s = new Session();
            sSessions.put(handle, s);
            set(self, "mHandle", handle);
        }
        return s;
    }

    static void terminate(Object self) {
        stopWorker(session(self));
        sSessions.remove((Long) get(self, "mHandle"));
        set(self, "mHandle", 0L);
    }

    /** Keeps a copy of the connection data, as the library does. */
    static void setDevice(Object self, Object device) {
        Device d = (Device) device;
        Device copy = new Device();
        copy.mHostname = d.mHostname;
        copy.mPort = d.mPort;
        copy.mUsername = d.mUsername;
        copy.mPassword = d.mPassword;
        copy.mConnectionType = d.mConnectionType;
        copy.mEasyConnection = d.mEasyConnection;
        copy.mSerial = d.mSerial;
        session(self).device = copy;
    }

    /** Opens the connection; status 0 when no recorder answers. */
    static Recorder reach(Session s) {
        Recorder r = s.device == null ? null : Recorder.find(s.device);
        s.status = r == null ? 0 : 200;
        return r;
    }

    /** Opens and logs in; null with the HTTP status set when that fails. */
    static Recorder login(Session s) {
        Recorder r = reach(s);
        if (r == null) {
            return null;
        }
        if (!r.user.equals(s.device.mUsername) || !r.password.equals(s.device.mPassword)) {
            s.status = 401;
            return null;
        }
        if (r.refuse != 0) {
            s.status = r.refuse;
            return null;
        }
        return r;
    }

    static int failure(Session s) {
        return s.status == 0 ? SessionOpenFailed : RequestFailed;
    }

    static void stopWorker(Session s) {
        Thread worker = s.worker;
        s.running = false;
        s.pushing = false;
        if (worker != null && worker != Thread.currentThread()) {
            try {
                worker.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        s.worker = null;
    }

    static Thread startWorker(Session s, String name, Runnable body) {
        stopWorker(s);
        s.running = true;
        s.worker = new Thread(body, "tccore-" + name);
        s.worker.start();
        return s.worker;
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Seconds of the recorder's local wall clock. */
    static double wallNow() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / 1000.0;
    }

    /**
     * A channel's picture: its own colour with a white marker at its PTZ position, seen through
     * the zoom (scale factor and centre) that the frame carries from the viewer.
     */
    static void draw(Recorder r, int channel, VideoFrame frame) {
        frame.setSize(FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT);
        int color = PALETTE[channel % 16];
        if (channel >= 16) {
            color = 0xFF000000 | ((color >> 1) & 0x7F7F7F);
        }
        Arrays.fill(frame.mPixbuf, 0, FRAME_WIDTH * FRAME_HEIGHT, color);
        Recorder.Ptz p = r.ptz(channel);
        double half = 4 * p.zoom;
        double scale = Math.max(1, frame.mScaleFactor);
        double centerX = scale > 1 ? frame.mScaleCenterX : FRAME_WIDTH / 2.0;
        double centerY = scale > 1 ? frame.mScaleCenterY : FRAME_HEIGHT / 2.0;
        double x = p.x * (FRAME_WIDTH - 1), y = p.y * (FRAME_HEIGHT - 1);
        int left = (int) Math.max(0, (x - half - centerX) * scale + FRAME_WIDTH / 2.0);
        int right = (int) Math.min(FRAME_WIDTH - 1, (x + half - centerX) * scale + FRAME_WIDTH / 2.0);
        int top = (int) Math.max(0, (y - half - centerY) * scale + FRAME_HEIGHT / 2.0);
        int bottom = (int) Math.min(FRAME_HEIGHT - 1, (y + half - centerY) * scale + FRAME_HEIGHT / 2.0);
        for (int row = top; row <= bottom; row++) {
            Arrays.fill(frame.mPixbuf, row * FRAME_WIDTH + left, row * FRAME_WIDTH + Math.max(left, right + 1), 0xFFFFFFFF);
        }
    }

    static void describe(Recorder r, int channel, double time, FrameInfo info) {
        info.mChannel = channel;
        info.mTitle = "Camera " + (channel + 1);
        info.mTime = (int) Math.floor(time);
        info.mPts = (long) (time * 10000000L);
        info.mRecord = r.recordOn;
        info.mAlarm = r.alarmOn;
    }

    // DeviceClient

    public static void DeviceClient_initialize(Object self) {
        session(self);
    }

    public static void DeviceClient_terminate(Object self) {
        terminate(self);
    }

    public static void DeviceClient_setDevice(Object self, Object device) {
        setDevice(self, device);
    }

    public static int DeviceClient_queryInfo(Object self, Object out) {
        Session s = session(self);
        DeviceInfo info = (DeviceInfo) out;
        Recorder r = reach(s);
        if (r == null) {
            return SessionOpenFailed;
        }
        info.mHolePunchingLastExternIP = r.host;
        info.mHolePunchingLastExternPort = r.port;
        if (login(s) == null) {
            return RequestFailed;
        }
        info.mChannelCount = r.channels;
        info.mAlarmInCount = r.alarmIn;
        info.mAlarmOutCount = r.alarmOut;
        info.mCustomMode = r.customMode;
        info.mSerial = r.serial;
        info.mModel = r.model;
        info.mCarDeviceListSerial = new String[r.cars.size()];
        info.mCarDeviceListName = new String[r.cars.size()];
        for (int i = 0; i < r.cars.size(); i++) {
            info.mCarDeviceListSerial[i] = r.cars.get(i)[0];
            info.mCarDeviceListName[i] = r.cars.get(i)[1];
            // a car asked for by its serial answers for itself
            if (r.cars.get(i)[0].equalsIgnoreCase(s.device.mSerial.trim())) {
                info.mSerial = r.cars.get(i)[0];
                info.mModel = "CAR";
            }
        }
        info.fgPrivilegeMenu = info.fgPrivilegePB = info.fgPrivilegeBackup = info.fgPrivilegePTZ = true;
        info.fgPrivilegeRecordStop = info.fgPrivilegeAlarmStop = info.fgPrivilegeScheduleStop = true;
        info.fgPrivilegeSystem = info.fgPrivilegePushNoti = true;
        info.fgDeviceSupportPeerSDK = !r.easyId.isEmpty();
        info.fgDeviceSupportPushNoti = r.push;
        info.fgDeviceSupportPushEventMotion = r.pushEvents.contains("motion");
        info.fgDeviceSupportPushEventVLoss = r.pushEvents.contains("vloss");
        info.fgDeviceSupportPushEventAlarmIn = r.pushEvents.contains("alarmin");
        info.fgDeviceSupportPushEventSystem = r.pushEvents.contains("system");
        return NoError;
    }

    public static int DeviceClient_getAlarmState(Object self, Object out) {
        Session s = session(self);
        Recorder r = login(s);
        if (r == null) {
            return failure(s);
        }
        boolean[] enable = (boolean[]) get(out, "mEnable");
        boolean[] active = (boolean[]) get(out, "mStatus");
        synchronized (r) {
            for (int i = 0; i < enable.length; i++) {
                enable[i] = i < r.alarmOut;
                active[i] = i == 0 && r.alarmOn;
            }
        }
        return NoError;
    }

    public static int DeviceClient_getControlStatus(Object self, Object out) {
        Session s = session(self);
        Recorder r = login(s);
        if (r == null) {
            return failure(s);
        }
        synchronized (r) {
            ((ControlStatus) out).mRecordOn = r.recordOn;
            ((ControlStatus) out).mScheduleOn = r.scheduleOn;
        }
        return NoError;
    }

    /** Switches record, schedule or alarm; asking for the state it has answers 304. */
    static int control(Object self, String what, boolean on) {
        Session s = session(self);
        Recorder r = login(s);
        if (r == null) {
            return failure(s);
        }
        synchronized (r) {
            boolean current = what.equals("record") ? r.recordOn : what.equals("schedule") ? r.scheduleOn : r.alarmOn;
            if (r.unsupported.contains(what)) {
                s.status = 400;
            } else if (current == on) {
                s.status = 304;
            } else if (what.equals("record")) {
                r.recordOn = on;
            } else if (what.equals("schedule")) {
                r.scheduleOn = on;
            } else {
                r.alarmOn = on;
            }
        }
        return s.status == 200 ? NoError : RequestFailed;
    }

    public static int DeviceClient_startRecord(Object self) {
        return control(self, "record", true);
    }

    public static int DeviceClient_stopRecord(Object self) {
        return control(self, "record", false);
    }

    public static int DeviceClient_scheduleOn(Object self) {
        return control(self, "schedule", true);
    }

    public static int DeviceClient_scheduleOff(Object self) {
        return control(self, "schedule", false);
    }

    public static int DeviceClient_alarmOn(Object self) {
        return control(self, "alarm", true);
    }

    public static int DeviceClient_alarmOff(Object self) {
        return control(self, "alarm", false);
    }

    @SuppressWarnings("unchecked")
    public static int DeviceClient_getGCMInfo(Object self, Object out) {
        Session s = session(self);
        Recorder r = login(s);
        if (r == null) {
            return failure(s);
        }
        synchronized (r) {
            for (Object[] e : r.pushEntries) {
                GCMInfo info = new GCMInfo();
                info.mPushType = (String) e[0];
                info.mDeviceID = (String) e[1];
                info.mPackageName = (String) e[2];
                info.mExtraKey = (String) e[3];
                info.mStartTime = (Integer) e[4];
                info.mEndTime = (Integer) e[5];
                info.mRepeatListForWeek = (Integer) e[6];
                info.mVChListForMotion = (Integer) e[7];
                info.mVChListForVLoss = (Integer) e[8];
                info.mChListForAlarmIn = (Integer) e[9];
                info.mFlagListForSystem = (Integer) e[10];
                ((ArrayList<GCMInfo>) out).add(info);
            }
        }
        return NoError;
    }

    @SuppressWarnings("unchecked")
    public static int DeviceClient_setGCMInfo(Object self, Object in) {
        Session s = session(self);
        Recorder r = login(s);
        if (r == null) {
            return failure(s);
        }
        List<Object[]> entries = new ArrayList<>();
        for (GCMInfo info : (ArrayList<GCMInfo>) in) {
            entries.add(new Object[] {info.mPushType, info.mDeviceID, info.mPackageName, info.mExtraKey,
                info.mStartTime, info.mEndTime, info.mRepeatListForWeek, info.mVChListForMotion,
                info.mVChListForVLoss, info.mChListForAlarmIn, info.mFlagListForSystem});
        }
        synchronized (r) {
            r.pushEntries = entries;
        }
        return NoError;
    }

    public static int DeviceClient_getStatusCode(Object self) {
        return session(self).status;
    }

    // DeviceMonitor

    public static void DeviceMonitor_initialize(Object self) {
        session(self);
    }

    public static void DeviceMonitor_terminate(Object self) {
        terminate(self);
    }

    public static void DeviceMonitor_setDevice(Object self, Object device) {
        setDevice(self, device);
    }

    /** Streams the channels of the mask until stop. */
    public static boolean DeviceMonitor_start(Object self, final int mask) {
        final DeviceMonitor monitor = (DeviceMonitor) self;
        final Session s = session(self);
        s.paused = false;
        startWorker(s, "monitor", () -> monitor(monitor, s, mask));
        return true;
    }

    static void monitor(DeviceMonitor monitor, Session s, int mask) {
        DeviceMonitor.Callback callback = (DeviceMonitor.Callback) get(monitor, "mCallback");
        FrameInfo info = (FrameInfo) get(monitor, "mFrameInfo");
        VideoFrame frame = (VideoFrame) get(monitor, "mVideoFrame");
        Recorder r = login(s);
        sleep(100); // connecting
        if (r == null) {
            sleep(400); // the connection attempt times out
            if (s.running) {
                s.running = false;
                callback.monitorErrorOccured(monitor, failure(s));
            }
            return;
        }
        callback.monitorConnected(monitor);
        boolean playback = monitor.mMode == DeviceMonitor.MonitorMode.Playback;
        double time = playback ? monitor.mBeginTime : wallNow();
        long sample = 0;
        while (s.running) {
            boolean advance = !s.paused;
            if (advance || s.repaint) {
                s.repaint = false;
                time = playback ? time : wallNow();
                for (int channel = 0; channel < r.channels && channel < 32 && s.running; channel++) {
                    if ((mask & (1 << channel)) != 0) {
                        synchronized (VideoFrame.class) {
                            draw(r, channel, frame);
                            describe(r, channel, time, info);
                            info.mPlayback = playback;
                            callback.monitorPictureDone(monitor, info, frame);
                        }
                    }
                }
                if (monitor.mAudio && advance) {
                    short[] samples = new short[SAMPLE_RATE * TICK_MS / 1000];
                    for (int i = 0; i < samples.length; i++, sample++) {
                        samples[i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * sample / SAMPLE_RATE));
                    }
                    callback.monitorAudioSamples(monitor, samples.length, samples);
                }
                if (advance && playback) {
                    time += monitor.mSpeed * TICK_MS / 1000.0;
                }
            }
            sleep(TICK_MS);
        }
        callback.monitorClosed(monitor);
    }

    public static void DeviceMonitor_stop(Object self) {
        stopWorker(session(self));
    }

    public static boolean DeviceMonitor_isRunning(Object self) {
        return session(self).running;
    }

    public static void DeviceMonitor_pause(Object self) {
        session(self).paused = true;
    }

    public static void DeviceMonitor_resume(Object self) {
        session(self).paused = false;
    }

    public static boolean DeviceMonitor_isPaused(Object self) {
        return session(self).paused;
    }

    public static int DeviceMonitor_getStatusCode(Object self) {
        return session(self).status;
    }

    /** Sends the last pictures again, paused or not. */
    public static boolean DeviceMonitor_Repaint(Object self) {
        Session s = session(self);
        s.repaint = true;
        return s.running;
    }

    // DevicePreview

    public static void DevicePreview_initialize(Object self) {
        session(self);
    }

    public static void DevicePreview_terminate(Object self) {
        terminate(self);
    }

    public static void DevicePreview_setDevice(Object self, Object device) {
        setDevice(self, device);
    }

    /** Takes count pictures of mChannel, mInterval seconds apart from mBeginTime. */
    public static boolean DevicePreview_start(Object self, final int count) {
        final DevicePreview preview = (DevicePreview) self;
        final Session s = session(self);
        startWorker(s, "preview", () -> preview(preview, s, count));
        return true;
    }

    static void preview(DevicePreview preview, Session s, int count) {
        DevicePreview.Callback callback = (DevicePreview.Callback) get(preview, "mCallback");
        FrameInfo info = (FrameInfo) get(preview, "mFrameInfo");
        VideoFrame frame = (VideoFrame) get(preview, "mVideoFrame");
        callback.previewStarted(preview);
        Recorder r = login(s);
        if (r == null) {
            callback.previewErrorOccured(preview, failure(s));
        } else {
            for (int i = 0; i < count && s.running; i++) {
                int time = preview.mBeginTime + i * preview.mInterval;
                synchronized (VideoFrame.class) {
                    draw(r, preview.mChannel, frame);
                    describe(r, preview.mChannel, time, info);
                    callback.previewPictureDone(preview, time, info, frame);
                }
                sleep(50);
            }
        }
        s.running = false;
        callback.previewStopped(preview);
    }

    public static void DevicePreview_stop(Object self) {
        stopWorker(session(self));
    }

    public static boolean DevicePreview_isRunning(Object self) {
        return session(self).running;
    }

    public static int DevicePreview_getStatusCode(Object self) {
        return session(self).status;
    }

    // DeviceSearch

    public static void DeviceSearch_initialize(Object self) {
        session(self);
    }

    public static void DeviceSearch_terminate(Object self) {
        terminate(self);
    }

    public static void DeviceSearch_setDevice(Object self, Object device) {
        setDevice(self, device);
    }

    /** Reports the days of mDate's month, or the hours of its day, that hold recordings. */
    public static boolean DeviceSearch_start(Object self) {
        final DeviceSearch search = (DeviceSearch) self;
        final Session s = session(self);
        startWorker(s, "search", () -> search(search, s));
        return true;
    }

    static void search(DeviceSearch search, Session s) {
        DeviceSearch.Callback callback = (DeviceSearch.Callback) get(search, "mCallback");
        Event event = (Event) get(search, "mEvent");
        Recorder r = login(s);
        if (r == null) {
            s.running = false;
            callback.searchErrorOccured(search, failure(s));
            return;
        }
        callback.searchConnected(search);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(search.mDate * 1000L);
        LocalDate date = LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        boolean month = search.mMode == DeviceSearch.SearchMode.Month;
        int last = month ? date.lengthOfMonth() : 23;
        for (int i = month ? 1 : 0; i <= last && s.running; i++) {
            int kinds = month ? r.eventsAt(date.withDayOfMonth(i), -1) : r.eventsAt(date, i);
            if (kinds != 0) {
                event.mNormal = (kinds & Recorder.NORMAL) != 0;
                event.mMotion = (kinds & Recorder.MOTION) != 0;
                event.mAlarm = (kinds & Recorder.ALARM) != 0;
                callback.searchEventFound(search, i, event);
            }
        }
        s.running = false;
        callback.searchClosed(search);
    }

    public static void DeviceSearch_stop(Object self) {
        stopWorker(session(self));
    }

    public static boolean DeviceSearch_isRunning(Object self) {
        return session(self).running;
    }

    public static int DeviceSearch_getStatusCode(Object self) {
        return session(self).status;
    }

    // DevicePtz

    public static void DevicePtz_initialize(Object self) {
        session(self);
    }

    public static void DevicePtz_terminate(Object self) {
        terminate(self);
    }

    public static void DevicePtz_setDevice(Object self, Object device) {
        setDevice(self, device);
    }

    /** Moves, zooms or stops a channel's camera; an unknown command answers 400. */
    public static void DevicePtz_requestCommand(Object self, int channel, String command, int value) {
        Session s = session(self);
        Recorder r = login(s);
        if (r != null && !r.ptzCommand(channel, command, value)) {
            s.status = 400;
        }
    }

    public static int DevicePtz_getStatusCode(Object self) {
        return session(self).status;
    }

    // Device2WayAudio

    public static void Device2WayAudio_initailize(Object self) {
        session(self);
    }

    public static void Device2WayAudio_terminate(Object self) {
        terminate(self);
    }

    public static void Device2WayAudio_setDevice(Object self, Object device) {
        setDevice(self, device);
    }

    public static boolean Device2WayAudio_check2WaySupport(Object self) {
        Recorder r = login(session(self));
        return r != null && r.twoWay;
    }

    /** Opens the talk channel; the recorder plays what it gets back through the callback. */
    public static int Device2WayAudio_startPush(Object self) {
        final Device2WayAudio audio = (Device2WayAudio) self;
        final Session s = session(self);
        Recorder r = login(s);
        if (r == null) {
            return failure(s);
        }
        if (!r.twoWay) {
            s.status = 400;
            return RequestFailed;
        }
        final Device2WayAudio.Callback callback = (Device2WayAudio.Callback) get(audio, "mCallback");
        final BlockingQueue<short[]> loopback = new LinkedBlockingQueue<>();
        startWorker(s, "talk", () -> {
            while (s.running) {
                try {
                    short[] samples = loopback.poll(100, TimeUnit.MILLISECONDS);
                    if (samples != null && callback != null) {
                        callback.twowayAudioSamples(audio, samples.length, samples);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        s.loopback = loopback;
        s.pushing = true;
        return NoError;
    }

    public static void Device2WayAudio_stopPush(Object self) {
        stopWorker(session(self));
    }

    public static boolean Device2WayAudio_pushAudio(Object self, short[] audio, int bytes, int samples) {
        Session s = session(self);
        if (!s.pushing || samples <= 0) {
            return false;
        }
        return s.loopback.offer(Arrays.copyOf(audio, Math.min(samples, audio.length)));
    }

    public static int Device2WayAudio_getStatusCode(Object self) {
        return session(self).status;
    }
}
