/*
 * Shows a report of generation figures per area for a year or a month, as a bar chart drawn by
 * JavaScript inside a WebView and a two-part table built from TableRow views. The cycle list and
 * the date picker set the cycle label's tag, the date label's text and the year/month fields. The
 * OK button and the end of initView send both queries with those values and copy the cycle and
 * period into the loaded* fields, which the table callback reads. The replies become JS array
 * literals for the chart, and a left column of area names plus a right grid of figures whose rows
 * are built in the same order.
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
import com.evvotro.gov.model.EnergyChartModel;
import com.evvotro.gov.model.EnergyTableModel;
import com.evvotro.gov.ui.BaseFragment;
import com.evvotro.gov.util.DateHelper;
import com.taigu.framework.volley.CallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EnergyTrackFragment extends BaseFragment {

    private WebView webView;
    private ListView mCycleListView;
    private TableLayout tbl_left;
    private TableLayout tbl_right;
    private TextView mCycleTxt;
    private TextView mDateTxt;
    private DatePicker mDatePicker;
    /**
     * Selected year, 1-based month (1–12) and day of month; the month is shifted to 0-based only
     * when handed to the DatePicker. Year mode updates only the year, so the month keeps its last
     * value.
     */
    private int year, month, day;
    // The cycle, year and month of the last query; its reply is drawn with them, not with what the
    // selectors show by the time it arrives.
    private String loadedCycle;
    private int loadedYear, loadedMonth;

    /**
     * Draws only for a non-null reply; a null list leaves the previous chart in the WebView.
     */
    private CallBack<List<EnergyChartModel>> chartCallBack = new CallBack<List<EnergyChartModel>>() {
        @Override
        public void callBack(List<EnergyChartModel> energyChartModels) {

            if (energyChartModels != null) {
                generateBarChart(energyChartModels);
            }
        }
    };

    /**
     * Both tables are rebuilt from the same list so their rows stay aligned by index; a null reply
     * leaves the old tables in place.
     */
    private CallBack<List<EnergyTableModel>> tableCallBack = new CallBack<List<EnergyTableModel>>() {
        @Override
        public void callBack(List<EnergyTableModel> energyTableModels) {

            if (energyTableModels != null) {
                generateTableLeft(energyTableModels);
                generateTableRight(energyTableModels);
            }

        }
    };

    @Override
    public int onCreateResource() {
        return R.layout.fragment_captive_power_plant;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        webView = (WebView) getView().findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // The page must define the createChart function that generateBarChart calls through
        // loadUrl.
        webView.loadUrl("file:///android_asset/echart/bar_1_chart.html");

        mDatePicker = (DatePicker) getView().findViewById(R.id.datePicker);
        // Blocking descendant focus keeps the picker's inner text fields from taking focus, so
        // values change only by scrolling the spinners.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        tbl_left = (TableLayout) getView().findViewById(R.id.tbl_left);
        tbl_right = (TableLayout) getView().findViewById(R.id.tbl_right);

        mCycleListView = (ListView) getView().findViewById(R.id.lv_report_circle);
        mCycleTxt = (TextView) getView().findViewById(R.id.txt_cycle);
        mDateTxt = (TextView) getView().findViewById(R.id.txt_date);

        // Defaults to today; Calendar.MONTH is 0-based, hence the +1 (January gives 1).
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // The two dropdowns exclude each other: opening the cycle list hides the picker and vice
        // versa, and a second tap closes the open one.
        getView().findViewById(R.id.layout_cycle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDatePicker.setVisibility(View.GONE);
                mCycleListView.setVisibility(mCycleListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

            }
        });

        getView().findViewById(R.id.layout_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCycleListView.setVisibility(View.GONE);
                mDatePicker.setVisibility(mDatePicker.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        getView().findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDatePicker.setVisibility(View.GONE);
                mCycleListView.setVisibility(View.GONE);

                // A null tag would send an empty cycle; loadCycleList sets the YEAR tag before any
                // click can happen.
                String cycle = mCycleTxt.getTag() == null ? "" : mCycleTxt.getTag().toString();
                // The date goes as shown in the label, e.g. "2024" in year mode or "2024-3" in
                // month mode, without zero padding.
                String date = mDateTxt.getText().toString().trim();

                EnergyManager.getInstance().loadTrackEnergyChart(cycle, date, chartCallBack);
                // The period is recorded before the table request is issued, so the table reply,
                // which reads these fields, is drawn with this query's cycle and month even if the
                // selectors change afterwards.
                loadedCycle = cycle;
                loadedYear = year;
                loadedMonth = month;
                EnergyManager.getInstance().loadTrackEnergyTable(cycle, date, tableCallBack);
            }
        });

        // Order matters: loadCycleList sets the cycle tag that setDatePicker reads with
        // getTag().toString(), which would throw on a null tag.
        loadCycleList();
        setDatePicker();

        // Initial query in year mode for the current year, e.g. the YEAR cycle value with date
        // "2024".
        String cycle = mCycleTxt.getTag() == null ? "" : mCycleTxt.getTag().toString();
        String date = mDateTxt.getText().toString().trim();

        EnergyManager.getInstance().loadTrackEnergyChart(cycle, date, chartCallBack);
        loadedCycle = cycle;
        loadedYear = year;
        loadedMonth = month;
        EnergyManager.getInstance().loadTrackEnergyTable(cycle, date, tableCallBack);

    }

    /**
     * Adapts the picker and the date label to the current cycle, then re-inits the picker with a
     * listener that captures that cycle. Each call replaces the previous listener, so the picker
     * follows the last chosen cycle.
     */
    private void setDatePicker() {

        final String cycle = mCycleTxt.getTag().toString();

        // Year mode hides children 1 and 2 of the picker's inner spinner row, leaving one spinner;
        // month mode shows child 1 again. This depends on the platform DatePicker's view layout.
        if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            mDateTxt.setText(String.valueOf(year));
        } else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
            mDateTxt.setText(year + "-" + month);
        }

        // init takes a 0-based month, so month 3 becomes 2.
        mDatePicker.init(year, month - 1, day,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {

                        // Year mode stores only the year; month mode also stores monthOfYear + 1,
                        // e.g. picker month 0 in 2024 gives "2024-1". The chosen day is never
                        // stored back.
                        if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
                            mDateTxt.setText("" + year);
                            EnergyTrackFragment.this.year = year;
                        } else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                            mDateTxt.setText(year + "-" + (monthOfYear + 1));
                            EnergyTrackFragment.this.year = year;
                            EnergyTrackFragment.this.month = monthOfYear + 1;
                        }
                    }
                });
    }

    /**
     * Offers two fixed entries. Position 0 maps to the YEAR value and any other position to MONTH,
     * and the queries send the tag, not the text.
     */
    public void loadCycleList() {

        List<String> cycleLists = new ArrayList<>();
        cycleLists.add("年报表");
        cycleLists.add("月报表");

        // Resets the cycle to year mode each time this runs.
        mCycleTxt.setText(cycleLists.get(0));
        mCycleTxt.setTag(Cycle.YEAR.getValue());

        mCycleListView.setAdapter(new DateAdapter(mContext, cycleLists, R.layout.item_simple_single));
        mCycleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mCycleTxt.setText(parent.getItemAtPosition(position).toString());
                mCycleTxt.setTag(position == 0 ? Cycle.YEAR.getValue() : Cycle.MONTH.getValue());
                mCycleListView.setVisibility(View.GONE);

                // Re-applies the picker layout and rewrites the date label for the new cycle; no
                // query is sent until OK is tapped.
                setDatePicker();
            }
        });
    }

    /**
     * Builds two JS array literals in list order, each with a trailing comma, e.g. areas A and B
     * with values 1.5 and 2 give createChart(['A','B',],[1.5,2,]); an empty list gives
     * createChart([],[]).
     */
    private void generateBarChart(List<EnergyChartModel> energyChartModels) {

        String YLables = "[";
        String XValues = "[";
        for (EnergyChartModel model : energyChartModels) {
            YLables += "'" + model.getArea() + "',";
            XValues += model.getValue() + ",";
        }
        YLables += "]";
        XValues += "]";

        webView.loadUrl("javascript:createChart(" + YLables + "," + XValues + ");");// 调用createChart这个js的方法
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableLeft(List<EnergyTableModel> energyTableModels) {

        // The header row is added after clearing, so each reply replaces the whole column instead
        // of appending to it.
        TableRow tableRow = new TableRow(getActivity());//实例化行
        TextView textView = getTitleTextView();
        textView.setText("辖区");
        tableRow.addView(textView);
        tbl_left.removeAllViews();
        tbl_left.addView(tableRow);//添加到表格布局

        for (int i = 0; i < energyTableModels.size(); i++) {

            TableRow tr = new TableRow(getActivity());
            textView = getBodyTextView();
            textView.setText(energyTableModels.get(i).getArea());
            // Shading alternates with the index: rows 0, 2, 4… use gray_boder_all_0 and odd rows
            // use gray_boder_all_1. The right table uses the same rule, so the shading of matching
            // rows agrees.
            if (i % 2 == 0) {//偶数行
                textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0));
            } else {
                textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1));
            }
            textView.setGravity(Gravity.LEFT);
            tr.addView(textView);

            tbl_left.addView(tr);
        }
    }

    /**
     * Builds the right grid: a header of four fixed columns plus one column per day or month, then
     * one row per model. The period comes from loadedCycle, loadedYear and loadedMonth, not from
     * the selectors.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableRight(List<EnergyTableModel> energyTableModels) {

        int size = 0;
        TextView textView;
        final String cycle = loadedCycle;
        String cycleFlag;

        if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {

            // The month is padded to two digits, e.g. 2024 and 3 give "2024-03";
            // DateHelper.getDayOfMonth's result sets the number of day columns, labelled "1日"
            // onward.
            size = DateHelper.getDayOfMonth(loadedYear + "-" + (loadedMonth < 10 ? "0" + loadedMonth : loadedMonth));
            cycleFlag = "日";
        } else {
            // Any cycle other than MONTH, including an empty one, gets 12 month columns labelled
            // "1月" to "12月".
            size = 12;
            cycleFlag = "月";
        }

        TableRow tr = new TableRow(getActivity());
        textView = getTitleTextView();
        textView.setText("电厂数量");
        tr.addView(textView);

        textView = getTitleTextView();
        textView.setText("装机容量(kVA)");
        tr.addView(textView);

        textView = getTitleTextView();
        textView.setText("发电能力");
        tr.addView(textView);

        textView = getTitleTextView();
        textView.setText("总计");
        tr.addView(textView);

        for (int i = 0; i < size; i++) {
            textView = getTitleTextView();
            textView.setText((i + 1) + cycleFlag);
            tr.addView(textView);
        }

        tbl_right.removeAllViews();
        tbl_right.addView(tr);

        // The calendar is set to the first day of the loaded month; for 2024-02 the DAY_OF_MONTH
        // maximum is 29 and the DAY_OF_YEAR maximum is 366, and these feed the capacity column.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(loadedYear, loadedMonth - 1, 1);
        int currentdaysofmonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int currentdaysofyear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);

        for (int i = 0; i < energyTableModels.size(); i++) {
            TableRow tableRow = new TableRow(getActivity());

            // Cells are filled only for MONTH or YEAR; for any other cycle an empty row is added.
            if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {

                Drawable drawable;
                if (i % 2 == 0) {//偶数行
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0);
                } else {
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1);
                }

                textView = getBodyTextView();
                textView.setText(energyTableModels.get(i).getPowerPlants());
                textView.setBackground(drawable);
                textView.setGravity(Gravity.RIGHT);
                tableRow.addView(textView);

                textView = getBodyTextView();
                textView.setText(energyTableModels.get(i).getNw());
                textView.setBackground(drawable);
                textView.setGravity(Gravity.RIGHT);
                tableRow.addView(textView);

                textView = getBodyTextView();
                // Capacity is Nw times the hours in the month, rounded to a whole number by
                // DecimalFormat("0"): Nw "100" in a 31-day month gives 100 × 31 × 24 = 74400. Nw
                // must parse as a double, or Double.valueOf throws NumberFormatException.
                textView.setText(new DecimalFormat("0").format(
                        Double.valueOf(energyTableModels.get(i).getNw()) * (currentdaysofmonth * 24)));
                textView.setBackground(drawable);
                textView.setGravity(Gravity.RIGHT);
                tableRow.addView(textView);

                textView = getBodyTextView();
                textView.setText(energyTableModels.get(i).getGross());
                textView.setBackground(drawable);
                textView.setGravity(Gravity.RIGHT);
                tableRow.addView(textView);

                List<Double> doubles = new ArrayList<>();
                if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                    // The day data must hold at least size entries, or doubles.get(j) throws
                    // IndexOutOfBoundsException.
                    doubles.addAll(energyTableModels.get(i).getDayDatas());
                } else {
                    doubles.addAll(energyTableModels.get(i).getMonthDatas());
                }

                for (int j = 0; j < size; j++) {
                    textView = getBodyTextView();
                    textView.setText(String.valueOf(doubles.get(j)));
                    textView.setBackground(drawable);
                    textView.setGravity(Gravity.RIGHT);
                    tableRow.addView(textView);
                }

            } else if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {

                Drawable drawable;
                if (i % 2 == 0) {//偶数行
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0);
                } else {
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1);
                }

                textView = getBodyTextView();
                textView.setText(energyTableModels.get(i).getPowerPlants());
                textView.setBackground(drawable);
                textView.setGravity(Gravity.RIGHT);
                tableRow.addView(textView);

                textView = getBodyTextView();
                textView.setText(energyTableModels.get(i).getNw());
                textView.setBackground(drawable);
                textView.setGravity(Gravity.RIGHT);
                tableRow.addView(textView);

                textView = getBodyTextView();
                // Yearly capacity uses the days of the loaded year: Nw "10" in 2023 gives 10 × 365
                // × 24 = 87600.
                textView.setText(new DecimalFormat("0").format(
                        Double.valueOf(energyTableModels.get(i).getNw()) * currentdaysofyear * 24.0));
                textView.setBackground(drawable);
                textView.setGravity(Gravity.RIGHT);
                tableRow.addView(textView);

                textView = getBodyTextView();
                textView.setText(energyTableModels.get(i).getGross());
                textView.setBackground(drawable);
                textView.setGravity(Gravity.RIGHT);
                tableRow.addView(textView);

                List<Double> doubles = new ArrayList<>();
                if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                    doubles.addAll(energyTableModels.get(i).getDayDatas());
                } else {
                    // The month data must hold at least 12 values for the 12 columns below.
                    doubles.addAll(energyTableModels.get(i).getMonthDatas());
                }

                for (int j = 0; j < size; j++) {
                    textView = getBodyTextView();
                    textView.setText(String.valueOf(doubles.get(j)));
                    textView.setBackground(drawable);
                    textView.setGravity(Gravity.RIGHT);
                    tableRow.addView(textView);
                }
            }

            // Rows are appended after the header in list order, matching the area rows of the left
            // table.
            tbl_right.addView(tableRow);
        }
    }

    /**
     * Header cell with white centred text and a fixed width from tablayout_cell_width, so header
     * and body columns line up.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TextView getTitleTextView() {
        int width = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setWidth(width);
        textView.setPadding(2, 5, 2, 5);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.buttonstyle_boder_on));
        return textView;
    }

    /**
     * Body cell with the same width and text size as the header cell; the caller sets its
     * background and gravity.
     */
    private TextView getBodyTextView() {
        int width = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setWidth(width);
        textView.setPadding(2, 5, 5, 5);
        textView.setTextColor(Color.parseColor("#9b9592"));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
