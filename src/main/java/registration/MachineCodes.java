/*
 * Derives both codes from CRC-32 checksums of UTF-8 text: the machine code from the upper-cased
 * MAC address, and the registration code from that machine code behind a fixed prefix.
 */
package registration;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * The registration of a printer: the machine code the user sends in, and the registration code
 * that the printer's address must match before labels print.
 */
public final class MachineCodes {
    static long crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    /** Eight hex digits from the printer's MAC address. */
    public static String machineCodeOf(String mac) {
        // Upper-casing first gives one code for lower- and upper-case forms of the same MAC; %08X
        // keeps leading zeros, so the code is always eight digits.
        return String.format(Locale.ROOT, "%08X", crc(mac.toUpperCase(Locale.ROOT)));
    }

    /** A six-digit code, never 0, which an unregistered app holds. */
    public static int regCodeOf(String mac) {
        // CRC32 gives 0 to 4294967295, so the remainder runs 0 to 899999 and the result 100000 to
        // 999999, always six digits.
        return (int) (crc("REG-" + machineCodeOf(mac)) % 900000) + 100000;
    }
}
