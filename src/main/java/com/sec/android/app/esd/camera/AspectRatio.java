/*
 * Reduces a width and height by their greatest common divisor so equal shapes compare, hash and
 * print the same.
 */
package com.sec.android.app.esd.camera;

/**
 * A width:height ratio kept in lowest terms, so 1440x1080 and 4x3 are the same key in SizeMap.
 */
public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * For 1440 and 1080, gcd gives 360, so the ratio is 4:3. x and y must not both be 0, since gcd
     * would then be 0 and the division would throw.
     */
    public static AspectRatio of(int x, int y) {
        int g = gcd(x, y);
        return new AspectRatio(x / g, y / g);
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    /**
     * Reduces the size the same way, so 1920x1440 also matches 4:3.
     */
    public boolean matches(CameraSize size) {
        int g = gcd(size.getWidth(), size.getHeight());
        return x == size.getWidth() / g && y == size.getHeight() / g;
    }

    /**
     * Width over height; camera sizes are landscape, so this is the long side over the short.
     */
    public float getRatio() {
        return (float) x / y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio other = (AspectRatio) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        // Swaps the halves of x before the XOR, so an x and y of equal value do not cancel to 0.
        return y ^ ((x << 16) | (x >>> 16));
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
