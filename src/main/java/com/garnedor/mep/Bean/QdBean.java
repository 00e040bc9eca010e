/*
 * Two read-only entry types for the sign-in activity. Both carry a long startTime and an int
 * coinCount, and only the setting type adds an int id.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 描述: 签到活动，coinSetlist为7天的领取脉点设置，coinSetDetaillist为已领取的记录
 */
public class QdBean {

    public static class CoinSetlistBean implements Serializable {
        private int id;
        private int coinCount;
        private long startTime;

        public int getId() {
            return id;
        }

        public int getCoinCount() {
            return coinCount;
        }

        public long getStartTime() {
            return startTime;
        }
    }

    public static class CoinSetDetaillistBean implements Serializable {
        private int coinCount;
        private long startTime;

        public int getCoinCount() {
            return coinCount;
        }

        public long getStartTime() {
            return startTime;
        }
    }
}
