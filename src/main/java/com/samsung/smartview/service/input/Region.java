/*
 * Screen rectangle whose float coordinates are truncated to ints; toString joins them with commas.
 */
package com.samsung.smartview.service.input;

public class Region {
    int left;
    int top;
    int width;
    int height;

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }


    /**
     * Casts drop the fraction toward zero: Region(10.7f, 2.2f, 100.9f, 50f) prints as
     * "10,2,100,50".
     */
    public Region(float left, float top, float width, float height) {
        this.left = (int)left;
        this.top = (int)top;
        this.width = (int)width;
        this.height = (int)height;
    }

    @Override
    public String toString() {
        return left
                + "," + top
                + "," + width
                + "," + height;
    }
}
