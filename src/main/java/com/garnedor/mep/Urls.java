/*
 * Table of backend endpoint addresses, each a public static String built by concatenating
 * StartActivity.backendEnvironement with a path. Java evaluates these initializers once, when Urls
 * is first initialized, so whatever backendEnvironement holds at that moment is fixed into every
 * field. Later changes to backendEnvironement do not reach these fields. url is the exception: it
 * starts empty and is assigned separately, and because no field is final, any code can overwrite
 * an address at runtime.
 */
package com.garnedor.mep;

import com.garnedor.mep.activity.StartActivity;

/**
 * 后台接口地址。StartActivity（以及 LoginActivity 等）在版本检查后先设置 StartActivity.backendEnvironement
 * （后台地址 + "/restful"）和 url，之后才会用到这里的其它地址，所以它们在本类加载时由 backendEnvironement 拼出。
 */
public class Urls {

    /** 后台根地址，图片、文件等相对路径拼在它后面 */
    public static String url = "";

    /** 分享到微信的网页地址 */
    public static String net = StartActivity.backendEnvironement + "/share/index.html";

    // account
    public static String Login = StartActivity.backendEnvironement + "/account/Login";
    /**
     * Worked example: if backendEnvironement is H + "/restful" when Urls loads, this field becomes
     * H + "/restful/account/getCode"; the rest of the account group shares this prefix.
     */
    public static String getCode = StartActivity.backendEnvironement + "/account/getCode";
    /**
     * Field names copy the path segments, but only the string literal decides the address, so
     * renaming a field leaves the route unchanged while editing the literal changes it.
     */
    public static String register = StartActivity.backendEnvironement + "/account/register";
    public static String modefyPassword = StartActivity.backendEnvironement + "/account/modefyPassword";
    public static String loginOff = StartActivity.backendEnvironement + "/account/loginOff";
    /**
     * If backendEnvironement were still null when Urls initializes, Java concatenation would turn
     * it into the text "null", so each address here would begin with "null" instead of the backend
     * root.
     */
    public static String getAccountBySignature = StartActivity.backendEnvironement + "/account/getAccountBySignature";
    public static String getAccountInfoForOthers = StartActivity.backendEnvironement + "/account/getAccountInfoForOthers";
    /**
     * A separate route from getAccountInfoForOthers; the two strings differ only by the suffix
     * BySaId.
     */
    public static String getAccountInfoForOthersBySaId = StartActivity.backendEnvironement + "/account/getAccountInfoForOthersBySaId";
    public static String getPersonalCenter = StartActivity.backendEnvironement + "/account/getPersonalCenter";
    /**
     * Mixes snake_case with the camelCase of the neighbouring routes, because the field name
     * follows the path as written.
     */
    public static String modify_personal_information = StartActivity.backendEnvironement + "/account/modify_personal_information";
    public static String update_account_info = StartActivity.backendEnvironement + "/account/update_account_info";
    public static String iviteCode = StartActivity.backendEnvironement + "/account/iviteCode";
    /**
     * Starts with a capital letter, like Login, because the field copies the path segment.
     */
    public static String AddFriendsByPhone = StartActivity.backendEnvironement + "/account/AddFriendsByPhone";
    public static String addAdvice = StartActivity.backendEnvironement + "/account/addAdvice";
    public static String becomeAdmin = StartActivity.backendEnvironement + "/account/becomeAdmin";
    /**
     * personalVerify and companyVerify differ only in the first word of the route.
     */
    public static String personalVerify = StartActivity.backendEnvironement + "/account/personalVerify";
    /**
     * Last of the account group; every address above begins with the same backendEnvironement
     * value captured at class initialization.
     */
    public static String companyVerify = StartActivity.backendEnvironement + "/account/companyVerify";

    // home
    public static String getHotIndexList = StartActivity.backendEnvironement + "/home/getHotIndexList";
    /**
     * Home group addresses follow the same pattern with /home/ in the middle, e.g.
     * H/restful/home/getManufactureList.
     */
    public static String getManufactureList = StartActivity.backendEnvironement + "/home/getManufactureList";
    public static String getServiceList = StartActivity.backendEnvironement + "/home/getServiceList";
    public static String getAdListByType = StartActivity.backendEnvironement + "/home/getAdListByType";
    public static String getAreaList = StartActivity.backendEnvironement + "/home/getAreaList";
    /**
     * Like every entry here this field is not final, so assigning a new value anywhere changes it
     * for all later readers in the process.
     */
    public static String getBannerList = StartActivity.backendEnvironement + "/home/getBannerList";
    public static String getMenuList = StartActivity.backendEnvironement + "/home/getMenuList";
    public static String getActivityList = StartActivity.backendEnvironement + "/home/getActivityList";
    public static String wetherBegin = StartActivity.backendEnvironement + "/home/wetherBegin";
    /**
     * getMepBean here and myMepBean in the pay group are different routes under different groups.
     */
    public static String getMepBean = StartActivity.backendEnvironement + "/home/getMepBean";
    public static String getHotTagList = StartActivity.backendEnvironement + "/home/getHotTagList";
    /**
     * Two search routes side by side that differ only in the last segment, ByTag versus ByTitle.
     */
    public static String queryInfoByTag = StartActivity.backendEnvironement + "/home/queryInfoByTag";
    public static String queryInfoByTitle = StartActivity.backendEnvironement + "/home/queryInfoByTitle";
    public static String getPopularTags = StartActivity.backendEnvironement + "/home/getPopularTags";

    // info
    public static String getManufactureDetailById = StartActivity.backendEnvironement + "/info/getManufactureDetailById";
    /**
     * Info group addresses use /info/, e.g. H/restful/info/getServiceDetailById.
     */
    public static String getServiceDetailById = StartActivity.backendEnvironement + "/info/getServiceDetailById";
    public static String getAdDetailById = StartActivity.backendEnvironement + "/info/getAdDetailById";
    public static String addSubscription = StartActivity.backendEnvironement + "/info/addSubscription";
    public static String deleteSubscription = StartActivity.backendEnvironement + "/info/deleteSubscription";
    public static String getCommentaryCoinValue = StartActivity.backendEnvironement + "/info/getCommentaryCoinValue";
    public static String bidManufactureById = StartActivity.backendEnvironement + "/info/bidManufactureById";
    /**
     * The update and delete variants reuse the bid route's name with a prefix, and each is still a
     * distinct address.
     */
    public static String updateBidManufactureById = StartActivity.backendEnvironement + "/info/updateBidManufactureById";
    public static String getInfoCommentary = StartActivity.backendEnvironement + "/info/getInfoCommentary";
    public static String deleteBidManufactureById = StartActivity.backendEnvironement + "/info/deleteBidManufactureById";
    public static String demandConfirmCompletion = StartActivity.backendEnvironement + "/info/demandConfirmCompletion";
    public static String overManufactureById = StartActivity.backendEnvironement + "/info/overManufactureById";
    public static String deleteDemand = StartActivity.backendEnvironement + "/info/deleteDemand";
    public static String setMSGPushFlag = StartActivity.backendEnvironement + "/info/setMSGPushFlag";
    public static String addAccusation = StartActivity.backendEnvironement + "/info/addAccusation";
    public static String addDemandVerification = StartActivity.backendEnvironement + "/info/addDemandVerification";
    public static String selectByTypeAndID = StartActivity.backendEnvironement + "/info/selectByTypeAndID";
    public static String getRealeaseCoinByID = StartActivity.backendEnvironement + "/info/getRealeaseCoinByID";
    /**
     * Routes with a _v2 suffix or a trailing digit, such as addDemand2, are distinct literals, and
     * each must match its server route exactly.
     */
    public static String addManufacture_v2 = StartActivity.backendEnvironement + "/info/addManufacture_v2";
    public static String addService_v2 = StartActivity.backendEnvironement + "/info/addService_v2";
    public static String addAD_v2 = StartActivity.backendEnvironement + "/info/addAD_v2";
    public static String addDemand2 = StartActivity.backendEnvironement + "/info/addDemand2";
    public static String updateDemand = StartActivity.backendEnvironement + "/info/updateDemand";
    public static String getDemandDetailsById = StartActivity.backendEnvironement + "/info/getDemandDetailsById";
    /**
     * The stick-related routes follow; each is a separate literal, so adding one means another
     * line built from the same prefix.
     */
    public static String getStickCoinValueByArea = StartActivity.backendEnvironement + "/info/getStickCoinValueByArea";
    public static String addInfoStickImmediately = StartActivity.backendEnvironement + "/info/addInfoStickImmediately";
    public static String addInfoStick = StartActivity.backendEnvironement + "/info/addInfoStick";
    public static String refreshStick = StartActivity.backendEnvironement + "/info/refreshStick";
    /**
     * The three release-list routes differ only in Ongoing, Closed or Expired.
     */
    public static String getReleaseOngoingList = StartActivity.backendEnvironement + "/info/getReleaseOngoingList";
    public static String getReleaseClosedList = StartActivity.backendEnvironement + "/info/getReleaseClosedList";
    public static String getReleaseExpiredList = StartActivity.backendEnvironement + "/info/getReleaseExpiredList";
    /**
     * getSubscriptionInfo and getSubscriptionBu share a stem but are separate routes.
     */
    public static String getSubscriptionInfo = StartActivity.backendEnvironement + "/info/getSubscriptionInfo";
    public static String getSubscriptionBu = StartActivity.backendEnvironement + "/info/getSubscriptionBu";
    public static String getPushMessageRecord = StartActivity.backendEnvironement + "/info/getPushMessageRecord";
    public static String updatePushMessage = StartActivity.backendEnvironement + "/info/updatePushMessage";
    public static String getMyBidList = StartActivity.backendEnvironement + "/info/getMyBidList";

    // pay
    public static String myMepBean = StartActivity.backendEnvironement + "/pay/myMepBean";
    /**
     * Pay group addresses use /pay/, e.g. H/restful/pay/addOrder.
     */
    public static String addOrder = StartActivity.backendEnvironement + "/pay/addOrder";
    public static String getalpayOrderDetails = StartActivity.backendEnvironement + "/pay/getalpayOrderDetails";
    /**
     * Callback routes are ordinary entries in this table, built from the same prefix as the
     * request routes.
     */
    public static String aliPaySynchronousCallback = StartActivity.backendEnvironement + "/pay/aliPaySynchronousCallback";
    public static String myAccount = StartActivity.backendEnvironement + "/pay/myAccount";
    public static String purchaseAccount = StartActivity.backendEnvironement + "/pay/purchaseAccount";
    public static String paymentAccount = StartActivity.backendEnvironement + "/pay/paymentAccount";
    public static String getRenewedGroupList = StartActivity.backendEnvironement + "/pay/getRenewedGroupList";
    /**
     * groupPay and the callback route after it are paired only by name; nothing here ties them
     * together.
     */
    public static String groupPay = StartActivity.backendEnvironement + "/pay/groupPay";
    /**
     * A typo in any literal such as this one yields a wrong address that raises no error until a
     * request is made with it.
     */
    public static String groupPaySimultaneousCallbackByAli = StartActivity.backendEnvironement + "/pay/groupPaySimultaneousCallbackByAli";

    // group
    public static String getGroupList = StartActivity.backendEnvironement + "/group/getGroupList";
    /**
     * Group addresses use /group/, e.g. H/restful/group/searchGroup.
     */
    public static String searchGroup = StartActivity.backendEnvironement + "/group/searchGroup";
    public static String getGroupInventory = StartActivity.backendEnvironement + "/group/getGroupInventory";
    public static String getWXGroupSharingTitle = StartActivity.backendEnvironement + "/group/getWXGroupSharingTitle";
    public static String reservationGroupQuota = StartActivity.backendEnvironement + "/group/reservationGroupQuota";
    public static String setGroupAdmin = StartActivity.backendEnvironement + "/group/setGroupAdmin";
    public static String cancelGroupAdmin = StartActivity.backendEnvironement + "/group/cancelGroupAdmin";
    public static String changeGroupOwner = StartActivity.backendEnvironement + "/group/changeGroupOwner";
    public static String requestLeaveGroup = StartActivity.backendEnvironement + "/group/requestLeaveGroup";
    public static String groupAccusationTextList = StartActivity.backendEnvironement + "/group/groupAccusationTextList";
    public static String groupAccusation = StartActivity.backendEnvironement + "/group/groupAccusation";
    public static String addAccessToGroupRecord = StartActivity.backendEnvironement + "/group/addAccessToGroupRecord";
    /**
     * sharingInfoValidation and the next entry are group routes, and both resolve from the prefix
     * captured at class initialization.
     */
    public static String sharingInfoValidation = StartActivity.backendEnvironement + "/group/sharingInfoValidation";
    public static String getInventorywhileSharingAD = StartActivity.backendEnvironement + "/group/getInventorywhileSharingAD";
    /**
     * Last group entry; the file-upload address after it uses /file/ with the same prefix.
     */
    public static String getMySendList = StartActivity.backendEnvironement + "/group/getMySendList";

    // file
    public static String uploadFiles = StartActivity.backendEnvironement + "/file/uploadFiles";

}
