/*
 * ListBean adds the need info under the field getServiceList on top of HomeListBean's shared image
 * list.
 */
package com.garnedor.mep.Bean;

/**
 * 描述: 首页采购需求列表
 */
public class HomeXqListBean {

    /**
     * 列表中的一条：图片列表和需求信息
     */
    public static class ListBean extends HomeListBean {
        private Info getServiceList;

        public Info getGetServiceList() {
            return getServiceList;
        }
    }
}
