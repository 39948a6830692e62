/*
 * Checks the in-app store bridge against the billing stub, whose owned purchases and prices live
 * in the static IabHelper.PLAY_STORE inventory. A test that needs the game to find items at
 * start-up fills that inventory before NativeGame.start. The @After puts back an empty Inventory,
 * so no purchase or price carries into the next test.
 */
package com.mivato.utils;

import static com.mivato.MJack.NativeGame.call;
import static com.mivato.utils.GamesTest.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivato.MJack.NativeGame;
import com.mivato.utils.IAB.IabHelper;
import com.mivato.utils.IAB.Inventory;
import com.mivato.utils.IAB.Purchase;
import com.mivato.utils.IAB.SkuDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @After
    public void emptyTheStore() {
        IabHelper.PLAY_STORE = new Inventory();
    }

    @Test
    public void purchasesAreCappedOrUnpaid() throws Exception {
        NativeGame.start();
        // With no price in the inventory, the noAds price reads as three dots.
        assertEquals("...", call("MonsterStore::getItemPrice", "{}").getString("noAds"));
        // A heart balance of 30 is set first, and buying SKU_HEA02 then only shows the notice
        // below instead of buying.
        call("MonsterSDBridge::SetValue", "{\"key\":\"CURRENCY_HEART_BALANCE\",\"value\":\"30\"}");
        call("MonsterStore::buyMarketItem", "{\"skuID\":\"" + MJackBaseActivity.SKU_HEA02 + "\"}");
        assertEquals("Got more hearts to consume!", shownMessage());
        call("MonsterStore::buyMarketItem", "{\"skuID\":\"" + MJackBaseActivity.SKU_NOADS + "\"}");
        // The noAds purchase fails with the billing error shown, and noAds is never stored as a
        // value.
        assertTrue(shownMessage().startsWith("Error: Error purchasing: "));
        assertNull(call("MonsterSDBridge::GetValue", "{\"key\":\"noAds\"}").opt("return"));
    }

    @Test
    public void ownedItemsAreFoundAndConsumablesConsumedAtStart() throws Exception {
        // Filled before start, so the game's start-up query finds two owned items and one price.
        IabHelper.PLAY_STORE.addPurchase(new Purchase(MJackBaseActivity.SKU_HEA01, ""));
        IabHelper.PLAY_STORE.addPurchase(new Purchase(MJackBaseActivity.SKU_DCOIN, ""));
        IabHelper.PLAY_STORE.addSkuDetails(new SkuDetails(MJackBaseActivity.SKU_NOADS, "$1.99"));
        NativeGame.start();
        // The owned heart pack is consumed at start: native code is rewarded 5 hearts, and the
        // purchase leaves the inventory.
        assertTrue(NativeGame.takeMessages().contains(
                "callFunctions {\"func\":\"rewardUpdate\",\"params\":{\"name\":\"Heart\",\"count\":5}}"));
        assertEquals("Purchase 5 Golden Heart is success..!", shownMessage());
        assertNull(IabHelper.PLAY_STORE.getPurchase(MJackBaseActivity.SKU_HEA01));
        assertEquals("$1.99", call("MonsterStore::getItemPrice", "{}").getString("noAds"));
        // The owned SKU_DCOIN purchase is recorded as the value doubleCoins set to true.
        assertEquals("true", call("MonsterSDBridge::GetValue", "{\"key\":\"doubleCoins\"}").getString("return"));
    }
}
