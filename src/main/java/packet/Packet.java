package packet;

import java.io.InvalidObjectException;

/**
 * One frame to or from the printer: START_BYTE, the command byte, the payload length (two bytes,
 * high byte first), the payload, then a check byte, the XOR of the command, length and payload
 * bytes.
 */
public class Packet {
    public static final byte START_BYTE = (byte) 0xAA;
    /** Start, command, two length bytes and the check byte. */
    public static final int OVERHEAD = 5;
    /**
     * Keeps a whole frame within PackageReader.MAX_APP_DATA_LENGTH; both the constructor and parse
     * reject longer payloads.
     */
    public static final int MAX_PAYLOAD = PackageReader.MAX_APP_DATA_LENGTH - OVERHEAD;

    public final byte command;
    public final byte[] data;
    public final byte[] bytes;

    public Packet(byte command) {
        this(command, new byte[0]);
    }

    public Packet(byte command, byte value) {
        this(command, new byte[]{value});
    }

    public Packet(byte command, byte value1, byte value2) {
        this(command, new byte[]{value1, value2});
    }

    public Packet(byte command, short value, boolean bigEndian) {
        // Splits a short into two payload bytes: 0x1234 gives 12 34 when bigEndian is true and 34
        // 12 otherwise.
        this(command, bigEndian ? (byte) (value >> 8) : (byte) value, bigEndian ? (byte) value : (byte) (value >> 8));
    }

    public Packet(byte command, byte[] data) {
        if (data.length > MAX_PAYLOAD) {
            throw new IllegalArgumentException("Payload too long: " + data.length);
        }
        this.command = command;
        // The caller's array is stored as it is, while bytes holds a copy, so changing the array
        // later alters getData but not the frame.
        this.data = data;
        this.bytes = new byte[data.length + OVERHEAD];
        bytes[0] = START_BYTE;
        bytes[1] = command;
        bytes[2] = (byte) (data.length >> 8);
        bytes[3] = (byte) data.length;
        System.arraycopy(data, 0, bytes, 4, data.length);
        // The check covers everything between the start byte and itself; command 0x10 with no
        // payload gives AA 10 00 00 10.
        bytes[bytes.length - 1] = check(bytes, 1, bytes.length - 1);
    }

    public final byte getCommand() {
        return command;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getLength() {
        return bytes.length;
    }

    public final byte[] getBytes() {
        return bytes;
    }

    /**
     * XOR over buf[start, end); an empty range gives 0.
     */
    public static byte check(byte[] buf, int start, int end) {
        byte check = 0;
        for (int i = start; i < end; i++) {
            check ^= buf[i];
        }
        return check;
    }

    /**
     * The packet in buf[start, end), or null while the frame is still incomplete; a bad start
     * byte, length or check, or bytes past the frame, throw.
     */
    public static Packet parse(byte[] buf, int start, int end) throws InvalidObjectException {
        int count = end - start;
        if (count <= 0) {
            return null;
        }
        if (buf[start] != START_BYTE) {
            throw new InvalidObjectException("Bad start byte");
        }
        // At least four bytes are needed before the two-byte length can be read.
        if (count < 4) {
            return null;
        }
        // Masking with 0xff stops the sign of a byte from spreading, so a length of 00 C8 reads as
        // 200, not a negative number.
        int length = ((buf[start + 2] & 0xff) << 8) | (buf[start + 3] & 0xff);
        if (length > MAX_PAYLOAD) {
            throw new InvalidObjectException("Bad length " + length);
        }
        // A payload of length 2 needs 7 bytes; with only 6, the frame is incomplete and null is
        // returned.
        if (count < length + OVERHEAD) {
            return null;
        }
        // The range must hold exactly one frame, so trailing bytes throw the same exception as a
        // bad check.
        if (count > length + OVERHEAD || check(buf, start + 1, end - 1) != buf[end - 1]) {
            throw new InvalidObjectException("Bad check");
        }
        byte[] data = new byte[length];
        System.arraycopy(buf, start + 4, data, 0, length);
        // The payload is copied out of buf, so the buffer can be reused; the constructor
        // recomputes the check, which, having just been verified, matches the received byte.
        return new Packet(buf[start + 1], data);
    }
}
