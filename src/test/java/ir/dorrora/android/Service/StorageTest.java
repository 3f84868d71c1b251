package ir.dorrora.android.Service;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void showsQuantityLastPriceAndValue() throws Exception {
        Host.prepare();
        Seed.product(1, "سیب", "1", 12000, 10000, "2.5", 0);
        Seed.product(2, "انار", "1", 60000, 50000, "50000", 0);
        Activity screen = Host.start(storage.class);
        assertTrue(Host.texts(screen).containsAll(Arrays.asList("سیب", "موجودی : 2.5 کیلو", "اخرین قیمت شما : 10,000 تومان", "ارزش کل : 25,000 تومان")));
        assertTrue(Host.texts(screen).contains("ارزش کل : 2,500,000,000 تومان"));
    }
}
