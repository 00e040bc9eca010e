/*
 * ListBean adds its info under the field getAdList, which is why its getter is named getGetAdList.
 */
package com.garnedor.mep.Bean;

/**
 * 描述: 首页产业资源（广告）列表
 */
public class HomeGgListBean {

    /**
     * 列表中的一条：图片列表和资源信息
     */
    public static class ListBean extends HomeListBean {
        private Info getAdList;

        public Info getGetAdList() {
            return getAdList;
        }
    }
}
