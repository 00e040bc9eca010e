package com.garnedor.mep.customView;

/**
 * 首页轮播图的管理者。HomeFragment只留着这个类型的字段(mAutoPlayManager)，
 * 轮播本身(InitBanner)在现有代码里没有接上，所以这里没有成员
 */
public class AutoPlayManager {
}
