/*
 * ListBean adds the order info under the field getManufactureList on top of HomeListBean's shared
 * image list.
 */
package com.garnedor.mep.Bean;

/**
 * 描述: 首页外协订单列表
 */
public class HomeZzListBean {

    /**
     * 列表中的一条：图片列表和订单信息
     */
    public static class ListBean extends HomeListBean {
        private Info getManufactureList;

        public Info getGetManufactureList() {
            return getManufactureList;
        }
    }
}
