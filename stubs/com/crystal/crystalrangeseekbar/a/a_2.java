// Stand-in (the Crystal Range Seekbar library is not served): its range-change listener under the
// shrunk name a.a_2; a() receives the selected min and max while a thumb moves.
package com.crystal.crystalrangeseekbar.a;

public interface a_2 {
    void a(Number minValue, Number maxValue);
}
