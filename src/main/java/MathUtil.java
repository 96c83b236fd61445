/**
 * Rounds doubles to the nearest long, with halves rounding upward.
 */
public final class MathUtil {

    public static long round(double value) {
        // Example: -2.5 becomes floor(-2.0) = -2.
        return (long)Math.floor(value + 0.5);
    }
}
