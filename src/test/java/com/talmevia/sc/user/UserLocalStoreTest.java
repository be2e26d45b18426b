/*
 * Checks under Robolectric that a user and the logged-in flag, stored through the application's
 * user store, read back from the store fetched again, and that clearing sets the flag to false and
 * the user ID to "0".
 */
package com.talmevia.sc.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.talmevia.sc.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLocalStoreTest {

    @Test
    public void loggedInUserIsKeptUntilCleared() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUserID("57");
        user.setNickName("reader");
        user.setPhone("13800000000");
        BaseApplication.getUserLocalStore(app).storeUserData(user);
        BaseApplication.getUserLocalStore(app).setUserLoggedIn(true);

        // Fetched anew, so the asserts read what the earlier calls stored.
        UserLocalStore again = BaseApplication.getUserLocalStore(app);
        assertTrue(again.getUserLoggedIn());
        assertEquals("57", again.getUserData().getUserID());
        assertEquals("reader", again.getUserData().getNickName());

        again.clearUserData();
        assertFalse(again.getUserLoggedIn());
        // A cleared store reports user ID "0", not empty or null.
        assertEquals("0", again.getUserData().getUserID());
    }
}
