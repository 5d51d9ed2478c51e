/*
 * Builds the app's statistics chart views. The two public factories inflate a bar chart or line
 * chart layout. Both pass the chart type and an optional module code to calculate, which fills
 * output vectors with a title, series names and colours, one date label per day, and three integer
 * values per day read from the learning-stats store. The factories turn the three value vectors
 * into up to three data sets, skipping any whose name is null. They then set up the axes and
 * legend and, for long ranges, move the view toward the newest day. The two nested formatters
 * print values as grouped whole numbers, one of them with a minutes suffix for the time charts.
 */
package com.torvinia.dehu.stat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyStatisticsCharts {
	
	/**
	 * Uses a 60-day window, so calculate produces 60 bar groups, one per day, ending with the
	 * current day.
	 */
	public static LinearLayout getBarChartLayout(String type, final String module_code, boolean withButton) throws Throwable {
		return MyStatisticsCharts.getBarChartLayout(type, module_code, withButton, 60);
	}
	   
	/**
	 * xCount is the number of days, oldest first, and each day index becomes an x position. The
	 * type string selects the series in calculate, and a type that none of its branches matches
	 * leaves setNameV empty, so callers must pass one of the type names calculate knows.
	 */
	public static LinearLayout getBarChartLayout(String type, final String module_code, boolean withButton, int xCount) throws Throwable {
	   	// The context comes from AppUtil.bibleDiscovery, and the layout is inflated without a
	   	// parent, so the caller is the one that attaches it.
	   	LayoutInflater inflater = (LayoutInflater) AppUtil.bibleDiscovery
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_statistics_barchart, null);
	    
        TextView statMoreTextView = (TextView) layout.findViewById(R.id.statMoreTextView);
        // Without the button, the "more" text is set to GONE, so it takes no space in the layout.
        if (withButton) {
	        statMoreTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// A new dialog is created on each click for the module code captured when
						// the chart was built. Any Throwable is reported through MyUtil.msgError,
						// so it does not escape the click callback.
						MyStatisticsDialog dialog = new MyStatisticsDialog(AppUtil.bibleDiscovery, module_code);
						dialog.show();
					} catch (Throwable e) {
						MyUtil.msgError(e);
					}
				}
			});
        } else {
        	statMoreTextView.setVisibility(View.GONE);
        }
        Typeface mTf = Typeface.DEFAULT;

        BarChart mChart = (BarChart) layout.findViewById(R.id.barChart);
        mChart.setDrawBarShadow(true);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);
        
        // curDate is the base from which calculate counts its day offsets back.
        Date curDate = new Date();
        curDate = MyUtil.getOnlyDate(curDate);
        MyVector setNameV = new MyVector();
        ArrayList<String> xValTitles = new ArrayList<String>();
        MyVector val1V = new MyVector();
        MyVector val2V = new MyVector();
        MyVector val3V = new MyVector();
        // calculate fills the empty containers passed here. setNameV gets the title at index 0,
        // the series names at 1 to 3 (null for an unused series), the first colour at 4 and, for
        // the two detailed check types, a second colour at 5. xValTitles and val1V to val3V each
        // get exactly xCount items, one per day.
        calculate(type, module_code, xCount, curDate, setNameV, xValTitles, val1V, val2V, val3V);
        TextView statTitleTextView = (TextView) layout.findViewById(R.id.statTitleTextView);
        statTitleTextView.setText((String) setNameV.get(0));
        String set1Name = (String) setNameV.get(1);
        String set2Name = (String) setNameV.get(2);
        String set3Name = (String) setNameV.get(3);
        int color1 = (Integer) setNameV.get(4);
        int color2 = Color.rgb(164, 228, 251);
        // Index 5 exists only when setNameV holds six items, which calculate does only for
        // CHECKED_KNOWN_UNKNOWN and EXAMPLE_CHECKED_KNOWN_UNKNOWN; every other type keeps this
        // default colour.
        if (setNameV.size() - 1 >= 5) {
        	color2 = (Integer) setNameV.get(5);
        }
        int color3 = Color.rgb(242, 247, 158);
        // No branch of calculate adds more than six items, so index 6 is never present and color3
        // keeps this default.
        if (setNameV.size() - 1 >= 6) {
        	color3 = (Integer) setNameV.get(6);
        }
        
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals3 = new ArrayList<BarEntry>();

        // The three value vectors all have one item per day, so one index serves them. Series 2
        // and 3 are filled with zeros for single-series types but never drawn, because their names
        // are null.
        for (int dayIndex = 0; dayIndex < val1V.size(); dayIndex++) {
        	
            yVals1.add(new BarEntry(((Integer) val1V.get(dayIndex)).intValue(), dayIndex));
            yVals2.add(new BarEntry(((Integer) val2V.get(dayIndex)).intValue(), dayIndex));
            yVals3.add(new BarEntry(((Integer) val3V.get(dayIndex)).intValue(), dayIndex));
        }

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setTextSize(SpecUtil.convertSpToDp(10));
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);

        // After calculate divides by 60, both time types hold minutes, so their axis labels get
        // the minute suffix; all other types show plain counts.
        YAxisValueFormatter sideValueFormatter = null;
        if ("TIME".equals(type)) {
        	sideValueFormatter = new MyChartMinuteValueFormatter();
        } else if ("TIME_KNOWN_CHECKED".equals(type)) {
        	sideValueFormatter = new MyChartMinuteValueFormatter();
        } else {
        	sideValueFormatter = new MyChartDataValueFormatter();
        }
        
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setTextSize(SpecUtil.convertSpToDp(10));
        leftAxis.setValueFormatter(sideValueFormatter);
        leftAxis.setGridColor(Color.rgb(220, 220, 220));
        
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setTextSize(SpecUtil.convertSpToDp(10));
        rightAxis.setValueFormatter(sideValueFormatter);
        // The right axis gets the same styling but is disabled, so only the left axis is drawn.
        rightAxis.setEnabled(false);
        rightAxis.setGridColor(Color.rgb(220, 220, 220));
        
        
        ArrayList<BarDataSet> dataSetList = new ArrayList<BarDataSet>();
        // A series is added only when calculate gave it a name, so single-series types produce one
        // bar per day.
        if (set1Name != null) {
	        BarDataSet set1 = new BarDataSet(yVals1, set1Name);
	        set1.setColor(color1);
	        set1.setBarSpacePercent(25f);
	        set1.setDrawValues(true);
	        set1.setValueTypeface(mTf);
	        set1.setValueTextSize(SpecUtil.convertSpToDp(10));
	        dataSetList.add(set1);
        }
        if (set2Name != null) {
	        BarDataSet set2 = new BarDataSet(yVals2, set2Name);
	        set2.setColor(color2);
	        set2.setBarSpacePercent(25f);
	        set2.setDrawValues(true);
	        // For these three types only the first series prints its values above the bars.
	        // DISPLAYED_KNOWN_CHECKED still labels all three series in the bar chart, unlike in
	        // the line chart.
	        if ("TIME_KNOWN_CHECKED".equals(type) || "CHECKED_KNOWN_UNKNOWN".equals(type)
	        		 || "EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(type)) {
	        	set2.setDrawValues(false);
	        }
	        set2.setValueTypeface(mTf);
	        set2.setValueTextSize(SpecUtil.convertSpToDp(10));
	        dataSetList.add(set2);
        }
	    if (set3Name != null) {
	        BarDataSet set3 = new BarDataSet(yVals3, set3Name);
	        set3.setColor(color3);
	        set3.setBarSpacePercent(25f);
	        set3.setDrawValues(true);
	        if ("TIME_KNOWN_CHECKED".equals(type) || "CHECKED_KNOWN_UNKNOWN".equals(type)
	        		 || "EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(type)) {
	        	set3.setDrawValues(false);
	        }
	        set3.setValueTypeface(mTf);
	        set3.setValueTextSize(SpecUtil.convertSpToDp(10));
	        dataSetList.add(set3);
	    }
        // The bar value labels use the plain number formatter even for the time types, so the
        // minute suffix appears only on the axis.
        ValueFormatter dataValueFormatter = new MyChartDataValueFormatter();

        // The label list is indexed by the same day index as the entries, so label 0 names the
        // oldest day.
        BarData data = new BarData(xValTitles, dataSetList);
        data.setValueFormatter(dataValueFormatter);
        data.setValueTextSize(SpecUtil.convertSpToDp(10));
        data.setValueTypeface(mTf);
        data.setGroupSpace(80f);

        mChart.setData(data);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTypeface(mTf);
        l.setTextSize(SpecUtil.convertSpToDp(12));
        l.setXEntrySpace(12f);
        
        // With more than 14 days, only 14 day groups fit in view at once. Moving to x 999, which
        // lies past the last index for any xCount below 1000, shifts the view toward the newest
        // day on the right.
        if (xCount > 14) {
        	mChart.setVisibleXRangeMaximum(14);
        	mChart.moveViewToX(999);
        }
        
        // Pinch zoom is off and Y scaling is disabled, so the user can only stretch or squeeze the
        // chart horizontally.
        mChart.setScaleYEnabled(false);
        
	    return layout;
	}
	
	/**
	 * Line-chart counterpart of the bar factory, with the same 60-day default.
	 */
	public static LinearLayout getLineChartLayout(String type, String module_code, boolean withButton) throws Throwable {
		return MyStatisticsCharts.getLineChartLayout(type, module_code, withButton, 60);
	}
	
	/**
	 * Gets its data from calculate just as the bar factory does, but draws each series as a
	 * smoothed line with a circle at each day. The same type names and the same precondition on
	 * the type apply.
	 */
	public static LinearLayout getLineChartLayout(String type, final String module_code, boolean withButton, int xCount) throws Throwable {
		LayoutInflater inflater = (LayoutInflater) AppUtil.bibleDiscovery
		       .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_statistics_linechart, null);
	    
	    TextView statMoreTextView = (TextView) layout.findViewById(R.id.statMoreTextView);
	    if (withButton) {
		    statMoreTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						MyStatisticsDialog dialog = new MyStatisticsDialog(AppUtil.bibleDiscovery, module_code);
						dialog.show();
					} catch (Throwable e) {
						MyUtil.msgError(e);
					}
				}
			});
	    } else {
	    	statMoreTextView.setVisibility(View.GONE);
	    }
	    Typeface mTf = Typeface.DEFAULT;

	    LineChart mChart = (LineChart) layout.findViewById(R.id.lineChart);
	    
	    mChart.setDescription("");

	    mChart.setPinchZoom(false);

	    mChart.setDrawGridBackground(false);

	    mChart.setHighlightPerTapEnabled(true);

	    mChart.setTouchEnabled(true);

	    mChart.setDragEnabled(true);
	    // Scaling is enabled on both axes here, and Y scaling is switched off again at the end,
	    // after the data is set.
	    mChart.setScaleEnabled(true);
	    
	    Date curDate = new Date();
        curDate = MyUtil.getOnlyDate(curDate);
        MyVector setNameV = new MyVector();
        ArrayList<String> xValTitles = new ArrayList<String>();
        MyVector val1V = new MyVector();
        MyVector val2V = new MyVector();
        MyVector val3V = new MyVector();
        // Same output layout as in the bar chart: the title at 0, names at 1 to 3, colours at 4
        // and optionally 5, plus xCount labels and xCount values per vector.
        calculate(type, module_code, xCount, curDate, setNameV, xValTitles, val1V, val2V, val3V);
        TextView statTitleTextView = (TextView) layout.findViewById(R.id.statTitleTextView);
        statTitleTextView.setText((String) setNameV.get(0));
        String set1Name = (String) setNameV.get(1);
        String set2Name = (String) setNameV.get(2);
        String set3Name = (String) setNameV.get(3);
        int color1 = (Integer) setNameV.get(4);
        int color2 = Color.rgb(164, 228, 251);
        if (setNameV.size() - 1 >= 5) {
        	color2 = (Integer) setNameV.get(5);
        }
        int color3 = Color.rgb(242, 247, 158);
        if (setNameV.size() - 1 >= 6) {
        	color3 = (Integer) setNameV.get(6);
        }
        
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();
        ArrayList<Entry> yVals3 = new ArrayList<Entry>();
	    
	    // Each Entry takes the day's value and its day index, matching the label positions; index
	    // 0 is the oldest day.
	    for (int dayIndex = 0; dayIndex < val1V.size(); dayIndex++) {
            yVals1.add(new Entry(((Integer) val1V.get(dayIndex)).intValue(), dayIndex));
            yVals2.add(new Entry(((Integer) val2V.get(dayIndex)).intValue(), dayIndex));
            yVals3.add(new Entry(((Integer) val3V.get(dayIndex)).intValue(), dayIndex));
        }
        
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setTextSize(SpecUtil.convertSpToDp(10));
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setGridColor(Color.rgb(220, 220, 220));
        xAxis.setDrawGridLines(true);
        
        YAxisValueFormatter sideValueFormatter = null;
        if ("TIME".equals(type)) {
	        sideValueFormatter = new MyChartMinuteValueFormatter();
        } else if ("TIME_KNOWN_CHECKED".equals(type)) {
	        sideValueFormatter = new MyChartMinuteValueFormatter();
        } else {
        	sideValueFormatter = new MyChartDataValueFormatter();
        }
        
	    YAxis leftAxis = mChart.getAxisLeft();
	    leftAxis.setTypeface(mTf);
	    leftAxis.setTextSize(SpecUtil.convertSpToDp(10));
	    leftAxis.setValueFormatter(sideValueFormatter);
	    leftAxis.setGridColor(Color.rgb(220, 220, 220));
	    
	    YAxis rightAxis = mChart.getAxisRight();
	    rightAxis.setDrawGridLines(false);
	    rightAxis.setTypeface(mTf);
	    rightAxis.setTextSize(SpecUtil.convertSpToDp(10));
	    rightAxis.setValueFormatter(sideValueFormatter);
	    rightAxis.setEnabled(false);
	    rightAxis.setGridColor(Color.rgb(220, 220, 220));
       
	    // Each line data set gets this formatter directly, because the LineData built below is
	    // given no formatter of its own.
	    ValueFormatter dataValueFormatter = new MyChartDataValueFormatter();
	    ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
	    if (set1Name != null) {
	        LineDataSet set1 = new LineDataSet(yVals1, set1Name);
		    set1.setLineWidth(2.5f);
	        set1.setCircleSize(4f);
	        set1.setColor(color1);
	        set1.setCircleColor(color1);
		    set1.setValueFormatter(dataValueFormatter);
		    set1.setValueTypeface(mTf);
		    set1.setValueTextSize(SpecUtil.convertSpToDp(10));
		    set1.setDrawCubic(true);
		    dataSets.add(set1);
	    }
	    if (set2Name != null) {
	        LineDataSet set2 = new LineDataSet(yVals2, set2Name);
		    set2.setLineWidth(2.5f);
	        set2.setCircleSize(4f);
	        set2.setColor(color2);
	        set2.setCircleColor(color2);
		    set2.setValueFormatter(dataValueFormatter);
		    set2.setValueTypeface(mTf);
		    set2.setValueTextSize(SpecUtil.convertSpToDp(10));
		    set2.setDrawCubic(true);
		    // Values are hidden on sets 2 and 3 for four types, including DISPLAYED_KNOWN_CHECKED,
		    // which the bar chart still labels.
		    if ("TIME_KNOWN_CHECKED".equals(type)
		    		|| "DISPLAYED_KNOWN_CHECKED".equals(type)
		    		|| "CHECKED_KNOWN_UNKNOWN".equals(type)
		    		|| "EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(type)) {
		    	set2.setDrawValues(false);
		    }
		    dataSets.add(set2);
	    }
	    if (set3Name != null) {
		    LineDataSet set3 = new LineDataSet(yVals3, set3Name);
		    set3.setLineWidth(2.5f);
		    set3.setCircleSize(4f);
		    set3.setColor(color3);
		    set3.setCircleColor(color3);
		    set3.setValueFormatter(dataValueFormatter);
		    set3.setValueTypeface(mTf);
		    set3.setValueTextSize(SpecUtil.convertSpToDp(10));
		    set3.setDrawCubic(true);
		    if ("TIME_KNOWN_CHECKED".equals(type)
		    		|| "DISPLAYED_KNOWN_CHECKED".equals(type)
		    		|| "CHECKED_KNOWN_UNKNOWN".equals(type)
		    		|| "EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(type)) {
		    	set3.setDrawValues(false);
		    }
		    dataSets.add(set3);
	    }

		LineData data = new LineData(xValTitles, dataSets);
		data.setValueTypeface(mTf);
		data.setValueTextSize(SpecUtil.convertSpToDp(10));
		
		mChart.setData(data);
		
		// The two total types show 7 days at a time and all other types show 14. Moving to xCount
		// - 1, the last day index, brings the current day into view; with xCount 60 that is index
		// 59.
		if (xCount > 14) {
			if ("COUNT_KNOWN".equals(type) || "COUNT_CHECKED".equals(type)) {
			      mChart.setVisibleXRangeMaximum(7);
			} else {
			      mChart.setVisibleXRangeMaximum(14);
			}
	      mChart.moveViewToX(xCount - 1);
		}
		
		// Turning Y scaling off after enabling scaling above leaves drag and horizontal zoom only.
		mChart.setScaleYEnabled(false);
		
		return layout;
	}

	/**
	 * Fills the output parameters that follow curDate. First it adds the title, series names and
	 * colours for the type. Then, for each of xCount days ending at curDate, it adds one label and
	 * three integers taken from AppUtil.sysDataDb.getLearnStats. Daily types sum the rows for each
	 * day, while the two COUNT types report a running total over modules with carry-over. An empty
	 * module_code covers all modules.
	 */
	private static void calculate(String type, String module_code, int xCount, Date curDate  /* OUT */, MyVector setNameV, ArrayList<String> xValTitles, MyVector val1V, MyVector val2V, MyVector val3V) throws Throwable {
		// An empty module code adds nothing to the title; otherwise the code is appended in
		// parentheses after a space.
		String module_codeStr = "";
		if (!MyUtil.isEmpty(module_code)) {
    		module_codeStr = " (" + module_code + ")";
    	}
        
		// Each branch adds exactly five or six items: the title, three series names (null marks an
		// unused series) and one or two colours. Type names not listed here add nothing at all.
		if ("TIME".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.Time_statistics) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.Learning_time));
			setNameV.add(null);
			setNameV.add(null);
			setNameV.add(Color.rgb(104, 241, 175));
		} else if ("TIME_KNOWN_CHECKED".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.Time_statistics__detailed_) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.Learning_time));
			setNameV.add(MyUtil.fordit(R.string.Learn));
			setNameV.add(MyUtil.fordit(R.string.Check));
			setNameV.add(Color.rgb(104, 241, 175));
		} else if ("DISPLAYED".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.Displayed_words) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.Displayed_words));
			setNameV.add(null);
			setNameV.add(null);
			setNameV.add(Color.rgb(192, 255, 140));
		} else if ("DISPLAYED_KNOWN_CHECKED".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.Word_statistics) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.Displayed));
			setNameV.add(MyUtil.fordit(R.string.Known));
			setNameV.add(MyUtil.fordit(R.string.Checked));
			setNameV.add(Color.rgb(104, 241, 175));
		} else if ("KNOWN".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.Known_words) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.Known_words));
			setNameV.add(null);
			setNameV.add(null);
			setNameV.add(Color.rgb(140, 234, 255));
		} else if ("CHECKED".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.Checked_words) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.Checked_words));
			setNameV.add(null);
			setNameV.add(null);
			setNameV.add(Color.rgb(255, 208, 140));
		} else if ("CHECKED_KNOWN_UNKNOWN".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.Checked_words) + " (" + MyUtil.fordit(R.string.detailed) + ")" + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.Checked_words));
			setNameV.add(MyUtil.fordit(R.string.Checked) + ", " + MyUtil.fordit(R.string.Known));
			setNameV.add(MyUtil.fordit(R.string.Checked) + ", " + MyUtil.fordit(R.string.Unknown));
			setNameV.add(Color.rgb(164, 228, 251));
			setNameV.add(Color.rgb(255, 208, 140));
		} else if ("EXAMPLE_CHECKED".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.Checking_example_sentences) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.Checking_example_sentences));
			setNameV.add(null);
			setNameV.add(null);
			setNameV.add(Color.rgb(255, 208, 140));
		} else if ("EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.Checked_example_sentences__detailed_) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.Checked_example_sentences));
			setNameV.add(MyUtil.fordit(R.string.Checked) + ", " + MyUtil.fordit(R.string.Known));
			setNameV.add(MyUtil.fordit(R.string.Checked) + ", " + MyUtil.fordit(R.string.Unknown));
			setNameV.add(Color.rgb(164, 228, 251));
			setNameV.add(Color.rgb(255, 208, 140));
		} else if ("COUNT_KNOWN".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.All_known_words) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.All_known_words));
			setNameV.add(null);
			setNameV.add(null);
			setNameV.add(Color.rgb(255, 140, 157));
		} else if ("COUNT_CHECKED".equals(type)) {
			setNameV.add(MyUtil.fordit(R.string.All_checked_words) + module_codeStr);
			setNameV.add(MyUtil.fordit(R.string.All_checked_words));
			setNameV.add(null);
			setNameV.add(null);
			setNameV.add(Color.rgb(104, 241, 175));
		}
		
		// Sums the word row counts of the modules that pass the module filter, storing the running
		// sum after each module in db_word_countHashMap. With modules A of 100 rows and B of 50
		// and no filter, A maps to 100 and B to 150; a module outside the filter maps to the sum
		// reached so far.
		int db_word_count = 0;
		int i;
		MyHashMap db_word_countHashMap = new MyHashMap();
		MyWordLearningDbFile db;
		for (i = 0; i < MyDbUtil.wordListV.size(); i++) {
			db = (MyWordLearningDbFile) MyDbUtil.wordListV.get(i);
			if (MyUtil.isEmpty(module_code) || module_code.equals(db.getModuleCode())) {
				db_word_count += db.englishWordDS.getRowCount();
			}
			db_word_countHashMap.put(db.getModuleCode(), db_word_count);
		}
		
		// These hold the previous day's final values for the carry-over in the COUNT types. They
		// start at 0, so a leading run of days without data shows 0.
		int last_n = 0;
		int last_val2 = 0;
		int last_val3 = 0;
		MyHashMap moduleCountHashMap = new MyHashMap(); // the latest total of each module
		for (int dayIndex = 0; dayIndex < xCount; dayIndex++) {
			// The offset counts back from curDate so that the last index is the current day: with
			// xCount 60, dayIndex 0 gives -59 and dayIndex 59 gives 0.
			int minus = -(xCount - dayIndex - 1); 
			Date date = MyUtil.getDateAfterNDay(curDate, minus);
			// Date.getMonth is zero-based, so 1 is added; the label is the month, a dot and the
			// day of the month.
			int month = date.getMonth() + 1;
			int day = date.getDate();
			String dateLabel = MyUtil.strZero(month, 2) + "." + MyUtil.strZero(day, 2);
			xValTitles.add(dateLabel);

			int val1 = 0;
			int val2 = 0;
			int val3 = 0;
   		
	   		// ds may hold several rows for the day. Daily types sum all of them, while COUNT types
	   		// record each row's total for its module.
	   		MyDataStore ds = AppUtil.sysDataDb.getLearnStats(date, module_code);
	   		
	   		// Totals chart on the first day: collect one stats row for each module with no stats that day
	   		if (("COUNT_KNOWN".equals(type) || "COUNT_CHECKED".equals(type))
	   				&& dayIndex == 0) {
	   			// This runs only on day index 0, because later days reuse the totals kept in
	   			// moduleCountHashMap. A module that already has a row in ds is skipped, so it is
	   			// not counted twice.
	   			for (i = 0; i < MyDbUtil.wordListV.size(); i++) {
	   				db = (MyWordLearningDbFile) MyDbUtil.wordListV.get(i);
	   				if ((MyUtil.isEmpty(module_code) || module_code.equals(db.getModuleCode()))
	   						&& ds.findRow("module_code", db.getModuleCode()) < 0) {
		   				String module_code2 = db.getModuleCode();
			   			// The second lookup, with the flags swapped, runs only when the first
			   			// returns no rows. Only the first row found is appended, so each missing
			   			// module adds at most one row.
			   			MyDataStore ds2 = AppUtil.sysDataDb.getLearnStats(date, module_code2, true, false);
			   			if (ds2.getRowCount() == 0) {
				   			ds2 = AppUtil.sysDataDb.getLearnStats(date, module_code2, false, true);
			   			}
			   			if (ds2.getRowCount() > 0) {
			   				MyVector v = ds2.getFullRow(0);
			   				ds.addRow(v);
			   			}
	   				}
	   			}
	   		}
	   		
	   		// For daily types, every row adds to the sums. For single-series types, the lines that
	   		// add 0 leave val2 and val3 at 0, and the final branch leaves all three at 0 for a
	   		// type not listed.
	   		for (int nRow = 0; nRow < ds.getRowCount(); nRow++) {
	   			if ("TIME".equals(type)) {
	   				// Seconds are summed over all rows and turned into minutes after the loop.
	   				// Two rows of 90 s add up to 3 minutes.
	   				val1 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_time_sec"), 0);
	   				val2 += 0;
	   				val3 += 0;
	   			} else if ("TIME_KNOWN_CHECKED".equals(type)) {
	   				val1 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_time_sec"), 0);
	   				val2 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_time_sec_learn"), 0);
	   				val3 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_time_sec_check"), 0);
	   			} else if ("DISPLAYED".equals(type)) {
	   				val1 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_displayed_count"), 0);
	   				val2 += 0;
	   				val3 += 0;
	   			} else if ("DISPLAYED_KNOWN_CHECKED".equals(type)) {
	   				val1 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_displayed_count"), 0);
	   				val2 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_known_count_ok"), 0);
	   				val3 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_checked_count_ok"), 0);
	   			} else if ("KNOWN".equals(type)) {
	   				val1 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_known_count_ok"), 0);
	   				val2 += 0;
	   				val3 += 0;
	   			} else if ("CHECKED".equals(type)) {
	   				val1 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_checked_count_ok"), 0);
	   				val2 += 0;
	   				val3 += 0;
	   			} else if ("CHECKED_KNOWN_UNKNOWN".equals(type)) {
	   				val1 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_checked_count"), 0);
	   				val2 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_checked_count_ok"), 0);
	   				val3 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_checked_count_notok"), 0);
	   			} else if ("EXAMPLE_CHECKED".equals(type)) {
	   				val1 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_example_checked_count_ok"), 0);
	   				val2 += 0;
	   				val3 += 0;
	   			} else if ("EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(type)) {
	   				val1 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_example_checked_count"), 0);
	   				val2 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_example_checked_count_ok"), 0);
	   				val3 += MyUtil.isNull(ds.getIntegerValueAt(nRow, "day_example_checked_count_notok"), 0);
	   			} else if ("COUNT_KNOWN".equals(type)) {
	   				// put replaces any earlier total for the same module, so a module reporting 10
	   				// one day and 12 the next counts as 12, not 22. A null count is stored as 0.
	   				moduleCountHashMap.put(ds.getStringValueAt(nRow, "module_code"), MyUtil.isNull(ds.getIntegerValueAt(nRow, "word_known_count"), 0));
	   				val2 += 0;
	   				val3 += 0;
	   			} else if ("COUNT_CHECKED".equals(type)) {
	   				moduleCountHashMap.put(ds.getStringValueAt(nRow, "module_code"), MyUtil.isNull(ds.getIntegerValueAt(nRow, "word_checked_count"), 0));
	   				val2 += 0;
	   				val3 += 0;
	   			} else {
	   				val1 += 0;
	   				val2 += 0;
	   				val3 += 0;
	   			}
	   		}
	   		
	   		// The division runs after the rows are summed and drops partial minutes, so 150 s in
	   		// total gives 2 minutes and a day with 59 s shows 0.
	   		if ("TIME".equals(type) || "TIME_KNOWN_CHECKED".equals(type)) {
	   			val1 = val1 / 60;
	   			val2 = val2 / 60;
	   			val3 = val3 / 60;
	   		}
	   		
	   		// Totals carry the previous day's value over days without data; a module without
	   		// a row that day adds its latest total
	   		if ("COUNT_KNOWN".equals(type) || "COUNT_CHECKED".equals(type)) {
	   			// Example: on day 1, rows A=10 and B=5 give 15; on day 2, with only A=12, the
	   			// total is 12 + 5 = 17. A result of 0, for instance while the map is still empty,
	   			// takes the previous day's value instead. val2 and val3 stay 0 for these types, so
	   			// they copy 0.
	   			for (Object n : moduleCountHashMap.values()) val1 += (Integer) n;
	   			if (val1 == 0) val1 = last_n;
		   		if (val2 == 0) val2 = last_val2;
		   		if (val3 == 0) val3 = last_val3;
	   		}
	   		val1V.add(val1);
	   		val2V.add(val2);
	   		val3V.add(val3);
	   		
	   		// These are stored after the carry-over, so a run of empty days repeats the last
	   		// non-zero total.
	   		last_n = val1;
	   		last_val2 = val2;
	   		last_val3 = val3;
		}
	}
	
	
   	/**
   	 * One instance serves both axis labels and data value labels. The pattern prints a whole
   	 * number with group separators; with English symbols, 12345.6 becomes 12,346, because
   	 * DecimalFormat rounds half-even by default.
   	 */
   	public static class MyChartDataValueFormatter implements YAxisValueFormatter, ValueFormatter {

        private DecimalFormat mFormat;

   		public MyChartDataValueFormatter() {
   			mFormat = new DecimalFormat("###,###,###,##0");
   		}

   		@Override
   		public String getFormattedValue(float value, YAxis yAxis) {
   			// The axis argument is not used, so both axes format alike.
   			return mFormat.format(value);
   		}

   		@Override
   		public String getFormattedValue(float value, Entry entry, int dataSetIndex,
   				ViewPortHandler viewPortHandler) {
   			return mFormat.format(value) ;
   		}
   	}
   	
   	/**
   	 * Uses the same number pattern followed by a space and the R.string.Min_ text. The factories
   	 * use it only for the left and right axes of the two time types.
   	 */
   	public static class MyChartMinuteValueFormatter implements YAxisValueFormatter, ValueFormatter {

        private DecimalFormat mFormat;

   		public MyChartMinuteValueFormatter() {
   			mFormat = new DecimalFormat("###,###,###,##0");
   		}

   		@Override
   		public String getFormattedValue(float value, YAxis yAxis) {
   			// A value of 90, already in minutes after calculate divides by 60, becomes "90" plus
   			// the space and that text.
   			return mFormat.format(value) + " " + MyUtil.fordit(R.string.Min_);
   		}

   		@Override
   		public String getFormattedValue(float value, Entry entry, int dataSetIndex,
   				ViewPortHandler viewPortHandler) {
   			return mFormat.format(value) + " " + MyUtil.fordit(R.string.Min_);
   		}
   	}
}
