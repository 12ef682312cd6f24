package com.sec.android.app.esd.camera;

import android.support.annotation.NonNull;

/**
 * A width and height in pixels, ordered by area.
 */
public class CameraSize implements Comparable<Object>{
    private final int width;
    private final int height;

    
    /**
     * Ordered by area only. A TreeSet of these therefore treats different shapes with equal area,
     * such as 4x3 and 6x2, as the same element.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        CameraSize size = (CameraSize)another;
        return compareArea(size);
    }

    /**
     * Create a new instance
     *
     * @param width  The width of the size, in pixels
     * @param height The height of the size, in pixels
     */
    public CameraSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    /**
     * Get the width for this size, in pixels
     * @return The width
     */
    public int getWidth(){
        return width;
    }

    /**
     * Get the height for this size, in pixels
     * @return The height
     */
    public int getHeight(){
        return height;
    }

    @Override
    public boolean equals(Object obj){
        boolean result = false;
        if (obj != null){
            if (this == obj){
                result = true;
            }else if (obj.getClass() == this.getClass()){
                final CameraSize other = (CameraSize) obj;
                result = (this.width == other.width) && (this.height == other.height);
            }
        }
        return result;
    }

    @Override
    public String toString(){
        return width + "x" + height;
    }

    @Override
    public int hashCode(){
        // Rotates width by 16 bits and XORs in height, so swapped dimensions usually hash
        // differently.
        return (height ^ ((width << 16) | (width >>> 16)));
    }

    /**
     * The result is the difference of the areas. Its sign gives the order, and it is 0 for equal
     * areas.
     */
    public int compareArea(@NonNull CameraSize right) {
        return this.width * this.height - right.width * right.height;
    }
}
