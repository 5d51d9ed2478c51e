/*
 * Shows a dialog that lists the product numbers returned by MyRegWeb. Each number gets a panel
 * with a register button and a row for each computer, and each row has a delete button. Nothing is
 * fetched in the constructor; show() calls refreshPanels, which calls listProductNumbers inside a
 * MyProgressDialog and then rebuilds regPanel through addPanel. Register and unregister requests
 * use the same progress-dialog pattern and then call refreshPanels again, so every change reloads
 * the whole list. The Close button runs okRunnable and then dismisses the dialog.
 */
package com.torvinia.dehu.reg;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.pay.MySharewareDialog;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.textstyle.MyDocument;
import com.torvinia.dehu.uiutil.MyLineView;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.uiutil.MyTextView;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;

import java.io.IOException;

/**
 * Acts as the click listener only for its own Close button; the buttons inside each panel have
 * their own anonymous listeners.
 */
public final class MyRegCodeManageDialog extends MyDialog implements View.OnClickListener {
	/**
	 * Used as the parent for every view this class builds and for every message box, so it must
	 * stay a live Activity while the dialog is open.
	 */
	Activity context;
	Button cancelButton;
	/**
	 * Holds one child panel per product number; refreshPanels clears it and refills it in the
	 * order of productNumberV.
	 */
	LinearLayout regPanel;
	/**
	 * May be null; onClick checks for that before running it.
	 */
	Runnable okRunnable;
	/**
	 * Becomes true only when the constructor reaches its last statement, so it stays false if
	 * building the layout throws.
	 */
	boolean successful = false;

	/**
	 * Wraps regPanel so a long list scrolls; refreshPanels reads and restores its scroll offset
	 * around each rebuild.
	 */
	ScrollView scrollPane;

	/**
	 * Only builds the static layout (e-mail label, scrolling list, Close button); the product list
	 * stays empty until show() is called.
	 */
	public MyRegCodeManageDialog(Activity context, Runnable okRunnable) throws Throwable {
		super(context);
		this.context = context;
		this.okRunnable = okRunnable;
		setTitle(MyUtil.fordit(R.string.Product_number_list));
		cancelButton = new Button(context);
		cancelButton.setText(MyUtil.fordit(R.string.Close));
		cancelButton.setOnClickListener(this);
		LinearLayout buttonPanel = new LinearLayout(context);
		buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = null;
		// -1 is LayoutParams.MATCH_PARENT, so with weight 1 the Close button fills the button row.
		lp = new LinearLayout.LayoutParams(-1, -1);
		lp.weight = 1;
		lp.topMargin = SpecUtil.getZTEPixel(4);
		lp.bottomMargin = SpecUtil.getZTEPixel(2);
		lp.leftMargin = SpecUtil.getZTEPixel(5);
		lp.rightMargin = SpecUtil.getZTEPixel(5);
		buttonPanel.addView(cancelButton, lp);

		// The label is added even when no e-mail is stored, so it stays in the layout as an empty
		// view and the layout is the same either way.
		String email = AppUtil.sysDataDb.getProperty("USEREMAIL");
		TextView emailLabel = new MyTextView(context);
		if (!MyUtil.isEmpty(email)) {
			emailLabel.setText(email);
		}

		regPanel = new LinearLayout(context);
		regPanel.setOrientation(LinearLayout.VERTICAL);
		scrollPane = new ScrollView(context);
		scrollPane.addView(regPanel);

		LinearLayout mainPanel = new LinearLayout(context);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		lp = new LinearLayout.LayoutParams(-2, -2);
		lp.weight = 0;
		lp.leftMargin = SpecUtil.getZTEPixel(10);
		lp.rightMargin = SpecUtil.getZTEPixel(10);
		lp.topMargin = SpecUtil.getZTEPixel(10);
		lp.bottomMargin = SpecUtil.getZTEPixel(10);
		mainPanel.addView(emailLabel, lp);
		// The scroll pane has weight 1 and its siblings have weight 0, so it takes all the height
		// the label and button row leave.
		lp = new LinearLayout.LayoutParams(-1, -1);
		lp.weight = 1;
		lp.leftMargin = SpecUtil.getZTEPixel(10);
		lp.rightMargin = SpecUtil.getZTEPixel(10);
		lp.topMargin = SpecUtil.getZTEPixel(10);
		lp.bottomMargin = SpecUtil.getZTEPixel(10);
		mainPanel.addView(scrollPane, lp);
		// -2 is WRAP_CONTENT, so the button row is only as tall as the button and sits at the
		// bottom below the list.
		lp = new LinearLayout.LayoutParams(-1, -2);
		lp.weight = 0;
		lp.topMargin = SpecUtil.getZTEPixel(10);
		lp.gravity = android.view.Gravity.BOTTOM;
		mainPanel.addView(buttonPanel, lp);

		// Sets the minimum width to the measured width of 45 "x" characters in the Close button's
		// text style, so the dialog does not shrink to fit short content.
		int charwidth = SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x", 45));
		mainPanel.setMinimumWidth(charwidth);

		setContentView(mainPanel);
		successful = true;
	}

	@Override
	public void show() {
		super.show();
		refreshPanels();
	}

	/**
	 * Runs listProductNumbers inside a MyProgressDialog, then hands the rebuild of regPanel to
	 * MyUtil.post. Network errors and view errors are reported as message boxes and never thrown
	 * to the caller.
	 */
	public void refreshPanels() {
		try {
			MyRunnable runRunnable = new MyRunnable() {
				@Override
				public void run() {
					try {
						MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);
						regWeb.listProductNumbers();
						MyUtil.post(new Runnable() {
							@Override
							public void run() {
								try {
									// The old offset is saved before removeAllViews clears the
									// content and restored after the rebuild. Without this, a
									// refresh after registering or deleting would jump back to the
									// top of the list.
									int old = scrollPane.getScrollY();
									regPanel.removeAllViews();
									for (int i = 0; i < regWeb.productNumberV.size(); i++) {
										// The cast is needed because the vector's get does not
										// return MyRegWebProductNumber as its static type.
										MyRegWebProductNumber productNumber = (MyRegWebProductNumber)regWeb.productNumberV.get(i);
										addPanel(productNumber);
									}
									scrollPane.scrollTo(0, old);
									// An empty panel after the loop means productNumberV had no
									// entries, so the unregistered text is shown instead of a
									// blank list.
									if (regPanel.getChildCount() == 0) {
										MyUtil.msgInfo("", MySharewareDialog.getUnregisteredText(), context);
									}
								} catch (Throwable e) {
									MyUtil.msgError(e, context);
								}
							}
						});
					} catch (IOException e) {
						MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
					} catch (Throwable e) {
						MyUtil.msgError(e, context);
					}
				}
			};
			MyProgressDialog dialog2 = new MyProgressDialog(context, runRunnable);
			dialog2.show();
		} catch (Throwable e) {
			MyUtil.msgError(e, context);
		}
	}

	/**
	 * Sends one registration request for the given number. Only on success does it post a call to
	 * refreshPanels, which opens a second progress dialog for the reload; on failure the list is
	 * left as it was.
	 */
	public void registerProductNumber(final String productnumber) {
		try {
			MyRunnable runRunnable = new MyRunnable() {
				@Override
				public void run() {
					try {
						MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);
						regWeb.registerProductNumber(productnumber);
						MyUtil.post(new Runnable() {
							@Override
							public void run() {
								try {
									refreshPanels();
								} catch (Throwable e) {
									MyUtil.msgError(e, context);
								}
							}
						});
					} catch (IOException e) {
						// Adds a second line saying registration needs an Internet connection; the
						// same text is used for unregister failures.
						MyUtil.msgError(
								MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)
								+ "\n" + MyUtil.fordit(R.string.You_need_Internet_connection_to_register_the_product_), context);
					} catch (Throwable e) {
						MyUtil.msgError(e, context);
					}
				}
			};
			MyProgressDialog dialog2 = new MyProgressDialog(context, runRunnable);
			dialog2.show();
		} catch (Throwable e) {
			MyUtil.msgError(e, context);
		}
	}

	/**
	 * Identifies the computer entry to remove by the checksum and two host values taken from a
	 * MyRegWebProductNumberComputer. As with registration, the list is reloaded only after the
	 * call returns without an exception.
	 */
	public void unregisterProductNumber(final String productnumber, final String computerchecksum, final String host1, final String host2) {
		try {
			MyRunnable runRunnable = new MyRunnable() {
				@Override
				public void run() {
					try {
						MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);
						regWeb.unregisterProductNumber(productnumber, computerchecksum, host1, host2);
						MyUtil.post(new Runnable() {
							@Override
							public void run() {
								try {
									refreshPanels();
								} catch (Throwable e) {
									MyUtil.msgError(e, context);
								}
							}
						});
					} catch (IOException e) {
						MyUtil.msgError(
								MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)
								+ "\n" + MyUtil.fordit(R.string.You_need_Internet_connection_to_register_the_product_), context);
					} catch (Throwable e) {
						MyUtil.msgError(e, context);
					}
				}
			};
			MyProgressDialog dialog2 = new MyProgressDialog(context, runRunnable);
			dialog2.show();
		} catch (Throwable e) {
			MyUtil.msgError(e, context);
		}
	}

	/**
	 * Builds the panel for one product number and appends it to regPanel. It has a header line,
	 * the module names, the license count, a register button whose text and enabled state depend
	 * on the registration state, and one row per computer. It throws instead of reporting, so the
	 * caller's catch in refreshPanels handles any error.
	 */
	public void addPanel(final MyRegWebProductNumber productNumber) throws Throwable {

		Button activateButton = new Button(context);
		activateButton.setText(MyUtil.fordit(R.string.Registration__and_activation_));
		activateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View e) {
				try {
					registerProductNumber(productNumber.productnumber);
				} catch (Throwable ex) {
					MyUtil.msgError(ex, context);
				}
			}
		});

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams lp = null;
		lp = new LinearLayout.LayoutParams(-2, -2);
		lp.weight = 0;
		lp.topMargin = SpecUtil.getZTEPixel(2);
		lp.bottomMargin = SpecUtil.getZTEPixel(2);
		lp.leftMargin = SpecUtil.getZTEPixel(2);
		lp.rightMargin = SpecUtil.getZTEPixel(2);
		buttonLayout.addView(activateButton, lp);

		TextView productNumberTextView = new MyTextView(context);
		productNumberTextView.setBackgroundColor(Color.TRANSPARENT);
		productNumberTextView.setText(
				MyDocument.fromHtml("<b>" + MyUtil.fordit(R.string.Product_number_)
						+ " <big>" + productNumber.productnumber + "</big></b>"),
				TextView.BufferType.SPANNABLE);

		TextView sharewareTextView = new MyTextView(context);
		sharewareTextView.setBackgroundColor(Color.TRANSPARENT);

		// Starts true and becomes false as soon as any listed shareware type is not registered.
		// For example, types A and B with only A registered give false; an empty type list leaves
		// it true.
		boolean isModuleRegistered = true;
		MyRegWebProductNumber.SharewareTypes sharewareTypes = MyRegWebProductNumber.getSharewareTypes(productNumber.productnumber, false);
		String str = "";
		for (int i = 0; i < sharewareTypes.sharewareTypeV.size(); i++) {
			String shareware = (String)sharewareTypes.sharewareTypeV.get(i);
			if (!MyRegUtil.myReg.isRegistered(shareware)) {
				isModuleRegistered = false;
			}
			String swname = MyRegUtil.getSharewareName(shareware, sharewareTypes.isAndroid, productNumber.reglevel);
			// The separator is added only between names. For names X and Y, str becomes
			// "<b>X</b><br><b>Y</b>".
			if (!"".equals(str)) {
				str += "<br>";
			}
			str += "<b>" + swname + "</b>";
		}
		// The expiration date is appended once after all names, not once per name.
		if (productNumber.expirationDate != null) {
			str += " <br><small>" + MyUtil.fordit("Available") + ": "
					+ MyUtil.getLocalSystemDateString(productNumber.expirationDate) + "</small>";
		}
		sharewareTextView.setText(
				MyDocument.fromHtml("<html><body>" + str + "</body></html>"),
				TextView.BufferType.SPANNABLE);

		TextView licenseNumberTextView = new MyTextView(context);
		licenseNumberTextView.setTextColor(Color.GRAY);
		licenseNumberTextView.setBackgroundColor(Color.TRANSPARENT);
		// Shows the used count over the maximum count, for example "2 / 5" when two of five
		// licenses are taken.
		licenseNumberTextView.setText(MyUtil.fordit(R.string.License) + ": "
				+ productNumber.getUsedLicenseNumber() + " / " + productNumber.getMaxLicenseNumber());

		// The button shows "Registered" (plus the expiration date when one is set) and is
		// disabled; str is reused here after its HTML was already applied to sharewareTextView.
		if (isModuleRegistered) {
			str = MyUtil.fordit(R.string.Registered);
			if (productNumber.expirationDate != null) {
				str += " - " + MyUtil.fordit("Available") + ": "
						+ MyUtil.getLocalSystemDateString(productNumber.expirationDate);
			}
			activateButton.setText(str);
			activateButton.setEnabled(false);
		}
		else {
			// With no free licenses the button is disabled but keeps its register text. The
			// platform check below runs afterwards and, when it applies, also replaces the text
			// with the platform name.
			if (productNumber.getAvailableLicenseNumber() <= 0) {
				activateButton.setEnabled(false);
			}
			if (!sharewareTypes.isAvailableForThisPlatform()) {
				activateButton.setText(sharewareTypes.getPlatformName());
				activateButton.setEnabled(false);
			}
		}

		LinearLayout computerPanel = new LinearLayout(context);
		computerPanel.setOrientation(LinearLayout.VERTICAL);
		computerPanel.setBackgroundColor(Color.TRANSPARENT);

		// The "Computer name" header is added only before the first entry, so a product with no
		// computers shows no header.
		for (int i = 0; i < productNumber.computerV.size(); i++) {
			if (i == 0) {
				TextView computerTextView = new MyTextView(context);
				computerTextView.setTextColor(Color.GRAY);
				computerTextView.setBackgroundColor(Color.TRANSPARENT);
				computerTextView.setText(MyUtil.fordit(R.string.Computer_name) + ": ");

				lp = new LinearLayout.LayoutParams(-1, -2);
				lp.weight = 1;
				lp.topMargin = SpecUtil.getZTEPixel(0);
				lp.bottomMargin = SpecUtil.getZTEPixel(0);
				lp.leftMargin = SpecUtil.getZTEPixel(2);
				lp.rightMargin = SpecUtil.getZTEPixel(2);
				computerPanel.addView(computerTextView, lp);
			}
			final MyRegWebProductNumberComputer computer = (MyRegWebProductNumberComputer)productNumber.computerV.get(i);

			TextView computerTextView = new MyTextView(context);
			computerTextView.setTextColor(Color.GRAY);
			computerTextView.setBackgroundColor(Color.TRANSPARENT);
			computerTextView.setText(computer.computer);

			MyToolBarButton deactivateButton = new MyToolBarButton(context);
			deactivateButton.setToolTipText(MyUtil.fordit(R.string.Delete));
			deactivateButton.setIcon(SpecUtil.getCancel32Icon());
			deactivateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View e) {
					try {
						// Wraps the unregister call so both confirmation dialogs below can share
						// one yes listener.
						final Runnable runnable = new Runnable() {
							public void run() {
								try {
									unregisterProductNumber(productNumber.productnumber, computer.computerchecksum, computer.host1, computer.host2);
								} catch (Throwable ex) {
									MyUtil.msgError(ex, context);
								}
							}
						};
						DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								try {
									runnable.run();
								} catch (Throwable e) {
									MyUtil.msgError(e, context);
								}
							}
						};
						String str;
						// The current computer only needs a plain delete confirmation. For any
						// other computer the message explains that the entry should be removed on
						// that machine, names it, and labels the buttons "Delete (Unreachable)"
						// and "Cancel".
						if (computer.isThisCoumputer()) {
							MyUtil.msgYesNo("", MyUtil.fordit(R.string.Are_you_sure_you_want_to_delete_this_item_), context, yesListener, null);
						}
						else {
							str = MyUtil.fordit(R.string.Please_delete_this_registration_entry_at_the_other_computer_) + "\n\n"
									+ MyUtil.fordit(R.string.Use_this_function_if_the_following_computer_is_unreachable_) + "\n ";
							str += computer.computer;
							MyUtil.msgYesNo("", str, context, yesListener, null,
									MyUtil.fordit(R.string.Delete) + " (" + MyUtil.fordit(R.string.Unreachable) + ")", MyUtil.fordit(R.string.Cancel));
						}
					} catch (Throwable ex) {
						MyUtil.msgError(ex, context);
					}
				}
			});
			// Deleting is blocked for products that are not available on this platform, matching
			// the disabled register button.
			if (!sharewareTypes.isAvailableForThisPlatform()) {
				deactivateButton.setEnabled(false);
			}

			LinearLayout computer2Panel = new LinearLayout(context);
			computer2Panel.setOrientation(LinearLayout.HORIZONTAL);
			computer2Panel.setBackgroundColor(Color.TRANSPARENT);

			lp = new LinearLayout.LayoutParams(-1, -2);
			lp.weight = 1;
			lp.topMargin = SpecUtil.getZTEPixel(0);
			lp.bottomMargin = SpecUtil.getZTEPixel(0);
			lp.leftMargin = SpecUtil.getZTEPixel(2);
			lp.rightMargin = SpecUtil.getZTEPixel(2);
			computer2Panel.addView(computerTextView, lp);
			lp = new LinearLayout.LayoutParams(-2, -2);
			lp.weight = 0;
			lp.topMargin = SpecUtil.getZTEPixel(0);
			lp.bottomMargin = SpecUtil.getZTEPixel(0);
			lp.leftMargin = SpecUtil.getZTEPixel(2);
			lp.rightMargin = SpecUtil.getZTEPixel(2);
			computer2Panel.addView(deactivateButton, lp);

			lp = new LinearLayout.LayoutParams(-1, -2);
			lp.weight = 1;
			lp.topMargin = SpecUtil.getZTEPixel(0);
			lp.bottomMargin = SpecUtil.getZTEPixel(0);
			lp.leftMargin = SpecUtil.getZTEPixel(2);
			lp.rightMargin = SpecUtil.getZTEPixel(2);
			computerPanel.addView(computer2Panel, lp);
		}

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setBackgroundColor(Color.TRANSPARENT);

		lp = new LinearLayout.LayoutParams(-1, -2);
		lp.weight = 1;
		lp.topMargin = SpecUtil.getZTEPixel(10);
		lp.bottomMargin = SpecUtil.getZTEPixel(0);
		lp.leftMargin = SpecUtil.getZTEPixel(2);
		lp.rightMargin = SpecUtil.getZTEPixel(2);
		textLayout.addView(productNumberTextView, lp);
		lp = new LinearLayout.LayoutParams(-1, -2);
		lp.weight = 1;
		lp.topMargin = SpecUtil.getZTEPixel(0);
		lp.bottomMargin = SpecUtil.getZTEPixel(0);
		lp.leftMargin = SpecUtil.getZTEPixel(2);
		lp.rightMargin = SpecUtil.getZTEPixel(2);
		textLayout.addView(sharewareTextView, lp);
		lp = new LinearLayout.LayoutParams(-1, -2);
		lp.weight = 1;
		lp.topMargin = SpecUtil.getZTEPixel(6);
		lp.bottomMargin = SpecUtil.getZTEPixel(0);
		lp.leftMargin = SpecUtil.getZTEPixel(2);
		lp.rightMargin = SpecUtil.getZTEPixel(2);
		textLayout.addView(licenseNumberTextView, lp);

		lp = new LinearLayout.LayoutParams(-1, -2);
		lp.weight = 1;
		lp.topMargin = SpecUtil.getZTEPixel(6);
		lp.bottomMargin = SpecUtil.getZTEPixel(0);
		lp.leftMargin = SpecUtil.getZTEPixel(20);
		lp.rightMargin = SpecUtil.getZTEPixel(2);
		textLayout.addView(computerPanel, lp);

		LinearLayout productNumberPanel = new LinearLayout(context);
		productNumberPanel.setBackgroundDrawable(SpecUtil.getDownloadGradientDrawable());
		productNumberPanel.setOrientation(LinearLayout.VERTICAL);

		lp = new LinearLayout.LayoutParams(-1, -2);
		lp.weight = 1;
		lp.topMargin = SpecUtil.getZTEPixel(1);
		lp.bottomMargin = SpecUtil.getZTEPixel(1);
		lp.leftMargin = SpecUtil.getZTEPixel(5);
		lp.rightMargin = SpecUtil.getZTEPixel(1);
		productNumberPanel.addView(textLayout, lp);

		lp = new LinearLayout.LayoutParams(-2, -2);
		lp.weight = 0;
		lp.topMargin = SpecUtil.getZTEPixel(1);
		lp.bottomMargin = SpecUtil.getZTEPixel(1);
		lp.leftMargin = SpecUtil.getZTEPixel(1);
		lp.rightMargin = SpecUtil.getZTEPixel(10);
		productNumberPanel.addView(buttonLayout, lp);

		// The separator line is exactly one pixel high; its height is not passed through
		// getZTEPixel like the margins are.
		lp = new LinearLayout.LayoutParams(-1, -2);
		lp.weight = 0;
		lp.height = 1;
		lp.topMargin = SpecUtil.getZTEPixel(10);
		lp.bottomMargin = SpecUtil.getZTEPixel(10);
		MyLineView lineView = new MyLineView(context);
		productNumberPanel.addView(lineView, lp);

		productNumberPanel.setBackgroundColor(Color.TRANSPARENT);
		lp = new LinearLayout.LayoutParams(-1, -2);
		lp.weight = 1;
		lp.topMargin = SpecUtil.getZTEPixel(2);
		lp.bottomMargin = SpecUtil.getZTEPixel(2);
		lp.leftMargin = SpecUtil.getZTEPixel(2);
		lp.rightMargin = SpecUtil.getZTEPixel(2);
		regPanel.addView(productNumberPanel, lp);
	}

	@Override
	public void onClick(View e) {
		try {
			if (e == cancelButton) {
				if (okRunnable != null) {
					okRunnable.run();
				}
				this.dismiss();
			}
		} catch (Throwable ex) {
			MyUtil.msgError(ex, context);
		}
	}
}
