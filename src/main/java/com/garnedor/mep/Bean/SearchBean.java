/*
 * Read-only hot-search tag; sysMenuId is an int, so a missing value reads as 0 rather than null.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 描述: 热门搜索标签，sysMenuId为标签所属的菜单（信息类型）
 */
public class SearchBean {

    public static class ListBean implements Serializable {
        private String tagName;
        private int sysMenuId;

        public String getTagName() {
            return tagName;
        }

        public int getSysMenuId() {
            return sysMenuId;
        }
    }
}
