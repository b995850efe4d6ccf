/*
 * Seeds coupons straight into the backend Store and checks how the checkout coupon picker, the
 * merchant batch card screen and the paged coupon list show and return them. Coupons are added
 * with a name, an amount, a minimum spend and an expiry in epoch seconds. Screens are launched
 * with the intent extras they read, and their result codes and extras are asserted after a tap on
 * the confirm or pay button. The h1200dp qualifier gives the lists enough height to lay out the
 * rows the tests tap.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.activity.CouponListActivity;
import com.dalvera.user.activity.GalraNix.GalraNixAllCardActivity;
import com.dalvera.user.activity.GalraNix.GalraNixMyCouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Store;

/** Picking a coupon or card at checkout. A tall screen leaves the coupon lists room for their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CouponTest {

    /**
     * Epoch seconds thirty days ahead, 30 × 86400 = 2,592,000 s past the moment the class loads,
     * so these coupons stay valid for the whole run.
     */
    private static final long IN_A_MONTH = System.currentTimeMillis() / 1000 + 30 * 86400;

    private final Driver driver = new Driver();
    /**
     * The same Store the screens read through the backend, so coupons added here appear in them.
     */
    private final Store store = Driver.backend().store;

    @Test
    public void checkoutPicksAnAvailableCoupon() {
        Store.Account me = driver.login();
        Store.Coupon five = store.addCoupon(me, "新人券", 5, 10, IN_A_MONTH);
        store.addCoupon(me, "满100减20", 20, 100, IN_A_MONTH);
        // Its expiry is one day in the past, so it is shown in neither tab.
        store.addCoupon(me, "过期券", 3, 0, System.currentTimeMillis() / 1000 - 86400);
        Activity pick = driver.launch(new Intent(RuntimeEnvironment.getApplication(), GalraNixMyCouponActivity.class)
                .putExtra("total_money", "30").putExtra("type", "1"));
        List<String> texts = driver.texts();
        // With total_money 30 only the 5-off coupon, minimum 10, is usable; 满100减20 needs 100 and
        // goes to the other tab.
        assertTrue(texts.toString(), texts.containsAll(List.of("新人券", "5.00", "满10.00元可用")));
        assertFalse(texts.contains("满100减20"));
        assertFalse(texts.contains("过期券"));
        driver.clickInRow(R.id.recyclerView, 0, R.id.ll_ticket_bg);

        // current_nouse switches to the coupons that cannot be used for this total.
        driver.click(R.id.current_nouse);
        texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("满100减20"));
        assertFalse(texts.contains("新人券"));
        assertFalse(texts.contains("过期券"));

        driver.click(R.id.current_use);
        driver.click(R.id.tv_coupon_use);
        assertTrue(pick.isFinishing());
        // Confirming returns code 2015 with the picked coupon's id and its amount formatted to two
        // decimals.
        assertEquals(2015, shadowOf(pick).getResultCode());
        assertEquals(String.valueOf(five.id), shadowOf(pick).getResultIntent().getStringExtra("card_id"));
        assertEquals("5.00", shadowOf(pick).getResultIntent().getStringExtra("card_money"));
    }

    /** A merchant with a 2-yuan card and one submitted order, on the card screen of its batch payment. */
    private Activity batchCards() {
        Store.Account me = driver.login();
        // Marking the account biz lets it use the merchant order paths below.
        me.biz = true;
        store.addCoupon(me, "商家券", 2, 0, IN_A_MONTH);
        String order = Driver.post("extra-order/create20", "access_token", me.token,
                "start_location", "[121.4737,31.2304]", "end_location", "[121.4737,31.2304]")
                .getJSONObject("data").getString("order_id");
        // Hands in the single created order as a one-element JSON array of order ids.
        Driver.post("extra-order/create-all20", "access_token", me.token, "order_data", "[\"" + order + "\"]");

        Activity cards = driver.launch(new Intent(RuntimeEnvironment.getApplication(), GalraNixAllCardActivity.class)
                .putExtra("order_count", 1).putExtra("discount", 0.0));
        return cards;
    }

    @Test
    public void merchantBatchListsCardsAndPaysWithoutOne() {
        Activity cards = batchCards();
        List<String> texts = driver.texts();
        // The texts show one card ("1张") for a batch of one order ("共1单").
        assertTrue(texts.toString(), texts.containsAll(List.of("商家券", "2.00", "1张", "共1单")));

        driver.click(R.id.tv_topay);
        assertTrue(cards.isFinishing());
        assertEquals(1001, shadowOf(cards).getResultCode());
        // Paying without a card returns code 1001, the full 6.00 payable and 0.00 discount.
        assertEquals("6.00", shadowOf(cards).getResultIntent().getStringExtra("amount_payable"));
        assertEquals("0.00", shadowOf(cards).getResultIntent().getStringExtra("discount"));
    }

    @Test
    public void merchantBatchPaysWithTheCardItPicks() {
        Activity cards = batchCards();
        driver.clickInRow(R.id.recyclerView, 0, R.id.img_adding);
        assertEquals("¥2.00", driver.text(R.id.tv_arrive_money));
        driver.click(R.id.tv_topay);
        // The picked 2.00 card lowers the payable to 6.00 − 2.00 = 4.00.
        assertEquals("4.00", shadowOf(cards).getResultIntent().getStringExtra("amount_payable"));
        assertEquals("2.00", shadowOf(cards).getResultIntent().getStringExtra("discount"));
    }

    @Test
    public void couponListLoadsTheNextPageAtItsEnd() {
        Store.Account me = driver.login();
        for (int i = 1; i <= 11; i++) {
            store.addCoupon(me, "券" + i, i, 0, IN_A_MONTH);
        }
        driver.launch(CouponListActivity.class);
        RecyclerView list = driver.view(R.id.lsv);
        // Eleven coupons but only a first page of ten is loaded; the adapter counts one item more
        // than the coupons it holds.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        // At the list's end, a slow drag that is let go without a fling.
        list.scrollToPosition(10);
        driver.waitFor(100);
        // The finger goes down at y 500 and moves up 20 px every second for ten steps, ending at y
        // 300 at 12 s; a movement this slow ends without a fling.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000, MotionEvent.ACTION_MOVE, 100, 500 - 20 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 12000, MotionEvent.ACTION_UP, 100, 300, 0));
        // Gives the next-page request time to come back before the count is read.
        driver.waitFor(1500);
        assertEquals(11 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingThePickedCouponAgainUnpicksIt() {
        Store.Account me = driver.login();
        store.addCoupon(me, "新人券", 5, 10, IN_A_MONTH);
        Activity pick = driver.launch(new Intent(RuntimeEnvironment.getApplication(), GalraNixMyCouponActivity.class)
                .putExtra("total_money", "30").putExtra("type", "1"));
        driver.clickInRow(R.id.recyclerView, 0, R.id.ll_ticket_bg);
        // A second tap on the same row clears the pick, so the result carries "0" for both id and
        // money.
        driver.clickInRow(R.id.recyclerView, 0, R.id.ll_ticket_bg);
        driver.click(R.id.tv_coupon_use);
        assertEquals(2015, shadowOf(pick).getResultCode());
        assertEquals("0", shadowOf(pick).getResultIntent().getStringExtra("card_id"));
        assertEquals("0", shadowOf(pick).getResultIntent().getStringExtra("card_money"));
    }

    @Test
    public void reopenedCheckoutForgetsTheCouponPickedBefore() {
        Store.Account me = driver.login();
        store.addCoupon(me, "新人券", 5, 10, IN_A_MONTH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalraNixMyCouponActivity.class)
                .putExtra("total_money", "30").putExtra("type", "1");
        driver.launch(intent);
        driver.clickInRow(R.id.recyclerView, 0, R.id.ll_ticket_bg);
        driver.click(R.id.tv_coupon_use);

        // Relaunching with the same intent starts with nothing picked, so confirming returns
        // card_id "0".
        Activity again = driver.launch(intent);
        driver.click(R.id.tv_coupon_use);
        assertEquals(2015, shadowOf(again).getResultCode());
        assertEquals("0", shadowOf(again).getResultIntent().getStringExtra("card_id"));
    }
}
