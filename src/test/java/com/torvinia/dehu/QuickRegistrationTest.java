package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.reg.MyRegCodeManageDialog;
import com.torvinia.dehu.standin.StandInServer;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyUtil;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Quick registration and the product number list (drawer MyUtil.fordit(R.string.Registration__and_activation_)), and
 * the rate-it question at start-up, against the refusing registration service: quick registration
 * first asks for the login data, then ends with the refusal and nothing registered; the product
 * number list stays empty and shows its note; rate-it asks registered users only, so it stays
 * silent.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickRegistrationTest {

	@Test
	public void quickRegistrationEndsNotRegisteredAndTheProductNumberListIsEmpty() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = UiDriver.startApp(site);

			// Rate it (at start-up) asks registered users only.
			assertNull(UiDriver.describe(), UiDriver.dialogWithText(MyUtil.fordit(R.string.Rate_this_app)));
			assertNull(AppUtil.sysDataDb.getProperty("QUESTION_RATE"));
			site.server().clearRequests();

			// Without login data quick registration opens the login dialog first.
			choose(activity, MyUtil.fordit(R.string.Registration_after_purchase));
			MyRegCodeLoginDialog login = UiDriver.waitForDialog(MyRegCodeLoginDialog.class);
			assertEquals(List.of(), UiDriver.regOperations(site));
			((EditText) login.findViewById(R.id.nameEditText)).setText("Teszt Elek");
			((EditText) login.findViewById(R.id.emailEditText)).setText("elek@example.org");
			((EditText) login.findViewById(R.id.oldpwEditText)).setText("titok");
			UiDriver.clickButton(login, MyUtil.fordit(R.string.Ok));
			UiDriver.acknowledge(StandInServer.REG_REFUSAL);
			UiDriver.clickButton(login, MyUtil.fordit(R.string.Cancel));
			assertEquals("elek@example.org", AppUtil.sysDataDb.getProperty("USEREMAIL"));
			UiDriver.assertNothingRegistered();

			// With login data: the account check is refused and quick registration ends there,
			// registering nothing.
			site.server().clearRequests();
			choose(activity, MyUtil.fordit(R.string.Registration_after_purchase));
			UiDriver.acknowledge(StandInServer.REG_REFUSAL);
			AppHost.idle();
			assertEquals(List.of("REG_GET_EMAIL"), UiDriver.regOperations(site));
			assertFalse(UiDriver.describe(), UiDriver.dialogWithText(MyUtil.fordit(R.string.Registered_modules)) != null);
			UiDriver.assertNothingRegistered();

			// The product number list: empty, with the note on the unregistered modules.
			site.server().clearRequests();
			choose(activity, MyUtil.fordit(R.string.Product_number_list));
			MyRegCodeManageDialog list = UiDriver.waitForDialog(MyRegCodeManageDialog.class);
			List<String> note = UiDriver.acknowledge(MyUtil.fordit(R.string.I_could_not_find_any_product_number__by_which_you_can_register_your_unregistered_modules_));
			assertTrue(note.toString(), note.stream().anyMatch(t -> t.contains("Email: elek@example.org")));
			assertEquals(List.of("REG_LIST"), UiDriver.regOperations(site));
			List<String> texts = UiDriver.dialogTexts(list);
			assertTrue(texts.toString(), texts.contains("elek@example.org"));
			assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(MyUtil.fordit(R.string.Product_number_))));
			UiDriver.clickButton(list, MyUtil.fordit(R.string.Close));
			assertFalse(list.isShowing());

			UiDriver.assertNothingRegistered();
			assertFalse(UiDriver.regOperations(site).contains("REG_ADD_COMPUTER"));
		} finally {
			site.stop();
		}
	}

	private static void choose(TorviNiaActivity activity, String item) {
		UiDriver.drawerRow(activity, MyUtil.fordit(R.string.Registration__and_activation_));
		AlertDialog chooser = (AlertDialog) UiDriver.waitForText(MyUtil.fordit(R.string.Please_select_an_operation));
		UiDriver.chooseItem(chooser, item);
	}
}
