// Stand-in (the Crystal Range Seekbar library is not served): its final-value listener under the
// shrunk name a.b_2; a() receives the selected min and max when a thumb is let go.
package com.crystal.crystalrangeseekbar.a;

public interface b_2 {
    void a(Number minValue, Number maxValue);
}
