/*
 * Shows a captive power plant report as a line chart in a WebView and as a two-part table, for a
 * year or month cycle the user picks. The cycle lives in mCycleTxt's tag and the chosen year and
 * month in fields. initView and the OK button both read them, copy them into the loaded* fields
 * and start a chart request and a table request through EnergyManager. The callbacks draw with
 * those copies: the chart through the page's createChart script, and both tables rebuilt from the
 * same list so their rows line up.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.adapter.DateAdapter;
import com.evvotro.gov.bizz.EnergyManager;
import com.evvotro.gov.model.Cycle;
import com.evvotro.gov.model.YChartDataModel;
import com.evvotro.gov.model.YTableDataModel;
import com.evvotro.gov.ui.BaseFragment;
import com.evvotro.gov.util.DateHelper;
import com.taigu.framework.volley.CallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自备电厂：折线图与报表表格
 */
public class YCaptivePowerPlantFragment extends BaseFragment {
    private WebView mWebView;
    private DatePicker mDatePicker;
    private TableLayout tbl_left, tbl_right;
    private ListView mCycleListView;
    private TextView mCycleTxt, mDateTxt;
    /**
     * Current picker selection; month runs from 1 to 12, so it is lowered by one whenever it is
     * handed to DatePicker.
     */
    private int year, month, day;
    // The cycle, year and month of the last query; its reply is drawn with them, not with what the
    // selectors show by the time it arrives.
    private String loadedCycle;
    private int loadedYear, loadedMonth;

    /**
     * Passed as the second argument of both EnergyManager loads.
     */
    private String chart = "wind";

    @Override
    public int onCreateResource() {
        return R.layout.fragment_captive_power_plant;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle argments = getArguments();
        if (argments != null) {
            // A bundle without a "chart" key sets chart to null, replacing the "wind" default.
            chart = argments.getString("chart");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        mWebView = (WebView) getView().findViewById(R.id.webView);
        // JavaScript must be enabled because generateLineChart draws by loading a javascript: URL
        // that calls createChart on this page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.loadUrl("file:///android_asset/echart/line_1_chart_xbottom.html");

        mDatePicker = (DatePicker) getView().findViewById(R.id.datePicker);
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);//屏蔽 DatePicker 键盘自动弹出
        tbl_left = (TableLayout) getView().findViewById(R.id.tbl_left);
        tbl_right = (TableLayout) getView().findViewById(R.id.tbl_right);

        mCycleListView = (ListView) getView().findViewById(R.id.lv_report_circle);
        mCycleTxt = (TextView) getView().findViewById(R.id.txt_cycle);
        mDateTxt = (TextView) getView().findViewById(R.id.txt_date);

        // Calendar.MONTH counts from 0, so one is added to keep month in the range 1..12.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // Opening either selector closes the other, so at most one of the cycle list and the date
        // picker is visible at a time.
        getView().findViewById(R.id.layout_cycle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePicker.setVisibility(View.GONE);
                mCycleListView.setVisibility((mCycleListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));
            }
        });

        getView().findViewById(R.id.layout_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCycleListView.setVisibility(View.GONE);
                mDatePicker.setVisibility((mDatePicker.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));

            }
        });


        getView().findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePicker.setVisibility(View.GONE);
                mCycleListView.setVisibility(View.GONE);

                // The cycle comes from the tag (a Cycle value), not the shown label. The date is
                // the text written by setDatePicker and its listener: the year alone, or
                // year-month with no leading zero on the month.
                String cycle = mCycleTxt.getTag() == null ? "" : mCycleTxt.getTag().toString();
                String date = mDateTxt.getText().toString().trim();

                // Set the same way as in the initial load below; both paths must fill these before
                // requesting.
                loadedCycle = cycle;
                loadedYear = year;
                loadedMonth = month;
                EnergyManager.getInstance().loadYEnergyChart(cycle, chart, date, chartCallBack);
                EnergyManager.getInstance().loadYEnergyTable(cycle, chart, date, tableCallBack);
            }
        });


        // loadCycleList must run first, because it sets the cycle tag that setDatePicker reads
        // with toString().
        loadCycleList();
        setDatePicker();

        String cycle = mCycleTxt.getTag() == null ? "" : mCycleTxt.getTag().toString();
        String date = mDateTxt.getText().toString().trim();

        loadedCycle = cycle;
        loadedYear = year;
        loadedMonth = month;
        EnergyManager.getInstance().loadYEnergyChart(cycle, chart, date, chartCallBack);
        EnergyManager.getInstance().loadYEnergyTable(cycle, chart, date, tableCallBack);
    }


    /**
     * Shapes the picker and mDateTxt for the cycle in the tag: a year report shows only the year
     * column and the year as text, while a month report shows the year and month columns. Calling
     * it again after a cycle choice re-inits the picker at the stored year, month and day, with a
     * new listener that captures the new cycle.
     */
    private void setDatePicker() {

        final String cycle = mCycleTxt.getTag().toString();

        if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {

            // 隐藏日、月选择列
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);

            mDateTxt.setText(String.valueOf(year));
        } else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {

            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);

            mDateTxt.setText(year + "-" + month);
        }

        // The listener updates both the text and the fields. In year mode month is left unchanged,
        // and day is never updated, so each re-init keeps the starting day. The parameter year
        // shadows the field, hence the qualified this.
        mDatePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
                    mDateTxt.setText(year + "");
                    YCaptivePowerPlantFragment.this.year = year;
                } else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                    mDateTxt.setText(year + "-" + (monthOfYear + 1));
                    YCaptivePowerPlantFragment.this.year = year;
                    month = monthOfYear + 1;
                }
            }
        });
    }


    // /////////////////////////////加载报表周期//////////////////////////////////

    public void loadCycleList() {
        // The position in this list decides the cycle: 0 is the year report and any other position
        // the month report. The first entry is the default.
        List<String> list = new ArrayList<String>();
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
                setDatePicker();
            }
        });
    }

    /**
     * 折线图回调函数
     */
    private CallBack<List<YChartDataModel>> chartCallBack = new CallBack<List<YChartDataModel>>() {
        @Override
        public void callBack(List<YChartDataModel> list) {

            // A null reply leaves the previous chart on screen.
            if (list != null) {
                generateLineChart(list);
            }
        }
    };

    /**
     * 表格
     */
    private CallBack<List<YTableDataModel>> tableCallBack = new CallBack<List<YTableDataModel>>() {
        @Override
        public void callBack(List<YTableDataModel> list) {

            // A null reply leaves both tables unchanged; otherwise each table is cleared and
            // rebuilt.
            if (list != null) {
                generateTableLeft(list);
                generateTableRight(list);
            }
        }
    };

    /**
     * Builds two JavaScript array literals by concatenation, with bare values and quoted labels,
     * each ending in a trailing comma that array literals accept. For two items with KW 5 and 7
     * and labels 1 and 2, the call is createChart([5,7,],['1','2',]); an empty list gives
     * createChart([],[]). Labels are months for a year report and days otherwise, decided by
     * loadedCycle.
     */
    private void generateLineChart(List<YChartDataModel> list) {

        String dataItems = "[";
        String dataTimes = "[";

        String cycle = loadedCycle;
        boolean isYchart = TextUtils.equals(cycle, Cycle.YEAR.getValue());

        for (YChartDataModel item : list) {

            dataItems += item.getKW() + ",";

            if (isYchart) {
                dataTimes += "'" + item.getMonth() + "',";
            } else {
                dataTimes += "'" + item.getDay() + "',";
            }
        }

        dataTimes += "]";
        dataItems += "]";

        mWebView.loadUrl("javascript:createChart(" + dataItems + "," + dataTimes + ");");
    }

    /**
     * 绘制 左边表格
     *
     * @param items
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableLeft(List<YTableDataModel> items) {
        // Builds one header row, then one row per item holding its company name, with backgrounds
        // alternating by even and odd index. The table is emptied first, so a new reply replaces
        // the old rows; it matches generateTableRight row for row.
        TableRow lefttr = new TableRow(getActivity());
        TextView tv_mc = getTitleTextView();
        tv_mc.setText("辖区");
        lefttr.addView(tv_mc);

        tbl_left.removeAllViews();
        tbl_left.addView(lefttr);

        for(int i = 0;i<items.size();i++)
        {
            YTableDataModel itemLeft = items.get(i);
            TableRow newlefttr = new TableRow(getActivity());
            tv_mc = getBodyTextView();
            tv_mc.setText(itemLeft.getCompanyName());

            if(i % 2 == 0) {
                tv_mc.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0));
            }
            else {
                tv_mc.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1));
            }
            tv_mc.setMaxLines(2);
            tv_mc.setGravity(Gravity.LEFT);
            newlefttr.addView(tv_mc);
            tbl_left.addView(newlefttr);

        }
    }

    /**
     * 绘制 右边表格
     * @param items
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableRight(List<YTableDataModel> items){

        // A year report gets 12 columns captioned 月. A month report gets the day count of
        // loadedYear and loadedMonth, with the month padded to two digits (month 3 becomes "-03"
        // in the string passed to DateHelper.getDayOfMonth), and the caption 日.
        int dayOfMonth = 12;
        String caption = "月";
        String cycle = loadedCycle;

        if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
            dayOfMonth = DateHelper.getDayOfMonth(loadedYear + "-" + (loadedMonth < 10 ? "0" + loadedMonth : loadedMonth));
            caption = "日";
        }

        // Header row: the capacity title cell, then numbered columns such as 1月 to 12月, or 1日 to
        // the last day of the month.
        TableRow tr = new TableRow(getActivity());
        TextView tv = getTitleTextView();
        tv.setText("装机容量");
        tr.addView(tv);

        for (int i = 0; i < dayOfMonth; i++) {
            tv = getTitleTextView();
            tv.setText((i + 1) + caption);
            tr.addView(tv);
        }

        tbl_right.removeAllViews();
        tbl_right.addView(tr);

        // Each body row is the item's total kW followed by one cell per column. Its value list
        // (day data for a month report, month data for a year report) must hold at least that many
        // entries, since get(j) is called for every column. All cells of a row share one
        // background drawable chosen by row parity.
        for (int i = 0; i < items.size(); i++) {

                TableRow newtr = new TableRow(getActivity());

                if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                    List<Double> itemRight = items.get(i).getDayDatas();
                    Drawable backgroundDrawable = i % 2 == 0 ?
                            ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0) :ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1);
                    tv = getBodyTextView();
                    tv.setText(String.valueOf(items.get(i).getTotalKw()));
                    tv.setLines(2);
                    tv.setBackground(backgroundDrawable);
                    tv.setGravity(Gravity.RIGHT);
                    newtr.addView(tv);
                    for (int j = 0; j < dayOfMonth; j++) {
                        tv = getBodyTextView();
                        tv.setText(String.valueOf(itemRight.get(j)));
                        tv.setLines(2);
                        tv.setBackground(backgroundDrawable);
                        tv.setGravity(Gravity.RIGHT);
                        newtr.addView(tv);
                    }

                } else if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
                    List<Double> itemRight = items.get(i).getMonthDatas();
                    Drawable backgroundDrawable = i % 2 == 0 ?
                            ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0) :ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1);
                    tv = getBodyTextView();
                    tv.setText(String.valueOf(items.get(i).getTotalKw()));
                    tv.setLines(2);
                    tv.setBackground(backgroundDrawable);
                    tv.setGravity(Gravity.RIGHT);
                    newtr.addView(tv);
                    for (int j = 0; j < dayOfMonth; j++) {
                        tv = getBodyTextView();
                        tv.setText(String.valueOf(itemRight.get(j)));
                        tv.setLines(2);
                        tv.setBackground(backgroundDrawable);
                        tv.setGravity(Gravity.RIGHT);
                        newtr.addView(tv);
                    }

                }
                tbl_right.addView(newtr);
        }
    }

    /**
     * Header cell with white, centered 16sp text on a bordered background, the same width as body
     * cells so the columns of both tables line up. setBackground is why these methods are marked
     * for API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TextView getTitleTextView() {
        int cellWidth = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView tv = new TextView(getActivity());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setWidth(cellWidth);
        tv.setPadding(2, 5, 2, 5);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.buttonstyle_boder_on));
        return tv;
    }

    /**
     * Body cell with no background of its own; callers set the alternating one.
     */
    private TextView getBodyTextView() {
        int cellWidth = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView tv = new TextView(getActivity());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setWidth(cellWidth);
        tv.setPadding(2, 5, 5, 5);
        tv.setTextColor(Color.parseColor("#9b9592"));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

}
