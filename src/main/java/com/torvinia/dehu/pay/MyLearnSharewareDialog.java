/*
 * Offers registration and purchase options for a module's pay categories. The constructor shows
 * either the options screen (loadOptions) or goes straight to the price list (loadBuy), and only
 * sets successful if that step returns without throwing. loadBuy refreshes price data inside a
 * progress-dialog runnable, then posts loadBuy2, which builds one tappable row per price that has
 * a valid buy. onClick routes taps by the tag each view was given when it was built. The static
 * startWebBuy passes its work to MySharewareDialog.checkLogin; for some buy types it first
 * collects billing data, then either starts in-app billing or opens a filled-in link in the
 * browser.
 */
package com.torvinia.dehu.pay;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyDb;
import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.module.MyModulePrice;
import com.torvinia.dehu.module.MyModulePriceBuy;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegCodeBillingDialog;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.reg.MyRegWeb;
import com.torvinia.dehu.textstyle.MyDocument;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.IOException;

public final class MyLearnSharewareDialog extends MyDialog implements View.OnClickListener {

  Activity context = null;
  /**
   * Set only as the constructor's last step, so it stays false when loading the first screen
   * threw.
   */
  boolean successful = false;
  String category_code = "";
  String category_name = "";
  String module_code = "";
  String learnMode = "";

  /**
   * The fields must be assigned before either loader runs, because loadOptions reads module_code
   * to find the word database.
   */
  public MyLearnSharewareDialog(Activity context, String module_code, String category_code, String category_name, boolean startWithPurchaseOptions) throws Throwable {
    super(context);
    this.context = context;
    this.module_code = module_code;
    this.category_code = category_code;
    this.category_name = category_name;
    if (startWithPurchaseOptions) {
      loadBuy();
    } else {
      loadOptions();
    }
    successful = true;
  }

  /**
   * Replaces the dialog content with the options screen. Each button gets a String tag (PURCHASE,
   * QUICKREGISTRATION, LOGINDATA) that selects its branch in onClick.
   */
  public void loadOptions() throws Throwable {
    setTitle(MyUtil.fordit(R.string.Options));
    LinearLayout l = null;
    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    l = (LinearLayout) vi.inflate(R.layout.layout_shareware, null);
    setContentView(l);

    boolean sharewareRegistered = false;
    // With no word database for the module, sharewareRegistered stays false and the purchase
    // button stays visible.
    MyDb db = MyDbUtil.getWordDb(module_code);
    if (db!=null) sharewareRegistered = MyRegUtil.myReg.isRegistered(db.getSharewareType());

    String purchase = MyUtil.fordit(R.string.To_use_pay_categories_please_register_the_module_after_purchase_);

    TextView purchaseTextView = (TextView) l.findViewById(R.id.purchaseTextView);
    purchaseTextView.setText(MyDocument.fromHtml(purchase), TextView.BufferType.SPANNABLE);

    Button purchaseButton = (Button) l.findViewById(R.id.purchaseButton);
    purchaseButton.setClickable(true);
    purchaseButton.setOnClickListener(this);
    purchaseButton.setTag("PURCHASE");
    // The purchase button is hidden once the database's shareware type reports as registered; the
    // registration and login buttons are always shown.
    if (sharewareRegistered) purchaseButton.setVisibility(View.GONE);

    Button quickRegistrationButton = (Button) l.findViewById(R.id.quickRegistrationButton);
    quickRegistrationButton.setClickable(true);
    quickRegistrationButton.setOnClickListener(this);
    quickRegistrationButton.setTag("QUICKREGISTRATION");

    Button loginDataButton = (Button) l.findViewById(R.id.loginDataButton);
    loginDataButton.setClickable(true);
    loginDataButton.setOnClickListener(this);
    loginDataButton.setTag("LOGINDATA");

    // The same free-space check, with threshold 70, also ends loadBuy2.
    AppUIUtil.checkFreeSpace(70, context);
  }

  /**
   * Returns at once: the price refresh runs as the MyProgressDialog's runnable, and the dialog
   * content changes only when loadBuy2 is posted through MyUtil.post.
   */
  public void loadBuy() {
    MyRunnable mr = new MyRunnable() {
      public void run() {
        try {
          // loadBuy2 looks up the site the same way with an empty module code and reads its
          // downloadedPriceV, which it expects loadPriceXML to have prepared here.
          MyDownloadSite sw = MyDownloadSite.getDownloadSiteForModuleCode("");

          boolean shouldDownloadIfHasInternet = true;
          // Downloads only when prices were not refreshed today. An IOException shows the
          // connection message and any other failure shows its error; both return before loadBuy2
          // is posted, so the current screen stays.
          if (!sw.isTodayFreshedPrice()) {
            try {
              sw.downloadPriceXML(shouldDownloadIfHasInternet);
            } catch (IOException ex0) {
              MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
              return;
            } catch (Throwable f) {
              MyUtil.msgError(f, context);
              return;
            }
          }
          // Runs even when the download was skipped as fresh, so stored prices are still loaded.
          sw.loadPriceXML();

          MyUtil.post(new Runnable() {
            public void run() {
              try {
                loadBuy2();
              } catch (Throwable fgg) {
                MyUtil.msgError(fgg, context);
              }
            }
          });

        } catch (Throwable ff) {
          MyUtil.msgError(ff, context);
        }
      }
    };
    MyProgressDialog pd = new MyProgressDialog(context, mr);
    pd.show();
  }

  /**
   * Rebuilds the content as a price list. Prices without a valid buy get no row. Each row shows
   * its first valid buy's price and carries a MyReturn tag ("BUY", price, buy) that onClick
   * unpacks.
   */
  public void loadBuy2() throws Throwable {
    setTitle(MyUtil.fordit(R.string.Purchasing_information));
    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout buyLinearLayout = (LinearLayout) vi.inflate(R.layout.layout_buy, null);
    LinearLayout buyItemLinearLayout = (LinearLayout) buyLinearLayout.findViewById(R.id.buyItemLinearLayout);
    MyDownloadSite sw = MyDownloadSite.getDownloadSiteForModuleCode("");
    for (int i = 0; i < sw.downloadedPriceV.size(); i++) {
      MyModulePrice mp = (MyModulePrice) sw.downloadedPriceV.get(i);
      if (!mp.hasValidBuy()) continue;
      MyModulePriceBuy mb = mp.getFirstValidBuy();

      LinearLayout buyItem = (LinearLayout) vi.inflate(R.layout.layout_buy_item, null);
      buyItem.setClickable(true);
      buyItem.setOnClickListener(this);
      MyReturn r = new MyReturn();
      r.ret1 = "BUY";
      r.ret2 = mp;
      r.ret3 = mb;
      buyItem.setTag(r);
      TextView buyTitleTextView = (TextView) buyItem.findViewById(R.id.buyTitleTextView);
      TextView buySubtitleTextView = (TextView) buyItem.findViewById(R.id.buySubtitleTextView);
      TextView buyPriceTextView = (TextView) buyItem.findViewById(R.id.buyPriceTextView);

      buyTitleTextView.setText(MyDocument.fromHtml(mp.title), TextView.BufferType.SPANNABLE);
      buySubtitleTextView.setText(MyDocument.fromHtml(mp.priceDescription), TextView.BufferType.SPANNABLE);
      buyPriceTextView.setText(MyDocument.fromHtml(mb.getPriceStr(false, false) + " - " + MyUtil.fordit(R.string.Purchase)), TextView.BufferType.SPANNABLE);

      LinearLayout buyA1LinearLayout = (LinearLayout) buyItem.findViewById(R.id.buyA1LinearLayout);
      LinearLayout buyA2LinearLayout = (LinearLayout) buyItem.findViewById(R.id.buyA2LinearLayout);
      LinearLayout buyB1LinearLayout = (LinearLayout) buyItem.findViewById(R.id.buyB1LinearLayout);
      LinearLayout buyB2LinearLayout = (LinearLayout) buyItem.findViewById(R.id.buyB2LinearLayout);

      // A feature row stays visible only if sharewareTypeV lists the plain code or the code
      // prefixed with the program type. For example, with program type "X" and a list of "XA1" and
      // "B2", rows A1 and B2 stay and A2 and B1 are hidden.
      if ((!mp.sharewareTypeV.contains("A1")) && !mp.sharewareTypeV.contains(AppUtil.getProgramType() + "A1")) buyA1LinearLayout.setVisibility(View.GONE);
      if ((!mp.sharewareTypeV.contains("A2")) && !mp.sharewareTypeV.contains(AppUtil.getProgramType() + "A2")) buyA2LinearLayout.setVisibility(View.GONE);
      if ((!mp.sharewareTypeV.contains("B1")) && !mp.sharewareTypeV.contains(AppUtil.getProgramType() + "B1")) buyB1LinearLayout.setVisibility(View.GONE);
      if ((!mp.sharewareTypeV.contains("B2")) && !mp.sharewareTypeV.contains(AppUtil.getProgramType() + "B2")) buyB2LinearLayout.setVisibility(View.GONE);

      // Rows fill the width, share equal weight, and get 5dp top and bottom margins converted to
      // pixels, with no side margins.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
      params.leftMargin = 0;
      params.rightMargin = 0;
      params.topMargin = (int) SpecUtil.convertDpToPixel(5);
      params.weight = 1;

      buyItemLinearLayout.addView(buyItem, params);
    }

    setContentView(buyLinearLayout);

    Button buyCancelButton = (Button) buyLinearLayout.findViewById(R.id.buyCancelButton);
    buyCancelButton.setClickable(true);
    buyCancelButton.setOnClickListener(this);
    // CANCEL only dismisses the dialog, with no further action.
    buyCancelButton.setTag("CANCEL");

    AppUIUtil.checkFreeSpace(70, context);
  }

  /**
   * With more than one valid buy, the user picks one in MyPayDialog; otherwise the first valid buy
   * goes straight to the static startWebBuy. The refresh runnable passed on is null, so nothing is
   * reloaded after a purchase started this way.
   */
  public void startWebBuy(MyModulePrice mp) {
    MyModulePriceBuy mpb = mp.getFirstValidBuy();
    MyVector validBuys = mp.getValidBuys();
    boolean withDialog = validBuys.size() > 1;
    Runnable refreshRunnable = null;
    if (withDialog) {
      MyPayDialog d = new MyPayDialog(context, mp, refreshRunnable);
      d.show();
    } else {
      startWebBuy(context, mp, mpb, refreshRunnable);
    }
  }

  /**
   * Hands afterCheckRunnable to MySharewareDialog.checkLogin instead of running it directly.
   * startBuyRunnable calls this method again, so after billing data is entered the whole sequence
   * repeats, login check included.
   */
  public static void startWebBuy(final Activity context, final MyModulePrice price, final MyModulePriceBuy buy, final Runnable refreshRunnable) {
    try {
      final MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);
      final Runnable startBuyRunnable = new Runnable() {
        public void run() {
          try {
            startWebBuy(context, price, buy, refreshRunnable);
          } catch (Throwable f) {
            MyUtil.msgError(f, context);
          }
        }
      };

      final Runnable afterCheckRunnable = new Runnable() {
        public void run() {
          try {
            if ("PayPal".equalsIgnoreCase(buy.buyType)) {
              try {
                // PayPal needs complete billing data; otherwise ask for it and restart the purchase afterwards
                boolean hasBillingData = (regWeb.emailObject != null)
                    && (!MyUtil.isEmpty(regWeb.emailObject.address_1))
                    && (!MyUtil.isEmpty(regWeb.emailObject.city))
                    && (!MyUtil.isEmpty(regWeb.emailObject.countrycode))
                    && (!MyUtil.isEmpty(regWeb.emailObject.zip))
                    ;
                // Missing billing data opens the billing dialog with startBuyRunnable as its
                // follow-up, then stops. The dialog is shown only if its constructor set
                // successful.
                if (!hasBillingData) {
                  MyRegCodeBillingDialog codeDialog = new MyRegCodeBillingDialog(context, regWeb, startBuyRunnable);
                  if (codeDialog.successful) codeDialog.show();
                  return;
                }
              } catch (IOException e) {
                MyUtil.msgError(MyUtil.fordit("Please check your internet connection and try it again."), context);
                return;
              } catch (Throwable e) {
                MyUtil.msgError(e, context);
                return;
              }
            }
            // This buy type goes to in-app billing with buy.buy. Every other type treats buy.buy
            // as a link template.
            if ("Google".equalsIgnoreCase(buy.buyType)) {
              try {
                AppUtil.myInAppBilling.startPurchase(buy.buy);
              } catch (Throwable f) {
                MyUtil.msgError(f, context);
              }
            } else {
              // Fills the template: [EMAIL] gets the email unchanged, [FULLNAME] gets the
              // URL-encoded full name, and &amp; entities become real & separators. For example,
              // "...?e=[EMAIL]&amp;n=[FULLNAME]" becomes "...?e=a@b&n=Ann".
              String link = buy.buy;
              link = MyUtil.replaceAll(link, "[EMAIL]", regWeb.email);
              link = MyUtil.replaceAll(link, "[FULLNAME]", MyUtil.getURLEncoded(regWeb.fullname));
              link = MyUtil.replaceAll(link, "&amp;", "&");
              MyUtil.callInternetBrowser(link);

              // Only for the PayPal type, a MyPayDownloadRegisteredDialog for the same price and
              // refreshRunnable is posted after the browser is opened.
              if ("PayPal".equalsIgnoreCase(buy.buyType)) {
                MyUtil.post(new Runnable() {
                  public void run() {
                    try {
                      MyPayDownloadRegisteredDialog d = new MyPayDownloadRegisteredDialog(context, price, refreshRunnable);
                      d.show();
                    } catch (Throwable f) {
                      MyUtil.msgError(f, context);
                    }
                  }
                });
              }

            }
          } catch (Throwable ex3) {
            MyUtil.msgError(ex3, context);
          }
        }
      };
      MySharewareDialog.checkLogin(context, regWeb, afterCheckRunnable);
    } catch (Throwable ex) {
      MyUtil.msgError(ex, context);
    }
  }

  /**
   * Runs the same login check as startWebBuy, then only opens the billing dialog, with
   * refreshRunnable as its follow-up. An IOException while building the dialog shows the
   * connection message.
   */
  public static void billingData(final Activity context, final Runnable refreshRunnable) {
    try {
      final MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);

      final Runnable afterCheckRunnable = new Runnable() {
        public void run() {
          try {
            MyRegCodeBillingDialog codeDialog = new MyRegCodeBillingDialog(context, regWeb, refreshRunnable);
            if (codeDialog.successful) codeDialog.show();
          } catch (IOException e) {
            MyUtil.msgError(MyUtil.fordit("Please check your internet connection and try it again."), context);
          } catch (Throwable e) {
            MyUtil.msgError(e, context);
          }
        }
      };
      MySharewareDialog.checkLogin(context, regWeb, afterCheckRunnable);
    } catch (Throwable ex) {
      MyUtil.msgError(ex, context);
    }
  }

  /**
   * Rows are LinearLayouts with a MyReturn tag, and buttons carry a String tag. Any failure in a
   * branch ends in a single error message.
   */
  public void onClick(View v) {
    try {
      if (v instanceof LinearLayout && v.getTag() instanceof MyReturn) {
        MyReturn r = (MyReturn) v.getTag();
        // The purchase starts first, and this dialog is dismissed afterwards.
        if ("BUY".equals(r.ret1)) {
          MyModulePrice mp = (MyModulePrice) r.ret2;
          startWebBuy(mp);
          dismiss();
        }
      }
      if (v instanceof Button) {
        String tag = (String) v.getTag();
        if ("PURCHASE".equals(tag)) {
          // PURCHASE switches this same dialog to the price list instead of dismissing it.
          loadBuy();
        } else if ("CANCEL".equals(tag)) {
          this.dismiss();
        } else if ("QUICKREGISTRATION".equals(tag)) {
          // Both registration branches close this dialog first and pass a runnable that reloads a
          // panel of AppUIUtil.myLearnPlayPanel afterwards. Quick registration reloads the main
          // panel; login reloads the category panel.
          this.dismiss();
          Runnable refreshRunnable = new Runnable() {
            public void run() {
              try {
                AppUIUtil.myLearnPlayPanel.loadMainPanel();
              } catch (Throwable fgg) {
                MyUtil.msgError(fgg, context);
              }
            }
          };
          MySharewareDialog.quickRegistration(AppUtil.bibleDiscovery, refreshRunnable);
        } else if ("LOGINDATA".equals(tag)) {
          this.dismiss();
          Runnable refreshRunnable = new Runnable() {
            public void run() {
              try {
                AppUIUtil.myLearnPlayPanel.loadCategoryPanel();
              } catch (Throwable fgg) {
                MyUtil.msgError(fgg, context);
              }
            }
          };
          MyRegCodeLoginDialog d = new MyRegCodeLoginDialog(context, refreshRunnable);
          d.show();
        }
      }
    } catch (Throwable ex) {
      MyUtil.msgError(ex, context);
    }
  }
}
