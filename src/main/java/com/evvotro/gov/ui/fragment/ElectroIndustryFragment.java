/*
 * Shows industry electricity use for a chosen cycle, date and area as a chart in a WebView page
 * loaded from the app's assets and as two side-by-side tables. initView wires the views, sets the
 * yearly cycle and today's date as defaults, then asks CommonManager for areas. When the areas
 * arrive, the first one is selected and PowerManager is queried. Every result reaches
 * chartCallBack, which redraws the chart and rebuilds both tables. The OK button repeats the query
 * with the cycle tag, date text and area tag currently shown.
 */
package com.evvotro.gov.ui.fragment;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.adapter.AreaAdapter;
import com.evvotro.gov.adapter.DateAdapter;
import com.evvotro.gov.bizz.CommonManager;
import com.evvotro.gov.bizz.PowerManager;
import com.evvotro.gov.model.AreaModel;
import com.evvotro.gov.model.Cycle;
import com.evvotro.gov.model.ElectroModel;
import com.evvotro.gov.ui.BaseFragment;
import com.evvotro.gov.util.Formatter;
import com.taigu.framework.volley.CallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 电量-行业用电量.
 */
public class ElectroIndustryFragment extends BaseFragment {

	private WebView mWebView;
	private TableLayout mTableLeft;
	private TableLayout mTableRight;
	private TextView mCycleTxt;
	private TextView mAreaTxt;
	private TextView mDateTxt;
	private ListView mCycleListView;
	private ListView mAreaListView;
	private DatePicker mDatePicker;

	/**
	 * Selected date shared by the picker listener and setDatePicker; month is 1-based here while
	 * DatePicker months are 0-based.
	 */
	private int year;
	private int month;
	private int day;

	@Override
	public int onCreateResource() {
		return R.layout.fragment_electricity_industry;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		mWebView = (WebView) getView().findViewById(R.id.webView);
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		mWebView.loadUrl("file:///android_asset/echart/bar_4_chart.html");

		mDatePicker = (DatePicker) getView().findViewById(R.id.datePicker);
		// Blocking descendant focus keeps the picker's inner fields from taking keyboard focus.
		mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mTableLeft = (TableLayout) getView().findViewById(R.id.tbl_left);
		mTableRight = (TableLayout) getView().findViewById(R.id.tbl_right);
		mCycleListView = (ListView) getView().findViewById(R.id.lv_report_circle);
		mAreaListView = (ListView) getView().findViewById(R.id.lv_area);
		mCycleTxt = (TextView) getView().findViewById(R.id.tv_report_circle);
		mAreaTxt = (TextView) getView().findViewById(R.id.tv_area);
		mDateTxt = (TextView) getView().findViewById(R.id.endTime);

		Calendar ca = Calendar.getInstance();
		this.year = ca.get(Calendar.YEAR);// 获取年
		this.month = ca.get(Calendar.MONTH) + 1;// 获取月份，1表示1月份
		this.day = ca.get(Calendar.DAY_OF_MONTH);// 获取当前天数

		// Each filter header toggles its own panel and hides the other two, so only one dropdown
		// is open at a time.
		getView().findViewById(R.id.layout_cycle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAreaListView.setVisibility(View.GONE);
				mDatePicker.setVisibility(View.GONE);
				mCycleListView.setVisibility(mCycleListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		getView().findViewById(R.id.layout_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAreaListView.setVisibility(View.GONE);
				mCycleListView.setVisibility(View.GONE);
				mDatePicker.setVisibility(mDatePicker.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		getView().findViewById(R.id.layout_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDatePicker.setVisibility(View.GONE);
				mCycleListView.setVisibility(View.GONE);
				mAreaListView.setVisibility(mAreaListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});

		getView().findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDatePicker.setVisibility(View.GONE);
				mCycleListView.setVisibility(View.GONE);
				mAreaListView.setVisibility(View.GONE);
				// The cycle tag is always set here, because loadCycleList runs in initView before
				// any click can happen.
				String cycle = mCycleTxt.getTag().toString();
				// The date is sent as displayed: a year alone, or year and month with no zero
				// padding, e.g. month 3 gives "Y-3".
				String date = mDateTxt.getText().toString().trim();
				// An area tag is null until the area list loads, and an empty list sets it to "",
				// so both cases send "".
				String area = mAreaTxt.getTag() == null ? "" : mAreaTxt.getTag().toString();
				PowerManager.getInstance().loadIndustryElectro(cycle, date, area, chartCallBack);
			}
		});

		// Order matters: setDatePicker reads the cycle tag that loadCycleList sets, and would
		// throw on a null tag.
		loadCycleList();
		setDatePicker();
		CommonManager.getInstance().loadAreaInfo(areaCallBack);
	}

	/**
	 * Walks the picker's internal view tree by child position, hiding index 2 in both cycles and
	 * index 1 only in the yearly cycle, then writes the matching date text; this depends on that
	 * internal layout.
	 */
	private void setDatePicker() {
		final String cycle = mCycleTxt.getTag().toString();
		if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
			((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			mDateTxt.setText(String.valueOf(this.year));
		} else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
			((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
			mDateTxt.setText(this.year+"-"+this.month);
		}
		// Re-initialised on every cycle change so the new listener captures the current cycle;
		// month - 1 converts to the picker's 0-based month, and the stored day is never updated by
		// the listener.
		mDatePicker.init(this.year, this.month -1, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
					mDateTxt.setText(year + "");
					ElectroIndustryFragment.this.year = year;
				} else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
					mDateTxt.setText(year + "-" + (monthOfYear + 1));
					ElectroIndustryFragment.this.year = year;
					ElectroIndustryFragment.this.month = monthOfYear + 1;
				}
			}
		});
	}

	/**
	 * First query after the areas load; it passes the yearly cycle directly, which equals the
	 * default tag set by loadCycleList. A null list stops here and no data is requested.
	 */
	private CallBack<List<AreaModel>> areaCallBack = new CallBack<List<AreaModel>>() {
		@Override
		public void callBack(List<AreaModel> areaModels) {
			if (areaModels == null) {
				return;
			}
			loadAreaList(areaModels);
			String cycle = Cycle.YEAR.getValue();
			String date = mDateTxt.getText().toString().trim();
			String area = mAreaTxt.getTag() == null ? "" : mAreaTxt.getTag().toString();
			PowerManager.getInstance().loadIndustryElectro(cycle, date, area, chartCallBack);
		}
	};

	private void loadAreaList(List<AreaModel> areaModels) {
		// The first area becomes the default selection; an empty list leaves both text and tag as
		// "".
		mAreaTxt.setText(areaModels == null || areaModels.isEmpty() ? "" : areaModels.get(0).getValue());
		mAreaTxt.setTag(areaModels == null || areaModels.isEmpty() ? "" : areaModels.get(0).getArea());
		mAreaListView.setAdapter(new AreaAdapter(mContext, areaModels, R.layout.item_simple_single));
		mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AreaModel areaModel = (AreaModel) parent.getItemAtPosition(position);
				mAreaTxt.setText(areaModel.getValue());
				mAreaTxt.setTag(areaModel.getArea());
				mAreaListView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The cycle list has two entries, so position 0 maps to the yearly cycle and any other
	 * position to the monthly one.
	 */
	private void loadCycleList() {
		List<String> list = new ArrayList<>();
		list.add("年报表");
		list.add("月报表");
		mCycleTxt.setText(list.get(0));
		mCycleTxt.setTag(Cycle.YEAR.getValue());
		mCycleListView.setAdapter(new DateAdapter(mContext, list, R.layout.item_simple_single));
		mCycleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCycleTxt.setText(parent.getItemAtPosition(position).toString());
				mCycleTxt.setTag(position == 0 ? Cycle.YEAR.getValue() : Cycle.MONTH.getValue());
				mCycleListView.setVisibility(View.GONE);
				// Re-running setDatePicker reshapes the picker and rewrites the date text from the
				// stored year and month.
				setDatePicker();
			}
		});
	}

	/**
	 * A null result returns early, so the chart and tables from the previous query stay on screen.
	 */
	private CallBack<List<ElectroModel>> chartCallBack = new CallBack<List<ElectroModel>>() {
		@Override
		public void callBack(List<ElectroModel> electroModels) {
			if (electroModels == null) {
				return;
			}
			generateBarChart(electroModels);
			generateTableLeft(electroModels);
			generateTableRight(electroModels);
		}
	};

	/**
	 * Builds one JS array literal per series, each with a trailing comma that JS ignores. For two
	 * industries "A" and "B" with jTpe "1" and "x" this gives ['A','B',] and [1.0,null,].
	 * Arguments are passed to createChart in the order labels, j, f, p, g.
	 */
	private void generateBarChart(List<ElectroModel> electroModels) {
		String YLables = "[";
		String jTpe = "[";
		String pTpe = "[";
		String gTpe = "[";
		String fTpe = "[";
		for (ElectroModel model : electroModels) {
			YLables += "'" + jsString(model.getIndustry()) + "',";
			fTpe += jsNumber(model.getfTpe()) + ",";
			gTpe += jsNumber(model.getgTpe()) + ",";
			pTpe += jsNumber(model.getpTpe()) + ",";
			jTpe += jsNumber(model.getjTpe()) + ",";
		}
		YLables += "]";
		fTpe += "]";
		gTpe += "]";
		pTpe += "]";
		jTpe += "]";
		mWebView.loadUrl("javascript:createChart(" + YLables + "," + jTpe + "," + fTpe + "," + pTpe + ", " + gTpe + ");");
	}

	private static String jsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' '
					|| (c >= 0x80 && c != 0x2028 && c != 0x2029);
			if (plain) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Reprints the parsed double, so "12" becomes "12.0"; null or text that is not a number yields
	 * JS null. "NaN" and "Infinity" parse and come out as those JS identifiers.
	 */
	private static String jsNumber(String value) {
		try {
			return String.valueOf(Double.valueOf(value.trim()));
		} catch (NumberFormatException | NullPointerException e) {
			return "null";
		}
	}

	/**
	 * Left table holds the industry name column; it has one header row and one row per model in
	 * list order, so its rows line up with the right table's rows.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void generateTableLeft(List<ElectroModel> electroModels) {
		TableRow tableRow = new TableRow(getActivity());
		TextView textView = getTitleTextView();

		textView.setText("行业");
		tableRow.addView(textView);

		// Clearing before adding the header makes each query replace the rows instead of appending
		// to them.
		mTableLeft.removeAllViews();
		mTableLeft.addView(tableRow);

		for (int j = 0; j < electroModels.size(); j++) {
			TableRow tableRow1 = new TableRow(getActivity());
			textView = getBodyTextView();
			textView.setText(electroModels.get(j).getIndustry());
			// Even rows use gray_boder_all_0 and odd rows gray_boder_all_1, the same parity rule
			// as the right table.
			if (j % 2 == 0) {
				textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0));
			} else {
				textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1));
			}
			textView.setGravity(Gravity.LEFT);
			tableRow1.addView(textView);
			mTableLeft.addView(tableRow1);
		}
	}

	/**
	 * Right table gets the total followed by the four period columns; cells are appended as total,
	 * j, f, p, g to match the header order.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void generateTableRight(List<ElectroModel> electroModels) {
		TableRow tr = new TableRow(getActivity());
		TextView tv = getTitleTextView();

		tv.setText("总电量");
		tr.addView(tv);
		tv = getTitleTextView();
		tv.setText("尖电量");
		tr.addView(tv);
		tv = getTitleTextView();
		tv.setText("峰电量");
		tr.addView(tv);
		tv = getTitleTextView();
		tv.setText("平电量");
		tr.addView(tv);
		tv = getTitleTextView();
		tv.setText("谷电量");
		tr.addView(tv);

		mTableRight.removeAllViews();
		mTableRight.addView(tr);

		for (int i = 0; i < electroModels.size(); i++) {
			// One drawable is chosen per row and set on all five of its cells.
			Drawable drawable;
			if (i % 2 == 0) {
				drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0);
			} else {
				drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1);
			}
			String jtype = electroModels.get(i).getjTpe();
			String gtype = electroModels.get(i).getgTpe();
			String ptype = electroModels.get(i).getpTpe();
			String ftype = electroModels.get(i).getfTpe();
			// A null or non-numeric value counts as 0 in the total and shows as it came.
			double total = Formatter.str2Double(jtype) + Formatter.str2Double(gtype)
					+ Formatter.str2Double(ptype) + Formatter.str2Double(ftype);
			TableRow tr1 = new TableRow(getActivity());

			tv = getBodyTextView();
			// With j = "1.5", g = "2", p = null and f = "abc", the total is 3.5 before formatting,
			// while the p and f cells show the raw values.
			tv.setText(Formatter.double2StrDecimal2(total));
			tv.setBackground(drawable);
			tv.setGravity(Gravity.RIGHT);
			tr1.addView(tv);
			tv = getBodyTextView();
			tv.setText(jtype);
			tv.setBackground(drawable);
			tv.setGravity(Gravity.RIGHT);
			tr1.addView(tv);
			tv = getBodyTextView();
			tv.setText(ftype);
			tv.setBackground(drawable);
			tv.setGravity(Gravity.RIGHT);
			tr1.addView(tv);
			tv = getBodyTextView();
			tv.setText(ptype);
			tv.setBackground(drawable);
			tv.setGravity(Gravity.RIGHT);
			tr1.addView(tv);
			tv = getBodyTextView();
			tv.setText(gtype);
			tv.setBackground(drawable);
			tv.setGravity(Gravity.RIGHT);
			tr1.addView(tv);

			mTableRight.addView(tr1);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private TextView getTitleTextView() {
		// Every cell takes the same fixed width from a dimension resource, which keeps the columns
		// aligned across rows.
		int cellWidth = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
		TextView tv = new TextView(getActivity());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setWidth(cellWidth);
		tv.setPadding(2, 5, 2, 5);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.buttonstyle_boder_on));
		return tv;
	}

	/**
	 * Body cell without a background; callers set the alternating row drawable and replace the
	 * centred gravity with LEFT or RIGHT.
	 */
	private TextView getBodyTextView() {
		int cellWidth = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
		TextView tv = new TextView(getActivity());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setWidth(cellWidth);
		tv.setPadding(2, 5, 5, 5);
		tv.setTextColor(Color.parseColor("#9b9592"));
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		return tv;
	}

}
