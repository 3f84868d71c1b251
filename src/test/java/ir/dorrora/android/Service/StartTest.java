package ir.dorrora.android.Service;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void storedUserLandsOnHome() {
        DataBase.MyDataManager data = new DataBase.MyDataManager(RuntimeEnvironment.getApplication());
        data.open();
        ContentValues user = new ContentValues();
        user.put("userid", 7);
        user.put("firstname", "علی");
        user.put("lastname", "رضایی");
        user.put("terminalnumber", "T-1001");
        data.insertData("user", user);
        data.close();

        Activity home = Host.follow(Host.start(MainActivity.class));

        assertTrue(home instanceof home);
        assertEquals("علی رضایی به سمین خوش آمدید", ((TextView) home.findViewById(R.id.welcome)).getText().toString());
        assertEquals("وضعیت اینترنت را چک کنید", Host.toast()); // no server here
        assertTrue(Host.texts(home).containsAll(java.util.Arrays.asList("شماره ترمینال : T-1001", "فروش", "قیمت گذاری", "راهنما")));
    }
}
