// Stand-in (the crop layout library is not served): its crop box under the shrunk name b.a_2, the
// edges x1 (left), x2 (right), y1 (top), y2 (bottom) in pixels; a()..d() set or get them.
package me.littlecheesecake.croplayout.b;

public class a_2 {
    private int x1;
    private int x2;
    private int y1;
    private int y2;

    public void a(int left) {
        x1 = left;
    }

    public void b(int right) {
        x2 = right;
    }

    public void c(int top) {
        y1 = top;
    }

    public void d(int bottom) {
        y2 = bottom;
    }

    public int a() {
        return x1;
    }

    public int b() {
        return x2;
    }

    public int c() {
        return y1;
    }

    public int d() {
        return y2;
    }
}
