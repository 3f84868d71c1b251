/*
 * Checks the login screen against a MarketServer that Host.server starts fresh from its data file
 * for each test, so the typed phone numbers get the answers that file gives.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity login;
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // Kept so the test can count the requests the app sends.
        server = Host.server();
        login = Host.start(MainActivity.class);
    }

    @Test
    public void loginStoresTheSellerAndOpensHome() {
        Host.type(login, R.id.login_phone, "09120000007");
        Host.click(login.findViewById(R.id.login_button));
        // The server's answer for this phone is stored as the user row, and its userid is copied
        // into the UserInfo preferences.
        Cursor user = Seed.data().getuser();
        user.moveToFirst();
        assertEquals(7, user.getInt(user.getColumnIndexOrThrow("userid")));
        assertEquals("T-1001", user.getString(user.getColumnIndexOrThrow("terminalnumber")));
        assertEquals("کریمی", user.getString(user.getColumnIndexOrThrow("ownerlastname")));
        assertEquals("7", RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).getString("userid", ""));
        Activity home = Host.follow(login);
        assertEquals("علی رضایی به سمین خوش آمدید", ((TextView) home.findViewById(R.id.welcome)).getText().toString());
    }

    @Test
    public void emptyOrUnknownPhoneIsRefused() {
        Host.click(login.findViewById(R.id.login_button));
        // An empty phone is refused on the device, and no request reaches the server.
        assertEquals(0, server.requests.size());
        Host.type(login, R.id.login_phone, "09999999999");
        Host.click(login.findViewById(R.id.login_button));
        assertEquals("کاربری با این مشخصات وجود ندارد", Host.toast());
        // An unknown phone leaves the user table empty and starts no next screen.
        assertEquals(0, Seed.data().getuser().getCount());
        assertNull(Host.follow(login));
    }
}
