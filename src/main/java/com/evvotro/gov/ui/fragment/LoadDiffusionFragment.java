/*
 * Lets the user choose a number of equal intervals, a start and end date and an area, requests
 * load diffusion data through PowerManager, and draws the result as a line chart in a WebView that
 * shows a local chart page. initView wires the row click handlers, which toggle the shared
 * DatePicker and the area list so that opening one hides the other. It fills the dates with
 * MyTimeUtils.getPreviousMonth() and CaladerUtils.getCurrentDay(). When isYLevel() is true, data
 * is requested at once for the user's own area; otherwise the area list is loaded first, and its
 * callback picks the first area and then requests data. Results reach loadDiffusionCallBack, which
 * turns them into JavaScript array literals and calls createChart in the page.
 */
package com.evvotro.gov.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotro.gov.R;
import com.evvotro.gov.adapter.AreaAdapter;
import com.evvotro.gov.bizz.CommonManager;
import com.evvotro.gov.bizz.LoginManager;
import com.evvotro.gov.bizz.PowerManager;
import com.evvotro.gov.model.AreaModel;
import com.evvotro.gov.model.LoadDiffusionModel;
import com.evvotro.gov.ui.BaseFragment;
import com.evvotro.gov.util.MyTimeUtils;
import com.taigu.framework.utils.CaladerUtils;
import com.taigu.framework.utils.ToastUtils;
import com.taigu.framework.volley.CallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoadDiffusionFragment extends BaseFragment {

    private ListView mAreaListView;
    private EditText mMoietyEdt;// 等份
    private TextView mAreaTxt;// 区域
    private TextView mStartDateTxt;// 开始时间
    private TextView mEndDateTxt;// 结束时间

    /**
     * Tells the single shared DatePicker which text view to write to; the start and end row
     * handlers set it before setDataPicker re-initialises the picker.
     */
    private DateEnum dateEnum = DateEnum.START;
    private enum DateEnum {
        START, END
    }

    private DatePicker mDatePicker;

    private WebView webView;

    @Override
    public int onCreateResource() {
        return R.layout.fragment_load_diffusion_plant;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webView = (WebView) getView().findViewById(R.id.webView);
        // Must be enabled because the chart is drawn later by loading javascript: URLs that call
        // createChart in this page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
        webView.loadUrl("file:///android_asset/echart/line_1_chart_xtop.html");

        mDatePicker = (DatePicker) getView().findViewById(R.id.datePicker);
        // FOCUS_BLOCK_DESCENDANTS stops the picker's child fields from taking focus, so dates are
        // changed only through the picker controls and not by typing.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mMoietyEdt = (EditText) getView().findViewById(R.id.et_moiety);
        mAreaTxt = (TextView) getView().findViewById(R.id.tv_area);
        mStartDateTxt = (TextView) getView().findViewById(R.id.tv_startTime);
        mEndDateTxt = (TextView) getView().findViewById(R.id.tv_endTime);
        mAreaListView = (ListView) getView().findViewById(R.id.lv_area);
        getView().findViewById(R.id.layout_startTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreaListView.setVisibility(View.GONE);
                mDatePicker.setVisibility(mDatePicker.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                dateEnum = DateEnum.START;
                // Re-initialising from the current text makes the picker open on the date already
                // shown in that row.
                setDataPicker(mStartDateTxt.getText().toString().trim());
            }
        });
        getView().findViewById(R.id.layout_endTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreaListView.setVisibility(View.GONE);
                mDatePicker.setVisibility(mDatePicker.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
                dateEnum = DateEnum.END;
                setDataPicker(mEndDateTxt.getText().toString().trim());
            }
        });
        getView().findViewById(R.id.layout_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePicker.setVisibility(View.GONE);
                mAreaListView.setVisibility(mAreaListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        getView().findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePicker.setVisibility(View.GONE);
                mAreaListView.setVisibility(View.GONE);
                String moiety = mMoietyEdt.getText().toString().trim();
                String startDate = mStartDateTxt.getText().toString().trim();
                String endDate = mEndDateTxt.getText().toString().trim();
                // The tag holds the area code sent to the server, while the text holds the display
                // name; it is empty until an area has been set.
                String area = mAreaTxt.getTag() == null ? "" : mAreaTxt.getTag().toString();
                // validate shows its own toast on bad input, so a failed check simply sends no
                // request.
                if (validate(moiety, startDate, endDate, area))
                    PowerManager.getInstance().loadLoadDiffusion(moiety, startDate, endDate, area, loadDiffusionCallBack);
            }
        });

        // This first request skips validate, so the interval count is whatever the edit text holds
        // when the view is built.
        String moiety = mMoietyEdt.getText().toString().trim();
        String startDate = MyTimeUtils.getPreviousMonth();
        String endDate = CaladerUtils.getCurrentDay();
        mStartDateTxt.setText(startDate);
        mEndDateTxt.setText(endDate);
        // For isYLevel() users the area row is hidden and their own area goes into the tag. All
        // other users must wait for areaCallBack before the first data request.
        if(LoginManager.getInstance().isYLevel()) {//县供电所的用户只能能看到自己的负荷模组
            getView().findViewById(R.id.layout_area).setVisibility(View.GONE);
            String area = LoginManager.getInstance().getUserInfo().getUser().getArea();
            mAreaTxt.setTag(area);
            PowerManager.getInstance().loadLoadDiffusion(moiety, startDate, endDate, area, loadDiffusionCallBack);
        }else {
            getView().findViewById(R.id.layout_area).setVisibility(View.VISIBLE);
            CommonManager.getInstance().loadAreaInfo(areaCallBack);
        }
    }
    /**
     * Parses the yyyy-MM-dd text, and the +1 and -1 on the month cancel out because Calendar
     * months count from zero. The listener writes back without zero padding, so year Y, month
     * index 2 and day 5 become "Y-3-5". That form still parses with the same pattern in validate.
     * If the text does not parse, the picker keeps its previous date and listener.
     */
    private void setDataPicker(String _date) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(_date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            mDatePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (dateEnum == DateEnum.START) {
                        mStartDateTxt.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    } else if (dateEnum == DateEnum.END) {
                        mEndDateTxt.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the interval count is an integer from 10 to 100 inclusive and the
     * start date is not after the end date; equal dates pass. For example, "5" and "abc" both
     * trigger the range toast. Unparsable dates return false with no toast, only a logged stack
     * trace.
     */
    private boolean validate(String moiety, String startTime, String endTime, String area) {
        boolean flag = false;
        try {
            if (TextUtils.isEmpty(moiety)) {
                ToastUtils.showToast(mContext, "请输入区间等份");
            } else if (Integer.valueOf(moiety) < 10 || Integer.valueOf(moiety) > 100) {
                ToastUtils.showToast(mContext, "区间等份为10-100");
            } else {
                Date sdate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(startTime);
                Date edate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(endTime);
                if (sdate.after(edate))
                    ToastUtils.showToast(mContext, "开始时间不能大于结束时间");
                else {
                    flag = true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            ToastUtils.showToast(mContext, "区间等份为10-100");
        }
        return flag;
    }

    /**
     * A null list sends no request at all. Otherwise the area list is filled, its first entry
     * becomes the selection, and data is requested with the current field values.
     */
    private CallBack<List<AreaModel>> areaCallBack = new CallBack<List<AreaModel>>() {
        @Override
        public void callBack(List<AreaModel> list) {
            if (list != null) {
                loadAreaList(list);
                String moiety = mMoietyEdt.getText().toString().trim();
                String startDate = mStartDateTxt.getText().toString().trim();
                String endDate = mEndDateTxt.getText().toString().trim();
                String area = mAreaTxt.getTag() == null ? "" : mAreaTxt.getTag().toString();
                PowerManager.getInstance().loadLoadDiffusion(moiety, startDate, endDate, area, loadDiffusionCallBack);
            }
        }
    };
    private void loadAreaList(List<AreaModel> list) {
        // An empty list leaves the text and tag empty, so the following request sends "" as the
        // area.
        mAreaTxt.setText(list != null && !list.isEmpty() ? list.get(0).getValue() : "");
        mAreaTxt.setTag(list != null && !list.isEmpty() ? list.get(0).getArea() : "");
        final AreaAdapter adapter = new AreaAdapter(mContext, list, R.layout.item_simple_single);
        mAreaListView.setAdapter(adapter);
        mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaModel model = (AreaModel) parent.getItemAtPosition(position);
                mAreaTxt.setText(model.getValue());
                mAreaTxt.setTag(model.getArea());
                mAreaListView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * A null result leaves the previously drawn chart unchanged.
     */
    private CallBack<List<LoadDiffusionModel>> loadDiffusionCallBack = new CallBack<List<LoadDiffusionModel>>() {
        @Override
        public void callBack(List<LoadDiffusionModel> list) {
            if (list != null) {
                generateLineChart(list);
            }
        }
    };

    /* 第一个坐标值-e.getCategory(),第二个坐标值-e.getValue() */
    private void generateLineChart(List<LoadDiffusionModel> list) {
        // Builds JavaScript array literals by concatenation. For categories "a" and "bb" with
        // values 1 and 2, this gives ['a','bb',] and [1,2,]; JavaScript accepts the trailing
        // comma.
        String x1 = "[", y1 = "[";
        // Starting at 5 keeps the width argument at least '10%', even when every category is
        // shorter.
        int max = 5;// 第一个坐标或字符串长度最大值
        for (LoadDiffusionModel e : list) {
            x1 += "'" + escapeJs(e.getCategory()) + "',";
            y1 += "" + e.getValue() + ",";
            // The raw category is measured before escaping, and String.valueOf makes a null
            // category count as 4 characters.
            int len = String.valueOf(e.getCategory()).length();
            if(len>max)
                max = len;
        }
        String charlen = "'";
        // Twice the longest category length becomes a percentage string; a longest category of 8
        // characters gives '16%' as the third createChart argument.
        charlen+=(max*2)+"%";
        charlen+="'";
        x1 += "]";
        y1 += "]";
        webView.loadUrl("javascript:createChart(" + x1  +","+ y1 +","+charlen+ ");");
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String s) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. A null value becomes the text null inside the quotes.
        return s == null ? "null" : s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

}
