/*
 * Builds a statistics dialog for one module. The constructor inflates a layout and asks
 * MyStatisticsCharts for twelve chart views keyed by statistic names and the module code: eleven
 * line charts and one bar chart. It stacks them into the layout's item container with identical
 * spacing. The dialog cannot be cancelled by the back key or an outside tap, and the Cancel
 * button's click handler is what dismisses it. Any error during a click is reported through the
 * stored Activity.
 */
package com.torvinia.dehu.stat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

/**
 * The dialog is its own click listener, so the Cancel button's clicks come back to onClick below.
 */
public final class MyStatisticsDialog
extends MyDialog implements View.OnClickListener
{

	/**
	 * Held so onClick can pass the Activity to MyUtil.msgError when handling a click fails.
	 */
	Activity context;
	
	/**
	 * Constructor
	 */
	public MyStatisticsDialog(Activity contextPar, String module_code) throws Throwable
	{
		super(contextPar);
		// The back key and outside taps do not close the dialog; only the Cancel handler calls
		// dismiss here.
		setCancelable(false);
		// This has to be requested before setContentView, because Android throws if window
		// features are requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = contextPar;

        setTitle(MyUtil.fordit(R.string.Statistics));
        
  		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

  		// The layout is inflated with a null parent, so the XML root's own layout_ attributes are
  		// not applied; setContentView at the end attaches it to the dialog window.
  		LinearLayout mainLayout = (LinearLayout) li.inflate(com.torvinia.dehu.R.layout.layout_statistics, null);
        
  		// Every chart below is added to this container, and the order of the addView calls is the
  		// order they appear in.
  		LinearLayout statItemLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.statItemLinearLayout);

  		LinearLayout statLayout;

  		LinearLayout.LayoutParams layoutParams;
  		
  		// TIME
		// ------------------------------------------------------------------------------------------------------------------------
		statLayout = MyStatisticsCharts.getLineChartLayout("TIME", module_code, false);
		// Each chart gets a fresh LayoutParams object, because addView keeps the reference and a
		// shared object would let later changes to one chart's params affect the others. Width
		// fills the container, and height follows the chart's own measured size.
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This is SpecUtil.convertDpToPixel's result for 5, cast to int, which drops any fraction.
        // It is applied as both top and bottom margin, and since LinearLayout margins do not
        // overlap, neighbouring charts end up two such margins apart.
        layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
        // Equal weight on every chart lets the parent share any leftover space evenly among them
        // along its orientation.
        layoutParams.weight = 1;
		statItemLinearLayout.addView(statLayout, layoutParams);
		
  		// TIME_KNOWN_CHECKED
  		// ------------------------------------------------------------------------------------------------------------------------
  		statLayout = MyStatisticsCharts.getLineChartLayout("TIME_KNOWN_CHECKED", module_code, false);
  		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.weight = 1;
		// TIME_KNOWN_CHECKED therefore sits directly under the TIME chart.
		statItemLinearLayout.addView(statLayout, layoutParams);
		
		// DISPLAYED_KNOWN_CHECKED -- 1
  		// ------------------------------------------------------------------------------------------------------------------------
  		statLayout = MyStatisticsCharts.getBarChartLayout("DISPLAYED_KNOWN_CHECKED", module_code, false);
  		// The DISPLAYED_KNOWN_CHECKED key is used twice: first with getBarChartLayout, then with
  		// getLineChartLayout in the next block. All other keys use the line-chart builder only.
  		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.weight = 1;
		statItemLinearLayout.addView(statLayout, layoutParams);
		
		// DISPLAYED_KNOWN_CHECKED -- 2
  		// ------------------------------------------------------------------------------------------------------------------------
  		statLayout = MyStatisticsCharts.getLineChartLayout("DISPLAYED_KNOWN_CHECKED", module_code, false);
  		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.weight = 1;
		// This line-chart version of DISPLAYED_KNOWN_CHECKED lands right below its bar-chart
		// version.
		statItemLinearLayout.addView(statLayout, layoutParams);
		
		// DISPLAYED
  		// ------------------------------------------------------------------------------------------------------------------------
  		statLayout = MyStatisticsCharts.getLineChartLayout("DISPLAYED", module_code, false);
  		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.weight = 1;
		statItemLinearLayout.addView(statLayout, layoutParams);
		
		// KNOWN
  		// ------------------------------------------------------------------------------------------------------------------------
  		statLayout = MyStatisticsCharts.getLineChartLayout("KNOWN", module_code, false);
  		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.weight = 1;
		statItemLinearLayout.addView(statLayout, layoutParams);
		
		// CHECKED
  		// ------------------------------------------------------------------------------------------------------------------------
  		statLayout = MyStatisticsCharts.getLineChartLayout("CHECKED", module_code, false);
  		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.weight = 1;
		statItemLinearLayout.addView(statLayout, layoutParams);

		// CHECKED_KNOWN_UNKNOWN
		// ------------------------------------------------------------------------------------------------------------------------
		statLayout = MyStatisticsCharts.getLineChartLayout("CHECKED_KNOWN_UNKNOWN", module_code, false);
		// These blocks share no helper, so changing the spacing or the weight means editing all
		// twelve copies to keep the charts consistent.
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
		layoutParams.weight = 1;
		statItemLinearLayout.addView(statLayout, layoutParams);

		// EXAMPLE_CHECKED
		// ------------------------------------------------------------------------------------------------------------------------
		statLayout = MyStatisticsCharts.getLineChartLayout("EXAMPLE_CHECKED", module_code, false);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
		layoutParams.weight = 1;
		// EXAMPLE_CHECKED and its known/unknown variant follow the plain CHECKED charts in the
		// same order.
		statItemLinearLayout.addView(statLayout, layoutParams);

		// EXAMPLE_CHECKED_KNOWN_UNKNOWN
		// ------------------------------------------------------------------------------------------------------------------------
		statLayout = MyStatisticsCharts.getLineChartLayout("EXAMPLE_CHECKED_KNOWN_UNKNOWN", module_code, false);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
		layoutParams.weight = 1;
		statItemLinearLayout.addView(statLayout, layoutParams);

  		// COUNT_KNOWN
  		// ------------------------------------------------------------------------------------------------------------------------
		statLayout = MyStatisticsCharts.getLineChartLayout("COUNT_KNOWN", module_code, false);
  		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.weight = 1;
		// Both count charts are added last, with COUNT_CHECKED ending the list.
		statItemLinearLayout.addView(statLayout, layoutParams);

  		// COUNT_CHECKED
  		// ------------------------------------------------------------------------------------------------------------------------
  		statLayout = MyStatisticsCharts.getLineChartLayout("COUNT_CHECKED", module_code, false);
  		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = (int) SpecUtil.convertDpToPixel(5);
        layoutParams.weight = 1;
		statItemLinearLayout.addView(statLayout, layoutParams);

        // Statistics Cancel button
        Button statCancelButton = (Button) mainLayout.findViewById(R.id.statCancelButton);
        // onClick matches the tag "CANCEL", not the view id, so this string and the check there
        // must stay identical.
        statCancelButton.setClickable(true);
        statCancelButton.setOnClickListener(this);
        statCancelButton.setTag("CANCEL");        
        // The minimum width is what SpecUtil.getStringWidth reports for forty 'x' characters
        // measured with this button. That ties the dialog's floor width to the button's text
        // rather than to a fixed pixel count.
        int charwidth = SpecUtil.getStringWidth(statCancelButton, MyUtil.replicate("x", 40));
        mainLayout.setMinimumWidth(charwidth);
        
        // The content is set only after every chart has been added to the container.
        setContentView(mainLayout);
		
	}
	
//--------------------------------------------------------------------------------------------------

    @Override
	public void onClick(View v)
    {
        try
        {
        	// Only Button views are acted on. A view whose tag is not a String would fail the cast
        	// below and end up in the catch.
        	if (v instanceof Button)
            {
                String tag = (String) v.getTag();
                // Putting the constant first means a null tag simply fails to match instead of
                // throwing.
                if ("CANCEL".equals(tag))
                {
                	dismiss();
	            } 
            }

            
        } 
        catch (Throwable e)
        {
            // Any failure, including one in dismiss, is shown to the user through the Activity
            // instead of propagating out of the click callback.
            MyUtil.msgError(e, context);
        }

    } // end onClick


  //--------------------------------------------------------------------------------------------------


} // End
