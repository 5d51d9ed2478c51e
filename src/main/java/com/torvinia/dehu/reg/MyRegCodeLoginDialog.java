/*
 * Lets the user enter a name, e-mail address and password for product registration, and prefills
 * them from AppUtil.sysDataDb properties. When the e-mail field loses focus, emailChanged asks the
 * registration server whether that address already has a password. Depending on the answer, it
 * either shows the current-password row or opens the new-password section. The save button starts
 * a chain of steps: checkAndSave validates the input, stores it and checks the password against
 * the server; checkAndSave2 then registers the user, dismisses the dialog and runs the caller's
 * saveRunnable. Each server step is given to a MyProgressDialog, and the view changes that follow
 * a step are wrapped in MyUtil.post.
 */
package com.torvinia.dehu.reg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.pay.MySharewareDialog;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.uiutil.MyCollapseLinearLayout;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;

import java.io.IOException;

public final class MyRegCodeLoginDialog extends MyDialog implements View.OnClickListener {

    /**
     * The hosting Activity, reused for every error message, server object, progress dialog and
     * alert the dialog creates later.
     */
    Activity context;
    /**
     * Runs after a successful registration, right after dismiss; when it is null, checkAndSave2
     * instead lists product numbers and shows the unregistered text if none come back.
     */
    Runnable saveRunnable;

    Button saveButton;
    Button cancelButton;

    EditText nameEditText;

    EditText emailEditText;

    /**
     * The USEREMAIL value read when the dialog was built; checkAndSave2 compares it with the
     * registered address to decide whether DEV_UP_ID is reset.
     */
    String oldEmailStr;
    /**
     * Address of the last lookup that got an answer from the server; emailChanged returns early
     * for the same text, so repeated focus changes do not query again. It stays null until the
     * first lookup ends, so the first call always queries.
     */
    private String lastEmail;
    LinearLayout oldPwLinearLayout;
    EditText oldpwEditText;
    EditText new1pwEditText;
    EditText new2pwEditText;
    Button otherButton;
    /**
     * Holds the two new-password fields; otherButton opens and closes it, and emailChanged forces
     * it open or closed depending on the server's answer.
     */
    MyCollapseLinearLayout collapseLayout;

    public MyRegCodeLoginDialog(Activity context, Runnable saveRunnable)throws Throwable {
        super(context);
        this.context = context;
        this.saveRunnable = saveRunnable;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the layout becomes the dialog's content only through
        // setContentView at the end of the constructor.
        LinearLayout mainLinearLayout = (LinearLayout) inflater.inflate(R.layout.layout_regcode_login, null);
        setTitle();
        saveButton = (Button) mainLinearLayout.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        cancelButton = (Button) mainLinearLayout.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        nameEditText = (EditText) mainLinearLayout.findViewById(R.id.nameEditText);
        // The stored name is copied into the field only when it is non-null and non-empty, so the
        // layout's own text stays otherwise.
        String cdNameStr = AppUtil.sysDataDb.getProperty("USERNAME");

        if (cdNameStr != null && !"".equals(cdNameStr)) {
             nameEditText.setText(cdNameStr);
        }

        emailEditText = (EditText) mainLinearLayout.findViewById(R.id.emailEditText);
        float fontsizepx = emailEditText.getTextSize();
        // Enlarges the e-mail text by 40 percent, e.g. 20 px becomes 28 px; setting it in pixel
        // units avoids a second density scaling of the already-pixel value.
        fontsizepx = (float) (fontsizepx * 1.4);
        emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsizepx);

        oldEmailStr = AppUtil.sysDataDb.getProperty("USEREMAIL", "");
        // Copies the current address to OLD_USEREMAIL every time the dialog opens, before the user
        // can edit it.
        AppUtil.sysDataDb.setProperty("OLD_USEREMAIL", oldEmailStr);
        if (!MyUtil.isEmpty(oldEmailStr)) {
            emailEditText.setText(oldEmailStr);
        }
        // Looks up the typed address only when focus leaves the field, not on every keystroke.
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    emailChanged(emailEditText.getText().toString());
                }
            }
        });
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        oldPwLinearLayout = (LinearLayout) mainLinearLayout.findViewById(R.id.oldPwLinearLayout);
        oldpwEditText = (EditText) mainLinearLayout.findViewById(R.id.oldpwEditText);
        {
            // USERPW is stored encrypted, so it is decrypted before it is shown as the current
            // password.
            String oldPassword = AppUtil.sysDataDb.getProperty("USERPW");

            if (oldPassword != null && !"".equals(oldPassword)) {
                oldPassword = MyRegWeb.getDecryptedEmailPassword(oldPassword);
                oldpwEditText.setText(oldPassword);
            }
        }

        new1pwEditText = (EditText) mainLinearLayout.findViewById(R.id.new1pwEditText);
        new2pwEditText = (EditText) mainLinearLayout.findViewById(R.id.new2pwEditText);

        // Reads USERPW a second time and again fills the current-password field with the decrypted
        // value.
        String pwStr = AppUtil.sysDataDb.getProperty("USERPW");
        if (!MyUtil.isEmpty(pwStr)) {
            pwStr = MyRegWeb.getDecryptedEmailPassword(pwStr);
            oldpwEditText.setText(pwStr);
        }

        // lastEmail is still null here, so this always starts a lookup for the prefilled address
        // (or for "" when no address is stored), making the password rows match the stored e-mail
        // from the start.
        emailChanged(emailEditText.getText().toString());

        otherButton = (Button) mainLinearLayout.findViewById(R.id.otherButton);
        otherButton.setOnClickListener(this);

        collapseLayout = (MyCollapseLinearLayout) mainLinearLayout.findViewById(R.id.myCollapseLinearLayout);
        // The new-password section starts hidden; setOtherButtonBackground below reads this
        // visibility, so it must follow this line to pick the arrow-next icon.
        collapseLayout.setVisibility(View.GONE);

        setOtherButtonBackground();

        TextView youNeedInternetTextView = (TextView) mainLinearLayout.findViewById(
                R.id.youNeedInternetTextView);
        {
            String str = MyUtil.fordit(R.string.You_need_Internet_connection_to_register_the_product_);
            // Appends a privacy-policy link to the notice as HTML; the LinkMovementMethod set
            // below is what makes the link respond to taps.
            youNeedInternetTextView.setText(Html.fromHtml(str
                            + "<br><a href=\"" + MyHomePageUtil.getMyHomePagePrivacyPolicy() + "\">"
                            + MyUtil.fordit(R.string.Privacy_policy) + "</a>"),
                    TextView.BufferType.SPANNABLE);
        }
        youNeedInternetTextView.setPadding(
                SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10),
                SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10));
        youNeedInternetTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Minimum dialog width is the width of 45 "x" characters measured in the cancel button's
        // font.
        final int charwidth = SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x", 45));

        mainLinearLayout.setMinimumWidth(charwidth);
        setContentView(mainLinearLayout);
        // Becomes true only when the constructor reaches its end without throwing.
        successful = true;
    }

    public void setTitle() {
        this.setTitle(MyUtil.fordit(R.string.Login_data));
    }

    /**
     * Skips the lookup when the text equals lastEmail; otherwise it queries the shared default
     * MyRegWeb from getDefRegWeb, overwriting its email field, and updates the password widgets
     * from the result.
     */
    public void emailChanged(final String email) {
        try {

            if (lastEmail != null) {
                if (lastEmail.equals(email)) {
                    return;
                }
            }
            MyRunnable runRunnable = new MyRunnable(){
                public void run(){
                    // Starts as true, so an error reply or an unknown address keeps the
                    // current-password row; the row is hidden only when the server returns an
                    // entry for the address whose password is empty.
                    boolean pwenabled = true;
                    try {
                        MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);
                        regWeb.email = email;
                        regWeb.listEmail();

                        if (regWeb.isError()) {
                            // Errors are ignored here so the input is not disturbed.
                        } else {
                            if (regWeb.emailObject != null) {
                                if (MyUtil.isEmpty(regWeb.emailObject.password)) {
                                    pwenabled = false;
                                }
                            }
                        }

                        // Recorded even when the server reported an error, so that address is not
                        // queried again until the text changes. After an IOException this line is
                        // skipped, and the next focus change retries.
                        lastEmail = email;
                        final boolean final_pwenabled = pwenabled;
                        MyUtil.post(new Runnable(){
                            public void run(){
                                try {
                                    // The address has a password: the current-password row and the
                                    // toggle button are shown, and an open new-password section is
                                    // collapsed and emptied so stale values are not submitted.
                                    if (final_pwenabled) {
                                        oldpwEditText.setEnabled(true);
                                        oldpwEditText.setVisibility(View.VISIBLE);
                                        oldPwLinearLayout.setVisibility(View.VISIBLE);

                                        oldpwEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                        otherButton.setVisibility(View.VISIBLE);
                                        if (collapseLayout.getVisibility() == View.VISIBLE) {
                                            MyCollapseLinearLayout.collapse(collapseLayout);
                                            new1pwEditText.setText("");
                                            new2pwEditText.setText("");
                                        }
                                    } else {
                                        // The address has no password: the current-password field
                                        // is emptied and hidden along with the toggle button, and
                                        // the new-password section is opened so a password can be
                                        // set.
                                        oldpwEditText.setText("");
                                        oldpwEditText.setEnabled(false);
                                        oldpwEditText.setVisibility(View.GONE);
                                        oldPwLinearLayout.setVisibility(View.GONE);

                                        oldpwEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                                        otherButton.setVisibility(View.GONE);
                                        if (collapseLayout.getVisibility() != View.VISIBLE) {
                                            MyCollapseLinearLayout.expand(collapseLayout);
                                        }
                                    }
                                } catch (Throwable e) {
                                    MyUtil.msgError(e, context);
                                }
                            }
                        });

                    } catch (IOException e){
                        // Network failures get the connection hint instead of the raw exception
                        // text.
                        MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
                    } catch (Throwable e){
                        MyUtil.msgError(e, context);
                    }
                }
            };
            MyProgressDialog dialog = new MyProgressDialog(context, runRunnable);
            dialog.show();

        } catch (Throwable e) {
            MyUtil.msgError(e, context);
        }
    }

    /**
     * Validates the fields and stores them, then asks the server about the address and checks the
     * password; if those pass, it hands over to checkAndSave2.
     */
    public void checkAndSave() throws Throwable {
        try {

            String email = emailEditText.getText().toString();
            // Every field, passwords included, is trimmed, so leading or trailing spaces are never
            // stored or compared.
            if (email == null) { email = ""; }
            email = email.trim();
            String pwStr = oldpwEditText.getText().toString();
            if (pwStr == null) { pwStr = ""; }
            pwStr = pwStr.trim();

            String pw1Str = new1pwEditText.getText().toString();
            if (pw1Str == null) { pw1Str = ""; }
            pw1Str = pw1Str.trim();
            String pw2Str = new2pwEditText.getText().toString();
            if (pw2Str == null) { pw2Str = ""; }
            pw2Str = pw2Str.trim();

            String name = nameEditText.getText().toString();
            if (name == null) { name = ""; }
            name = name.trim();

            // The fields are checked before anything is stored, so a refused e-mail address,
            // a missing name or an unmatched password pair leaves the saved login data as it was.
            String err = MyRegUtil.checkEmail(email, MyLanguageUtil.getCurLanguageCode());
            if (!MyUtil.isEmpty(err)) {
                MyUtil.msgError("",err, null, context);
                return;
            }
            if (MyUtil.isEmpty(name)) {
                MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_)
                        + " - " + MyUtil.fordit(R.string.Name), context);
                return;
            }

            // Two empty new-password fields match and pass; that is the usual case when the
            // section was never opened or was collapsed, which clears both.
            if (!pw1Str.equals(pw2Str)) {
                MyUtil.msgError(
                        MyUtil.fordit(R.string.Passwords_do_not_match__please_retype_), context);
                return;
            }

            // Stored before the server is asked, so the data stay even if the server refuses.
            AppUtil.sysDataDb.setProperty("USEREMAIL", email);
            AppUtil.sysDataDb.setProperty("USERNAME", name);

            // Stores the current-password text encrypted and clears EMAIL_RANDOM; USERPW may be
            // overwritten again below when a new password is given.
            AppUtil.sysDataDb.setProperty("USERPW",
                    MyRegWeb.getEncryptedEmailPassword(pwStr));
            AppUtil.sysDataDb.setProperty("EMAIL_RANDOM", "");

            final String final_email = email;
            final String final_pwStr = pwStr;
            final String final_pw1Str = pw1Str;
            final String final_pw2Str = pw2Str;
            final String final_name = name;

            MyRunnable runRunnable = new MyRunnable(){
                public void run(){
                    try {
                        // A fresh MyRegWeb built from the checked values, not the shared default
                        // one used by emailChanged.
                        final MyRegWeb regWeb = new MyRegWeb(final_email, final_pwStr, final_name, context);
                        regWeb.listEmail();
                        if (regWeb.isError()) {
                            MyUtil.msgError(regWeb.getErrors(), context);
                        } else {
                            MyUtil.post(new Runnable(){
                                public void run(){
                                    try {
                                        // If the server has no entry for the address, saving goes
                                        // on. If it has a non-empty password that differs from the
                                        // typed one, an alert is shown and saving stops. If its
                                        // password is empty, a new password is required.
                                        if (regWeb.emailObject != null) {
                                            if (!MyUtil.isEmpty(regWeb.emailObject.password)) {
                                                // Compares the server's password directly with the
                                                // trimmed text from the current-password field.
                                                if (!regWeb.emailObject.password.equals(final_pwStr)) {
                                                    MyUtil.post(new Runnable(){
                                                        public void run(){
                                                            try {

                                                                DialogInterface.OnClickListener yesListener
                                                                        = new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        try {
                                                                            MySharewareDialog.forgotPassword(context, null);
                                                                        } catch (Throwable e) {
                                                                            MyUtil.msgError(e, context);
                                                                        }
                                                                    }
                                                                };

                                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                                builder.setMessage(MyUtil.fordit(R.string.Incorrect_password));
                                                                // Not cancelable, so only the two buttons close the
                                                                // alert; the positive button opens the
                                                                // forgotten-password flow.
                                                                builder.setCancelable(false);
                                                                builder.setTitle("");
                                                                builder.setPositiveButton(MyUtil.fordit(R.string.Forgotten_password), yesListener);
                                                                builder.setNegativeButton(MyUtil.fordit(R.string.Cancel), null);

                                                                AlertDialog alert = builder.create();
                                                                alert.show();
                                                            } catch (Throwable e) {
                                                                MyUtil.msgError(e, context);
                                                            }
                                                        }
                                                    });
                                                    return;
                                                }
                                            } else {
                                                // Only the first field is checked because the
                                                // earlier match check already guarantees both fields
                                                // are equal.
                                                if (MyUtil.isEmpty(final_pw1Str)) {
                                                    MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_)
                                                            + " - " + MyUtil.fordit(R.string.New_password), context);
                                                    return;
                                                }
                                            }
                                        }


                                        regWeb.email = final_email;
                                        regWeb.fullname = final_name;
                                        regWeb.password = final_pwStr;

                                        // A new password replaces the current one. For example,
                                        // with current "abc" and "xyz" typed twice,
                                        // regWeb.password becomes "xyz", and USERPW is rewritten
                                        // with its encrypted form.
                                        if (!MyUtil.isEmpty(final_pw2Str)) {
                                            regWeb.password = final_pw2Str;
                                        }

                                        AppUtil.sysDataDb.setProperty("USERPW",
                                                MyRegWeb.getEncryptedEmailPassword(regWeb.password));

                                        // Starts the registration step, which opens its own
                                        // progress dialog.
                                        checkAndSave2(regWeb);

                                    } catch (Throwable e) {
                                        MyUtil.msgError(e, context);
                                    }
                                }
                            });
                        }
                    } catch (IOException e){
                        MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
                    } catch (Throwable e){
                        MyUtil.msgError(e, context);
                    }
                }
            };
            MyProgressDialog dialog = new MyProgressDialog(context, runRunnable);
            dialog.show();

        } catch (Throwable e) {
            MyUtil.msgError(e, context);
        }
    }
    /**
     * Registers the user with the prepared MyRegWeb and checks product numbers when there is no
     * saveRunnable. On success it resets DEV_UP_ID if the address changed, then dismisses and
     * calls saveRunnable.
     */
    public void checkAndSave2(final MyRegWeb regWeb) throws Throwable {
        try {
            MyRunnable runRunnable = new MyRunnable(){
                public void run(){
                    try {

                        regWeb.registerUser("");

                        if (regWeb.isError()) {
                            MyUtil.msgError(regWeb.getErrors(), context);
                        } else {
                            if (saveRunnable == null) {
                                // Product numbers are listed only when no saveRunnable was given;
                                // an empty list shows the unregistered text, and a listing error
                                // shows nothing.
                                regWeb.listProductNumbers();
                                if (!regWeb.isError()) {
                                    if (regWeb.productNumberV.size() == 0) {
                                        MyUtil.msgInfo("", MySharewareDialog.getUnregisteredText(), context);
                                    }
                                }
                            }

                            MyUtil.post(new Runnable(){
                                public void run(){
                                    try {
                                        if (!MyUtil.isEmpty(oldEmailStr)) {
                                            // DEV_UP_ID is set to "0" only when an address was
                                            // stored at open time and the registered address
                                            // differs from it; with no earlier address it is left
                                            // alone.
                                            if (!oldEmailStr.equals(regWeb.email)) {
                                                long dev_up_id = 0;
                                                AppUtil.sysDataDb.setProperty("DEV_UP_ID", "" + dev_up_id);
                                            }
                                        }
                                        // Any error in the earlier steps returns before this
                                        // point, so the dialog stays open for correction;
                                        // saveRunnable runs only after dismiss.
                                        dismiss();
                                        if (saveRunnable != null) {
                                            saveRunnable.run();
                                        }

                                    } catch (Throwable e) {
                                        MyUtil.msgError(e, context);
                                    }
                                }
                            });
                        }
                    } catch (IOException e){
                        MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
                    } catch (Throwable e){
                        MyUtil.msgError(e, context);
                    }
                }
            };
            MyProgressDialog dialog = new MyProgressDialog(context, runRunnable);
            dialog.show();

        } catch (Throwable e) {
            MyUtil.msgError(e, context);
        }
    }

    /**
     * Picks the arrow from the current state of the new-password section: down when it is visible,
     * next when it is hidden.
     */
    public void setOtherButtonBackground() {
        setOtherButtonBackground(collapseLayout.getVisibility() == View.VISIBLE);
    }
    public void setOtherButtonBackground(boolean b) {
        // The toolbar button is created only to load the icon drawable, which is then placed at
        // the right end of otherButton.
        MyToolBarButton toolBarButton = new MyToolBarButton(getContext(), "");

        if (b) {
            toolBarButton.setImageResource(SpecUtil.getArrowDown2_32Icon());
        } else {
            toolBarButton.setImageResource(SpecUtil.getArrowNext2_32Icon());
        }

        Drawable drawable = toolBarButton.getDrawable();
        otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Set at the end of the constructor, so it tells whether construction completed.
     */
    boolean successful = false;

    @Override
    public void onClick(View v) { try {
        // Each button is tested separately; save starts the validation chain and cancel closes
        // without storing anything.
        if (v == saveButton) { checkAndSave(); }
        if (v == cancelButton) { dismiss(); }
        if (v == otherButton) {
            // Toggles the new-password section, setting the icon from the new state before the
            // animation starts. Collapsing clears both fields because checkAndSave reads them even
            // when they are hidden.
            boolean b = collapseLayout.getVisibility() == View.VISIBLE;

            setOtherButtonBackground(!b);
            if (b) {
                MyCollapseLinearLayout.collapse(collapseLayout);
                new1pwEditText.setText("");
                new2pwEditText.setText("");
            } else {
                MyCollapseLinearLayout.expand(collapseLayout);
            }
        }
    } catch (IOException e){
        // IOException reaching here gets the connection hint; any other failure is reported with
        // its own message.
        MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
    } catch (Throwable e){
        MyUtil.msgError(e, context);
    }

    }

}
