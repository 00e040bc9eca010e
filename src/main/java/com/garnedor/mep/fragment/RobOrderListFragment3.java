/*
 * Presets the inherited businessType to "5" in the constructor; everything else is inherited
 * unchanged.
 */
package com.garnedor.mep.fragment;

/**
 * 资源详情页（OrderContentActivity3）的留言列表，参数 correlationId 和 businessType（信息类型，缺省 5）。
 */
public class RobOrderListFragment3 extends RobOrderListFragment {

    public RobOrderListFragment3() {
        businessType = "5";
    }
}
