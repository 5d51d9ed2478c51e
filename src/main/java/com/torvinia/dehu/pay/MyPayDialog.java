/*
 * Lists every valid buy of one price as a tappable row showing a type icon, main and sub text,
 * price and VAT text. Tapping a row hands that buy, with the stored price and refresh runnable, to
 * MyLearnSharewareDialog.startWebBuy, then closes the dialog. The constructor builds all content
 * at once, titled with the names of the price's shareware types, and starts in-app billing setup
 * last.
 */
package com.torvinia.dehu.pay;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.module.MyModulePrice;
import com.torvinia.dehu.module.MyModulePriceBuy;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

public class MyPayDialog extends MyDialog implements View.OnClickListener {

  MyModulePrice mp = null;
  Activity context = null;
  Runnable refreshRunnable = null;
  public MyPayDialog(Activity context, MyModulePrice mp, Runnable refreshRunnable) {
    super(context);
    this.context = context;
    this.mp = mp;
    this.refreshRunnable = refreshRunnable;
    // requestWindowFeature must be called before content is added, so it comes before any layout
    // is inflated or set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    LinearLayout payLinearLayout = null;
    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Joins the non-empty shareware names with " + " and a line break. For example, types A1 and
    // B2 named N1 and N2 give "N1 + \nN2". A throw inside the loop keeps whatever title was built
    // up to that point.
    String title = "";
    try {
      for (int i = 0; i < mp.sharewareTypeV.size(); i++) {
        String s = (String) mp.sharewareTypeV.get(i);
        String swName = MyRegUtil.getSharewareName(s);
        if (MyUtil.isEmpty(swName)) continue;
        if (!"".equals(title)) title += " + \n";
        title += swName;
      }
    } catch (Throwable f) {

    }

    payLinearLayout = (LinearLayout) vi.inflate(R.layout.layout_price_buy, null);
    TextView payTextView = (TextView) payLinearLayout.findViewById(R.id.payTextView);
    payTextView.setText(title);
    LinearLayout payMainLinearLayout = (LinearLayout) payLinearLayout.findViewById(R.id.payMainLinearLayout);
    MyVector validBuys = mp.getValidBuys();
    for (int i = 0; i < validBuys.size(); i++) {
      MyModulePriceBuy b = (MyModulePriceBuy) validBuys.get(i);
      LinearLayout payItemLinearLayout = (LinearLayout) vi.inflate(R.layout.layout_price_buy_item, null);
      TextView payItemMainTextView = (TextView) payItemLinearLayout.findViewById(R.id.payItemMainTextView);
      TextView payItemPriceTextView = (TextView) payItemLinearLayout.findViewById(R.id.payItemPriceTextView);
      TextView payItemPriceVATTextView = (TextView) payItemLinearLayout.findViewById(R.id.payItemPriceVATTextView);
      TextView payItemSubTextView = (TextView) payItemLinearLayout.findViewById(R.id.payItemSubTextView);
      ImageView payItemImageView = (ImageView) payItemLinearLayout.findViewById(R.id.payItemImageView);

      // A buy without main text shows its raw buyType instead.
      if (MyUtil.isEmpty(b.buyMainText)) payItemMainTextView.setText(b.buyType);
      else payItemMainTextView.setText(Html.fromHtml(b.buyMainText), TextView.BufferType.SPANNABLE);

      // Empty sub text is cleared and its view removed from the layout.
      if (MyUtil.isEmpty(b.buySubText)) {
        payItemSubTextView.setText("");
        payItemSubTextView.setVisibility(View.GONE);
      }
      else payItemSubTextView.setText(Html.fromHtml(b.buySubText), TextView.BufferType.SPANNABLE);

      // The icon is chosen by buyType, ignoring case; any other type hides the image.
      if ("PayPal".equalsIgnoreCase(b.buyType)) {
        payItemImageView.setImageResource(R.drawable.ppal_logo);
      } else if ("ShareIt".equalsIgnoreCase(b.buyType)) {
        payItemImageView.setImageResource(R.drawable.shareit_logo);
      } else if ("Google".equalsIgnoreCase(b.buyType)) {
        payItemImageView.setImageResource(R.drawable.ggle_logo);
      } else if ("web".equalsIgnoreCase(b.buyType)) {
        payItemImageView.setImageResource(R.drawable.alt_internet);
      } else payItemImageView.setVisibility(View.GONE);

      String priceStr = b.getPriceStr(false, false);
      String priceVATStr = b.getPlusVATStr();

      // The optional extra text is appended before HTML parsing, so it is rendered together with
      // the price markup.
      if (!MyUtil.isEmpty(b.buyPricePlusText)) {
        priceStr += b.buyPricePlusText;
      }

      payItemPriceTextView.setText(Html.fromHtml(priceStr), TextView.BufferType.SPANNABLE);
      payItemPriceVATTextView.setText(Html.fromHtml(priceVATStr), TextView.BufferType.SPANNABLE);
      // The buy object itself is the row tag, which onClick checks with instanceof to recognise a
      // row tap.
      payItemLinearLayout.setTag(b);

      payItemLinearLayout.setOnClickListener(this);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.weight = 1;
      // Each side gets the same 2-unit margin from SpecUtil.getZTEPixel.
      params.topMargin = SpecUtil.getZTEPixel(2);
      params.bottomMargin = SpecUtil.getZTEPixel(2);
      params.leftMargin = SpecUtil.getZTEPixel(2);
      params.rightMargin = SpecUtil.getZTEPixel(2);
      payMainLinearLayout.addView(payItemLinearLayout, params);
    }

    // The minimum width is the measured width of 35 "x" characters in the title view, so short
    // titles don't narrow the dialog.
    int charwidth = SpecUtil.getStringWidth(payTextView,  MyUtil.replicate("x", 35));
    payLinearLayout.setMinimumWidth(charwidth);

    setContentView(payLinearLayout);

    try {
      // Billing setup starts as the dialog is built. A failure only shows an error, because the
      // content is already set.
      AppUtil.myInAppBilling.startSetup();
    } catch (Throwable ff) {
      MyUtil.msgError(ff, context);
    }
  }

  /**
   * Only buy rows carry a MyModulePriceBuy tag; taps on other views do nothing.
   */
  public void onClick(View v) {
    try {
      if (v.getTag() instanceof MyModulePriceBuy) {
        MyModulePriceBuy b = (MyModulePriceBuy) v.getTag();
        MyLearnSharewareDialog.startWebBuy(context, mp, b, refreshRunnable);
        this.dismiss();
      }
    } catch (Throwable ff) {
      MyUtil.msgError(ff, context);
    }
  }

}
