/*
 * Holds the trusted-login response as public fields. The top level carries a code and a status,
 * and the nested Data object carries the token and the user details. Every value is a String,
 * including the flags, so callers compare text rather than booleans. Data's getters and setters
 * read and write the same public fields, so either route sees the same state.
 */
package com.ixraren.tvsports.model.thirdlogin;

import java.io.Serializable;

/**
 * describe: 可信登陆接口返回结果字段
 */
public class TrustLoginResult implements Serializable{

    public String code;
    public String status;
    /**
     * Stays null until something assigns it, so check it before reading any of the user details.
     */
    public Data data;

    /**
     * Declared static, so a Data object can be created and filled without an outer result
     * instance.
     */
    public static class Data {

        public String token;
        /**
         * 是否新用户
         */
        public String isNewUser;
        /**
         * 用户名称
         */
        public String userName;
        /**
         * 用户Id
         */
        public String ppId;
        /**
         * 手机号
         */
        public String mobile;
        /**
         * sn账号
         */
        public String snId;
        /**
         * 是否更新用户信息
         */
        public String isUpFlag;

        /**
         * Returns the raw flag text; reading it as yes or no is left to the caller.
         */
        public String getIsNewUser() {
            return isNewUser;
        }

        public void setIsNewUser(String isNewUser) {
            this.isNewUser = isNewUser;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPpId() {
            return ppId;
        }

        public void setPpId(String ppId) {
            this.ppId = ppId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getSnId() {
            return snId;
        }

        public void setSnId(String snId) {
            this.snId = snId;
        }

        public String getIsUpFlag() {
            return this.isUpFlag;
        }

        public void setIsUpFlag(String isUpFlag) {
            this.isUpFlag = isUpFlag;
        }
    }
}
