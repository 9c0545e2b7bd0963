package nothing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Random numbers, integer trigonometry (angles in degrees, sine and cosine scaled by 1024),
 * image creation from bytes, resource streams and the record store.
 */
public final class MathUtil {
    public static Random random = new Random();
    private static short[] sinTable;
    private static RecordStore store;
    private static String storeName;

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** A value in 0..n-1; 0 when n is 0 or less. */
    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        // The >>> 1 clears the sign bit, so the remainder is never negative. nextInt() alone could
        // give values from -n+1 to -1.
        return (random.nextInt() >>> 1) % n;
    }

    public static int randomInt(int n) {
        return random(n);
    }

    public static int randomBelow(int n) {
        return random(n);
    }

    public static int randomUpTo(int n) {
        return random(n);
    }

    public static int nextInt(int n) {
        return random(n);
    }

    /** A value in a..b, both ends included. */
    public static int randomRange(int a, int b) {
        // randomRange(3, 5) gives 3, 4 or 5. When b is below a, the result is always a.
        return a + random(b - a + 1);
    }

    public static int randomBetween(int a, int b) {
        return randomRange(a, b);
    }

    public static void reseed() {
        random.setSeed(System.currentTimeMillis());
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // Doubles keep dx * dx from overflowing an int for distant points. The result is
        // truncated.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    public static int approach(int x1, int y1, int x2, int y2) {
        return distance(x1, y1, x2, y2);
    }

    /** Angle of the vector (dx, dy) with y pointing up, 0 = right, counter-clockwise, 0..359. */
    public static int angleOf(int dx, int dy) {
        return atan2(dy, dx);
    }

    public static int angle(int dx, int dy) {
        return atan2(dy, dx);
    }

    /** Bearing of the vector (dx, dy) with y pointing up: 0 = up, clockwise, 0..359. */
    public static int angleTo(int dx, int dy) {
        // The arguments are swapped, so 0 points up and angles grow clockwise: (1, 0) gives 90.
        return atan2(dx, dy);
    }

    /**
     * a is the rise and b the run, so atan2(a, b) follows Math.atan2's argument order.
     */
    private static int atan2(int a, int b) {
        if (a == 0 && b == 0) {
            return 0;
        }
        double y = a;
        double x = b;
        double ax = x < 0 ? -x : x;
        double ay = y < 0 ? -y : y;
        double deg;
        if (ax >= ay) {
            double z = ay / ax;
            // Approximates atan(z) for |z| <= 1 as z / (1 + 0.28 z²), within a fraction of a
            // degree. 57.29578 converts radians to degrees.
            deg = z / (1.0 + 0.28 * z * z) * 57.29578;
        } else {
            double z = ax / ay;
            // Steep vectors use atan(z) = 90 - atan(1 / z).
            deg = 90.0 - z / (1.0 + 0.28 * z * z) * 57.29578;
        }
        // The left half mirrors across the vertical axis and the lower half across the horizontal.
        // (-1, -1) goes 45, then 135, then 225.
        if (x < 0) {
            deg = 180.0 - deg;
        }
        if (y < 0) {
            deg = 360.0 - deg;
        }
        // Rounded to the nearest degree. 359.6 becomes 360, which normalizes to 0.
        return normalizeAngle((int) (deg + 0.5));
    }

    public static int normalizeAngle(int a) {
        // Java's % keeps the sign: -30 % 360 is -30, so 360 is added to give 330.
        a %= 360;
        return a < 0 ? a + 360 : a;
    }

    /** Angle in degrees to the index of the sine and cosine tables (one entry per degree). */
    public static int toIndex(int a) {
        return normalizeAngle(a);
    }

    public static int angleIndex(int a) {
        return normalizeAngle(a);
    }

    public static int toAngleIndex(int a) {
        return normalizeAngle(a);
    }

    /** Sine of the angle index, times 1024. */
    public static int sin(int i) {
        if (sinTable == null) {
            sinTable = new short[360];
            for (int d = 0; d < 360; ++d) {
                // Built once on first use and rounded to the nearest integer: sin(90) is 1024 and
                // sin(30) is 512.
                sinTable[d] = (short) Math.floor(Math.sin(Math.toRadians(d)) * 1024.0 + 0.5);
            }
        }
        return sinTable[normalizeAngle(i)];
    }

    /** Cosine of the angle index, times 1024. */
    public static int cos(int i) {
        // cos(a) = sin(a + 90). The normalizeAngle call in sin handles the wrap past 359.
        return sin(i + 90);
    }

    /** Step of a timing wave: grows with n and never stops below 1. */
    public static int wave(int n) {
        // wave(0) is 1 and wave(7) is 7.
        return n < 1 ? 1 : n;
    }

    public static Image decodeImage(byte[] data) {
        if (data == null) {
            return null;
        }
        // Bytes that cannot be decoded make createImage throw instead of returning null.
        return Image.createImage(data, 0, data.length);
    }

    public static Image createImage(byte[] data) {
        return decodeImage(data);
    }

    /** An image stored in two parts (header and body), joined before decoding. */
    public static Image createImage(byte[] head, byte[] body) {
        // Neither part may be null, or this throws before any decoding.
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return decodeImage(all);
    }

    public static Image cropImage(int x, int y, int w, int h, Image image) {
        // Transform 0 copies the region without rotation or mirroring.
        return Image.createImage(image, x, y, w, h, 0);
    }

    public static Image formatLabel(int x, int y, int w, int h, Image image) {
        return cropImage(x, y, w, h, image);
    }

    public static Image cropFrame(int x, int y, int w, int h, Image image) {
        return cropImage(x, y, w, h, image);
    }

    /**
     * The whole resource read into memory, so available() tells its full size; null when the
     * resource is missing.
     */
    public static InputStream openResource(String name) {
        // The name resolves relative to this class's package unless it starts with '/'.
        InputStream in = MathUtil.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, and with a non-empty buffer it never
            // returns 0.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static InputStream openStream(String name) {
        return openResource(name);
    }

    private static RecordStore openStore(String name, boolean create) throws Exception {
        // Only one store is kept open at a time. Opening another name closes the current one.
        if (store != null && name.equals(storeName)) {
            return store;
        }
        closeStore();
        store = RecordStore.openRecordStore(name, create);
        storeName = name;
        return store;
    }

    /** The bytes saved under the name, or null. */
    public static byte[] loadRecord(String name) {
        try {
            RecordStore rs = openStore(name, false);
            // Record ids start at 1, so each name keeps its data in record 1.
            if (rs.getNumRecords() < 1) {
                return null;
            }
            return rs.getRecord(1);
        } catch (Exception e) {
            // A missing store, opened without create, lands here and reads as null.
            closeStore();
            return null;
        }
    }

    /** False when the bytes could not be saved. */
    public static boolean saveRecord(String name, byte[] data) {
        boolean saved = true;
        try {
            RecordStore rs = openStore(name, true);
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        // The store is closed after every save, whether it succeeded or not.
        closeStore();
        return saved;
    }

    public static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            store = null;
            storeName = null;
        }
    }
}
