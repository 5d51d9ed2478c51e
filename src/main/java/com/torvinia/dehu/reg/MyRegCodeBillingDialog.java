/*
 * Shows a billing form prefilled from regWeb.emailObject, or from the device country when that is
 * absent, and checks the required fields. It stores the values in regWeb.emailObject and then runs
 * regWeb.registerBilling under a progress dialog. On success the dialog is dismissed and
 * saveRunnable is run, both handed to MyUtil.post; failures of any step are shown as error
 * messages in the activity.
 */
package com.torvinia.dehu.reg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;

import java.io.IOException;

public final class MyRegCodeBillingDialog extends MyDialog implements View.OnClickListener {
    /**
     * Becomes true only when the constructor finishes without throwing.
     */
    public boolean        successful = false;

    MyRegWeb regWeb;

    EditText companyNameEditText;
    EditText companyTaxNumberEditText;
    EditText countryCodeEditText;
    EditText addressEditText;
    EditText cityEditText;
    EditText zipEditText;
    Button   saveButton;
    Button   cancelButton;
    /**
     * May be null; it runs only after a successful billing registration, once the dialog is
     * dismissed.
     */
    Runnable saveRunnable;
    Activity context;

    public MyRegCodeBillingDialog(Activity context, MyRegWeb regWeb, Runnable saveRunnable) throws Throwable {
        super(context);
        this.context     = context;
        this.regWeb      = regWeb;
        this.saveRunnable      = saveRunnable;

        LinearLayout mainLinearLayout = (LinearLayout) ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.layout_regcode_billing, null);

        setTitle ();

        TextView nameTextView1 = (TextView)mainLinearLayout.findViewById(R.id.nameTextView);
        nameTextView1.setText (regWeb.fullname);
        TextView emailTextView2 = (TextView)mainLinearLayout.findViewById(R.id.emailTextView);
        emailTextView2.setText(regWeb.email);

        saveButton = (Button)mainLinearLayout.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this); 
        cancelButton = (Button)mainLinearLayout.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this); 

        countryCodeEditText = (EditText)mainLinearLayout.findViewById(R.id.countryCodeEditText);
        // A non-empty stored country code is shown in upper case; otherwise the device country
        // from MyUtil.getCountry is used.
        if (regWeb.emailObject != null && !MyUtil.isEmpty(regWeb.emailObject.countrycode)) {
            countryCodeEditText.setText(regWeb.emailObject.countrycode.toUpperCase());
        } else {
            countryCodeEditText.setText(MyUtil.getCountry());
        }
        addressEditText = (EditText)mainLinearLayout.findViewById(R.id.addressEditText);
        if (regWeb.emailObject != null) {
            addressEditText.setText(regWeb.emailObject.address_1);
        }
        cityEditText = (EditText)mainLinearLayout.findViewById(R.id.cityEditText);
        if (regWeb.emailObject != null) {
            cityEditText.setText(regWeb.emailObject.city);
        }
        zipEditText = (EditText)mainLinearLayout.findViewById(R.id.zipEditText);
        if (regWeb.emailObject != null) {
            zipEditText.setText(regWeb.emailObject.zip);
        }
        companyNameEditText = (EditText)mainLinearLayout.findViewById(R.id.companyNameEditText);
        if (regWeb.emailObject != null) {
            companyNameEditText.setText(regWeb.emailObject.company);
        }
        companyTaxNumberEditText = (EditText)mainLinearLayout.findViewById(R.id.companyTaxNumberEditText);
        if (regWeb.emailObject != null) {
            companyTaxNumberEditText.setText(regWeb.emailObject.taxnumber);
        }

        // The minimum width is the width of 45 "x" characters as measured by
        // SpecUtil.getStringWidth against the cancel button.
        int charwidth = SpecUtil.getStringWidth (cancelButton, MyUtil.replicate ("x", 45));
        mainLinearLayout.setMinimumWidth(charwidth);

        setContentView(mainLinearLayout);

        successful = true;
    }

    public void setTitle () {
        setTitle (MyUtil.fordit (R.string.Billing_data));
    }
    
    /**
     * Checks country code, address, city and zip in that order. The first field that is empty
     * after trimming gets an error message and the focus, and nothing is saved. Company name and
     * tax number are optional and are only trimmed.
     */
    public void checkAndSave() throws Throwable {
        try {
            String countryCode = countryCodeEditText.getText().toString();
            if (countryCode == null) { 
                countryCode = "";
            }
            countryCode = countryCode.trim();
            if (MyUtil.isEmpty(countryCode)) {
                MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_), context);
                countryCodeEditText.requestFocus();
            } else {
                String address = addressEditText.getText().toString();
                if (address == null) { 
                    address = "";
                }
                address = address.trim();
                if (MyUtil.isEmpty(address)) {
                    MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_), context);
                    addressEditText.requestFocus();
                } else {
                    String city = cityEditText.getText().toString();
                    if (city == null) { 
                        city = "";
                    }
                    city = city.trim();
                    if (MyUtil.isEmpty(city)) {
                        MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_), context);
                        cityEditText.requestFocus();
                    } else {
                        String zip = zipEditText.getText().toString();
                        if (zip == null) { 
                            zip = "";
                        }
                        zip = zip.trim();
                        if (MyUtil.isEmpty(zip)) {
                            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_), context);
                            zipEditText.requestFocus();
                        } else {
                            String companyName = companyNameEditText.getText().toString();
                            if (companyName == null) { 
                                companyName = "";
                            }
                            companyName = companyName.trim();
                            String companyTaxNumber = companyTaxNumberEditText.getText().toString();
                            if (companyTaxNumber == null) {
                                companyTaxNumber = "";
                            }
                            companyTaxNumber = companyTaxNumber.trim();

                            // The typed values are written into emailObject before the network
                            // call, so they stay on regWeb even if registration fails.
                            if (regWeb.emailObject == null) {
                                regWeb.emailObject = new MyRegWebEmail();
                            }

                            regWeb.emailObject.countrycode = countryCode;
                            regWeb.emailObject.address_1   = address;
                            regWeb.emailObject.city        = city;
                            regWeb.emailObject.zip         = zip;
                            regWeb.emailObject.company     = companyName;
                            regWeb.emailObject.taxnumber   = companyTaxNumber;

                            // Runs inside MyProgressDialog. A reported error leaves the dialog
                            // open for another try; on success, dismissing the dialog and running
                            // saveRunnable are handed to MyUtil.post instead of being called
                            // directly.
                            MyRunnable runRunnable = new MyRunnable () {
                                public void run() {
                                    try {
                                        regWeb.registerBilling ();
                                        if (regWeb.isError()) {
                                            MyUtil.msgError(regWeb.getErrors(), context);
                                        } else {
                                            MyUtil.post(new Runnable () {
                                                public void run() {
                                                    try {
                                                        dismiss();
                                                        if (saveRunnable != null) {
                                                            saveRunnable.run();
                                                        }
                                                    } catch(Throwable e) {
                                                        MyUtil.msgError(e, context);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (IOException e) {
                                        // An IOException from registerBilling is shown as a
                                        // request to check the connection, while other failures
                                        // show the exception itself.
                                        MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
                                    } catch (Throwable e) {
                                        MyUtil.msgError(e, context);
                                    }
                                }
                            };
                            MyProgressDialog dialog2 = new MyProgressDialog(context, runRunnable);
                            dialog2.show();
                        }
                    }
                }
            }
        } catch(Throwable e) {
            MyUtil.msgError(e, context);
        }
    }

    /**
     * Save and cancel are told apart by comparing the clicked view with the stored buttons; any
     * other view does nothing.
     */
    public void onClick(View v) {
        try {
            if (v == saveButton) {
                checkAndSave ();
            }
            if (v == cancelButton) {
                dismiss();
            }
        } catch (IOException e) {
            MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
        } catch(Throwable e) {
            MyUtil.msgError(e, context);
        }
    }
}
