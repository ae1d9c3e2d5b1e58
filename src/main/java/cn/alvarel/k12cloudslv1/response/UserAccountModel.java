/*
 * Account record for a logged-in user. It holds ids, tokens, credentials, contact details, region
 * name, sex, icon and login time, plus a nested CommonInfoModel, a RelationModel and one
 * RelationListEntity. It is Serializable with a fixed version id, so every non-null object it
 * references must also be Serializable at runtime for writeObject to succeed; CommonInfoModel and
 * both relation types implement it. No field carries @Expose, and all state is set through setters
 * after the implicit no-arg constructor.
 */
package cn.alvarel.k12cloudslv1.response;

import java.io.Serializable;

public class UserAccountModel implements Serializable {


    /**
     * The fixed id is checked against serialized streams instead of a computed one, so compatible
     * field changes keep old data readable.
     */
    private static final long serialVersionUID = 82836150209342532L;
    private String mKid;
    private String mRelationToken;
    /**
     * Distinct from the password field further down: getUserPasswd and getPassword read separate
     * fields, and nothing here copies one to the other.
     */
    private String mUserPasswd;
    private String mPhone;
    private String mEmail;

    private String mSchoolToken;
    /**
     * Null until setCommonInfoModel is called, since no constructor fills it.
     */
    private CommonInfoModel mCommonInfoModel;
    private UserInfoModel mUserInfoModel;

    private String mLoginId;

    public String getLoginId() {
        return mLoginId;
    }

    public void setLoginId(String mLoginId) {
        this.mLoginId = mLoginId;
    }

    public UserInfoModel getUserInfoModel() {
        return mUserInfoModel;
    }

    public void setUserInfoModel(UserInfoModel mUserInfoModel) {
        this.mUserInfoModel = mUserInfoModel;
    }

    public String getKid() {
        return mKid;
    }

    public void setKid(String mKid) {
        this.mKid = mKid;
    }

    public String getRelationToken() {
        return mRelationToken;
    }

    public void setRelationToken(String mRelationToken) {
        this.mRelationToken = mRelationToken;
    }

    public String getUserPasswd() {
        return mUserPasswd;
    }

    public void setUserPasswd(String mUserPasswd) {
        this.mUserPasswd = mUserPasswd;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }


    public String getSchoolToken() {
        return mSchoolToken;
    }

    public void setSchoolToken(String mSchoolToken) {
        this.mSchoolToken = mSchoolToken;
    }

    public CommonInfoModel getCommonInfoModel() {
        return mCommonInfoModel;
    }

    public void setCommonInfoModel(CommonInfoModel mCommonInfoModel) {
        this.mCommonInfoModel = mCommonInfoModel;
    }

    /**
     * 登录后，该接口返回的app通用的信息model
     */
    public static class CommonInfoModel implements Serializable {

        /**
         * These four strings are set only through the constructor or setters, and nothing here
         * checks their format.
         */
        private String mFileUrl;


        private String mFileUpUrl;


        private String mPreviewUrl;


        private String mWebViewHost;

        /**
         * Leaves all four strings null.
         */
        public CommonInfoModel() {
        }

        /**
         * Arguments map in order to mFileUrl, mFileUpUrl, mPreviewUrl and mWebViewHost. All are
         * Strings, so a swapped pair still compiles.
         */
        public CommonInfoModel(String mFileUrl, String mFileUpUrl, String mPreviewUrl, String mWebViewHost) {
            this.mFileUrl = mFileUrl;
            this.mFileUpUrl = mFileUpUrl;
            this.mPreviewUrl = mPreviewUrl;
            this.mWebViewHost = mWebViewHost;
        }

        public String getFileUrl() {
            return mFileUrl;
        }

        public void setFileUrl(String mFileUrl) {
            this.mFileUrl = mFileUrl;
        }

        public String getFileUpUrl() {
            return mFileUpUrl;
        }

        public void setFileUpUrl(String mFileUpUrl) {
            this.mFileUpUrl = mFileUpUrl;
        }

        public String getPreviewUrl() {
            return mPreviewUrl;
        }

        public void setPreviewUrl(String mPreviewUrl) {
            this.mPreviewUrl = mPreviewUrl;
        }

        public String getWebViewHost() {
            return mWebViewHost;
        }

        public void setWebViewHost(String mWebViewHost) {
            this.mWebViewHost = mWebViewHost;
        }
    }

    //个人信息界面用
    private String mRegoinName;

    /**
     * The field and its accessors use the spelling Regoin, and callers must match it.
     */
    public String getRegoinName() {
        return mRegoinName;
    }

    public void setRegoinName(String mRegoinName) {
        this.mRegoinName = mRegoinName;
    }

    /**
     * Holds one entry alongside the whole relationModel. Nothing here checks that the entry
     * belongs to that model's list, so the two are set independently.
     */
    public RelationModel.RelationListEntity getRelationListEntity() {
        return relationListEntity;
    }

    public void setRelationListEntity(RelationModel.RelationListEntity relationListEntity) {
        this.relationListEntity = relationListEntity;
    }

    private RelationModel.RelationListEntity relationListEntity;

    private RelationModel relationModel;

    /**
     * Null until setRelationModel is called, and its own list may also be null.
     */
    public RelationModel getRelationModel() {
        return relationModel;
    }

    public void setRelationModel(RelationModel relationModel) {
        this.relationModel = relationModel;
    }



    /**
     * 用户性别
     */
    private int sex;

    /**
     * An int that defaults to 0 when never set.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    public void setUserIcon(String mUserIcon) {
        this.mUserIcon = mUserIcon;
    }

    /**
     * 用户图像地址
     */
    private String mUserIcon;


    /**
     * 登录时间
     */
    private long login_time;

    /**
     * A long that stays 0 until setLogin_time, and it keeps whatever value the caller stores, with
     * no conversion.
     */
    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    /**
     * Separate from mUserPasswd; each has its own getter and setter.
     */
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
