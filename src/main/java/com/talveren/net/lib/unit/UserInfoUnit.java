/*
 * Keeps the logged-in user's session in the UserInfo preferences, and an app lock flag with
 * per-user lock passwords in the passwordLock preferences, all through one shared instance. The
 * name, last used name and user ID are read once at construction and then mirrored in fields.
 * loginUserInfo and loginOut update those fields together with the stored values. A user ID of 0
 * marks the logged-out state, which tokenIsAlive treats as alive.
 */
package com.talveren.net.lib.unit;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoUnit {

    public static final int TYPE_GREE = 0x00000000;
    public static final int TYPE_QQ = 0x00000001;
    private SharedPreferences mUserInfo;
    private SharedPreferences mPasswordLock;
    /**
     * The icon is held only in memory; it is never written to or read from preferences.
     */
    private String userIcon;
    private String userName;
    private String usedUserName;
    private long userId;
    private static final String USER_NAME = "userName";
    private static final String USED_USER_NAME = "usedUserName";
    private static final String USER_ALIVE = "userALive";
    private static final String USER_ID = "userId";
    private static final String USER_PASSWORD = "userPassword";
    private static final String USER_TOKEN = "userToken";
    private static final String USER_TYPE = "userType";
    private static final String USER_LOGIN_TIME = "USER_LOGIN_TIME";
    private final String PASSWORD_ENABLE = "password_enable";
    private static UserInfoUnit mUserInfoUnit;

    private UserInfoUnit(Context context) {
        mPasswordLock = context.getSharedPreferences("passwordLock", Context.MODE_PRIVATE);
        mUserInfo = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        usedUserName = mUserInfo.getString(USED_USER_NAME, null);
        userName = mUserInfo.getString(USER_NAME, null);
        userId = mUserInfo.getLong(USER_ID, 0);
    }

    /**
     * The first Context passed creates the instance, and contexts passed on later calls are
     * ignored.
     */
    public static UserInfoUnit getInstance(Context context) {
        if (mUserInfoUnit == null)
            mUserInfoUnit = new UserInfoUnit(context);
        return mUserInfoUnit;
    }

    public void loginUserInfo(int userType, long userId, String name,
                              String token, int alive) {
        // The cached fields change before commit and the commit result is not checked, so they
        // hold the new user even if the synchronous write returns false.
        SharedPreferences.Editor edit = mUserInfo.edit();
        // USED_USER_NAME is written here but not cleared by loginOut, so the last signed-in name
        // survives a logout.
        edit.putString(USED_USER_NAME, name);
        edit.putString(USER_NAME, name);
        edit.putLong(USER_ID, userId);
        edit.putInt(USER_TYPE, userType);
        edit.putString(USER_TOKEN, token);
        edit.putInt(USER_ALIVE, alive);
        edit.putLong(USER_LOGIN_TIME, System.currentTimeMillis());
        setUserIcon(userIcon);
        setUsedUserName(name);
        setUserName(name);
        setUserId(userId);
        edit.commit();
    }

    public void loginOut() {
        // Must run before setUserId(0), because it clears the lock password stored under the
        // current user's ID. It also turns the app lock off for every user.
        setAppPasswordLockEnable(false, this.userId, "");
        SharedPreferences.Editor edit = mUserInfo.edit();
        // The token becomes an empty string rather than being removed, so getUserToken returns an
        // empty string, not null, after logout. USER_TYPE and the IPC state are left unchanged.
        edit.putString(USER_NAME, "");
        edit.putLong(USER_ID, 0);
        edit.putString(USER_TOKEN, "");
        edit.putInt(USER_ALIVE, 0);
        edit.putLong(USER_LOGIN_TIME, 0);
        edit.putString(USER_PASSWORD, "");
        setUserIcon(null);
        setUserName(null);
        setUserId(0);
        edit.commit();
    }

    public boolean tokenIsAlive() {
        // Valid while the time since login is under alive days. With alive 7 and a login 3 days
        // ago, 259,200,000 < 604,800,000 gives true, while alive 0 makes the limit 0 and the
        // result false. The 24L keeps the product in long, since int would overflow once alive
        // passes 24 days. A missing login time defaults to now, so elapsed is near 0.
        return userId == 0 ? true : System.currentTimeMillis() - mUserInfo.getLong(USER_LOGIN_TIME, System.currentTimeMillis())
                < mUserInfo.getInt(USER_ALIVE, 0) * 24L * 60 * 60 * 1000;
    }

    public String getUserToken() {
        return mUserInfo.getString(USER_TOKEN, null);
    }

    public int getUserType() {
        return mUserInfo.getInt(USER_TYPE, TYPE_GREE);
    }

    public String getLoginPsw() {
        return mUserInfo.getString(USER_PASSWORD, "");
    }

    public void saveLoginPsw(String psw) {
        SharedPreferences.Editor edit = mUserInfo.edit();
        edit.putString(USER_PASSWORD, psw);
        edit.commit();
    }

    /**
     * One enable flag covers the whole app, while each password is stored under the decimal user
     * ID; user ID 12345 uses the key 12345.
     */
    public void setAppPasswordLockEnable(boolean enable, long userId,
                                         String passWord) {
        SharedPreferences.Editor edit = mPasswordLock.edit();
        edit.putBoolean(PASSWORD_ENABLE, enable);
        edit.putString(String.valueOf(userId), passWord);
        edit.commit();
    }

    public boolean appLockEnable() {
        return mPasswordLock.getBoolean(PASSWORD_ENABLE, false);
    }

    /**
     * Takes the ID as a string, which must match the String.valueOf form used when the password
     * was saved.
     */
    public String getAppLockPassword(String userId) {
        return mPasswordLock.getString(userId, null);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsedUserName() {
        return usedUserName;
    }

    public void setUsedUserName(String name) {
        usedUserName = name;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Always returns the fixed value app, whoever is logged in.
     */
    public String getUserCid() {
        return "app";
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setIPCLoginState(boolean isLogin) {
        SharedPreferences.Editor edit = mUserInfo.edit();
        edit.putBoolean("IPC_LOGIN_STATE", isLogin);
        edit.commit();
    }

    public boolean getIPCLoginState() {
        return mUserInfo.getBoolean("IPC_LOGIN_STATE", false);
    }

}
