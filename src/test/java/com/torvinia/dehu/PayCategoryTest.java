package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.torvinia.dehu.download.MyDownloadModuleChooserDialog;
import com.torvinia.dehu.pay.MyLearnSharewareDialog;
import com.torvinia.dehu.pay.MyPayDialog;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.standin.StandInServer;
import com.torvinia.dehu.standin.StandInSite;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paid category of the downloaded A1 list opens the purchase options (MyLearnSharewareDialog)
 * while the module is not registered: "Purchase" shows the buy list in place, "Login data" opens
 * the login dialog, "Registration after purchase" runs quick registration, which the
 * registration service refuses; the category stays closed.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCategoryTest {

	@Test
	public void paidCategoryOffersPurchaseLoginAndQuickRegistrationAndStaysClosed() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = UiDriver.startApp(site);
			tapOnScreen(activity, "A1");
			MyDownloadModuleChooserDialog download = UiDriver.waitForDialog(MyDownloadModuleChooserDialog.class);
			UiDriver.clickButton(download, "Download");
			UiDriver.waitFor(() -> UiDriver.findClickableWithText(activity.getWindow().getDecorView(), "Család") != null
					&& UiDriver.showing().isEmpty(), "the A1 categories");

			// The paid category offers the purchase options.
			MyLearnSharewareDialog first = openPaidCategory(activity);
			List<String> texts = UiDriver.dialogTexts(first);
			assertTrue(texts.toString(), texts.contains("To use pay categories please register the module after purchase."));
			assertTrue(texts.toString(), texts.containsAll(List.of("Purchase", "Registration after purchase", "Login data")));

			// Purchase: the buy list in the same dialog, from the price list fetched with the module list.
			UiDriver.clickButton(first, "Purchase");
			UiDriver.waitFor(() -> UiDriver.dialogTexts(first).contains("990.00 HUF - Purchase"), "the buy list");
			assertTrue(UiDriver.dialogTexts(first).contains("A1 szókincs - teljes változat"));
			View row = UiDriver.findClickableWithText(first.getWindow().getDecorView(), "A1 szókincs - teljes változat");
			row.performClick();
			AppHost.idle();
			MyPayDialog offers = UiDriver.waitForDialog(MyPayDialog.class);
			offers.onBackPressed();
			AppHost.idle();

			// Login data: the login dialog.
			MyLearnSharewareDialog options = openPaidCategory(activity);
			UiDriver.clickButton(options, "Login data");
			MyRegCodeLoginDialog login = UiDriver.waitForDialog(MyRegCodeLoginDialog.class);
			((EditText) login.findViewById(R.id.nameEditText)).setText("Teszt Elek");
			((EditText) login.findViewById(R.id.emailEditText)).setText("elek@example.org");
			((EditText) login.findViewById(R.id.oldpwEditText)).setText("titok");
			UiDriver.clickButton(login, "Ok");
			UiDriver.acknowledge(StandInServer.REG_REFUSAL);
			UiDriver.clickButton(login, "Cancel");
			assertEquals("elek@example.org", AppUtil.sysDataDb.getProperty("USEREMAIL"));

			// Registration after purchase: refused; nothing registered, the category stays closed.
			options = openPaidCategory(activity);
			site.server().clearRequests();
			UiDriver.clickButton(options, "Registration after purchase");
			UiDriver.acknowledge(StandInServer.REG_REFUSAL);
			assertEquals(List.of("REG_GET_EMAIL"), UiDriver.regOperations(site));
			UiDriver.assertNothingRegistered();
			options = openPaidCategory(activity);
			options.dismiss();
		} finally {
			site.stop();
		}
	}

	private static MyLearnSharewareDialog openPaidCategory(TorviNiaActivity activity) {
		UiDriver.waitFor(() -> UiDriver.top(MyLearnSharewareDialog.class) == null, "the options closed");
		tapOnScreen(activity, "Család");
		return UiDriver.waitForDialog(MyLearnSharewareDialog.class);
	}

	private static void tapOnScreen(TorviNiaActivity activity, String text) {
		View v = UiDriver.findClickableWithText(activity.getWindow().getDecorView(), text);
		assertNotNull(text + " in " + UiDriver.texts(activity.getWindow().getDecorView()), v);
		v.performClick();
		AppHost.idle();
	}
}
