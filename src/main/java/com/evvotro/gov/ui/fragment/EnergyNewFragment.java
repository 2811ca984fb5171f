/*
 * Shows a report screen with a stacked bar chart drawn in a WebView and a two-part table, for a
 * yearly or monthly period picked with a cycle list and a date picker. The cycle is kept as the
 * tag of mCycleTxt and the period as the text of mDateTxt, which setDatePicker rewrites, along
 * with the year and month fields, as the picker moves. The OK button, and initView once at start,
 * send the cycle and date to EnergyManager, whose chart and table callbacks draw the results. The
 * table reply is cached so the PV and WP tabs can redraw without a new request, and the right
 * table sizes its columns from the cycle, year and month stored when the query was sent.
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
import android.view.View.OnClickListener;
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
import com.evvotro.gov.response.NewEnergyTableResponse;
import com.evvotro.gov.ui.BaseFragment;
import com.evvotro.gov.util.DateHelper;
import com.taigu.framework.volley.CallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class EnergyNewFragment extends BaseFragment {

    private WebView webView;

    private DatePicker mDatePicker;

    /**
     * The left table holds only area names and the right table the numeric columns; both are
     * cleared and rebuilt on every draw, row for row in the same order.
     */
    private TableLayout tbl_left, tbl_right;

    /**
     * month is 1-based here (1 to 12) and is turned back to 0-based only for DatePicker.init; in
     * year mode the picker listener updates year but leaves month as it was.
     */
    private int year, month, day;

    private ListView mCycleListView;

    private TextView mCycleTxt, mDateTxt, mPVTxt, mWPTxt;

    /**
     * Selects which list of the table response both tables show; it starts as PV.
     */
    private TabEnum tab = TabEnum.PV;

    // The cycle, year and month of the last query; its reply is drawn with them, not with what the
    // selectors show by the time it arrives.
    private String loadedCycle;
    private int loadedYear, loadedMonth;
    /**
     * The last non-null table reply; it stays null until one arrives, so tab clicks before then
     * change only the tab highlight.
     */
    private NewEnergyTableResponse tableResponse;
    /**
     * A null chart reply is ignored, so the previous chart stays on screen.
     */
    private CallBack<List<EnergyChartModel>> chartCallBack = new CallBack<List<EnergyChartModel>>() {
        @Override
        public void callBack(List<EnergyChartModel> energyChartModels) {
            if (energyChartModels != null) {
                generateStackBarChart(energyChartModels);
            }
        }
    };
    /**
     * Both tables are drawn from the same reply with the same tab, so their rows line up.
     */
    private CallBack<NewEnergyTableResponse> tableCallBack = new CallBack<NewEnergyTableResponse>() {
        @Override
        public void callBack(NewEnergyTableResponse tableResponse) {
            if (tableResponse != null) {
                EnergyNewFragment.this.tableResponse = tableResponse;
                generateTableLeft(tableResponse);
                generateTableRight(tableResponse);
            }
        }
    };

    @Override
    public int onCreateResource() {
        return R.layout.fragment_new_energy;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webView = (WebView) getView().findViewById(R.id.webView);
        // JavaScript must be on because generateStackBarChart draws by calling createChart in this
        // local page through a javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///android_asset/echart/bar_2_stack_chart.html");
        mDatePicker = (DatePicker) getView().findViewById(R.id.datePicker);
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        tbl_left = (TableLayout) getView().findViewById(R.id.tbl_left);
        tbl_right = (TableLayout) getView().findViewById(R.id.tbl_right);
        mCycleListView = (ListView) getView().findViewById(R.id.lv_report_circle);
        mCycleTxt = (TextView) getView().findViewById(R.id.txt_cycle);
        mDateTxt = (TextView) getView().findViewById(R.id.txt_date);

        mPVTxt = (TextView) getView().findViewById(R.id.txt_pv);
        mWPTxt = (TextView) getView().findViewById(R.id.txt_wp);

        year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March gives 2 and is stored as 3.
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        day = Calendar.getInstance().get(Calendar.DATE);

        // The two selector panels exclude each other: opening one hides the other, and a second
        // click on the same header hides it again.
        getView().findViewById(R.id.layout_cycle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePicker.setVisibility(View.GONE);
                mCycleListView.setVisibility(mCycleListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        getView().findViewById(R.id.layout_date).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCycleListView.setVisibility(View.GONE);
                mDatePicker.setVisibility(mDatePicker.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        // Switching tabs swaps the highlight backgrounds and redraws both tables from the cached
        // reply; nothing is requested.
        getView().findViewById(R.id.txt_pv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab = TabEnum.PV;
                mPVTxt.setBackgroundResource(R.drawable.buttonstyle_boder_tab_p);
                mWPTxt.setBackgroundResource(R.drawable.buttonstyle_boder_tab_n);
                if (tableResponse != null) {
                    generateTableLeft(tableResponse);
                    generateTableRight(tableResponse);
                }
            }
        });
        getView().findViewById(R.id.txt_wp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab = TabEnum.WP;
                mPVTxt.setBackgroundResource(R.drawable.buttonstyle_boder_tab_n);
                mWPTxt.setBackgroundResource(R.drawable.buttonstyle_boder_tab_p);
                if (tableResponse != null) {
                    generateTableLeft(tableResponse);
                    generateTableRight(tableResponse);
                }
            }
        });
        // Hides both selectors and queries with whatever cycle tag and date text are showing.
        getView().findViewById(R.id.txt_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCycleListView.setVisibility(View.GONE);
                mDatePicker.setVisibility(View.GONE);
                // Falls back to an empty cycle when no tag is set; after loadCycleList a tag is
                // always present.
                String cycle= mCycleTxt.getTag() == null ? "" : mCycleTxt.getTag().toString();
                String date = mDateTxt.getText().toString().trim();

                EnergyManager.getInstance().loadNewEnergyChart(cycle, date, chartCallBack);
                // These are set before the table request so tableCallBack's right table uses this
                // query's period even if the selectors change before the reply arrives.
                loadedCycle = cycle;
                loadedYear = year;
                loadedMonth = month;
                EnergyManager.getInstance().loadNewEnergyTable(cycle, date, tableCallBack);
            }
        });


        // Order matters: loadCycleList sets the cycle tag that setDatePicker reads without a null
        // check, and both must run before the first query reads the tag and the date text.
        loadCycleList();
        setDatePicker();

        String cycle= mCycleTxt.getTag() == null ? "" : mCycleTxt.getTag().toString();
        String date = mDateTxt.getText().toString().trim();

        EnergyManager.getInstance().loadNewEnergyChart(cycle, date, chartCallBack);
        loadedCycle = cycle;
        loadedYear = year;
        loadedMonth = month;
        EnergyManager.getInstance().loadNewEnergyTable(cycle, date, tableCallBack);
    }

    private void setDatePicker() {
        // The cycle is captured once; the picker listener below keeps using this value, so a new
        // cycle needs another call to setDatePicker, as the cycle list's click handler does.
        final String cycle = mCycleTxt.getTag().toString();

        // Year mode hides children 1 and 2 of the picker's inner layout, leaving only child 0, and
        // shows just the year, e.g. "2024".
        if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {

            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);//设置日期的显示或隐藏
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);//设置月份的显示或隐藏
            mDateTxt.setText(String.valueOf(year));

        } else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);//设置日期的显示或隐藏
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);//设置月份的显示或隐藏

            // Child 1 is made visible again because an earlier year setup may have hid it; the
            // text is not zero-padded, e.g. "2024-3".
            mDateTxt.setText(year + "-" + month);
        }

        // DatePicker months are 0-based, hence month - 1; the listener's parameters shadow the
        // fields, hence the EnergyNewFragment.this writes.
        mDatePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
                    mDateTxt.setText(year + "");
                    EnergyNewFragment.this.year = year;
                } else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                    mDateTxt.setText(year + "-" + (monthOfYear + 1));
                    EnergyNewFragment.this.year = year;
                    EnergyNewFragment.this.month = monthOfYear + 1;
                }
            }
        });
    }

    /**
     * Fills the cycle list with a year and a month option and selects the year report by default.
     * A pick maps position 0 to YEAR and any other position to MONTH, then reconfigures the
     * picker; no query is sent until OK is pressed.
     */
    public void loadCycleList() {
        /* 设置数据 */
        List<String> optionData = new ArrayList<>();
        optionData.add("年报表");
        optionData.add("月报表");
        mCycleTxt.setText(optionData.get(0));
        mCycleTxt.setTag(Cycle.YEAR.getValue());

        mCycleListView.setAdapter(new DateAdapter(mContext, optionData, R.layout.item_simple_single));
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

    // region 生成图表
    private void generateStackBarChart(List<EnergyChartModel> models) {
        // Builds three JavaScript array literals side by side, each with a trailing comma that
        // adds no element. Two models, A with pv 1 and wp 3 and B with pv 2 and wp 4, give
        // createChart(['A','B',],[1,2,],[3,4,]); an empty list gives three empty arrays. Only the
        // area is quoted and escaped; pv and wp are appended as they convert to strings.
        String YLables = "[";
        String PV = "[";
        String WP = "[";
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added in front of a quote. O'B becomes O\'B.
        for (EnergyChartModel model : models) {
            // escape the area name so it stays a plain JS string literal
            YLables += "'" + String.valueOf(model.getArea()).replace("\\", "\\\\").replace("'", "\\'") + "',";
            PV += model.getPv() + ",";
            WP += model.getWp() + ",";
        }
        YLables += "]";
        PV += "]";
        WP += "]";
        webView.loadUrl("javascript:createChart(" + YLables + "," + PV + "," + WP + ");");
    }

    /**
     * Rebuilds the left table as a header cell and one left-aligned area cell per model.
     * setBackground needs API 16, hence the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableLeft(NewEnergyTableResponse tableResponse) {
        List<EnergyTableModel> models;

        if (tab == TabEnum.PV) {
            models = tableResponse.getPv();
        } else {
            models = tableResponse.getWp();
        }

        TableRow row1 = new TableRow(getActivity());
        TextView row_title = getTitleTextView();
        row_title.setText("辖区");
        row1.addView(row_title);
        // The old rows are cleared only after the header is built and just before it is added, so
        // each draw starts from an empty table.
        tbl_left.removeAllViews();
        tbl_left.addView(row1);

        for (int i = 0; i < models.size(); i++) {
            TableRow row = new TableRow(getActivity());
            TextView row_txt = getBodyTextView();
            row_txt.setText(models.get(i).getArea());

            // Even indexes 0, 2, 4 get the _0 background and odd ones _1, the same rule the right
            // table uses, so stripes match across both tables.
            if (i % 2 == 0) {
                row_txt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0));

            } else {
                row_txt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1));
            }

            row_txt.setGravity(Gravity.LEFT);
            row.addView(row_txt);
            tbl_left.addView(row);

        }
    }


    /**
     * Rebuilds the right table from loadedCycle, loadedYear and loadedMonth rather than the
     * selectors, so its columns match the data in the reply.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableRight(NewEnergyTableResponse tableResponse) {
        int len;
        String unit;
        // 发电能力 is the capacity over the hours of the queried month or year, as on the 省调 table.
        int hours;
        // The cycle is the one of the query that produced this response, not the current selection.
        String cycle = loadedCycle;

        // The month is zero-padded to form "yyyy-MM", e.g. 3 becomes "2024-03"; len sets the
        // number of day columns and hours is 24 per day, so a 30-day month gives 720.
        if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
            len = DateHelper.getDayOfMonth(loadedYear + "-" + (loadedMonth < 10 ? "0" + loadedMonth : loadedMonth));
            unit = "日";
            hours = 24 * len;
        } else {
            // Year mode has twelve month columns; GregorianCalendar month 0 is January, and the
            // actual days in the year give 8760 hours, or 8784 in a leap year.
            len = 12;
            unit = "月";
            hours = 24 * new GregorianCalendar(loadedYear, 0, 1).getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        // The header row has four fixed columns, then len numbered ones, "1日" upward or "1月" to
        // "12月".
        TableRow row1 = new TableRow(getActivity());
        //生成表头
        TextView row_title = getTitleTextView();
        row_title.setText("电厂数量");
        row1.addView(row_title);

        row_title = getTitleTextView();
        row_title.setText("装机容量(kVA)");
        row1.addView(row_title);
        row_title = getTitleTextView();
        row_title.setText("发电能力");
        row1.addView(row_title);
        row_title = getTitleTextView();
        row_title.setText("总计");
        row1.addView(row_title);
        for (int i = 0; i < len; i++) {
            row_title = getTitleTextView();
            row_title.setText((i + 1) + unit);
            row1.addView(row_title);
        }

        tbl_right.removeAllViews();
        tbl_right.addView(row1);

        List<EnergyTableModel> models;
        if (tab == TabEnum.PV) {
            models = tableResponse.getPv();
        } else {
            models = tableResponse.getWp();
        }

        // The third leading cell parses nw as a double, multiplies it by hours and formats it with
        // no decimals; nw "1.5" over a 30-day month gives 1.5 × 720 = 1080. A non-numeric nw makes
        // Double.valueOf throw.
        for (int i = 0; i < models.size(); i++) {
            TableRow row = new TableRow(getActivity());
            Drawable drawable;
            if (i % 2 == 0) {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0);
            } else {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1);
            }
            // The day or month list is chosen by the same loaded cycle as len and must hold at
            // least len values, since the cell loop reads indexes 0 to len - 1.
            List<Double> datas = new ArrayList<>();
            if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                datas.addAll(models.get(i).getDayDatas());
            } else {
                datas.addAll(models.get(i).getMonthDatas());
            }

            // 电厂数量, 装机容量, 发电能力 and 总计 lead the row, as on the 省调 table.
            for (String value : new String[]{models.get(i).getPowerPlants(), models.get(i).getNw(),
                    new DecimalFormat("0").format(Double.valueOf(models.get(i).getNw()) * hours),
                    models.get(i).getGross()}) {
                TextView row_txt = getBodyTextView();
                row_txt.setText(value);
                row_txt.setBackground(drawable);
                row_txt.setGravity(Gravity.RIGHT);
                row.addView(row_txt);
            }

            // len, not the list size, sets the cell count, so every row has as many cells as the
            // header.
            for (int j = 0; j < len; j++) {
                TextView row_txt = getBodyTextView();
                row_txt.setText(String.valueOf(datas.get(j)));
                row_txt.setBackground(drawable);
                row_txt.setGravity(Gravity.RIGHT);
                row.addView(row_txt);
            }
            tbl_right.addView(row);
        }
    }


    /**
     * Header cells take the same dimen width as body cells, so columns line up down the table.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TextView getTitleTextView() {
        int width = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView txt_title = new TextView(getActivity());
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt_title.setWidth(width);
        txt_title.setPadding(2, 5, 2, 5);
        txt_title.setTextColor(Color.WHITE);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.buttonstyle_boder_on));
        return txt_title;
    }

    /**
     * Body cells are centred with no background; callers then set left or right alignment and the
     * striped background.
     */
    private TextView getBodyTextView() {
        int width = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView txt_body = new TextView(getActivity());
        txt_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt_body.setWidth(width);
        txt_body.setPadding(2, 5, 5, 5);
        txt_body.setTextColor(Color.parseColor("#9b9592"));
        txt_body.setGravity(Gravity.CENTER);

        return txt_body;
    }

    //endregion

    private enum TabEnum {
        /**
         * Each constant picks the matching list of the table response: getPv for PV, getWp for WP.
         */
        PV,
        WP
    }

}
