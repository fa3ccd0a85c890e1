/*
 * Holds integer identifiers in public static fields that are not final, so any code can reassign
 * them at run time and every later reader sees the new value.
 */
package printer;

public final class ResourceIds {
    public static int entry0B = 0x7f15000b;
    public static int entry0C = 0x7f15000c;
    /** "true": ask for USB permission only while the app is in the foreground. */
    public static int usbForegroundOnly = 0x7f15000d;
    public static int entry14 = 0x7f150014;
    public static int entry15 = 0x7f150015;
    public static int entry17 = 0x7f150017;
    public static int entry18 = 0x7f150018;
    public static int entry19 = 0x7f150019;
    public static int entry1A = 0x7f15001a;
    public static int entry1B = 0x7f15001b;
    public static int entry1C = 0x7f15001c;
    public static int entry1D = 0x7f15001d;
    public static int entry1E = 0x7f15001e;
    public static int entry48 = 0x7f150048;
    public static int entry49 = 0x7f150049;
}
