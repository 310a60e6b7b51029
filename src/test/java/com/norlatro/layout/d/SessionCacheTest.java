/*
 * Pins down the static state kept by SessionCache. This covers the status checks and OSS getters
 * derived from the NowTimeInfo it holds, the copies it hands out for the current and cached user,
 * and the notice list. All of it is static, so reset clears the time info and both users before
 * each test. setInfo builds NowTimeInfo from JSON through Gson, so a test sets only the fields it
 * needs.
 */
package com.norlatro.layout.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.NowTimeInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.messagecollect.CollectManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionCacheTest {

    private static void setInfo(String json) {
        SessionCache.setNowTimeInfo(new Gson().fromJson(json, NowTimeInfo.class));
    }

    private static void assertChecks(boolean certified, boolean payRestricted, boolean authOnStart) {
        assertEquals(certified, SessionCache.isCertified());
        assertEquals(payRestricted, SessionCache.isPayRestricted());
        assertEquals(authOnStart, SessionCache.isAuthOnStart());
    }

    @Before
    public void reset() {
        SessionCache.setNowTimeInfo(null);
        SessionCache.setCurrentUser(null);
        SessionCache.setCachedUserInfo(null);
    }

    @Test
    public void unknownStatusCountsAsCertifiedAndRestrictedButNotAuthOnStart() {
        // With no NowTimeInfo at all, certification and pay restriction read as on and
        // auth-on-start as off; empty strings behave the same way.
        assertChecks(true, true, false);
        setInfo("{\"certificationsStatus\":\"\",\"payRestrictStatus\":\"\",\"authTiming\":\"\"}");
        assertChecks(true, true, false);
        // Certification "0" and pay restriction "2" turn those checks off. authTiming "1" leaves
        // auth-on-start off while "2" turns it on.
        setInfo("{\"certificationsStatus\":\"0\",\"payRestrictStatus\":\"2\",\"authTiming\":\"1\"}");
        assertChecks(false, false, false);
        setInfo("{\"certificationsStatus\":\"1\",\"payRestrictStatus\":\"1\",\"authTiming\":\"2\"}");
        assertChecks(true, true, true);
    }

    @Test
    public void refreshKeepsForceBindFlagsAndOssGettersGiveEmptyOnMissingData() {
        // With no info set, the OSS getters return an empty string rather than null.
        assertEquals("", SessionCache.getAccesKey());
        // An aliOSSData object with missing or empty fields also yields empty strings.
        setInfo("{\"forceBindPhoneByLogin\":true,\"forceBindPhoneByRegister\":true,\"aliOSSData\":{\"bucket\":\"\"}}");
        assertEquals("", SessionCache.getBucket());
        assertEquals("", SessionCache.getSerectKey());

        // This set carries no force-bind fields, yet both flags from the previous set stay true,
        // so a refresh keeps them.
        setInfo("{\"aliOSSData\":{\"accesKey\":\"ak\",\"bucket\":\"b\",\"endPoint\":\"ep\",\"serectKey\":\"sk\"}}");
        assertTrue(SessionCache.getNowTimeInfo().isForceBindPhoneByLogin());
        assertTrue(SessionCache.getNowTimeInfo().isForceBindPhoneByRegister());
        assertEquals("ak|b|ep|sk", SessionCache.getAccesKey() + "|" + SessionCache.getBucket() + "|"
                + SessionCache.getEndPoint() + "|" + SessionCache.getSerectKey());

        // Clearing with null still leaves getNowTimeInfo returning an object, now with the
        // force-bind flags false.
        SessionCache.setNowTimeInfo(null);
        assertFalse(SessionCache.getNowTimeInfo().isForceBindPhoneByLogin());
    }

    @Test
    public void usersAreHandedOutAsCopiesAndOnlyNamedOnesReachCollectManager() {
        assertNull(SessionCache.getUserInfo());
        // By the getters checked below, the second to fourth arguments are account, password and
        // access token. The first is what CollectManager receives as the unique id.
        UserInfo user = new UserInfo("player", "acc", "pw", "at", "rt", "account");
        SessionCache.setCurrentUser(user);
        SessionCache.setCachedUserInfo(user);
        UserInfo copy = SessionCache.getUserInfo();
        // Both getters return new objects, so changing a returned user does not change the stored
        // one.
        assertNotSame(user, copy);
        assertNotSame(user, SessionCache.getCachedUserInfo());
        assertEquals("acc|pw|at", copy.getAccount() + "|" + copy.getPassword() + "|" + copy.getAccessToken());
        assertEquals("player", CollectManager.getInstance().getUserUniqueID());

        // A user whose first value is empty still becomes current, but CollectManager keeps the
        // previous id "player".
        SessionCache.setCurrentUser(new UserInfo("", "other", null, null, null, null));
        assertEquals("other", SessionCache.getUserInfo().getAccount());
        assertEquals("player", CollectManager.getInstance().getUserUniqueID());
    }

    @Test
    public void noticeListIsRefilledInPlace() {
        // Holds the list object itself; setNoticeList refills that same list, so references taken
        // earlier see the new contents.
        ArrayList<NoticeInfo> live = SessionCache.getNoticeList();
        SessionCache.setNoticeList(new ArrayList<>(Arrays.asList(new NoticeInfo(), new NoticeInfo())));
        assertEquals(2, live.size());
        SessionCache.setNoticeList(new ArrayList<NoticeInfo>());
        assertSame(live, SessionCache.getNoticeList());
        assertTrue(live.isEmpty());
    }
}
