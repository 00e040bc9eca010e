package com.garnedor.mep.singleClass;

import com.garnedor.mep.Bean.RegionBean;

import java.util.Comparator;

public class PinyinComparator2 implements Comparator<RegionBean.ListBean.ProvinceAreaListBean> {

    /**
     * Pinyin "@" sorts before everything and "#" after everything. Equal pinyin gives 0; otherwise the
     * "@"/"#" test runs first, so o1 "@" against o2 "#" gives -1. All other pairs use plain string order.
     */
    public int compare(RegionBean.ListBean.ProvinceAreaListBean o1, RegionBean.ListBean.ProvinceAreaListBean o2) {
        if (o1.getPinYin().equals(o2.getPinYin())) {
            return 0;
        } else if (o1.getPinYin().equals("@")
                || o2.getPinYin().equals("#")) {
            return -1;
        } else if (o1.getPinYin().equals("#")
                || o2.getPinYin().equals("@")) {
            return 1;
        } else {
            return o1.getPinYin().compareTo(o2.getPinYin());
        }
    }

}
