/*
 * Shows electricity use per area for a chosen year or month, as a stacked bar chart in a WebView
 * and as a two-part table. initView wires the views, fills the cycle list, sets up the date picker
 * and requests yearly data at once; the OK button requests again with the selected cycle and date.
 * PowerManager hands each result to chartCallBack, which pushes the values into the chart page
 * through a javascript: URL and rebuilds both tables. Three pieces of state tie the steps
 * together: the cycle label's tag, the date label's text, and the year/month fields, which are
 * read by the picker setup and by each request.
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
import com.evvotro.gov.bizz.PowerManager;
import com.evvotro.gov.model.Cycle;
import com.evvotro.gov.model.ElectroModel;
import com.evvotro.gov.ui.BaseFragment;
import com.evvotro.gov.util.Formatter;
import com.taigu.framework.volley.CallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 片区用电量
 */
public class ElectroAreaFragment extends BaseFragment {

    /**
     * Hosts the local chart page; generateBarChart later calls its createChart function through
     * loadUrl.
     */
    private WebView webView;
    private DatePicker mDatePicker;
    private TextView mCycleTxt;
    private TextView mDateTxt;
    /**
     * The left table holds only area names and the right table holds the numbers, with one row per
     * model in both, so row i of each side describes the same area.
     */
    private TableLayout tbl_left;
    private TableLayout tbl_right;
    private ListView mCycleListView;

    /**
     * These three fields seed the date picker each time setDatePicker runs; only year and month
     * are updated from the picker's listener.
     */
    private int year;// 默认选中年份
    private int month;// 默认选中月份
    private int day;// 默认选中日期

    @Override
    public int onCreateResource() {
        return R.layout.fragment_area_electricity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        webView = (WebView) getView().findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///android_asset/echart/bar_4_stack_chart.html");

        mDatePicker = (DatePicker) getView().findViewById(R.id.datePicker);
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        tbl_left = (TableLayout) getView().findViewById(R.id.tbl_left);
        tbl_right = (TableLayout) getView().findViewById(R.id.tbl_right);

        mCycleListView = (ListView) getView().findViewById(R.id.lv_report_circle);
        mCycleTxt = (TextView) getView().findViewById(R.id.txt_cycle);
        mDateTxt = (TextView) getView().findViewById(R.id.txt_date);

        // The cycle list and the date picker act as exclusive pop-ups: opening one always hides
        // the other, and a second tap on the same header closes it again.
        getView().findViewById(R.id.layout_cycle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePicker.setVisibility(View.GONE);
                mCycleListView.setVisibility(mCycleListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        getView().findViewById(R.id.layout_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCycleListView.setVisibility(View.GONE);
                mDatePicker.setVisibility(mDatePicker.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        getView().findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePicker.setVisibility(View.GONE);
                mCycleListView.setVisibility(View.GONE);
                // The cycle comes from the label's tag, not its text, so the request receives a
                // Cycle value rather than the Chinese display label.
                String cycle = mCycleTxt.getTag().toString();
                String date = mDateTxt.getText().toString().trim();
                PowerManager.getInstance().loadAreaElectro(cycle, date, chartCallBack);
            }
        });

        year = Calendar.getInstance().get(Calendar.YEAR);
        // month is kept 1-based, as set by the date listener
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // Must run before setDatePicker, because that method calls getTag() on the cycle label and
        // loadCycleList is what sets the tag first.
        loadCycleList();
        setDatePicker();
        // At this point the cycle is always YEAR, so the date text that setDatePicker has just
        // written is the bare year.
        PowerManager.getInstance()
                .loadAreaElectro(Cycle.YEAR.getValue(), mDateTxt.getText().toString().trim(), chartCallBack);
    }

    private void setDatePicker() {
        String cycle = mCycleTxt.getTag().toString();

        // Hides children 1 and 2 of the picker's first nested view group by index. Year mode hides
        // both; month mode shows child 1 again, so that switching back from year mode restores it.
        if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            mDateTxt.setText(String.valueOf(year));
        } else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
            // No zero padding is added, so month 3 is shown as "<year>-3" and is sent to the
            // request in that form.
            mDateTxt.setText(year + "-" + month);
        }

        // 初始化日期监听事件
        mDatePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (TextUtils.equals(cycle, Cycle.YEAR.getValue())) {
                    mDateTxt.setText(year + "");

                    ElectroAreaFragment.this.year = year;
                } else if (TextUtils.equals(cycle, Cycle.MONTH.getValue())) {
                    mDateTxt.setText(year + "-" + (monthOfYear + 1));

                    ElectroAreaFragment.this.year = year;
                    ElectroAreaFragment.this.month = monthOfYear + 1;
                }
            }
        });
    }

    public void loadCycleList() {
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
                // Position 0 maps to YEAR and every other position to MONTH, which matches the two
                // labels added above. setDatePicker then rewrites the date text in the format of
                // the new mode.
                mCycleTxt.setTag(position == 0 ? Cycle.YEAR.getValue() : Cycle.MONTH.getValue());
                mCycleListView.setVisibility(View.GONE);
                setDatePicker();
            }
        });
    }

    private CallBack<List<ElectroModel>> chartCallBack = new CallBack<List<ElectroModel>>() {
        @Override
        public void callBack(List<ElectroModel> electroModels) {
            // A null result leaves the chart and both tables as they were; an empty list still
            // clears the tables down to their headers.
            if (electroModels != null) {
                generateBarChart(electroModels);
                generateTableLeft(electroModels);
                generateTableRight(electroModels);
            }
        }
    };

    /**
     * 生成图形
     */
    private void generateBarChart(List<ElectroModel> electroModels) {
        // Each series becomes a JavaScript array literal with a trailing comma. For areas A and B
        // with fTpe values 1 and 2, this gives ['A','B',] and [1,2,]. Area names are wrapped in
        // single quotes as given, and the values are inserted unquoted.
        String yLables = "[";
        String pTpe = "[";
        String jTpe = "[";
        String fTpe = "[";
        String gTpe = "[";

        for (ElectroModel model : electroModels) {
            yLables += "'" + model.getArea() + "',";
            fTpe += model.getfTpe() + ",";
            gTpe += model.getgTpe() + ",";
            pTpe += model.getpTpe() + ",";
            jTpe += model.getjTpe() + ",";
        }

        yLables += "]";
        fTpe += "]";
        gTpe += "]";
        pTpe += "]";
        jTpe += "]";

        // Arguments go in the order labels, j, f, p, g. This differs from the order in which the
        // strings are built, and it is the order createChart receives.
        String js = "javascript:createChart(" + yLables + "," + jTpe + "," + fTpe + "," + pTpe + ", " + gTpe + ");";
        webView.loadUrl(js);
    }

    /**
     * 表格左侧
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableLeft(List<ElectroModel> electroModels) {

        TableRow tableRow = new TableRow(getActivity());
        TextView textView = getTitleTextView();
        textView.setText("地区名称");
        tableRow.addView(textView);
        // Clearing before the header is added again keeps each new result from being appended
        // below the previous one.
        tbl_left.removeAllViews();
        tbl_left.addView(tableRow);

        for (int i = 0; i < electroModels.size(); i++) {
            TableRow tableRow1 = new TableRow(getActivity());
            textView = getBodyTextView();

            textView.setText(electroModels.get(i).getArea());

            // Backgrounds alternate by index, with even rows using gray_boder_all_0. The right
            // table uses the same rule, so both sides stay striped in step.
            if (i % 2 == 0)
                textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0));
            else
                textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1));
            textView.setGravity(Gravity.LEFT);

            tableRow1.addView(textView);

            tbl_left.addView(tableRow1);
        }

    }

    /**
     * 表格右侧方法
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateTableRight(List<ElectroModel> electroModels) {
        TableRow tableRow = new TableRow(getActivity());
        TextView textView = getTitleTextView();
        textView.setText("总电量");
        tableRow.addView(textView);

        textView = getTitleTextView();
        textView.setText("尖电量");
        tableRow.addView(textView);

        textView = getTitleTextView();
        textView.setText("峰电量");
        tableRow.addView(textView);

        textView = getTitleTextView();
        textView.setText("平电量");
        tableRow.addView(textView);

        textView = getTitleTextView();
        textView.setText("谷电量");
        tableRow.addView(textView);

        tbl_right.removeAllViews();
        tbl_right.addView(tableRow);

        for (int i = 0; i < electroModels.size(); i++) {
            TableRow tableRow1 = new TableRow(getActivity());
            // One drawable is fetched per row and set on all five cells of that row.
            Drawable d;
            if (i % 2 == 0)
                d = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_0);
            else
                d = ContextCompat.getDrawable(getActivity(), R.drawable.gray_boder_all_1);

            String jtype = electroModels.get(i).getjTpe();
            String gtype = electroModels.get(i).getgTpe();
            String ptype = electroModels.get(i).getpTpe();
            String ftype = electroModels.get(i).getfTpe();

            // The total is recomputed from the four parts through Formatter.str2Double. For
            // example, j "1.5", g "0.25", p "3" and f "2" sum to 6.75 before formatting. The four
            // part cells show the raw strings without reformatting.
            double total = Formatter.str2Double(jtype) + Formatter.str2Double(gtype)
                    + Formatter.str2Double(ptype) + Formatter.str2Double(ftype);
            textView = getBodyTextView();
            textView.setText(Formatter.double2StrDecimal2(total));
            textView.setBackground(d);
            textView.setGravity(Gravity.RIGHT);
            tableRow1.addView(textView);

            // The cell order (total, j, f, p, g) must match the header order above (总, 尖, 峰, 平, 谷)
            // for each column to line up with its title.
            textView = getBodyTextView();
            textView.setText(jtype);
            textView.setBackground(d);
            textView.setGravity(Gravity.RIGHT);
            tableRow1.addView(textView);

            textView = getBodyTextView();
            textView.setText(ftype);
            textView.setBackground(d);
            textView.setGravity(Gravity.RIGHT);
            tableRow1.addView(textView);

            textView = getBodyTextView();
            textView.setText(ptype);
            textView.setBackground(d);
            textView.setGravity(Gravity.RIGHT);
            tableRow1.addView(textView);

            textView = getBodyTextView();
            textView.setText(gtype);
            textView.setBackground(d);
            textView.setGravity(Gravity.RIGHT);
            tableRow1.addView(textView);

            tbl_right.addView(tableRow1);
        }
    }

    /**
     * 表格标题单元格
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TextView getTitleTextView() {
        // Title and body cells both take their width from the same dimension, so the header and
        // data columns line up.
        final int cellWidth = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setWidth(cellWidth);
        textView.setPadding(2, 5, 2, 5);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.buttonstyle_boder_on));

        return textView;
    }

    /**
     * No background is set here; callers set the stripe drawable themselves. Unlike
     * getTitleTextView, this method therefore does not call the API 16 setBackground. Its right
     * padding is larger than the title cell's, which suits the right-aligned numbers.
     */
    private TextView getBodyTextView() {
        final int cellWidth = getResources().getDimensionPixelOffset(R.dimen.tablayout_cell_width);
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setWidth(cellWidth);
        textView.setPadding(2, 5, 5, 5);
        textView.setTextColor(Color.parseColor("#9b9592"));
        textView.setGravity(Gravity.CENTER);

        return textView;
    }
}
