// Stand-in for weigan's LoopView selection callback: the library is not served by any registry here.
package com.weigan.loopview;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
