/*
 * Holds Android string resource ids, assigned in the static initializer.
 */
package app.core;

public final class StringResIds {
	public static int string7f150001;
	public static int string7f150004;
	public static int string7f150005;
	public static int string7f150006;
	public static int string7f150007;
	public static int string7f150008;
	/**
	 * The permission code uses this as a format string and fills in the denied permission names.
	 */
	public static int permissionDenied;
	public static int string7f150011;
	public static int string7f150012;
	public static int string7f15003b;

	static {
		string7f150001 = 2132082689;
		string7f150004 = 2132082692;
		string7f150005 = 2132082693;
		string7f150006 = 2132082694;
		string7f150007 = 2132082695;
		string7f150008 = 2132082696;
		permissionDenied = 2132082704;
		string7f150011 = 2132082705;
		string7f150012 = 2132082706;
		string7f15003b = 2132082747;
	}
}
