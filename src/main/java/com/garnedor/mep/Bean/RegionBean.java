/*
 * Three-level nested region tree: each top-level ListBean holds provinces, and each province holds
 * its cities. Every node has its own areaID, and nodes are linked only by containment and the
 * city's parentAreaID.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 地区列表（国家 -> 省 -> 市）
 */
public class RegionBean {

    public static class ListBean implements Serializable {
        private String areaID;
        private List<ProvinceAreaListBean> provinceAreaList;

        public String getAreaID() {
            return areaID;
        }

        public List<ProvinceAreaListBean> getProvinceAreaList() {
            return provinceAreaList;
        }

        public static class ProvinceAreaListBean implements Serializable {
            private String areaID;
            private String areaName;
            private String pinYin;
            /**
             * Declared as ArrayList rather than List, so the getter returns a concrete ArrayList
             * that can be passed where that type is required.
             */
            private ArrayList<CityAreaListBean> cityAreaList;

            public String getAreaID() {
                return areaID;
            }

            public String getAreaName() {
                return areaName;
            }

            public String getPinYin() {
                return pinYin;
            }

            public ArrayList<CityAreaListBean> getCityAreaList() {
                return cityAreaList;
            }

            public static class CityAreaListBean implements Serializable {
                private String areaID;
                private String areaName;
                /**
                 * Lets a city refer back to its province by id without holding the province
                 * object.
                 */
                private String parentAreaID;

                public String getAreaID() {
                    return areaID;
                }

                public String getAreaName() {
                    return areaName;
                }

                public String getParentAreaID() {
                    return parentAreaID;
                }
            }
        }
    }
}
