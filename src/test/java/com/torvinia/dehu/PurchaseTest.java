/*
 * Opens Purchase information from the drawer and checks what follows against the site from
 * StandInSite, with the app's billing helper replaced by WatchedIabHelper. That helper counts
 * setups and consumes and records launched SKUs and purchase results before it passes each call
 * on. The test stores login data and swaps the helper in before any dialog opens. It then checks
 * the requests the buy list makes, the shown and stored price, and the two-offer chooser. Finally
 * it taps Google Play and sees only the REG_GET_EMAIL request and no launched purchase flow.
 * Request lists are cleared before each step, so each check sees only that step's traffic.
 */
package com.torvinia.dehu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.inapp3util.IabHelper;
import com.torvinia.dehu.inapp3util.IabResult;
import com.torvinia.dehu.inapp3util.Purchase;
import com.torvinia.dehu.module.MyModulePrice;
import com.torvinia.dehu.module.MyModulePriceBuy;
import com.torvinia.dehu.pay.MyLearnSharewareDialog;
import com.torvinia.dehu.pay.MyPayDialog;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.standin.StandInServer;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The purchase job (drawer MyUtil.fordit(R.string.Registration__and_activation_) → MyUtil.fordit(R.string.Purchase__information)): the buy
 * list shows the prices of the site's price list (dehu_prices.xml and the price XML it names,
 * with the price images stored), the billing stand-in is set up, and an offer stops at the login
 * check, which the registration service refuses: nothing is bought or registered.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/** The billing stand-in, watched: what the app asked of it and what it answered. */
	static final class WatchedIabHelper extends IabHelper {
		/**
		 * SKUs in launch order; it stays empty when the purchase flow is never reached.
		 */
		final List<String> launched = new ArrayList<>();
		/**
		 * This list and purchases are filled together by the wrapped listener, so the same index
		 * pairs a result with its purchase.
		 */
		final List<IabResult> purchaseResults = new ArrayList<>();
		final List<Purchase> purchases = new ArrayList<>();
		int setups;
		int consumes;

		WatchedIabHelper(Activity activity) {
			super(activity, "");
		}

		@Override
		public void startSetup(OnIabSetupFinishedListener listener) {
			setups++;
			// The count is raised before delegating, so a setup counts even if the inherited call
			// fails.
			super.startSetup(listener);
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
				String extraData) {
			launched.add(sku);
			// The app's listener is wrapped rather than replaced, so the result is recorded first
			// and the app's own handling still runs afterwards.
			super.launchPurchaseFlow(act, sku, requestCode, (result, purchase) -> {
				purchaseResults.add(result);
				purchases.add(purchase);
				listener.onIabPurchaseFinished(result, purchase);
			}, extraData);
		}

		@Override
		public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
			consumes++;
			super.consumeAsync(purchase, listener);
		}
	}

	@Test
	public void buyListShowsTheSitePricesAndAnOfferEndsUnpaid() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = UiDriver.startApp(site);
			// The e-mail, name and password are stored so that the Google Play offer goes to the
			// account check instead of asking for login data.
			AppUtil.sysDataDb.setProperty("USEREMAIL", "elek@example.org");
			AppUtil.sysDataDb.setProperty("USERNAME", "Teszt Elek");
			// The password is stored in the encrypted form that MyRegWeb.getDecryptedEmailPassword
			// reads back.
			AppUtil.sysDataDb.setProperty("USERPW", com.torvinia.dehu.reg.MyRegWeb.getEncryptedEmailPassword("titok"));
			WatchedIabHelper billing = new WatchedIabHelper(activity);
			// The helper is swapped before any dialog opens, so the single setup counted later is
			// the chooser's.
			AppUtil.myInAppBilling.mHelper = billing;
			// Requests made during start-up are cleared, so the list below holds only the buy
			// list's downloads.
			site.server().clearRequests();

			// The buy list: prices downloaded from the site's price list.
			MyLearnSharewareDialog buyList = openPurchaseInformation(activity);
			List<String> plain = new ArrayList<>();
			for (StandInServer.Request r : site.server().getRequests(null)) {
				plain.add(r.path);
			}
			// The order matters: first the price list, then the price XML it names, then the small
			// and the large image.
			assertEquals(List.of("/download_dehu/module/dehu_prices.xml", "/download_dehu/module/dehu_prices_a1.xml",
					"/download_dehu/images/price_a1_small.png", "/download_dehu/images/price_a1_large.png"), plain);
			List<String> texts = UiDriver.dialogTexts(buyList);
			assertTrue(texts.toString(), texts.contains(MyUtil.fordit(R.string.Purchasing_information)));
			assertTrue(texts.toString(), texts.contains("A1 szókincs - teljes változat"));
			assertTrue(texts.toString(), texts.contains("Az A1 szint összes kategóriája (helyettesítő ár)."));
			assertTrue(texts.toString(), texts.contains("990.00 HUF - " + MyUtil.fordit(R.string.Purchase)));

			// The download site that holds the price list must carry exactly one downloaded price,
			// DEHUA1_FULL.
			MyDownloadSite prices = MyDownloadSite.getDownloadSiteForModuleCode("");
			assertEquals(1, prices.downloadedPriceV.size());
			MyModulePrice price = (MyModulePrice) prices.downloadedPriceV.get(0);
			assertEquals("DEHUA1_FULL", price.priceCode);
			// The two valid buys match the two offers shown later, at 990.00 HUF and 890.00 HUF.
			assertEquals(2, price.getValidBuys().size());
			MyDataStore stored = AppUtil.sysDataDb.getPriceDetails(prices.price_id, true);
			assertEquals(1, stored.getRowCount());
			assertEquals("DEHUA1_FULL", stored.getStringValueAt(0, "price_code"));
			// The stored images must equal the files in the site's output directory byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(site.getOutDir(), "download_dehu/images/price_a1_small.png").toPath()),
					(byte[]) stored.getValueAt(0, "small_image"));
			assertArrayEquals(Files.readAllBytes(new File(site.getOutDir(), "download_dehu/images/price_a1_large.png").toPath()),
					(byte[]) stored.getValueAt(0, "large_image"));

			// The price has two offers: the row opens the offer chooser.
			tap(buyList, "A1 szókincs - teljes változat");
			MyPayDialog offers = UiDriver.waitForDialog(MyPayDialog.class);
			List<String> offerTexts = UiDriver.dialogTexts(offers);
			assertTrue(offerTexts.toString(), offerTexts.containsAll(List.of("Google Play", "Vásárlás az alkalmazásban", "990.00 HUF",
					"Weboldal", "Vásárlás a honlapon", "890.00 HUF")));
			// Opening the chooser set up billing exactly once.
			assertEquals(1, billing.setups);

			// Google Play: the login check first, which the registration service refuses, so the
			// billing purchase flow is not reached and nothing is bought or registered.
			site.server().clearRequests();
			tap(offers, "Google Play");
			// The registration service's refusal message is acknowledged before the checks below.
			UiDriver.acknowledge(StandInServer.REG_REFUSAL);
			assertEquals(List.of("REG_GET_EMAIL"), UiDriver.regOperations(site));
			// No SKU was launched, so billing was never asked to buy.
			assertEquals(List.of(), billing.launched);
			UiDriver.assertNothingRegistered();
		} finally {
			// The site is stopped even when an assertion fails.
			site.stop();
		}
	}

	private static MyLearnSharewareDialog openPurchaseInformation(TorviNiaActivity activity) {
		UiDriver.drawerRow(activity, MyUtil.fordit(R.string.Registration__and_activation_));
		AlertDialog chooser = (AlertDialog) UiDriver.waitForText(MyUtil.fordit(R.string.Please_select_an_operation));
		UiDriver.chooseItem(chooser, MyUtil.fordit(R.string.Purchase__information));
		// The buy list fills only after the downloads, so the test waits for its purchase-button
		// text before taking the top dialog.
		UiDriver.waitFor(() -> UiDriver.dialogWithText("990.00 HUF - " + MyUtil.fordit(R.string.Purchase)) != null, "the buy list");
		return UiDriver.top(MyLearnSharewareDialog.class);
	}

	private static void tap(android.app.Dialog d, String text) {
		// The search is limited to the dialog's own window, and the assertion message lists its
		// texts when nothing matches.
		View row = UiDriver.findClickableWithText(d.getWindow().getDecorView(), text);
		assertNotNull(text + " in " + UiDriver.dialogTexts(d), row);
		row.performClick();
		// The wait runs the work the click queued before the caller's next check.
		AppHost.idle();
	}
}
