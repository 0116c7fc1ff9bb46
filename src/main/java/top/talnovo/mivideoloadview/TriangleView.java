/*
 * Mutable triangle data: a start corner, two target corners, the two corners currently drawn, and
 * a hex colour.
 */
package top.talnovo.mivideoloadview;

public class TriangleView {
    public int startX;
    public int startY;
    public int endX1;
    public int endY1;
    public int endX2;
    public int endY2;
    public int currentX1;
    public int currentY1;
    public int currentX2;
    public int currentY2;
    public String color;
}
