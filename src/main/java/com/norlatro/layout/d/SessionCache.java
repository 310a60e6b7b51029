/*
 * Holds session state in static fields shared across the whole process: the notice list, refresh
 * token, cached and current user, NowTimeInfo, float info, protocol pop-up info and role info.
 * Getters return stored values, lazily create empty defaults, or derive flags and storage settings
 * from the NowTimeInfo set through setNowTimeInfo. The user getters and setters lock the class
 * monitor, while the other fields are read and written without locking. The login helpers read the
 * locally stored user through LocalUserStore and close it, then start a login through LoginService
 * or LoginManager.
 */
package com.norlatro.layout.d;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.NowTimeInfo;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.UserProtocolPopInfo;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.f.LoginManager;
import com.norlatro.layout.g.LoginService;
import com.norlatro.messagecollect.CollectManager;

import java.util.ArrayList;

public class SessionCache {

    private static ArrayList<NoticeInfo> noticeList;
    private static String refreshToken;
    private static UserInfo cachedUser;
    private static UserInfo currentUser;
    private static NowTimeInfo nowTimeInfo;
    private static FloatInfoResponse floatInfo;
    private static UserProtocolPopInfo userProtocolPopInfo;
    private static RoleInfo roleInfo;

    public static UserInfo getCachedUserInfo() {
        // Locks the same class monitor that the static synchronized setters use, so reads and
        // writes of the user fields are serialized. Callers get a new UserInfo built from the
        // stored one, not the stored reference.
        synchronized (SessionCache.class) {
            if (cachedUser != null) {
                return new UserInfo(cachedUser, true);
            }
            return null;
        }
    }

    public static NowTimeInfo getNowTimeInfo() {
        // The lazily created empty object is stored. After this call, isCertified and the other
        // checks see a non-null object and fall back on its empty fields.
        if (nowTimeInfo == null) {
            nowTimeInfo = new NowTimeInfo();
        }
        return nowTimeInfo;
    }

    public static boolean isCertified() {
        // With no info or an empty status the method returns true. Otherwise only the value "1"
        // returns true.
        if (nowTimeInfo != null && !TextUtils.isEmpty(nowTimeInfo.getCertificationsStatus())) {
            return "1".equals(nowTimeInfo.getCertificationsStatus());
        } else {
            return true;
        }
    }

    public static boolean isPayRestricted() {
        // Defaults the same way as isCertified: it returns true until a non-empty status arrives,
        // after which only "1" yields true.
        if (nowTimeInfo != null && !TextUtils.isEmpty(nowTimeInfo.getPayRestrictStatus())) {
            return "1".equals(nowTimeInfo.getPayRestrictStatus());
        } else {
            return true;
        }
    }

    public static boolean isAuthOnStart() {
        if (nowTimeInfo != null && !TextUtils.isEmpty(nowTimeInfo.getAuthTiming())) {
            // Unlike the two checks above, this one defaults to false. Only the value "2" returns
            // true.
            return "2".equals(nowTimeInfo.getAuthTiming());
        }
        return false;
    }

    public static FloatInfoResponse getFloatInfo() {
        return floatInfo;
    }

    public static RoleInfo getRoleInfo() {
        // The fallback RoleInfo is not stored, so each call made before a role is set returns a
        // new empty object, and changes to it are lost.
        return roleInfo == null ? new RoleInfo() : roleInfo;
    }

    public static ArrayList<NoticeInfo> getNoticeList() {
        // Returns the live shared list, so a caller that modifies it changes what every later
        // reader sees.
        if (noticeList == null) {
            noticeList = new ArrayList<>();
        }
        return noticeList;
    }

    public static UserProtocolPopInfo getUserProtocolPopInfo() {
        return userProtocolPopInfo;
    }

    public static void setNowTimeInfo(NowTimeInfo nowTimeInfo) {
        // Copies the two force-bind-phone flags from the previous object into the incoming one, so
        // replacing NowTimeInfo keeps them. Passing null clears the stored info.
        if (SessionCache.nowTimeInfo != null && nowTimeInfo != null) {
            nowTimeInfo.setForceBindPhoneByLogin(SessionCache.nowTimeInfo.isForceBindPhoneByLogin());
            nowTimeInfo.setForceBindPhoneByRegister(SessionCache.nowTimeInfo.isForceBindPhoneByRegister());
        }
        SessionCache.nowTimeInfo = nowTimeInfo;
    }

    public static void setRoleInfo(RoleInfo roleInfo) {
        SessionCache.roleInfo = roleInfo;
    }

    public static synchronized void setCurrentUser(UserInfo currentUser) {

        SessionCache.currentUser = currentUser;
        // A null user or an empty user name leaves the collector's unique ID unchanged.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getUserName())) {
            CollectManager.getInstance().setUserUniqueID(SessionCache.currentUser.getUserName());
        }
    }

    public static void setUserProtocolPopInfo(UserProtocolPopInfo userProtocolPopInfo) {
        SessionCache.userProtocolPopInfo = userProtocolPopInfo;
    }

    public static void setFloatInfo(FloatInfoResponse floatInfo) {
        SessionCache.floatInfo = floatInfo;
    }

    /**
     * 弹出用户协议，同意后用token登录，否则使用保存的account登录
     */
    public static void showUserProtocolPopUp(final Activity activity) {
        final LocalUserStore localUserStore = new LocalUserStore(activity);
        final UserInfo userInfo = localUserStore.getLatestUser();
        localUserStore.close();
        String name = userInfo.getAccount();
        String password = userInfo.getPassword();
        // Only a stored user with both an account and a password gets the protocol prompt.
        // Otherwise the saved-account login runs directly.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
            new LoginService().showUserProtocol(activity, userInfo.getUserName(), new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object obj) {
                    // Result code 1 logs in with the stored access and refresh tokens. Any other
                    // code falls back to the saved-account login.
                    if (resultCode == 1) {
                        Log.d("userProtocolPopUp", "同意");
                        new LoginService().loginByToken(activity, userInfo.getAccessToken(), userInfo.getRefreshToken(), userInfo.getUserName(), userInfo.getAccount(), userInfo.getLoginType());
                    } else {
                        Log.d("userProtocolPopUp", "拒绝");
                        loginWithSavedAccount(activity);
                    }
                }

            });
        } else {
            loginWithSavedAccount(activity);
        }
    }

    /**
     * 使用account登录
     */
    public static void loginWithAccount(Context context, String account, String password) {
        LoginManager.getInstance().loginByAccount(context, account, password);
    }

    public static synchronized void setCachedUserInfo(UserInfo cachedUser) {
        SessionCache.cachedUser = cachedUser;
    }

    public static void setNoticeList(ArrayList<NoticeInfo> list) {
        // Refills the existing list in place rather than replacing it, so references already
        // handed out by getNoticeList see the new notices.
        if (noticeList == null) {
            noticeList = new ArrayList<>();
        }
        noticeList.clear();
        noticeList.addAll(list);
    }

    public static String getAccesKey() {
        // Each storage getter here returns an empty string when the info, its AliOSSData or the
        // field itself is missing, so callers never get null from them.
        if (nowTimeInfo != null && nowTimeInfo.getAliOSSData() != null && !TextUtils.isEmpty(nowTimeInfo.getAliOSSData().getAccesKey())) {
            return nowTimeInfo.getAliOSSData().getAccesKey();
        }
        return "";
    }

    public static String getBucket() {
        if (nowTimeInfo != null && nowTimeInfo.getAliOSSData() != null && !TextUtils.isEmpty(nowTimeInfo.getAliOSSData().getBucket())) {
            return nowTimeInfo.getAliOSSData().getBucket();
        }
        return "";
    }

    public static String getEndPoint() {
        if (nowTimeInfo != null && nowTimeInfo.getAliOSSData() != null && !TextUtils.isEmpty(nowTimeInfo.getAliOSSData().getEndPoint())) {
            return nowTimeInfo.getAliOSSData().getEndPoint();
        }
        return "";
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static String getSerectKey() {
        if (nowTimeInfo != null && nowTimeInfo.getAliOSSData() != null && !TextUtils.isEmpty(nowTimeInfo.getAliOSSData().getSerectKey())) {
            return nowTimeInfo.getAliOSSData().getSerectKey();
        }
        return "";
    }

    public static UserInfo getUserInfo() {
        synchronized (SessionCache.class) {
            if (currentUser != null) {
                return new UserInfo(currentUser, true);
            }
            return null;
        }
    }

    /**
     * 使用之前保存的account登录
     */
    public static void loginWithSavedAccount(Context context) {
        // Uses the getSavedUser record rather than getLatestUser. The store is closed before the
        // login starts.
        LocalUserStore localUserStore = new LocalUserStore(context);
        UserInfo userInfo = localUserStore.getSavedUser();
        localUserStore.close();
        LoginManager.getInstance().loginByAccount(context, userInfo.getAccount(), userInfo.getPassword());
    }

    public static void setRefreshToken(String refreshToken) {
        SessionCache.refreshToken = refreshToken;
    }
}
