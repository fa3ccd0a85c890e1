/*
 * Four fixed quarter-turn rotations, each keeping its angle in degrees, which value() returns
 * unchanged; Rotation270 gives 270.
 */
package app.core;

/**
 * A rotation in quarter turns; value() gives its degrees.
 */
public enum RotationAngle implements Priority {
    Rotation0(0),
    Rotation90(90),
    Rotation180(180),
    Rotation270(270);

    public final int degrees;

    private RotationAngle(int degrees) {
        this.degrees = degrees;
    }

    @Override
    public final int value() {
        return degrees;
    }
}
