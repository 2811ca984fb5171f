/*
 * Fetches energy statistics for chart and table views: new energy, own energy, generated energy
 * and power data. Every public load method follows the same path. It builds a POST StringRequest
 * for a fixed endpoint and fills the form body with the cycle, the date, the chart type for power
 * data only, and an enc value from getEnc. It attaches the login cookie and queues the request
 * through RequestManager. A reply that passes validateHttpString is parsed by Gson into a
 * ResponseList or ResponseObject wrapper, and only its data payload reaches the caller's callback;
 * network errors are posted on the shared event bus instead.
 */
package com.evvotro.gov.bizz;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.evvotro.gov.model.EnergyChartModel;
import com.evvotro.gov.model.EnergyTableModel;
import com.evvotro.gov.model.YChartDataModel;
import com.evvotro.gov.model.YTableDataModel;
import com.evvotro.gov.response.NewEnergyTableResponse;
import com.taigu.framework.eventbus.BusProvider;
import com.taigu.framework.volley.AuthFailureError;
import com.taigu.framework.volley.CallBack;
import com.taigu.framework.volley.ParentType;
import com.taigu.framework.volley.Request;
import com.taigu.framework.volley.RequestManager;
import com.taigu.framework.volley.Response;
import com.taigu.framework.volley.ResponseList;
import com.taigu.framework.volley.ResponseObject;
import com.taigu.framework.volley.VolleyError;
import com.taigu.framework.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 能源数据业务处理类
 */
public class EnergyManager extends BaseManager {
    /**
     * Created eagerly when the class is loaded, so getInstance needs no locking and every caller
     * shares this one object, which keeps no per-request state of its own.
     */
    private static EnergyManager instance = new EnergyManager();

    /**
     * Private so that the static field holds the only instance; callers must go through
     * getInstance.
     */
    private EnergyManager() {

    }

    /**
     * Always returns the same object; there is no lazy creation or reset.
     */
    public static EnergyManager getInstance() {
        return instance;
    }


    /**
     * 新能源数据-图表
     * @param cycle 统计周期
     * @param date 日期
     * @param callBack 返回结果
     */
    public void loadNewEnergyChart(final String cycle, final String date,
                                         final CallBack<List<EnergyChartModel>> callBack) {
        // The request runs asynchronously: this method returns as soon as the request is queued,
        // and the callback fires later from the listener below. The endpoint string appears twice,
        // here and as the second argument to RequestManager.addRequest, so changing the endpoint
        // means editing both places.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.grid-mobile.example/mobile/gov/chart/newEnergy/getGangTuning.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // When validateHttpString rejects the reply, nothing is parsed and the
                        // callback is never called, so on this path the caller receives neither
                        // data nor an error event.
                        if (validateHttpString(response)) {
                            // ParentType supplies the full generic type
                            // ResponseList<EnergyChartModel> to Gson; with a bare class literal
                            // the element type would be lost to erasure and the list would not
                            // hold EnergyChartModel objects.
                            ParentType type = new ParentType(ResponseList.class, EnergyChartModel.class);
                            ResponseList<EnergyChartModel> responseObj = new Gson().fromJson(response, type.getType());
                            // A null callback is accepted: the request is still sent and parsed,
                            // and the result is simply dropped.
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures go to the event bus, not to callBack, so a screen that needs error
                // feedback has to be subscribed for VolleyError events; the callback alone never
                // learns that the request failed.
                BusProvider.getInstance().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", cycle);
                params.put("date",date);
                // enc is computed from the same cycle and date that are sent, passed in that order
                // to getEnc inherited from BaseManager; a new field added to this form would also
                // need to be considered for the enc input.
                params.put("enc", getEnc(cycle,date));//enc计算
                // Logs the whole parameter map, enc included.
                LogUtils.i("request param = " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The cookie is read from LoginManager when the headers are built, not when
                // loadNewEnergyChart is called, so a cookie set after queuing but before sending
                // is the one used.
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                // Only the header names are logged, so the cookie value does not appear in the
                // log.
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        // Hands the request to the shared queue; the same endpoint string is given as the second
        // argument.
        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/chart/newEnergy/getGangTuning.json");
    }

    /**
     * 新能源数据-表格
     * @param cycle 统计周期
     * @param date 日期
     * @param callBack 返回结果
     */
    public void loadNewEnergyTable(final String cycle, final String date,
                                   final CallBack<NewEnergyTableResponse> callBack) {
        // Same flow as the chart loader with the same cycle and date, but it targets the grid
        // endpoint and the reply holds one object rather than a list.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.grid-mobile.example/mobile/gov/grid/newEnergy/getGangTuning.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (validateHttpString(response)) {
                            // ResponseObject wraps a single NewEnergyTableResponse, so the
                            // callback receives one object, unlike the other table loaders in this
                            // class, which receive lists of rows.
                            ParentType type = new ParentType(ResponseObject.class, NewEnergyTableResponse.class);
                            ResponseObject<NewEnergyTableResponse> responseObj = new Gson().fromJson(response, type.getType());
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // As in every loader here, errors are broadcast rather than passed to the
                // callback.
                BusProvider.getInstance().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", cycle);
                params.put("date",date);
                // enc again comes from cycle then date, matching the two data fields in the form.
                params.put("enc", getEnc(cycle,date));//enc计算
                LogUtils.i("request param = " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Cookie taken fresh from LoginManager at send time, as in the other loaders.
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        // Queued with the grid endpoint repeated as the second argument.
        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/grid/newEnergy/getGangTuning.json");
    }

    /**
     * 自有能源数据-图表
     * @param cycle 统计周期
     * @param date 日期
     * @param callBack 返回结果
     */
    public void loadMyselfEnergyChart(final String cycle, final String date,
                                   final CallBack<List<EnergyChartModel>> callBack) {
        // Own-energy chart: the parameters, parsing and callback type are the same as in
        // loadNewEnergyChart, and only the endpoint differs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.grid-mobile.example/mobile/gov/chart/oneselfEnergy/getGangTuning.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (validateHttpString(response)) {
                            // Parsed into a list of EnergyChartModel, the same model the
                            // new-energy and generated-energy charts use, so one chart view can
                            // render any of the three.
                            ParentType type = new ParentType(ResponseList.class, EnergyChartModel.class);
                            ResponseList<EnergyChartModel> responseObj = new Gson().fromJson(response, type.getType());
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BusProvider.getInstance().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", cycle);
                params.put("date",date);
                // enc built from cycle and date in the same order they are put into the form.
                params.put("enc", getEnc(cycle,date));//enc计算
                LogUtils.i("request param = " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        // The own-energy chart endpoint is passed again as the second argument.
        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/chart/oneselfEnergy/getGangTuning.json");
    }

    /**
     * 自有能源数据-表格
     * @param cycle 统计周期
     * @param date 日期
     * @param callBack 返回结果
     */
    public void loadMyselfEnergyTable(final String cycle, final String date,
                                      final CallBack<List<EnergyTableModel>> callBack) {

        // Own-energy table: unlike the new-energy table, this reply is parsed as a list of
        // EnergyTableModel rows.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.grid-mobile.example/mobile/gov/grid/oneselfEnergy/getGangTuning.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (validateHttpString(response)) {
                            // Element type EnergyTableModel is carried through ParentType so Gson
                            // builds typed rows.
                            ParentType type = new ParentType(ResponseList.class, EnergyTableModel.class);
                            ResponseList<EnergyTableModel> responseObj = new Gson().fromJson(response, type.getType());
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BusProvider.getInstance().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", cycle);
                params.put("date",date);
                // Same two-input enc as the other cycle-and-date loaders.
                params.put("enc", getEnc(cycle,date));//enc计算
                LogUtils.i("request param = " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        // Queued with its endpoint as the second argument.
        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/grid/oneselfEnergy/getGangTuning.json");
    }


    /**
     * 发电量数据-图表
     * @param cycle 统计周期
     * @param date 日期
     * @param callBack 返回结果
     */
    public void loadTrackEnergyChart(final String cycle, final String date,
                                      final CallBack<List<EnergyChartModel>> callBack) {

        // Generated-energy chart: same two form fields, same enc rule and same EnergyChartModel
        // list as the other chart loaders; only the endpoint changes.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.grid-mobile.example/mobile/gov/chart/generatedEnergy/getGangTuning.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (validateHttpString(response)) {
                            ParentType type = new ParentType(ResponseList.class, EnergyChartModel.class);
                            // The callback receives getData() of the parsed wrapper, not the
                            // wrapper itself, so any other fields of the reply are not passed on.
                            ResponseList<EnergyChartModel> responseObj = new Gson().fromJson(response, type.getType());
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BusProvider.getInstance().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", cycle);
                params.put("date",date);
                params.put("enc", getEnc(cycle,date));//enc计算
                LogUtils.i("request param = " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        // Endpoint repeated as the second argument, as in every loader.
        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/chart/generatedEnergy/getGangTuning.json");
    }


    /**
     * 发电量数据-表格
     * @param cycle 统计周期
     * @param date 日期
     * @param callBack 返回结果
     */
    public void loadTrackEnergyTable(final String cycle, final String date,
                                     final CallBack<List<EnergyTableModel>> callBack) {

        // Generated-energy table, parsed like the own-energy table into EnergyTableModel rows.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.grid-mobile.example/mobile/gov/grid/generatedEnergy/getGangTuning.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (validateHttpString(response)) {
                            // List wrapper with EnergyTableModel elements, matching the callback's
                            // declared type.
                            ParentType type = new ParentType(ResponseList.class, EnergyTableModel.class);
                            ResponseList<EnergyTableModel> responseObj = new Gson().fromJson(response, type.getType());
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BusProvider.getInstance().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", cycle);
                params.put("date",date);
                params.put("enc", getEnc(cycle,date));//enc计算
                LogUtils.i("request param = " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        // Queued under the generated-energy table endpoint.
        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/grid/generatedEnergy/getGangTuning.json");
    }


    /**
     * 电力数据-图表
     * @param cycle 统计周期
     * @param chartType 图表类型
     * @param date 日期
     * @param callBack 返回结果
     */
    public void loadYEnergyChart(final String cycle,final String chartType, final String date,
                                      final CallBack<List<YChartDataModel>> callBack) {

        // Power data adds a chart field, so this form has four entries (type, chart, date, enc)
        // and enc is computed from three inputs instead of two.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.grid-mobile.example/mobile/gov/chart/getPower.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (validateHttpString(response)) {
                            // Parsed into YChartDataModel items, a different model from the
                            // EnergyChartModel used by the energy charts.
                            ParentType type = new ParentType(ResponseList.class, YChartDataModel.class);
                            ResponseList<YChartDataModel> responseObj = new Gson().fromJson(response, type.getType());
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BusProvider.getInstance().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", cycle);
                // chartType is sent as a separate field and also feeds enc; callers must pass it
                // even though the endpoint is fixed.
                params.put("chart", chartType);
                params.put("date",date);
                // The three-argument getEnc receives cycle, chartType and date, in the same order
                // the fields are added to the form.
                params.put("enc", getEnc(cycle,chartType,date));//enc计算
                LogUtils.i("request param = " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        // Queued under the power chart endpoint.
        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/chart/getPower.json");
    }


    /**
     * 电力数据-表格
     * @param cycle 统计周期
     * @param chartType 图表类型
     * @param date 日期
     * @param callBack 返回结果
     */
    public void loadYEnergyTable(final String cycle, final String chartType, final String date,
                                   final CallBack<List<YTableDataModel>> callBack) {

        // Table counterpart of loadYEnergyChart: the same four form fields and enc inputs, a
        // different endpoint, and rows parsed as YTableDataModel.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.grid-mobile.example/mobile/gov/data/getPower.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (validateHttpString(response)) {
                            // Element type YTableDataModel, matching the callback's
                            // List<YTableDataModel>.
                            ParentType type = new ParentType(ResponseList.class, YTableDataModel.class);
                            ResponseList<YTableDataModel> responseObj = new Gson().fromJson(response, type.getType());
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BusProvider.getInstance().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", cycle);
                params.put("chart", chartType);
                params.put("date",date);
                // Same three-input enc as the power chart request.
                params.put("enc", getEnc(cycle,chartType,date));//enc计算
                LogUtils.i("request param= " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        // Queued under the power table endpoint.
        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/data/getPower.json");
    }
}
