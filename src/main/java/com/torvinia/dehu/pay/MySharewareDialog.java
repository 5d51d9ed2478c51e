/*
 * Runs the online login check, the password reminder email and the quick registration flow for the
 * app's shareware modules, all as static helpers that take the calling activity. checkLogin
 * validates the email and password held by a MyRegWeb and shows the login dialog when either is
 * missing. Otherwise it queries the account inside a progress dialog and then posts the caller's
 * next step. forgotPassword asks for confirmation, then mails the account's password to the stored
 * address. quickRegistration runs through checkLogin first, then calls registerAll, saves the
 * records, reports registered and under-licensed modules, and finally calls a refresh callback.
 */
package com.torvinia.dehu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.reg.MyRegCodeManageDialog;
import com.torvinia.dehu.reg.MyRegRecord;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.reg.MyRegWeb;
import com.torvinia.dehu.reg.MyRegWebProductNumber;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.IOException;

/**
 * The instance part only keeps the activity it was built with; all the working flows below are
 * static.
 */
public class MySharewareDialog extends MyDialog implements View.OnClickListener {
	Activity context = null;
	Runnable refreshRunnable = null;

	public MySharewareDialog(Activity context) throws Throwable {
		super(context);
		this.context = context;
	}

	/**
	 * Passes null, so the default MyRegWeb for the activity is loaded and checked.
	 */
	public static void checkLogin(final Activity context, final Runnable afterCheckRunnable) {
		checkLogin(context, null, afterCheckRunnable);
	}

	/**
	 * afterCheckRunnable is posted only when the online check finds no web error and no password
	 * mismatch. Every other outcome shows a message, and some of them reopen the login dialog.
	 * Exceptions are reported through MyUtil.msgError instead of being thrown to the caller.
	 */
	public static void checkLogin(final Activity context, final MyRegWeb givenRegWeb, final Runnable afterCheckRunnable) {
		final MyRegWeb regWebCopy = givenRegWeb;
		// The login dialog receives this runnable. It re-enters checkLogin with the same given
		// object, or with null so the default is reloaded, which restarts the whole check.
		final Runnable tryAgainRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					checkLogin(context, regWebCopy, afterCheckRunnable);
				} catch (Throwable e) {
					MyUtil.msgError(e, context);
				}
			}
		};
		try {
			// regWeb
			MyRegWeb regWeb;
			// When no object is given, the stored default is used, so the login dialog's retry can
			// pick up newly saved credentials.
			if (givenRegWeb == null)
				regWeb = MyRegWeb.getDefRegWeb(context);
			else
				regWeb = givenRegWeb;
			// fillDef runs before the fields are read. Then there are three outcomes: no email
			// opens the login dialog, no password shows an error and then opens the login dialog,
			// and otherwise the account is checked online.
			MyRegWeb.fillDef(regWeb);
			// check and correct everything
			if (MyUtil.isEmpty(regWeb.email)) {
				// new login window
				MyUtil.post(new Runnable() {
					@Override
					public void run() {
						try {
							MyRegCodeLoginDialog loginDialog = new MyRegCodeLoginDialog(context, tryAgainRunnable);
							loginDialog.show();
						} catch (Throwable e) {
							MyUtil.msgError(e, context);
						}
					}
				});
			} else if (MyUtil.isEmpty(regWeb.password)) {
				// error + new login window
				MyUtil.post(new Runnable() {
					@Override
					public void run() {
						try {
							String title = "";
							String message = MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " - " + MyUtil.fordit(R.string.Password);
							MyUtil.msgError(title, message, null, context);
							MyRegCodeLoginDialog loginDialog = new MyRegCodeLoginDialog(context, tryAgainRunnable);
							loginDialog.show();
						} catch (Throwable e) {
							MyUtil.msgError(e, context);
						}
					}
				});
			} else {
				// Runs under the progress dialog. The dialogs and the next step it triggers are
				// handed to MyUtil.post instead of being shown directly from here.
				MyRunnable runRunnable = new MyRunnable() {
					@Override
					public void run() {
						try {
							regWeb.listEmail();
							if (regWeb.isError()) {
								// web error
								MyUtil.msgError(regWeb.getErrors(), context);
							} else {
								// A mismatch needs a returned emailObject with a non-empty
								// password that differs from the local one. For example, server
								// "abc" and local "abd" reopen the login dialog. A missing
								// emailObject or an empty server password counts as success.
								if (regWeb.emailObject != null && !MyUtil.isEmpty(regWeb.emailObject.password) && !regWeb.emailObject.password.equals(regWeb.password)) {
									// - wrong password
									MyUtil.post(new Runnable() {
										@Override
										public void run() {
											try {
												// error
												String message = MyUtil.fordit(R.string.Incorrect_password);
												MyUtil.msgError(message, context);
												// login
												MyRegCodeLoginDialog loginDialog = new MyRegCodeLoginDialog(context, tryAgainRunnable);
												loginDialog.show();
											} catch (Throwable e) {
												MyUtil.msgError(e, context);
											}
										}
									});
								} else {
									// - No error -> run next step
									if (afterCheckRunnable != null) {
										// With a null afterCheckRunnable, a successful check
										// simply ends without further action.
										MyUtil.post(new Runnable() {
											@Override
											public void run() {
												try {
													afterCheckRunnable.run();
												} catch (Throwable e) {
													MyUtil.msgError(e, context);
												}
											}
										});
									}
								}
							}
						} catch (IOException e) {
							// No internet error
							MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
						} catch (Throwable e) {
							MyUtil.msgError(e, context);
						}
					}
				};
				MyProgressDialog progressDialog = new MyProgressDialog(context, runRunnable);
				progressDialog.show();
			}
		} catch (Throwable e) {
			MyUtil.msgError(e, context);
		}
	}

	/**
	 * The email comes from the stored default MyRegWeb. Without one, an error is shown and the
	 * login dialog opens with a null callback, so nothing retries automatically afterwards.
	 */
	public static void forgotPassword(final Activity context, final Runnable okRunnable) {
		try {
			// regWeb
			final MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);
			// check and correct everything
			if (MyUtil.isEmpty(regWeb.email)) {
				// error + new login window
				String title = "";
				String message = MyUtil.fordit(R.string.You_must_fill_in_the_email_field_);
				MyUtil.msgError(title, message, null, context);
				MyRegCodeLoginDialog loginDialog = new MyRegCodeLoginDialog(context, null);
				loginDialog.show();
			} else {
				// ok - ready for sending
				DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							MyRunnable runRunnable = new MyRunnable() {
								@Override
								public void run() {
									try {
										// The default object is loaded again inside the worker, so
										// the send uses whatever is stored when the user presses
										// Send.
										MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);
										regWeb.listEmail();
										if (regWeb.isError()) {
											// web error
											MyUtil.msgError(regWeb.getErrors(), context);
										} else {
											// - No error
											// - Get password
											if (regWeb.emailObject != null && !MyUtil.isEmpty(regWeb.emailObject.password)) {
												// The password from the server replaces the local
												// one if present. Otherwise the locally stored
												// password is what gets mailed.
												regWeb.password = regWeb.emailObject.password;
											}
											// The body is HTML, with <br> line breaks, ending with
											// the home page address indented by non-breaking
											// spaces.
											String text_html = "";
											text_html += MyUtil.fordit(R.string.We_have_received_a_request_to_send_your_torvinia_com_program_password_) + "<br>\n<br>\n";
											text_html += MyUtil.fordit(R.string.Your_current_password_is_) + " " + regWeb.password + "<br>\n<br>\n";
											text_html += MyUtil.fordit(R.string.Thank_you) + "<br>\n";
											text_html += "&nbsp;&nbsp;&nbsp;" + MyHomePageUtil.getMyWWWHomePage(true) + "<br>\n";
											regWeb.sendEmail(MyUtil.fordit(R.string.Forgotten_password), text_html);
											// sendEmail reports failure through the same error
											// state, so it is checked again here.
											if (regWeb.isError()) {
												// web error
												MyUtil.msgError(regWeb.getErrors(), context);
											} else {
												// - No error
												MyUtil.post(new Runnable() {
													@Override
													public void run() {
														try {
															String title = "";
															String message = MyUtil.fordit(R.string.An_email_has_been_sent_to_the_following_email_address_) + regWeb.email;
															MyUtil.msgInfo(title, message, context);
															// okRunnable runs only after a successful send,
															// after the confirmation message has been shown.
															if (okRunnable != null)
																okRunnable.run();
														} catch (Throwable e) {
															MyUtil.msgError(e, context);
														}
													}
												});
											}
										}
									} catch (IOException e) {
										// No internet error
										MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
									} catch (Throwable e) {
										MyUtil.msgError(e, context);
									}
								}
							};
							MyProgressDialog progressDialog = new MyProgressDialog(context, runRunnable);
							progressDialog.show();
						} catch (Throwable e) {
							MyUtil.msgError(e, context);
						}
					}
				};
				String message = MyUtil.fordit(R.string.Forgotten_password) + "\n\n" + MyUtil.fordit(R.string.Email) + ": " + regWeb.email;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(message);
				// The back button cannot dismiss the prompt. Cancel has a null listener, so it
				// only closes the dialog.
				builder.setCancelable(false);
				builder.setTitle("");
				builder.setPositiveButton(MyUtil.fordit(R.string.Send_in_email), yesListener);
				builder.setNegativeButton(MyUtil.fordit(R.string.Cancel), null);
				final AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Throwable e) {
			MyUtil.msgError(e, context);
		}
	}

	/**
	 * Lists every installed module that myReg reports as unregistered, one "- name" line each. For
	 * example, installed A (registered), B and C give "- B\n- C", and with none unregistered the
	 * list reads "(None)". The email comes from the default MyRegWeb looked up with
	 * AppUtil.bibleDiscovery, not with a caller's activity.
	 */
	public static String getUnregisteredText() throws Throwable {
		String text = MyUtil.fordit(R.string.I_could_not_find_any_product_number__by_which_you_can_register_your_unregistered_modules_);
		text += "\n\n";
		text += MyUtil.fordit(R.string.Unregistered) + ":\n";

		String str = "";
		MyVector regCurInstalledV = MyRegUtil.getInstalledRecords();
		for (int j = 0; j < regCurInstalledV.size(); j++) {
			MyRegRecord record = (MyRegRecord) regCurInstalledV.get(j);
			boolean isRegistered = false;
			isRegistered = MyRegUtil.myReg.isRegistered(record.shareware);
			// result
			if (!isRegistered) {
				String swname = MyRegUtil.getSharewareName(record.shareware);
				// The newline goes only between entries, never before the first one.
				if (!"".equals(str))
					str += "\n";
				str += "- " + swname;
			}
		}
		if ("".equals(str))
			str = "(" + MyUtil.fordit(R.string.None) + ")";
		text += str;
		MyRegWeb regWeb = MyRegWeb.getDefRegWeb(AppUtil.bibleDiscovery);
		text += "\n\n";
		text += "Email: " + regWeb.email;
		return text;
	}

	/**
	 * Registration starts only from checkLogin's success callback, so it never runs with a missing
	 * email or password or a known password mismatch. refreshRunnable may be null and is then
	 * skipped.
	 */
	public static void quickRegistration(final Activity context, final Runnable refreshRunnable) {
		Runnable afterCheckRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					MyRunnable runRunnable = new MyRunnable() {
						@Override
						public void run() {
							try {
								MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);
								// A null result shows nothing and skips the refresh. An empty
								// vector means no product number applied. Otherwise each element
								// is a SharewareTypes that lists the modules it registered.
								final MyVector regV = regWeb.registerAll();
								// Records are saved right after registerAll and before any result
								// is shown, so they persist even if the user leaves the message
								// dialogs.
								MyRegUtil.myReg.saveRecordsIfChanged();

								MyUtil.post(new Runnable() {
									@Override
									public void run() {
										try {
											if (regV != null) {
												// myRegWeb
												MyVector withoutEnoughLicenseV = regWeb.getModulesWithoutEnoughLicenses();
												// Joins the names of modules without enough licences
												// into "- name" lines, for use in both the empty and
												// the non-empty report.
												String withoutEnoughLicense = "";
												for (int j = 0; j < withoutEnoughLicenseV.size(); j++) {
													String shareware = (String) withoutEnoughLicenseV.get(j);
													String swname = MyRegUtil.getSharewareName(shareware);
													if (!"".equals(withoutEnoughLicense))
														withoutEnoughLicense += "\n";
													withoutEnoughLicense += "- " + swname;
												}

												// In this case the user can open the product number
												// list or cancel. Both choices end in
												// refreshRunnable, through the manage dialog's
												// callback or directly. The return keeps the success
												// report below from showing.
												if (regV.size() == 0) {
													// No product number
													// Ask to open the product number list
													String str = getUnregisteredText();
													if (withoutEnoughLicenseV.size() != 0) {
														str += "\n\n";
														str += MyUtil.fordit(R.string.Previously_you_have_registered_the_following_modules__but_now_you_do_not_have_enough_licence_available_for_them_) + "\n";
														str += withoutEnoughLicense + "\n";
														str += MyUtil.fordit(R.string.Please_delete_those_old_registration_entries_in_the__Product_number_list__which_belong_to_any_unused_computers_or_devices_) + "\n";
													}
													DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															try {
																final Runnable okRunnable = new Runnable() {
																	@Override
																	public void run() {
																		if (refreshRunnable != null)
																			refreshRunnable.run();
																	}
																};
																final MyRegCodeManageDialog manageDialog = new MyRegCodeManageDialog(context, okRunnable);
																manageDialog.show();
															} catch (Throwable e) {
																MyUtil.msgError(e, context);
															}
														}
													};
													DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															try {
																if (refreshRunnable != null)
																	refreshRunnable.run();
															} catch (Throwable e) {
																MyUtil.msgError(e, context);
															}
														}
													};
													MyUtil.msgYesNo("", str, context, yesListener, noListener, MyUtil.fordit(R.string.Product_number_list), MyUtil.fordit(R.string.Cancel));
													return;
												}

												String str = "";
												for (int i = 0; i < regV.size(); i++) {
													MyRegWebProductNumber.SharewareTypes sharewareTypes = (MyRegWebProductNumber.SharewareTypes) regV.get(i);
													// Flattens all product numbers into one list,
													// skipping modules whose name is empty. Duplicates
													// are kept, so numbers covering A,B and B give "-
													// A\n- B\n- B".
													for (int j = 0; j < sharewareTypes.sharewareTypeV.size(); j++) {
														String shareware = (String) sharewareTypes.sharewareTypeV.get(j);
														String swname = MyRegUtil.getSharewareName(shareware);
														if (!MyUtil.isEmpty(swname)) {
															if (!"".equals(str))
																str += "\n";
															str += "- " + swname;
														}
													}
												}

												// Information
												str = MyUtil.fordit(R.string.Registered_modules) + ":\n\n" + str + "\n\n";
												if (withoutEnoughLicenseV.size() != 0) {
													str += MyUtil.fordit(R.string.Previously_you_have_registered_the_following_modules__but_now_you_do_not_have_enough_licence_available_for_them_) + "\n";
													str += withoutEnoughLicense + "\n";
													str += MyUtil.fordit(R.string.Please_delete_those_old_registration_entries_in_the__Product_number_list__which_belong_to_any_unused_computers_or_devices_) + "\n";
												}
												str += MyUtil.fordit(R.string.Thank_you_for_purchasing_this_torvinia_com_shareware_plug_in_) + "\n";
												MyUtil.msgInfo("", str, context);
												// The refresh is posted after the information
												// message has been requested, not run inside this
												// runnable.
												MyUtil.post(new Runnable() {
													@Override
													public void run() {
														if (refreshRunnable != null)
															refreshRunnable.run();
													}
												});
											}
										} catch (Throwable e) {
											MyUtil.msgError(e, context);
										}
									}
								});
							} catch (IOException e) {
								// No internet error
								MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) + "\n" + MyUtil.fordit(R.string.You_need_Internet_connection_to_register_the_product_), context);
							} catch (Throwable e) {
								MyUtil.msgError(e, context);
							}
						}
					};
					// The progress dialog drives runRunnable. The catch below only covers building
					// and showing it.
					MyProgressDialog progressDialog = new MyProgressDialog(context, runRunnable);
					progressDialog.show();
				} catch (Throwable e) {
					MyUtil.msgError(e, context);
				}
			}
		};
		// Uses the default MyRegWeb, the same one runRunnable reloads before calling registerAll.
		MySharewareDialog.checkLogin(context, afterCheckRunnable);
	}

	/**
	 * Clicks on the dialog's views are ignored.
	 */
	@Override
	public void onClick(View v) {
	}

}
