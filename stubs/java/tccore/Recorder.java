// Stand-in for the recorders (DVRs) that the tccore library talks to. The recorders are read
// from a text file (system property tccore.recorders, default stubs/recorders.txt; the README
// gives its format) and keep their state (record, schedule, alarm, push entries, PTZ positions)
// while the file stays unchanged. A changed file is read again with fresh state.
package tccore;

import com.branotro.MobileCMSLib.Device;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Recorder {
    public static final int NORMAL = 1, MOTION = 2, ALARM = 4;

    public String host = "";
    public int port;
    public String user = "admin";
    public String password = "1234";
    public String serial = "";
    public String model = "";
    public int channels = 4;
    public int alarmIn = 0;
    public int alarmOut = 0;
    public int customMode = 0;
    public String easyId = "";
    public boolean twoWay = false;
    public boolean push = false;
    public Set<String> pushEvents = new HashSet<>();
    public Set<String> unsupported = new HashSet<>();
    public int refuse = 0;
    /** Recorded hours: date, hour and the kinds recorded (NORMAL | MOTION | ALARM). */
    public List<Object[]> events = new ArrayList<>();
    /** Cars behind a FRONTEND-HTTP recorder: serial and name. */
    public List<String[]> cars = new ArrayList<>();
    /** Stored push entries: push type, device ID, package, extra key and seven ints. */
    public List<Object[]> pushEntries = new ArrayList<>();

    public boolean recordOn, scheduleOn, alarmOn;
    private final Ptz[] ptz = new Ptz[32];

    private static String sPath;
    private static long sModified;
    private static List<Recorder> sRecorders = new ArrayList<>();

    /** One camera's pan/tilt position (0..1 of the picture) and zoom, moving at a speed. */
    static class Ptz {
        double x = 0.5, y = 0.5, zoom = 1, dx, dy, dzoom;
        String moving = "";
        long since = System.currentTimeMillis();

        void settle() {
            long now = System.currentTimeMillis();
            double seconds = (now - since) / 1000.0;
            x = clamp(x + dx * seconds, 0, 1);
            y = clamp(y + dy * seconds, 0, 1);
            zoom = clamp(zoom + dzoom * seconds, 1, 4);
            since = now;
        }
    }

    static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The recorders of the file, read again when it changed. */
    public static synchronized List<Recorder> all() {
        String path = System.getProperty("tccore.recorders", "stubs/recorders.txt");
        File file = new File(path);
        if (!path.equals(sPath) || file.lastModified() != sModified) {
            sPath = path;
            sModified = file.lastModified();
            sRecorders = read(file);
        }
        return sRecorders;
    }

    private static List<Recorder> read(File file) {
        List<Recorder> recorders = new ArrayList<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("tccore: no recorder file " + file);
            return recorders;
        }
        Recorder r = null;
        for (String line : lines) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            if (w[0].equals("recorder")) {
                r = new Recorder();
                int colon = w[1].lastIndexOf(':');
                r.host = w[1].substring(0, colon);
                r.port = Integer.parseInt(w[1].substring(colon + 1));
                recorders.add(r);
                continue;
            }
            String rest = line.trim().substring(w[0].length()).trim();
            switch (w[0]) {
                case "user": r.user = rest; break;
                case "password": r.password = rest; break;
                case "serial": r.serial = rest; break;
                case "model": r.model = rest; break;
                case "channels": r.channels = Integer.parseInt(rest); break;
                case "alarm-in": r.alarmIn = Integer.parseInt(rest); break;
                case "alarm-out": r.alarmOut = Integer.parseInt(rest); break;
                case "custom-mode": r.customMode = Integer.parseInt(rest); break;
                case "easy-id": r.easyId = rest; break;
                case "two-way": r.twoWay = rest.equals("yes"); break;
                case "push":
                    r.push = true;
                    for (int i = 1; i < w.length; i++) r.pushEvents.add(w[i]);
                    break;
                case "unsupported":
                    for (int i = 1; i < w.length; i++) r.unsupported.add(w[i]);
                    break;
                case "refuse": r.refuse = Integer.parseInt(rest); break;
                case "event": {
                    int kind = w[3].equals("Alarm") ? ALARM : w[3].equals("Motion") ? MOTION : NORMAL;
                    r.events.add(new Object[] {LocalDate.parse(w[1]), Integer.parseInt(w[2]), kind});
                    break;
                }
                case "car": r.cars.add(new String[] {w[1], rest.substring(w[1].length()).trim()}); break;
                case "push-entry":
                    r.pushEntries.add(new Object[] {"GCM", w[1], "", "", Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                            Integer.parseInt(w[4], 16), Integer.parseInt(w[5], 16), Integer.parseInt(w[6], 16),
                            Integer.parseInt(w[7], 16), Integer.parseInt(w[8], 16)});
                    break;
                default:
                    System.out.println("tccore: unknown line " + line);
            }
        }
        return recorders;
    }

    /**
     * The recorder a device reaches: by its easy connection ID (or serial) for connection type 2,
     * else by host name and port. null when none answers there.
     */
    public static Recorder find(Device device) {
        for (Recorder r : all()) {
            if (device.mConnectionType == Device.CONNECTIONTYPE_HOLE) {
                if (!r.easyId.isEmpty() && (r.easyId.equalsIgnoreCase(device.mEasyConnection.trim())
                        || r.easyId.equalsIgnoreCase(device.mSerial.trim()))) {
                    return r;
                }
            } else if (r.host.equalsIgnoreCase(device.mHostname.trim()) && r.port == device.mPort) {
                return r;
            }
        }
        return null;
    }

    /** The kinds recorded on a date, in one hour, or in the whole day when hour is -1. */
    public synchronized int eventsAt(LocalDate date, int hour) {
        int kinds = 0;
        for (Object[] e : events) {
            if (e[0].equals(date) && (hour < 0 || (Integer) e[1] == hour)) {
                kinds |= (Integer) e[2];
            }
        }
        return kinds;
    }

    synchronized Ptz ptz(int channel) {
        int index = Math.max(0, Math.min(31, channel));
        if (ptz[index] == null) {
            ptz[index] = new Ptz();
        }
        ptz[index].settle();
        return ptz[index];
    }

    /** Carries out a PTZ command; false when the command is unknown. */
    public synchronized boolean ptzCommand(int channel, String command, int value) {
        Ptz p = ptz(channel);
        double speed = value * 0.05;
        switch (command) {
            case "Left": case "Right": case "Up": case "Down":
            case "LeftUp": case "LeftDown": case "RightUp": case "RightDown":
                p.dx = command.contains("Left") ? -speed : command.contains("Right") ? speed : 0;
                p.dy = command.contains("Up") ? -speed : command.contains("Down") ? speed : 0;
                p.moving = command;
                return true;
            case "ZoomIn": case "ZoomOut":
                p.dzoom = command.equals("ZoomIn") ? speed : -speed;
                return true;
            case "GotoPreset":
                p.dx = p.dy = 0;
                p.moving = "";
                p.x = 0.1 + 0.8 * (value % 10) / 9.0;
                p.y = 0.1 + 0.8 * ((value / 10) % 10) / 9.0;
                return true;
            case "ZoomInStop": case "ZoomOutStop":
                p.dzoom = 0;
                return true;
            default:
                if (command.endsWith("Stop") && command.length() > 4) {
                    if (p.moving.equals(command.substring(0, command.length() - 4))) {
                        p.dx = p.dy = 0;
                        p.moving = "";
                    }
                    return command.substring(0, command.length() - 4).matches("(Left|Right)?(Up|Down)?");
                }
                return false;
        }
    }
}
