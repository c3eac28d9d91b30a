/*
 * Sets up the billing helper in onCreate, then queries existing purchases so a returning buyer is
 * unlocked without paying again. The buy button starts the purchase flow with RC_REQUEST, and its
 * result comes back through onActivityResult into the helper. Both paths end in unlock. The helper
 * is created in onCreate and disposed in onDestroy.
 */
package com.talsalor.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.movie.util.IabHelper;
import com.movie.util.IabResult;
import com.talsalor.movieroll.R;
import com.talsalor.widget.WidgetEnabler;

/**
 * The upgrade screen: shows what premium gives and buys it in-app. Only a purchase that billing
 * reports owned sets the premium flag.
 */
public class BillingActivity extends ActivityBase {

	static final String SKU_PREMIUM = "premium";
	/**
	 * Request code handed to launchPurchaseFlow, so that the result arriving in onActivityResult
	 * can be matched to this flow.
	 */
	private static final int RC_REQUEST = 10001;
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	private IabHelper helper;
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_layout);
		status = (TextView) findViewById(R.id.status);

		helper = new IabHelper(this, BASE64_PUBLIC_KEY);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					// The inventory is queried only after setup succeeds. A failed setup shows its
					// message instead.
					helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, IabHelper.Inventory inventory) {
							// A failed query or a missing purchase leaves the screen locked and
							// shows no message.
							if (result.isSuccess() && inventory.hasPurchase(SKU_PREMIUM)) {
								unlock();
							}
						}
					});
				} else {
					status.setText(result.getMessage());
				}
			}
		});

		findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.launchPurchaseFlow(BillingActivity.this, SKU_PREMIUM, RC_REQUEST,
						new IabHelper.OnIabPurchaseFinishedListener() {
							@Override
							public void onIabPurchaseFinished(IabResult result, IabHelper.Purchase purchase) {
								// The SKU check stops a successful purchase of some other item
								// from unlocking premium.
								if (result.isSuccess() && SKU_PREMIUM.equals(purchase.getSku())) {
									unlock();
								} else {
									status.setText(result.getMessage());
								}
							}
						});
			}
		});
	}

	/**
	 * Sets the premium flag and enables the widget, as the other unlock does.
	 */
	private void unlock() {
		// Mode 0 is Context.MODE_PRIVATE, so the Account preferences belong to this app alone.
		SharedPreferences.Editor editor = getSharedPreferences("Account", 0).edit();
		editor.putString("rabbit", "white");
		// commit writes synchronously, so the flag is stored before the widget is enabled.
		editor.commit();
		try {
			// Any exception from enabling the widget is swallowed, so the status text is still set
			// afterwards.
			WidgetEnabler.widget(getApplicationContext(), 1);
		} catch (Exception e) {
		}
		status.setText(getString(R.string.unlcok));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper returns true when it consumed the result. Any other result goes to the
		// default handling.
		if (!helper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		helper.dispose();
	}
}
