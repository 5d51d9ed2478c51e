package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.torvinia.dehu.pay.MyPayDialog;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.reg.MyRegCodeBillingDialog;
import com.torvinia.dehu.reg.MyRegWeb;
import com.torvinia.dehu.standin.StandInServer;
import com.torvinia.dehu.standin.StandInSite;
import java.util.Comparator;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Billing data (MyRegCodeBillingDialog): the DEHU edition reaches it only from a PayPal offer,
 * which needs complete billing data before the browser opens. The stand-in site has no PayPal
 * offer, so this test serves a copy of the site whose A1 price adds one. The dialog refuses each
 * empty required field (country, address, city, zip) and sends a complete entry, which the
 * registration service refuses; the PayPal page is not opened and nothing is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingDataTest {

	static final String PAYPAL_BUY = "<buy price=\"4.90\" currency=\"EUR\" buyType=\"PayPal\""
			+ " buy=\"http://www.wordtrainer.example/download_dehu/buy_a1.html?email=[EMAIL]&amp;name=[FULLNAME]\""
			+ " fromDate=\"2020-01-01\" plusVAT=\"true\" buyMainText=\"PayPal\" buySubText=\"Bankkártya\"/>";

	@Test
	public void billingDataRequiredFieldsAndTheRefusal() throws Throwable {
		File stubs = Files.createTempDirectory("dehu-stubs-paypal").toFile();
		copy(StandInSite.findStubsDir().toPath(), stubs.toPath());
		File priceXml = new File(stubs, "site/download_dehu/module/dehu_prices_a1.xml");
		String xml = new String(Files.readAllBytes(priceXml.toPath()), StandardCharsets.UTF_8);
		Files.write(priceXml.toPath(), xml.replace("</price>", PAYPAL_BUY + "\n</price>").getBytes(StandardCharsets.UTF_8));
		StandInSite site = StandInSite.start(stubs, Files.createTempDirectory("dehu-standin-site").toFile());
		try {
			TorviNiaActivity activity = UiDriver.startApp(site);
			AppUtil.sysDataDb.setProperty("USEREMAIL", "elek@example.org");
			AppUtil.sysDataDb.setProperty("USERNAME", "Teszt Elek");
			AppUtil.sysDataDb.setProperty("USERPW", MyRegWeb.getEncryptedEmailPassword("titok"));

			UiDriver.drawerRow(activity, "Registration (and activation)");
			UiDriver.chooseItem((AlertDialog) UiDriver.waitForText("Please select an operation"), "Purchase, information");
			UiDriver.waitFor(() -> UiDriver.dialogWithText("990.00 HUF - Purchase") != null, "the buy list");
			tap(UiDriver.dialogWithText("990.00 HUF - Purchase"), "A1 szókincs - teljes változat");
			MyPayDialog offers = UiDriver.waitForDialog(MyPayDialog.class);
			List<String> offerTexts = UiDriver.dialogTexts(offers);
			assertTrue(offerTexts.toString(), offerTexts.containsAll(List.of("PayPal", "Bankkártya", "4.90 EUR", "+VAT")));

			// PayPal without billing data: the account has none, so the billing dialog opens.
			site.server().clearRequests();
			tap(offers, "PayPal");
			MyRegCodeBillingDialog billing = UiDriver.waitForDialog(MyRegCodeBillingDialog.class);
			assertEquals(List.of("REG_GET_EMAIL"), UiDriver.regOperations(site));
			assertEquals("Teszt Elek", ((TextView) billing.findViewById(R.id.nameTextView)).getText().toString());
			assertEquals("elek@example.org", ((TextView) billing.findViewById(R.id.emailTextView)).getText().toString());
			EditText country = (EditText) billing.findViewById(R.id.countryCodeEditText);
			EditText address = (EditText) billing.findViewById(R.id.addressEditText);
			EditText city = (EditText) billing.findViewById(R.id.cityEditText);
			EditText zip = (EditText) billing.findViewById(R.id.zipEditText);
			EditText company = (EditText) billing.findViewById(R.id.companyNameEditText);

			// Each required field, empty, is refused in turn; nothing is sent.
			country.setText("  ");
			save(billing);
			country.setText("HU");
			save(billing);
			address.setText("Fő utca 1.");
			save(billing);
			city.setText("Budapest");
			save(billing);
			assertEquals(List.of("REG_GET_EMAIL"), UiDriver.regOperations(site));

			// Complete (company and tax number may stay empty): sent, and refused by the service.
			zip.setText("1011");
			company.setText("");
			UiDriver.clickButton(billing, "Ok");
			UiDriver.acknowledge(StandInServer.REG_REFUSAL);
			assertTrue(billing.isShowing());
			assertEquals(List.of("REG_GET_EMAIL", "REG_BILLING"), UiDriver.regOperations(site));
			StandInServer.Request sent = site.server().getRequests("prgreg").get(1);
			assertEquals("HU", sent.param("countrycode"));
			assertEquals("Fő utca 1.", sent.param("address_1"));
			assertEquals("Budapest", sent.param("city"));
			assertEquals("1011", sent.param("zip"));
			assertEquals("", sent.param("company"));
			assertEquals("elek@example.org", sent.param("email"));
			UiDriver.clickButton(billing, "Cancel");
			assertFalse(billing.isShowing());

			// The PayPal page never opened.
			assertNull(shadowOf(activity).getNextStartedActivity());
			UiDriver.assertNothingRegistered();
		} finally {
			site.stop();
			delete(stubs.toPath());
		}
	}

	/** Taps Ok on the billing dialog and expects the required-field refusal. */
	private static void save(MyRegCodeBillingDialog billing) {
		UiDriver.clickButton(billing, "Ok");
		UiDriver.acknowledge("You must fill in this field!");
		assertTrue(billing.isShowing());
	}

	private static void tap(android.app.Dialog d, String text) {
		View row = UiDriver.findClickableWithText(d.getWindow().getDecorView(), text);
		assertNotNull(text + " in " + UiDriver.dialogTexts(d), row);
		row.performClick();
		AppHost.idle();
	}

	private static void delete(Path dir) throws Exception {
		try (Stream<Path> all = Files.walk(dir)) {
			all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				String rel = from.relativize(p).toString();
				if (!(rel.isEmpty() || rel.startsWith("site") || rel.startsWith("words"))) {
					continue;
				}
				Path target = to.resolve(rel);
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}
}
