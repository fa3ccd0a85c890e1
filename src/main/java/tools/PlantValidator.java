/*
 * Accepts plant numbers of exactly five ASCII digits; null fails.
 */
package tools;

public final class PlantValidator {
    /** A plant number is 5 digits. */
    public static boolean isValid(String plantNo) {
        return plantNo != null && plantNo.matches("[0-9]{5}");
    }
}
