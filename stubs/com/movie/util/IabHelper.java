/*
 * Stand-in for the Google Play in-app billing helper (IabHelper): there is no store here, so it
 * answers unpaid. Setup succeeds, the inventory owns nothing and a purchase fails with "Billing
 * Unavailable". Only a test's own call to setOwnedForTest makes one SKU owned and purchasable.
 * Listeners are called at once, on the caller's thread.
 */
package com.movie.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String[] RESPONSE_DESC = {
            "OK", "User Canceled", "Unknown", "Billing Unavailable", "Item unavailable",
            "Developer Error", "Error", "Item Already Owned", "Item not owned"};

    private static String ownedSkuForTest;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** The SKUs the user owns. */
    public static class Inventory {
        private final String ownedSku;

        Inventory(String ownedSku) {
            this.ownedSku = ownedSku;
        }

        public boolean hasPurchase(String sku) {
            return sku != null && sku.equals(ownedSku);
        }

        public Purchase getPurchase(String sku) {
            return hasPurchase(sku) ? new Purchase(sku, "") : null;
        }
    }

    /** One bought SKU. */
    public static class Purchase {
        private final String sku;
        private final String developerPayload;

        Purchase(String sku, String developerPayload) {
            this.sku = sku;
            this.developerPayload = developerPayload;
        }

        public String getSku() {
            return sku;
        }

        public String getDeveloperPayload() {
            return developerPayload;
        }
    }

    /**
     * The key is ignored; the real helper verifies purchase signatures with it.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Tests only: the store owns this SKU (null: none) and a purchase of it goes through. */
    public static void setOwnedForTest(String sku) {
        ownedSkuForTest = sku;
    }

    /**
     * Codes of -1000 and below, the helper's own errors, read as Unknown here; the real helper
     * names them from a second table.
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return code + ":" + RESPONSE_DESC[code];
        }
        return code + ":Unknown";
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * No check that setup ran first, unlike the real helper, which throws IllegalStateException.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(ownedSkuForTest));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(activity, sku, requestCode, listener, "");
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String payload) {
        if (sku != null && sku.equals(ownedSkuForTest)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, payload));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null), null);
        }
    }

    /** No purchase flow waits for an activity result here, so none is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
