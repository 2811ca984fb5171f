/*
 * Gson target for the login reply. A nested User carries the login name, real name, user type code
 * and area, all as read-only strings.
 */
package com.evvotro.gov.response;

/**
 * 登录返回的用户信息
 */
public class LoginResonse {
    private User user;

    public User getUser() {
        return user;
    }

    public static class User {
        private String loginName;
        private String realName;
        private String userType;
        private String area;

        public String getLoginName() {
            return loginName;
        }

        public String getRealName() {
            return realName;
        }

        public String getUserType() {
            return userType;
        }

        public String getArea() {
            return area;
        }
    }
}
