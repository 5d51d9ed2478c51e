package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.reg.MyRegWeb;
import com.torvinia.dehu.standin.StandInServer;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyUtil;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login data job (drawer MyUtil.fordit(R.string.Registration__and_activation_) → MyUtil.fordit(R.string.Login_data)): the e-mail and
 * password-pair checks refuse before anything is stored or sent, a valid entry is stored and the
 * registration service's refusal is shown. Nothing ends registered.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationLoginTest {

	@Test
	public void invalidEmailRefusedLoginDataSavedRefusalShown() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = UiDriver.startApp(site);
			site.server().clearRequests();

			MyRegCodeLoginDialog login = openLoginData(activity);
			EditText name = (EditText) login.findViewById(R.id.nameEditText);
			EditText email = (EditText) login.findViewById(R.id.emailEditText);
			EditText password = (EditText) login.findViewById(R.id.oldpwEditText);
			assertEquals(View.VISIBLE, password.getVisibility());

			// An e-mail without @ is refused; nothing is stored or sent.
			name.setText("Teszt Elek");
			email.setText("elek.example.org");
			password.setText("titok");
			UiDriver.clickButton(login, MyUtil.fordit(R.string.Ok));
			List<String> error = UiDriver.acknowledge(MyUtil.fordit(R.string.The_email_field_must_contain_a_AT_character_));
			assertTrue(error.toString(), login.isShowing());
			assertTrue(isEmpty(AppUtil.sysDataDb.getProperty("USEREMAIL")));
			assertEquals(List.of(), UiDriver.regOperations(site));

			// A new password pair that does not match is refused the same way.
			email.setText("elek@example.org");
			UiDriver.clickButton(login, MyUtil.fordit(R.string.New_password));
			((EditText) login.findViewById(R.id.new1pwEditText)).setText("uj-jelszo");
			((EditText) login.findViewById(R.id.new2pwEditText)).setText("uj-jelszx");
			UiDriver.clickButton(login, MyUtil.fordit(R.string.Ok));
			UiDriver.acknowledge(MyUtil.fordit(R.string.Passwords_do_not_match__please_retype_));
			assertTrue(isEmpty(AppUtil.sysDataDb.getProperty("USEREMAIL")));
			assertEquals(List.of(), UiDriver.regOperations(site));

			// Without a new password the entry is stored and the account look-up is refused by the
			// service; the dialog stays open.
			UiDriver.clickButton(login, MyUtil.fordit(R.string.New_password));
			UiDriver.clickButton(login, MyUtil.fordit(R.string.Ok));
			UiDriver.acknowledge(StandInServer.REG_REFUSAL);
			assertTrue(login.isShowing());
			assertEquals("elek@example.org", AppUtil.sysDataDb.getProperty("USEREMAIL"));
			assertEquals("Teszt Elek", AppUtil.sysDataDb.getProperty("USERNAME"));
			assertEquals("titok", MyRegWeb.getDecryptedEmailPassword(AppUtil.sysDataDb.getProperty("USERPW")));
			assertEquals(List.of("REG_GET_EMAIL"), UiDriver.regOperations(site));
			assertEquals("elek@example.org", site.server().getRequests("prgreg").get(0).param("email"));
			UiDriver.clickButton(login, MyUtil.fordit(R.string.Cancel));

			UiDriver.assertNothingRegistered();
		} finally {
			site.stop();
		}
	}

	private static MyRegCodeLoginDialog openLoginData(TorviNiaActivity activity) {
		UiDriver.drawerRow(activity, MyUtil.fordit(R.string.Registration__and_activation_));
		AlertDialog chooser = (AlertDialog) UiDriver.waitForText(MyUtil.fordit(R.string.Please_select_an_operation));
		UiDriver.chooseItem(chooser, MyUtil.fordit(R.string.Login_data));
		MyRegCodeLoginDialog login = UiDriver.waitForDialog(MyRegCodeLoginDialog.class);
		AppHost.idle();
		return login;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
