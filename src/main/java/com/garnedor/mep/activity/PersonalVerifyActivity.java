/*
 * Reuses the whole verification flow of CompanyVerifyActivity by filling its protected settings
 * with the personal layout, view ids, hint texts and form keys. It overrides verifyUrl so the
 * submission goes to the personal endpoint.
 */
package com.garnedor.mep.activity;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;

/**
 * 个人认证：填写真实姓名、身份证号并上传手持身份证照片，提交后台审核。
 * 从注册界面进入时（extra action 为 "fromRegister"）提交或返回后进入首页，并带上 neteaseToken。
 * 流程同企业认证（CompanyVerifyActivity），换成个人的界面、提示语和提交字段。
 */
public class PersonalVerifyActivity extends CompanyVerifyActivity {

    /**
     * Set in the constructor, which runs before any lifecycle callback of the activity.
     */
    public PersonalVerifyActivity() {
        layout = R.layout.activity_personal_verify;
        companyId = R.id.edit_name;
        creditCodeId = R.id.edit_id_card;
        licenseId = R.id.id_card_img;
        emptyHint = "请填写姓名和身份证号";
        imageHint = "请上传手持身份证照片";
        companyKey = "name";
        creditCodeKey = "idCard";
    }

    @Override
    protected String verifyUrl() {
        return Urls.personalVerify;
    }
}
