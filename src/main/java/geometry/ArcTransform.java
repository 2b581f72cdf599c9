package geometry;

import shape.PathTransform;

/**
 * Adds an arc starting at 180 degrees with a 90 degree sweep, sized by
 * {@code size * factor}, followed by a straight line to the scaled end point.
 */
public final class ArcTransform extends PathTransform {
    public final float defaultValue = (float) -1;

    @Override
    public final void buildPath(float factor, float current, PathSink path) {
        path.arcTo(current*factor, 180F, 90F);
        // sin(90°) is 1 and sin(0°) is 0, so the end point is (current*factor, 0). For example,
        // current 10 and factor 0.5 give (5, 0).
        path.lineTo(
                (float)(Math.sin(Math.toRadians(90F)) * current * factor),
                (float)(Math.sin(Math.toRadians(0F)) * current * factor)
        );
    }
}
