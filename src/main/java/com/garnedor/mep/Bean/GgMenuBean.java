/*
 * Read-only menu node whose ids are ints, so a missing parentMenuId reads as 0; a node's parent is
 * found by matching parentMenuId against another node's id.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 描述: 系统菜单（行业分类），parentMenuId为上级菜单的id
 */
public class GgMenuBean {

    public static class ListBean implements Serializable {
        private int id;
        private int parentMenuId;
        private String menuName;

        public int getId() {
            return id;
        }

        public int getParentMenuId() {
            return parentMenuId;
        }

        public String getMenuName() {
            return menuName;
        }
    }
}
