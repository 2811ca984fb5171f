/*
 * Shows a line chart of return-to-work data, filtered by year and industry, plus area for users
 * who are not isYLevel. The chart is a local HTML page from the app assets in a WebView. Each
 * filter is a TextView and a ListView that drops down below it; area and industry also keep their
 * code in the TextView's tag. For isYLevel users, the year list is filled directly and industries
 * arrive through an async callback, which then requests the chart. For other users, a worker
 * thread loads areas and industries synchronously and posts messages 0 to 3 to mHandler, so the
 * lists fill on the main thread before the chart request. clickOk and loadReturnWorkGraph build
 * the same query from the current filter views, and generateLineChart hands the result to the
 * page's createChart function.
 */
package com.evvotro.gov.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.adapter.AreaAdapter;
import com.evvotro.gov.adapter.DateAdapter;
import com.evvotro.gov.adapter.IndustryAdapter;
import com.evvotro.gov.bizz.CommonManager;
import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.bizz.PowerManager;
import com.evvotro.gov.model.AreaModel;
import com.evvotro.gov.model.GraphModel;
import com.evvotro.gov.model.IndustryModel;
import com.evvotro.gov.ui.BaseActivity;
import com.taigu.framework.actionbar.Action;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.actionbar.ActionItem;
import com.taigu.framework.utils.CaladerUtils;
import com.taigu.framework.volley.CallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 春节返工分布界面
 */
public class ReturnWorkActivity extends BaseActivity {

    //标题栏
    private ActionBar mActionBar;

    //图表真实的内容
    private WebView webView;

    //行业筛选
    private TextView mIndustryTxt;
    private ListView mIndustryListView;

    //地域筛选
    private TextView mAreaTxt;
    private ListView mAreaListView;

    // 年份筛选
    private TextView mDateTxt;
    private ListView mDateListView;

    @Override
    public int onCreateResource() {
        return R.layout.activity_return_work;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        //获取标题布局
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        //设置标题
        mActionBar.setActionbarTitle("春节复工");
        mActionBar.setHomeAction(new ActionItem(Action.ActionMode.Image,
                R.mipmap.nav_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReturnWorkActivity.this.finish();
            }
        }));

        webView = (WebView) findViewById(R.id.webView);
        // Scripts must be enabled so the javascript: call in generateLineChart can reach
        // createChart on the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);  //设置支持javascript
        webView.getSettings().setAllowFileAccess(true);    //设置可以支持本地文件
        // 本地路径
        webView.loadUrl("file:///android_asset/echart/line_1_chart_xbottom.html");

        // 获取所有的筛选下拉List View控件
        mIndustryListView = (ListView) findViewById(R.id.list_industry);
        mAreaListView = (ListView) findViewById(R.id.list_area);
        mDateListView = (ListView) findViewById(R.id.list_date);

        // 获取所有的筛选控件的View
        mAreaTxt = (TextView) findViewById(R.id.txt_area);
        mDateTxt = (TextView) findViewById(R.id.txt_date);
        mIndustryTxt = (TextView) findViewById(R.id.txt_industry);

        // isYLevel users get no area choice: the area row and list are removed from the layout,
        // and the query always uses the area on the user's record. Their chart is requested only
        // from industryCallBack once the industry list arrives, so the first query carries the
        // first industry code.
        if (LoginManager.getInstance().isYLevel()) {

            //市级用户
            findViewById(R.id.ll_area).setVisibility(View.GONE);
            findViewById(R.id.list_area).setVisibility(View.GONE);
            // 加载时间信息
            loadDateList();
            // 加载行业信息，加载表格
            CommonManager.getInstance().loadIndustryInfo(industryCallBack);
        } else {

            // The area list starts INVISIBLE rather than GONE, so the toggle in clickArea can open
            // it with one click.
            findViewById(R.id.list_area).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_area).setVisibility(View.VISIBLE);
            // 启动子线程。开始加载
            new Thread() {
                @Override
                public void run() {

                    // Message 0 fills the year list on the main thread before the blocking area
                    // request starts. The handler runs messages in the order they were sent, so
                    // the chart query in message 3 sees the filters set by 1 and 2. Message 3 is
                    // posted even if both lists came back null.
                    mHandler.obtainMessage(0).sendToTarget();
                    // 同步加载地域信息
                    List<AreaModel> areaModels = CommonManager.getInstance()
                            .loadAreaInfoSynchronize();

                    // A null result posts nothing and leaves the area tag null, so the query later
                    // sends an empty area id.
                    if (areaModels != null) {
                        // 通知去添加地域信息
                        mHandler.obtainMessage(1, areaModels).sendToTarget();
                    }

                    // 获取行业信息
                    List<IndustryModel> industryModels = CommonManager.getInstance()
                            .loadIndustryInfoSynchronize();

                    if (industryModels != null) {
                        // 通知去添加行业信息
                        mHandler.obtainMessage(2, industryModels).sendToTarget();
                    }

                    // 最后所有信息加载完毕，去加载表格
                    mHandler.obtainMessage(3).sendToTarget();
                }
            }.start();
        }
    }

    /**
     * 加载行业信息
     * 行业请求返回结果
     */
    private CallBack<List<IndustryModel>> industryCallBack =
            new CallBack<List<IndustryModel>>() {
                @Override
                public void callBack(List<IndustryModel> industryModels) {
                    // A null list skips both filling the industry list and requesting the chart.
                    if (industryModels != null) {
                        loadIndustryInfo(industryModels);
                        loadReturnWorkGraph();
                    }
                }
            };

    /**
     * 加载图表，加载表格信息
     * 表格返回结果
     */
    private CallBack<List<GraphModel>> returnWorkCallBack =
            new CallBack<List<GraphModel>>() {
                @Override
                public void callBack(List<GraphModel> graphModels) {
                    // The returned list goes straight to generateLineChart, which redraws the
                    // chart in the page.
                    generateLineChart(graphModels);
                }
            };

    /**
     * 确定按钮，点击确定，加载筛选后的信息
     */
    public void clickOk(View view) {

        // 设置三个列表View全部隐藏
        mIndustryListView.setVisibility(View.INVISIBLE);
        mAreaListView.setVisibility(View.INVISIBLE);
        mDateListView.setVisibility(View.INVISIBLE);

        // 获取当前选择内容
        String date = mDateTxt.getText().toString().trim();
        // Whether the tag was never set or was set empty by an empty area list, the query gets an
        // empty area id.
        String areaId = mAreaTxt.getTag() == null
                ? "" : String.valueOf(mAreaTxt.getTag());
        String industryId = mIndustryTxt.getTag() == null ? "" :
                String.valueOf(mIndustryTxt.getTag());

        // For isYLevel users the tag is ignored and the area comes from the stored user record.
        if (LoginManager.getInstance().isYLevel()) {
            areaId = LoginManager.getInstance().getUserInfo().getUser().getArea();
        }

        PowerManager.getInstance().loadReturnWork(date, areaId,
                industryId, returnWorkCallBack);
    }

    /**
     * 点击年事件
     */
    public void clickDate(View view) {
        // 隐藏行业列表
        mIndustryListView.setVisibility(View.INVISIBLE);

        // 如果是市级用户。不显示地域
        if (LoginManager.getInstance().isYLevel()) {
            // GONE keeps the area list out of the layout for isYLevel users, whose area row is
            // hidden too. Other users get INVISIBLE, so clickArea can still open it.
            mAreaListView.setVisibility(View.GONE);
        } else {
            mAreaListView.setVisibility(View.INVISIBLE);
        }

        // 切换年份列表的显示状态
        mDateListView.setVisibility(
                mDateListView.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 点击地域事件
     */
    public void clickArea(View view) {

        mIndustryListView.setVisibility(View.INVISIBLE);
        mDateListView.setVisibility(View.INVISIBLE);
        // Only INVISIBLE flips to VISIBLE; any other state, GONE included, becomes INVISIBLE. So a
        // GONE list opens only on a second click.
        mAreaListView.setVisibility(
                mAreaListView.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 点击行业事件
     */
    public void clickIndustry(View view) {

        mDateListView.setVisibility(View.INVISIBLE);

        // 如果是市级用户。不显示地域
        if (LoginManager.getInstance().isYLevel()) {
            mAreaListView.setVisibility(View.GONE);
        } else {
            mAreaListView.setVisibility(View.INVISIBLE);
        }

        // The same toggle as in clickArea. The date and area lists were just closed, so at most
        // one filter list is open.
        mIndustryListView.setVisibility(
                mIndustryListView.getVisibility() == View.INVISIBLE ?
                        View.VISIBLE : View.INVISIBLE);
    }

    /******************加载年份List集合*******************/

    // 年份集合,最多向前推10年
    private void loadDateList() {
        // 获取当前年份
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> list = new ArrayList<>();
        // If the current year is Y, the list runs Y, Y-1, down to Y-9, ten entries. The year text
        // starts at Y, so the first query uses the current year.
        for (int i = 0; i < 10; i++) {
            list.add(String.valueOf(currentYear - i));
        }
        mDateTxt.setText(String.valueOf(currentYear));

        mDateListView.setAdapter(
                new DateAdapter(mContext, list, R.layout.item_simple_single));
        mDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the year string itself, so it goes straight into mDateTxt,
                // which the queries read as the date filter.
                String date = (String) parent.getItemAtPosition(position);
                mDateTxt.setText(date);
                mDateListView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /******************加载地域集合*******************/

    // 加载地域信息
    private void loadAreaInfo(List<AreaModel> areaModels) {

        // The first area is preselected, with its value shown and its area code kept in the tag. A
        // null or empty list leaves both the text and the tag empty.
        mAreaTxt.setText(areaModels != null && !areaModels.isEmpty() ?
                areaModels.get(0).getValue() : "");
        mAreaTxt.setTag(areaModels != null && !areaModels.isEmpty() ?
                areaModels.get(0).getArea() : "");

        mAreaListView.setAdapter(
                new AreaAdapter(mContext, areaModels, R.layout.item_simple_single));
        mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaModel areaModel = (AreaModel) parent.getItemAtPosition(position);
                mAreaTxt.setText(areaModel.getValue());
                // The tag, not the shown text, is what the queries send as the area id.
                mAreaTxt.setTag(areaModel.getArea());
                mAreaListView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /******************加载行业集合*******************/

    // 加载行业信息
    private void loadIndustryInfo(List<IndustryModel> industryModels) {

        // The same first-item preselection as loadAreaInfo: the industry name is shown and its
        // code is kept in the tag.
        mIndustryTxt.setText(industryModels != null
                && !industryModels.isEmpty() ? industryModels.get(0).getName() : "");
        mIndustryTxt.setTag(industryModels != null
                && !industryModels.isEmpty() ? industryModels.get(0).getCode() : "");

        mIndustryListView.setAdapter(new IndustryAdapter(mContext, industryModels, R.layout.item_simple_single));
        mIndustryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                IndustryModel industryModel = (IndustryModel) parent.getItemAtPosition(position);
                mIndustryTxt.setText(industryModel.getName());
                // The code in the tag becomes the industryId of the next query.
                mIndustryTxt.setTag(industryModel.getCode());
                mIndustryListView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /******************加载春节返工分布表*******************/

    // 加载春节返工分布表
    private void loadReturnWorkGraph() {

        // 获取当前选择内容
        String date = mDateTxt.getText().toString().trim();
        String areaId = mAreaTxt.getTag() == null ? "" : String.valueOf(mAreaTxt.getTag());
        String industryId = mIndustryTxt.getTag() == null ? "" : String.valueOf(mIndustryTxt.getTag());

        // The same filter assembly as clickOk. The two must stay in step, or the first chart and
        // later filtered charts would follow different rules.
        if (LoginManager.getInstance().isYLevel()) {
            areaId = LoginManager.getInstance().getUserInfo().getUser().getArea();
        }

        PowerManager.getInstance().loadReturnWork(date, areaId, industryId, returnWorkCallBack);
    }

    /**
     * Created while the activity is constructed on the main thread, so this Handler runs its
     * messages there, where the views may be changed. The worker thread in initView only posts to
     * it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 加载年份信息
                    loadDateList();
                    break;
                case 1:
                    // 加载下级地域信息
                    List<AreaModel> areaModels = (List<AreaModel>) msg.obj;
                    loadAreaInfo(areaModels);
                    break;
                case 2:
                    // 加载行业信息
                    List<IndustryModel> industryModels = (List<IndustryModel>) msg.obj;
                    loadIndustryInfo(industryModels);
                    break;
                case 3:
                    //加载网络图表信息
                    loadReturnWorkGraph();
                    break;
            }
        }
    };

    /**************************************************
     * 根据返回的数据生成折线图
     **************************************************/
    private void generateLineChart(List<GraphModel> graphModels) {

        // Builds two JavaScript array literals as text. For two points with values 5 and 7,
        // YValues becomes "[5,7,]", and XLabels holds each date in single quotes in MM月dd日 form.
        String YValues = "[";
        String XLabels = "[";
        for (GraphModel model : graphModels) {
            // 将毫秒值转为MM月dd日
            XLabels += "'" + CaladerUtils.getDateFromTimeMillis(
                    model.getDate(), "MM月dd日") + "',";
            YValues += model.getValue() + ",";
        }
        // An empty list gives "[]" for both arrays. createChart receives the values first and the
        // labels second.
        XLabels += "]";
        YValues += "]";

        // 去加载图表
        webView.loadUrl("javascript:createChart(" + YValues + "," + XLabels + ");");
    }
}
