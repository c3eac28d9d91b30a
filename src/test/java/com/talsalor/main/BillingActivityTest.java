/*
 * Builds BillingActivity once with no owned purchase and once with IabHelper reporting the premium
 * SKU as owned; after each buy tap it checks that Rabbits.whereWhiteRabbit is first false, then
 * true.
 */
package com.talsalor.main;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.movie.util.IabHelper;
import com.talsalor.movieroll.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The upgrade screen sets premium only when billing reports the purchase owned.
 */
@RunWith(AppTestRunner.class)
public class BillingActivityTest {

    /**
     * Clears the owned SKU after every test, so later tests start unpaid.
     */
    @After
    public void unpaid() {
        IabHelper.setOwnedForTest(null);
    }

    @Test
    public void premiumFollowsThePurchase() {
        BillingActivity unpaid = Robolectric.buildActivity(BillingActivity.class).setup().get();
        unpaid.findViewById(R.id.buyButton).performClick();
        assertFalse(Rabbits.whereWhiteRabbit(unpaid));

        IabHelper.setOwnedForTest(BillingActivity.SKU_PREMIUM);
        BillingActivity paid = Robolectric.buildActivity(BillingActivity.class).setup().get();
        paid.findViewById(R.id.buyButton).performClick();
        assertTrue(Rabbits.whereWhiteRabbit(paid));
    }
}
