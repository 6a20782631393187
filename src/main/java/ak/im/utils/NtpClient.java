/*
 * requestTime sends one 48-byte client packet over UDP, reads the server's originate, receive and
 * transmit timestamps from the reply and stores the corrected time together with a monotonic
 * millisecond reading. getNtpTime adds the monotonic time elapsed since then. The two fields are
 * shared state, written only on a successful answer, so getNtpTime is meaningful only after
 * requestTime has returned true.
 */
package ak.im.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A simple SNTP client (RFC 4330). requestTime asks one server; on success getNtpTime gives the
 * server's time, moved on by the local time elapsed since the answer came.
 */
public class NtpClient {
    private static final String TAG = "NtpClient";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    // Seconds from 1900-01-01 (NTP era) to 1970-01-01 (Unix epoch).
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    /**
     * Server time in Unix milliseconds at the moment the answer arrived, paired with
     * ntpTimeReference, the monotonic milliseconds read at that same moment.
     */
    private long ntpTime;
    private long ntpTimeReference;

    /**
     * Sends one request to host and waits at most timeout ms for its answer. Returns false on any
     * failure (unknown host, timeout, bad answer).
     */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // Mode sits in the low three bits and version in bits 3 to 5, so the first byte is 3 |
            // 24 = 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            long requestTime = System.currentTimeMillis();
            // Monotonic ticks measure the round trip, so a wall-clock change during the wait does
            // not skew responseTime.
            long requestTicks = System.nanoTime() / 1000000L;
            // The server copies this transmit timestamp into its originate field, which is read
            // back at offset 24.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(request);

            // The reply is received into the same buffer, overwriting the request.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = System.nanoTime() / 1000000L;
            long responseTime = requestTime + (responseTicks - requestTicks);

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            // Only server (4) and broadcast (5) replies are accepted; stratum 0 or above 15 marks
            // an unusable answer.
            if (mode != 4 && mode != 5) {
                android.util.Log.w(TAG, host + " answered with mode " + mode);
                return false;
            }
            if (stratum < 1 || stratum > 15) {
                android.util.Log.w(TAG, host + " answered with stratum " + stratum);
                return false;
            }
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // clock offset = ((receive - originate) + (transmit - responseTime)) / 2
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            // Example: originate 1000, receive 1510, transmit 1520 and responseTime 1030 give an
            // offset of (510 + 490) / 2 = 500, so ntpTime is 1530.
            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
            return true;
        } catch (Exception e) {
            android.util.Log.w(TAG, "request time from " + host + " failed: " + e.getMessage());
            return false;
        } finally {
            // The socket is still null when its constructor threw.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * The time of the last successful answer, moved on by the time elapsed since.
     */
    public long getNtpTime() {
        return ntpTime + (System.nanoTime() / 1000000L - ntpTimeReference);
    }

    private long read32(byte[] buffer, int offset) {
        long b0 = buffer[offset] & 0xff;
        long b1 = buffer[offset + 1] & 0xff;
        long b2 = buffer[offset + 2] & 0xff;
        long b3 = buffer[offset + 3] & 0xff;
        // Masking with 0xff stops sign extension, so the four bytes form an unsigned big-endian
        // value.
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
    }

    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts units of 1/2^32 second, so 0x80000000 adds 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        // The same scale in reverse, so 500 ms becomes 0x80000000. The lowest byte is left out
        // here and filled with random bits below.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
