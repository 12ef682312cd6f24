// Stand-in (the crop layout library is not served): its box-changed listener under the shrunk name
// a.a_2; a() receives the crop box edges, in image pixels, when the user has moved or resized it.
package me.littlecheesecake.croplayout.a;

public interface a_2 {
    void a(int left, int top, int right, int bottom);
}
