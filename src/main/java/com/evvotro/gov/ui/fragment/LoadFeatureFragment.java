/*
 * Lets the user choose a time span in months, a daily period and an area, requests load feature
 * data through PowerManager, and draws a K-line chart with maximum and minimum temperature series
 * in a WebView. The three drop-down lists share one pattern: tapping a row toggles its own list
 * and hides the others with INVISIBLE, or with GONE for the area list when isYLevel() is true.
 * What gets sent is the tag of each TextView, not its text: the leading digit of the span, the
 * 1-based period index, and the area code. isYLevel() users have their own area requested
 * immediately, while others first load the area list, whose callback selects the first area and
 * requests data.
 */
package com.evvotro.gov.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.adapter.AreaAdapter;
import com.evvotro.gov.adapter.DateAdapter;
import com.evvotro.gov.bizz.CommonManager;
import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.bizz.PowerManager;
import com.evvotro.gov.model.AreaModel;
import com.evvotro.gov.model.LoadFeatureModel;
import com.evvotro.gov.ui.BaseFragment;
import com.taigu.framework.volley.CallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 负荷特性
 * LoadFeatureFragment
 */
public class LoadFeatureFragment extends BaseFragment {

    private ListView mIntervalListView;// 区间
    private ListView mAreaListView;// 区域
    private ListView mDateListView;// 时段
    private TextView mAreaTxt;// 区域
    private TextView mIntervalTxt;// 区间
    private TextView mDateTxt;// 时段


    private WebView webView;

    @Override
    public int onCreateResource() {
        return R.layout.fragment_load_characteristics_plant;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webView = (WebView) getView().findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
        webView.loadUrl("file:///android_asset/echart/line_k_chart.html");

        mIntervalListView = (ListView) getView().findViewById(R.id.lv_interval);
        mAreaListView = (ListView) getView().findViewById(R.id.lv_area);
        mDateListView = (ListView) getView().findViewById(R.id.lv_date);
        mAreaTxt = (TextView) getView().findViewById(R.id.tv_area);
        mIntervalTxt = (TextView) getView().findViewById(R.id.tv_interval);
        mDateTxt = (TextView) getView().findViewById(R.id.tv_date);

        getView().findViewById(R.id.layout_interval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area list is GONE for isYLevel() users so it never takes up space. For
                // everyone else it is INVISIBLE, because the area toggle only reopens a list that
                // is INVISIBLE.
                if (LoginManager.getInstance().isYLevel())
                    mAreaListView.setVisibility(View.GONE);
                else {
                    mAreaListView.setVisibility(View.INVISIBLE);
                }
                mDateListView.setVisibility(View.INVISIBLE);
                // The toggle tests for INVISIBLE, not GONE, so these lists must be hidden with
                // INVISIBLE or a later tap would not show them.
                mIntervalListView.setVisibility(mIntervalListView.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
            }
        });
        getView().findViewById(R.id.layout_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntervalListView.setVisibility(View.INVISIBLE);
                mDateListView.setVisibility(View.INVISIBLE);
                mAreaListView.setVisibility(mAreaListView.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
            }
        });
        getView().findViewById(R.id.layout_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().isYLevel())
                    mAreaListView.setVisibility(View.GONE);
                else {
                    mAreaListView.setVisibility(View.INVISIBLE);
                }
                mIntervalListView.setVisibility(View.INVISIBLE);
                mDateListView.setVisibility(mDateListView.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
            }
        });
        getView().findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntervalListView.setVisibility(View.INVISIBLE);
                if (LoginManager.getInstance().isYLevel())
                    mAreaListView.setVisibility(View.GONE);
                else {
                    mAreaListView.setVisibility(View.INVISIBLE);
                }
                mDateListView.setVisibility(View.INVISIBLE);
                // Each tag carries the code expected by loadLoadFeature, and a missing tag is sent
                // as "".
                String interval = mIntervalTxt.getTag() == null ? "" : mIntervalTxt.getTag().toString();
                String date = mDateTxt.getTag() == null ? "" : mDateTxt.getTag().toString();
                String area = mAreaTxt.getTag() == null ? "" : mAreaTxt.getTag().toString();
                PowerManager.getInstance().loadLoadFeature(interval,date,area,loadFeatureCallBack);
            }
        });

        // These must run before the tags are read just below, because they store the default span
        // and period tags.
        loadIntervalList();
        loadDateList();

        String interval = mIntervalTxt.getTag() == null ? "" : mIntervalTxt.getTag().toString();
        String date = mDateTxt.getTag() == null ? "" : mDateTxt.getTag().toString();
        if(LoginManager.getInstance().isYLevel()) {//县供电所的用户只能能看到自己的负荷模组
            getView().findViewById(R.id.layout_area).setVisibility(View.GONE);
            getView().findViewById(R.id.lv_area).setVisibility(View.GONE);
            String area = LoginManager.getInstance().getUserInfo().getUser().getArea();
            mAreaTxt.setTag(area);
            PowerManager.getInstance().loadLoadFeature(interval,date,area,loadFeatureCallBack);
        }else {
            getView().findViewById(R.id.layout_area).setVisibility(View.VISIBLE);
            // Starting INVISIBLE lets the first tap on the area row show the list.
            getView().findViewById(R.id.lv_area).setVisibility(View.INVISIBLE);
            CommonManager.getInstance().loadAreaInfo(areaCallBack);
        }
    }

    /**
     * The position in this list defines the period code: the tag is the 1-based index as a string,
     * so the first entry sends "1" and the fifth sends "5". Reordering or inserting entries
     * changes the codes sent.
     */
    private void loadDateList() {
        final List<String> list = new ArrayList<>();
        list.add("早峰");
        list.add("腰峰");
        list.add("晚峰");
        list.add("工作时间");
        list.add("非工作时间");
        mDateTxt.setText(list.get(0));
        mDateTxt.setTag(String.valueOf(1));
        final DateAdapter adapter = new DateAdapter(mContext, list, R.layout.item_simple_single);
        mDateListView.setAdapter(adapter);
        mDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String model = (String) parent.getItemAtPosition(position);
                mDateTxt.setText(model);
                mDateTxt.setTag(String.valueOf(position+1));
                mDateListView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The tag is the first character of the label, so "6个月" sends "6". This holds only while every
     * label starts with a single digit.
     */
    private void loadIntervalList() {
        final List<String> list = new ArrayList<>();
        list.add("1个月");
        list.add("2个月");
        list.add("3个月");
        list.add("6个月");
        mIntervalTxt.setText(list.get(0));
        mIntervalTxt.setTag(list.get(0).substring(0,1));
        final DateAdapter adapter = new DateAdapter(mContext, list, R.layout.item_simple_single);
        mIntervalListView.setAdapter(adapter);
        mIntervalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String model = (String) parent.getItemAtPosition(position);
                mIntervalTxt.setText(model);
                mIntervalTxt.setTag(model.substring(0,1));
                mIntervalListView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * As in the initial path, a null list sends no request; otherwise the first area is selected
     * and data is requested with the current span and period tags.
     */
    private CallBack<List<AreaModel>> areaCallBack = new CallBack<List<AreaModel>>() {
        @Override
        public void callBack(List<AreaModel> list) {
            if (list != null) {
                loadAreaList(list);
                String interval = mIntervalTxt.getTag() == null ? "" : mIntervalTxt.getTag().toString();
                String date = mDateTxt.getTag() == null ? "" : mDateTxt.getTag().toString();
                String area = mAreaTxt.getTag() == null ? "" : mAreaTxt.getTag().toString();
                PowerManager.getInstance().loadLoadFeature(interval,date,area,loadFeatureCallBack);
            }
        }
    };
    private void loadAreaList(List<AreaModel> list) {
        mAreaTxt.setText(list != null && !list.isEmpty() ? list.get(0).getValue() : "");
        // An empty list leaves the tag empty, so the request that follows sends "" as the area.
        mAreaTxt.setTag(list != null && !list.isEmpty() ? list.get(0).getArea() : "");
        final AreaAdapter adapter = new AreaAdapter(mContext, list, R.layout.item_simple_single);
        mAreaListView.setAdapter(adapter);
        mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaModel model = (AreaModel) parent.getItemAtPosition(position);
                mAreaTxt.setText(model.getValue());
                mAreaTxt.setTag(model.getArea());
                mAreaListView.setVisibility(View.INVISIBLE);
            }
        });
    }
    /**
     * A null result keeps the chart that is already drawn.
     */
    private CallBack<List<LoadFeatureModel>> loadFeatureCallBack = new CallBack<List<LoadFeatureModel>>() {
        @Override
        public void callBack(List<LoadFeatureModel> list) {
            if (list != null) {
                generateLineChart(list);
            }
        }
    };

    /**
     * Characters 5 to 9 of each date, the MM-dd part of a yyyy-MM-dd string, become the x labels,
     * so a date shorter than 10 characters throws. Temperatures are quoted as strings. Each K-line
     * entry is an unquoted four-number array in the order time minimum, time maximum, day minimum,
     * day maximum load.
     */
    private void generateLineChart(List<LoadFeatureModel> list) {
        String xlabels = "[", maxarr = "[", minarr = "[", KValues = "[";//k线
        for (LoadFeatureModel e : list) {
            xlabels += "'" + escapeJs(e.getDate().substring(5,10)) + "',";
            maxarr += "'" + escapeJs(String.valueOf(e.getMaxTemp())) + "',";
            minarr += "'" + escapeJs(String.valueOf(e.getMinTemp())) + "',";
            String str = e.getTimeMinimumLoad()+","+e.getTimeMaximumLoad()+","+e.getDayMinimumLoad()+","+e.getDayMaximumLoad();
            KValues += "["+str+"],";
        }
        xlabels += "]";
        maxarr += "]";
        minarr += "]";
        KValues += "]";
        // Passes four arrays to createChart in the loaded page: labels, maximum temperatures,
        // minimum temperatures and K values.
        webView.loadUrl("javascript:createChart(" + xlabels  +"," + maxarr+ "," + minarr+ "," + KValues+  ");");
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String s) {
        // Backslashes are doubled before quotes and line breaks are escaped, so the added escape
        // characters are not doubled again; a null value becomes the text null inside the quotes.
        return s == null ? "null" : s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

}
