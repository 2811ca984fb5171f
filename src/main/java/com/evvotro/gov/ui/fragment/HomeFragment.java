/*
 * Fills the home dashboard: one second after setup it requests the real-time load, the monitor
 * counts and the run conditions, and each callback writes its values into text views.
 * LoginManager.isYLevel decides both which chart page the WebView loads and how the run-condition
 * JSON is parsed. That keeps the createChart call in line with the page: a pie of three counts for
 * Y level, otherwise a stacked bar of counts per title. An OK result for request code 0 sends the
 * user to login and closes the host activity.
 */
package com.evvotro.gov.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvotro.gov.R;
import com.evvotro.gov.bizz.EnterManager;
import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.model.RunCondition;
import com.evvotro.gov.response.MonitorInfoResponse;
import com.evvotro.gov.response.RealTimeLoadResponse;
import com.evvotro.gov.response.RunConditionResponse;
import com.evvotro.gov.ui.BaseFragment;
import com.evvotro.gov.ui.activity.LoginActivity;
import com.taigu.framework.actionbar.ActionBar;
import com.taigu.framework.volley.CallBack;
import com.taigu.framework.volley.ParentType;
import com.taigu.framework.volley.ResponseObject;

import java.util.List;

public class HomeFragment extends BaseFragment {

    private ActionBar mActionBar;
    private TextView mRealTimeLoadTxt;
    private TextView mIndustryNumTxt;
    private TextView mMonitorSumTxt;
    private TextView mErrorSumTxt;
    private TextView mNormalSum;
    private TextView mCutbackSum;
    private TextView mStopSum;
    private WebView webView;

    private CallBack<RealTimeLoadResponse> realTimeLoadCallBack = new CallBack<RealTimeLoadResponse>() {
        @Override
        public void callBack(RealTimeLoadResponse realTimeLoadResponse) {
            // An empty or null load is shown as empty text.
            mRealTimeLoadTxt.setText(TextUtils.isEmpty(realTimeLoadResponse.getLoad()) ? "" : realTimeLoadResponse.getLoad());
        }
    };

    private CallBack<MonitorInfoResponse> monitorInfoCallBack = new CallBack<MonitorInfoResponse>() {
        @Override
        public void callBack(MonitorInfoResponse monitorInfoResponse) {
            // Empty or null fields are shown as empty text; the response object itself is used as
            // received.
            mMonitorSumTxt.setText(TextUtils.isEmpty(monitorInfoResponse.getTotal()) ? "" : monitorInfoResponse.getTotal());
            mErrorSumTxt.setText(TextUtils.isEmpty(monitorInfoResponse.getOffline()) ? "" : monitorInfoResponse.getOffline());
            mIndustryNumTxt.setText(TextUtils.isEmpty(monitorInfoResponse.getCustomer()) ? "" : monitorInfoResponse.getCustomer());
        }
    };

    private CallBack<String> runConditionCallBack = new CallBack<String>() {
        @Override
        public void callBack(String s) {

            ResponseObject<RunConditionResponse> runContidion = null;
            // Y-level replies carry the three counts as a RunCondition. They are copied into a
            // RunConditionResponse wrapped in a ResponseObject, so the code below handles both
            // levels through one type.
            if (LoginManager.getInstance().isYLevel()) {
                // ParentType supplies the generic type to Gson, so getData() is built as a
                // RunCondition.
                ParentType type = new ParentType(ResponseObject.class, RunCondition.class);
                ResponseObject<RunCondition> runCondition = new Gson().fromJson(s, type.getType());

                RunConditionResponse runConditionResponse = new RunConditionResponse();
                runConditionResponse.setNormal(runCondition.getData().getNormal());
                runConditionResponse.setCropFailure(runCondition.getData().getCropFailure());
                runConditionResponse.setStopProduction(runCondition.getData().getStopProduction());

                runContidion = new ResponseObject<RunConditionResponse>();
                runContidion.setData(runConditionResponse);
            } else {
                ParentType type = new ParentType(ResponseObject.class, RunConditionResponse.class);
                runContidion = new Gson().fromJson(s, type.getType());
            }

            // A null result, as Gson gives for an empty reply in the non-Y branch, skips both the
            // labels and the chart.
            if (runContidion != null) {
                mNormalSum.setText(runContidion.getData().getNormal());
                mCutbackSum.setText(runContidion.getData().getCropFailure());
                mStopSum.setText(runContidion.getData().getStopProduction());

                // This check must agree with the page chosen in initView, pie_chart.html for Y
                // level and bar_3_chart.html otherwise, since each page's createChart takes
                // different arguments.
                if (LoginManager.getInstance().isYLevel()) {
                    generatePieChart(runContidion);
                } else {
                    generateStackBarChart(runContidion);
                }
            }
        }
    };

    @Override
    public int onCreateResource() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        mActionBar = (ActionBar) getView().findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("企业DSM测试平台运行");

        mRealTimeLoadTxt = (TextView) getView().findViewById(R.id.txt_realtime_Load);
        mIndustryNumTxt = (TextView) getView().findViewById(R.id.txt_idustry_num);
        mMonitorSumTxt = (TextView) getView().findViewById(R.id.txt_monitor_sum);
        mErrorSumTxt = (TextView) getView().findViewById(R.id.txt_error_sum);

        mNormalSum = (TextView) getView().findViewById(R.id.txt_normal_sum);
        mCutbackSum = (TextView) getView().findViewById(R.id.txt_cutback_sum);
        mStopSum = (TextView) getView().findViewById(R.id.txt_stop_sum);

        webView = (WebView) getView().findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        if (LoginManager.getInstance().isYLevel()) {
            webView.loadUrl("file:///android_asset/echart/pie_chart.html");
        } else {
            webView.loadUrl("file:///android_asset/echart/bar_3_chart.html");
        }

        // The requests start 1000 ms after setup; their chart callbacks call createChart in the
        // page loaded above, which must have loaded by the time a reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EnterManager.getInstance().loadRealTimeload(realTimeLoadCallBack);
                EnterManager.getInstance().loadMonitorInfo(monitorInfoCallBack);
                EnterManager.getInstance().loadRunCondition(runConditionCallBack);
            }
        }, 1000);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK results are handled. For request code 0 the login screen is started and the host
        // activity finished, and super is reached only for OK results.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 0) {
                startActivity(new Intent(mContext, LoginActivity.class));
                ((Activity) mContext).finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void generatePieChart(ResponseObject<RunConditionResponse> runContidion) {

        String datas = "[";
        String legends = "[";

        // The counts go in unquoted, so they must be numeric text: counts 5, 2 and 1 give
        // [{value:5, name:'正常'},{value:2, name:'减产'},{value:1, name:'停产'},].
        datas += "{value:" + runContidion.getData().getNormal() + ", name:'正常'},";
        datas += "{value:" + runContidion.getData().getCropFailure() + ", name:'减产'},";
        datas += "{value:" + runContidion.getData().getStopProduction() + ", name:'停产'},";

        // The legends are fixed and list the same three names in the same order as the data.
        legends += "{name:'正常',icon : 'bar',},{" +
                " name:'减产',icon : 'bar',},{name:'停产',icon : 'bar',}";

        datas += "]";
        legends += "]";

        webView.loadUrl("javascript:createChart(" + datas + "," + legends + ");");// 调用createChart这个js的方法
    }

    private void generateStackBarChart(ResponseObject<RunConditionResponse> runContidion) {

        String YLables = "[";
        String ZC = "[";
        String JC = "[";
        String TC = "[";

        RunConditionResponse response = runContidion.getData();
        // getChartData must be non-null; an empty list yields createChart([],[],[],[]).
        List<RunCondition> list = response.getChartData();
        for (RunCondition condition : list) {

            // a JSON string is a safe JS string; "%" is escaped too, as loadUrl decodes %xx
            YLables += new Gson().toJson(condition.getTitle()).replace("%", "\\u0025") + ",";
            // The three count arrays stay index-aligned with the titles: titles A and B with
            // normal counts 3 and 4 give ["A","B",] and [3,4,].
            ZC += condition.getNormal() + ",";
            JC += condition.getCropFailure() + ",";
            TC += condition.getStopProduction() + ",";
        }

        YLables += "]";
        ZC += "]";
        JC += "]";
        TC += "]";

        webView.loadUrl("javascript:createChart(" + YLables + "," + ZC + "," + JC + "," + TC + ");");// 调用createChart这个js的方法
    }

}
