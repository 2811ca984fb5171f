/*
 * Shows an energy report for a year or a single month, as a bar chart in a WebView and as two
 * side-by-side tables. The cycle list and the date picker both write into shared state: the cycle
 * value rides on the cycle label's tag, and year and month hold the picked date. Pressing OK, and
 * the first setup, hand that cycle and the date label's text to EnergyManager, which replies
 * through two callbacks. The chart reply becomes a JavaScript call into a local chart page, and
 * the table reply rebuilds the area column and the figures grid. The queried year and month are
 * stored before the table request, so the grid is sized for the query rather than for the picker's
 * current state.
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

public class EnergyMyselfFragment extends BaseFragment {
    /**
     * The label shows the cycle's display text, while its tag holds the Cycle value that
     * setDatePicker, OK and the first load read; OK and the first load send a null tag as an empty
     * string.
     */
    private TextView mCycleTxt;
    private TextView mDateTxt;
    private ListView mCycleListView;
    private TableLayout tbl_left;
    private TableLayout tbl_right;
    private DatePicker mDatePicker;
    private WebView webView;
    /**
     * The date picked so far, with month counted from 1 rather than from 0 as Calendar and
     * DatePicker count it; day is only used to seed the picker.
     */
    private int year;
    private int month;
    private int day;
    // The cycle, year and month of the last query; its reply is drawn with them, not with what the
    // selectors show by the time it arrives.
    private String loadedCycle;
    private int loadedYear, loadedMonth;

    @Override
    public int onCreateResource() {
        return R.layout.fragment_oneself_energy;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webView = (WebView) getView().findViewById(R.id.webView);
        // JavaScript must be on because generateBarChart draws by calling createChart in this page
        // through a javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///android_asset/echart/bar_1_chart.html");
        mDatePicker = (DatePicker) getView().findViewById(R.id.datePicker);
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        tbl_left = (TableLayout) getView().findViewById(R.id.tbl_left);
        tbl_right = (TableLayout) getView().findViewById(R.id.tbl_right);
        mCycleListView = (ListView) getView().findViewById(R.id.lv_report_circle);
        mCycleTxt = (TextView) getView().findViewById(R.id.txt_cycle);
        mDateTxt = (TextView) getView().findViewById(R.id.txt_date);
        // Calendar months are 0-based, so one is added: for March, MONTH is 2 and month becomes 3.
        year =  Calendar.getInstance().get(Calendar.YEAR);
        month =  Calendar.getInstance().get(Calendar.MONTH) + 1;
        day =  Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Opening either selector closes the other, so these toggles never show the list and the
        // picker together.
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
                // The date text is a year, or year-month without padding, such as "-3" for March.
                String cycle = mCycleTxt.getTag() == null ? "" : mCycleTxt.getTag().toString();
                String date = mDateTxt.getText().toString().trim();
                EnergyManager.getInstance().loadMyselfEnergyChart(cycle, date, chartCallBack);
                // These are set before the table request goes out, so tableCallBack, which sizes
                // the grid from them, sees this query's values even if the picker changes before
                // the reply.
                loadedCycle = cycle;
                loadedYear = year;
                loadedMonth = month;
                EnergyManager.getInstance().loadMyselfEnergyTable(cycle, date, tableCallBack);
            }
        });
        // loadCycleList must run first, because it sets the cycle tag to the year value and
        // setDatePicker calls toString on that tag without a null check.
        loadCycleList();
        setDatePicker();
        // The first load repeats what OK does, using the year cycle and the current year set just
        // above.
        String cycle = mCycleTxt.getTag() == null ? "" : mCycleTxt.getTag().toString();
        String date = mDateTxt.getText().toString().trim();
        EnergyManager.getInstance().loadMyselfEnergyChart(cycle, date, chartCallBack);
        loadedCycle = cycle;
        loadedYear = year;
        loadedMonth = month;
        EnergyManager.getInstance().loadMyselfEnergyTable(cycle, date, tableCallBack);
    }

    /**
     * Configures the picker and the date label for the current cycle tag. Year hides the month and
     * day spinners and shows just the year; month hides only the day spinner and shows year-month
     * without padding. The spinners are reached by child index inside the picker's own layout.
     */
    private void setDatePicker() {
        final String cycle = mCycleTxt.getTag().toString();
        if(TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
            // 隐藏日期
            ((ViewGroup)((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            // 隐藏月份
            ((ViewGroup)((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            mDateTxt.setText(String.valueOf(year));
        } else if(TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
            // 隐藏日期
            ((ViewGroup)((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            // 显示月份
            ((ViewGroup)((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
            mDateTxt.setText(year + "-" + month);
        }
        // init takes a 0-based month, hence month - 1. It also replaces the listener, so each call
        // installs one bound to the cycle read above, and after a cycle switch the old listener no
        // longer fires.
        mDatePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // In year mode only the year is stored, so month keeps its last value; the
                // parameter named year shadows the field, hence the qualified assignments.
                if(TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
                    mDateTxt.setText("" + year);
                    EnergyMyselfFragment.this.year = year;
                } else if(TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                    mDateTxt.setText(year + "-" + (monthOfYear + 1));
                    EnergyMyselfFragment.this.year = year;
                    EnergyMyselfFragment.this.month = monthOfYear + 1;
                }
            }
        });
    }

    /**
     * Fills the cycle list with two labels and defaults to the year cycle. Picking position 0 sets
     * the year value and any other position the month value; setDatePicker then re-fits the picker
     * and the date label.
     */
    public void loadCycleList() {
        List<String> datas = new ArrayList<>();
        datas.add("年报表");
        datas.add("月报表");
        mCycleTxt.setText(datas.get(0));
        mCycleTxt.setTag(Cycle.YEAR.getValue());
        mCycleListView.setAdapter(new DateAdapter(mContext,datas,R.layout.item_simple_single));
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
     * Builds two JavaScript array literals in list order and calls createChart(areas, values) in
     * the page. Area names go through toJsStringLiteral, and values are appended in their string
     * form. Each element ends with a comma, which JavaScript arrays accept without adding an
     * element; an empty list yields createChart([],[]).
     */
    private void generateBarChart(List<EnergyChartModel> datas) {
        String areas = "[";
        String values = "[";
        for (EnergyChartModel energyCharModel : datas ) {
            areas = areas + toJsStringLiteral(energyCharModel.getArea()) + ",";
            values = values + energyCharModel.getValue() + ",";
        }
        areas = areas + "]";
        values = values + "]";
        webView.loadUrl("javascript:createChart(" + areas + "," + values + ");");
    }

    private static String toJsStringLiteral(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableLeft(List<EnergyTableModel> datas) {
        TableRow leftTblRow = new TableRow(getActivity());
        TextView leftTitleTxt = getTitleTextView();
        leftTitleTxt.setText("辖区");
        leftTblRow.addView(leftTitleTxt);
        // Old rows are cleared first, so each reply replaces the table rather than appending to
        // it.
        tbl_left.removeAllViews();
        tbl_left.addView(leftTblRow);
        for (int i = 0; i < datas.size(); i++) {
            TableRow dateRow = new TableRow(getActivity());
            TextView dateTxt = getBodyTextView();
            dateTxt.setText(datas.get(i).getArea());
            if(i % 2 == 0) {
                dateTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0));
            } else {
                dateTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1));
            }
            dateTxt.setGravity(Gravity.LEFT);
            dateRow.addView(dateTxt);
            tbl_left.addView(dateRow);
        }
    }

    /**
     * Rebuilds the figures grid from loadedCycle, loadedYear and loadedMonth. The month cycle
     * gives one column per day of that month with unit 日, and any other cycle value gives twelve
     * columns with unit 月. Each row holds plant count, capacity, capacity times hours in the
     * period, gross, then one value per column.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableRight(List<EnergyTableModel> datas) {
        int tableColumnCount = 0;
        String tableUnit = "";
        String cycle = loadedCycle;
        if(TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
            // 天数
            tableColumnCount = DateHelper.getDayOfMonth(loadedYear + "-" + (loadedMonth < 10 ? "0" + loadedMonth : loadedMonth));
            tableUnit = "日";
        } else {
            // 月数
            tableColumnCount = 12;
            tableUnit = "月";
        }
        TableRow rightTblRow = new TableRow(getActivity());
        TextView rightTitleTxt = getTitleTextView();
        rightTitleTxt.setText("电厂数量");
        rightTblRow.addView(rightTitleTxt);
        rightTitleTxt = getTitleTextView();
        rightTitleTxt.setText("装机容量(kVA)");
        rightTblRow.addView(rightTitleTxt);
        rightTitleTxt = getTitleTextView();
        rightTitleTxt.setText("发电能力");
        rightTblRow.addView(rightTitleTxt);
        rightTitleTxt = getTitleTextView();
        rightTitleTxt.setText("总计");
        rightTblRow.addView(rightTitleTxt);
        // Headers run from 1 to the column count with the unit appended, such as 1日 up to 31日 for
        // a 31-day month.
        for (int i = 0; i < tableColumnCount; i++) {
            rightTitleTxt = getTitleTextView();
            rightTitleTxt.setText((i + 1) + tableUnit);
            rightTblRow.addView(rightTitleTxt);
        }
        tbl_right.removeAllViews();
        tbl_right.addView(rightTblRow);
        // Both limits come from the queried year and month. For a 30-day month, days * 24 = 720, so
        // a capacity of 10 shows 7200. For a 366-day year, the factor is 8784.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // The calendar is set to day 1 of the queried month, so days is that month's length and
        // daysYear is the length of its year, 365 or 366.
        c.set(loadedYear, loadedMonth - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int daysYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);
        // A row whose cycle matches neither value is still added, but with no cells.
        for (int j = 0; j < datas.size(); j++) {
            TableRow rightRow = new TableRow(getActivity());
            Drawable bg = null;
            if(TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                if(j % 2 == 0) {
                    bg = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0);
                } else {
                    bg = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1);
                }
                TextView dailyNum = getBodyTextView();
                dailyNum.setText(datas.get(j).getPowerPlants());
                dailyNum.setBackground(bg);
                dailyNum.setGravity(Gravity.RIGHT);
                rightRow.addView(dailyNum);
                TextView dailyCapa = getBodyTextView();
                dailyCapa.setText(datas.get(j).getNw());
                dailyCapa.setBackground(bg);
                dailyCapa.setGravity(Gravity.RIGHT);
                rightRow.addView(dailyCapa);
                TextView dailyGross = getBodyTextView();
                // Capacity times hours in the month, rounded to a whole number by DecimalFormat's
                // half-even rule: capacity 2.5 over 28 days gives 2.5 * 672 = 1680.
                dailyGross.setText(new DecimalFormat("0").format(Double.valueOf(datas.get(j).getNw()) * (days * 24)));
                dailyGross.setBackground(bg);
                dailyGross.setGravity(Gravity.RIGHT);
                rightRow.addView(dailyGross);
                TextView energy = getBodyTextView();
                energy.setText(datas.get(j).getGross());
                energy.setBackground(bg);
                energy.setGravity(Gravity.RIGHT);
                rightRow.addView(energy);
                List<Double> energys = new ArrayList<>();
                if(TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                    energys.addAll(datas.get(j).getDayDatas());
                } else {
                    energys.addAll(datas.get(j).getMonthDatas());
                }
                // The daily list must hold at least as many values as there are day columns, or
                // get throws IndexOutOfBoundsException; any extra values are ignored.
                for (int k = 0; k < tableColumnCount; k++) {
                    TextView energyNum = getBodyTextView();
                    energyNum.setText(String.valueOf(energys.get(k)));
                    energyNum.setBackground(bg);
                    energyNum.setGravity(Gravity.RIGHT);
                    rightRow.addView(energyNum);
                }
            } else if(TextUtils.equals(cycle, Cycle.YEAR.getValue())){
                if(j % 2 == 0) {
                    bg = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0);
                } else {
                    bg = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1);
                }
                TextView dailyNum = getBodyTextView();
                dailyNum.setText(datas.get(j).getPowerPlants());
                dailyNum.setBackground(bg);
                dailyNum.setGravity(Gravity.RIGHT);
                rightRow.addView(dailyNum);
                TextView dailyCapa = getBodyTextView();
                dailyCapa.setText(datas.get(j).getNw());
                dailyCapa.setBackground(bg);
                dailyCapa.setGravity(Gravity.RIGHT);
                rightRow.addView(dailyCapa);
                TextView dailyGross = getBodyTextView();
                // The same product over the whole year: capacity 2 in a 365-day year gives 2 *
                // 8760 = 17520.
                dailyGross.setText(new DecimalFormat("0").format(Double.valueOf(datas.get(j).getNw()) * (daysYear * 24)));
                dailyGross.setBackground(bg);
                dailyGross.setGravity(Gravity.RIGHT);
                rightRow.addView(dailyGross);
                TextView energy = getBodyTextView();
                energy.setText(datas.get(j).getGross());
                energy.setBackground(bg);
                energy.setGravity(Gravity.RIGHT);
                rightRow.addView(energy);
                List<Double> energys = new ArrayList<>();
                if(TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                    energys.addAll(datas.get(j).getDayDatas());
                } else {
                    energys.addAll(datas.get(j).getMonthDatas());
                }
                // Here twelve values are read from the monthly list, so it needs at least twelve
                // entries.
                for (int k = 0; k < tableColumnCount; k++) {
                    TextView energyNum = getBodyTextView();
                    energyNum.setText(String.valueOf(energys.get(k)));
                    energyNum.setBackground(bg);
                    energyNum.setGravity(Gravity.RIGHT);
                    rightRow.addView(energyNum);
                }
            }
            tbl_right.addView(rightRow);
        }
    }

    /**
     * A null reply is ignored, and the previous chart stays.
     */
    private CallBack<List<EnergyChartModel>> chartCallBack = new CallBack<List<EnergyChartModel>>() {
        @Override
        public void callBack(List<EnergyChartModel> o) {
            if(null != o) {
                generateBarChart(o);
            }
        }
    };

    /**
     * The left table is built before the right one; a null reply leaves both tables as they were.
     */
    private CallBack<List<EnergyTableModel>> tableCallBack = new CallBack<List<EnergyTableModel>>() {
        @Override
        public void callBack(List<EnergyTableModel> o) {
            if(null != o) {
                generateTableLeft(o);
                generateTableRight(o);
            }
        }
    };

    /**
     * Header cells take a fixed width from the dimen shared with body cells, so the columns of
     * both tables line up, and show white centred text on a bordered drawable; the annotation
     * covers setBackground from API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TextView getTitleTextView() {
        int cellWidth = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setWidth(cellWidth);
        textView.setPadding(2, 5, 2, 5);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.buttonstyle_boder_on));
        return textView;
    }

    /**
     * Body cells use the same width and text size as headers but grey text and no background;
     * callers add the alternating border drawable and set the alignment.
     */
    private TextView getBodyTextView() {
        int cellWidth = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setWidth(cellWidth);
        textView.setPadding(2, 5, 5, 5);
        textView.setTextColor(Color.parseColor("#9b9592"));
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return textView;
    }
}
