/*
 * Presets the inherited businessType to "4" in the constructor; the rest is inherited unchanged.
 */
package com.garnedor.mep.fragment;

/**
 * 采购需求详情页（OrderContentActivity2）的抢单列表，参数 correlationId；信息类型 4。
 */
public class RobOrderListFragment2 extends RobOrderListFragment {

    public RobOrderListFragment2() {
        businessType = "4";
    }
}
