/*
 * Loads chart data: return-to-work figures, electricity by area and by industry, load distribution
 * and load features. Each loader builds a POST StringRequest that sends its arguments as form
 * fields plus an enc value from getEnc, attaches the cookie from LoginManager as the Cookie
 * header, and queues the request with its URL as the second argument. When validateHttpString
 * accepts a body, Gson parses it into a ResponseList of the matching model and its data list goes
 * to the callback. A rejected body produces no callback, and a network error is only posted on the
 * event bus.
 */
package com.evvotro.gov.bizz;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.evvotro.gov.model.ElectroModel;
import com.evvotro.gov.model.GraphModel;
import com.evvotro.gov.model.LoadDiffusionModel;
import com.evvotro.gov.model.LoadFeatureModel;
import com.taigu.framework.eventbus.BusProvider;
import com.taigu.framework.volley.AuthFailureError;
import com.taigu.framework.volley.CallBack;
import com.taigu.framework.volley.ParentType;
import com.taigu.framework.volley.Request;
import com.taigu.framework.volley.RequestManager;
import com.taigu.framework.volley.Response;
import com.taigu.framework.volley.ResponseList;
import com.taigu.framework.volley.VolleyError;
import com.taigu.framework.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerManager extends BaseManager {
    private static PowerManager instance = new PowerManager();

    private PowerManager() {
    }

    public static PowerManager getInstance() {
        return instance;
    }


    //复工情况图表
    public void loadReturnWork(final String date, final String areaId, final String industryId, final CallBack<List<GraphModel>> callBack) {
        // areaId and industryId are sent under the field names area and industry.
        StringRequest request = new StringRequest(Request.Method.POST, "https://m.gridservice.example/mobile/gov/chart/returnWork/getData.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (validateHttpString(response)) {
                    ParentType type = new ParentType(ResponseList.class, GraphModel.class);
                    ResponseList<GraphModel> responseList = new Gson().fromJson(response, type.getType());
                    if (callBack != null) callBack.callBack(responseList.getData());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BusProvider.getInstance().post(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("date", date);
                map.put("area", areaId);
                map.put("industry", industryId);
                // For date D, areaId 12 and industryId 5 the form holds date=D, area=12 and
                // industry=5, with enc from getEnc(D, "5", "12"). getEnc takes industry before
                // area, unlike the order the fields are put; HashMap keeps no order anyway, so
                // only this argument order is fixed here.
                map.put("enc", getEnc(date, industryId, areaId));
                LogUtils.d("loadReturnWork request = " + map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The cookie is read when the headers are built, not when the request is created,
                // so the session stored at send time is used and "" is sent if none is stored.
                LoginManager loginManager = LoginManager.getInstance();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", loginManager.getCookie());
                LogUtils.d("request header = " + headers.keySet());
                return headers;
            }
        };

        // Like every loader in this class, the endpoint URL is passed as the second argument when
        // queuing.
        RequestManager.addRequest(request, "https://m.gridservice.example/mobile/gov/chart/returnWork/getData.json");
    }

    //各地区的电量
    public void loadAreaElectro(final String type, final String date,
                                final CallBack<List<ElectroModel>> callBack) {
        // Electricity per area for the given type and date. Unlike loadIndustryElectro it sends no
        // area, and it calls the area path under enterprisePower but parses the same ElectroModel
        // list.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://m.gridservice.example/mobile/gov/chart/enterprisePower/getAreaElectricQuantity.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (validateHttpString(response)) {
                    // Builds the Type for a ResponseList of ElectroModel, so Gson fills getData
                    // with ElectroModel objects instead of generic maps.
                    ParentType parentType = new ParentType(ResponseList.class, ElectroModel.class);
                    ResponseList<ElectroModel> respones = new Gson().fromJson(
                            response, parentType.getType());
                    if (callBack != null)
                        callBack.callBack(respones.getData());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BusProvider.getInstance().post(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", type);
                map.put("date", date);
                map.put("enc", getEnc(type, date));
                LogUtils.d("loadAreaElectro request = " + map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.d("request header = " + headers.keySet());
                return headers;
            }

        };

        RequestManager.addRequest(request, "https://m.gridservice.example/mobile/gov/chart/enterprisePower/getAreaElectricQuantity.json");
    }

    //各行业的电量
    public void loadIndustryElectro(final String type, final String date, final String areaId,
                                    final CallBack<List<ElectroModel>> callBack) {

        // Same response type as loadAreaElectro, narrowed to one area: areaId is sent as area and
        // is the third getEnc argument, after type and date.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://m.gridservice.example/mobile/gov/chart/enterprisePower/getIndustryElectricQuantity.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (validateHttpString(response)) {
                    ParentType parentType = new ParentType(ResponseList.class, ElectroModel.class);
                    ResponseList<ElectroModel> respones = new Gson().fromJson(
                            response, parentType.getType());
                    if (callBack != null)
                        callBack.callBack(respones.getData());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BusProvider.getInstance().post(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", type);
                map.put("date", date);
                map.put("area", areaId);
                map.put("enc", getEnc(type, date, areaId));
                LogUtils.d("loadIndustryElectro request = " + map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.d("request header = " + headers.keySet());
                return headers;
            }

        };

        RequestManager.addRequest(request, "https://m.gridservice.example/mobile/gov/chart/enterprisePower/getIndustryElectricQuantity.json");

    }

    //负荷扩散
    public void loadLoadDiffusion(final String moiety, final String starDate,
                                  final String endDate, final String areaId, final CallBack<List<LoadDiffusionModel>> callBack) {

        // Load distribution between two dates: starDate and endDate go out as date1 and date2,
        // areaId as area, and moiety under its own name.
        StringRequest request = new StringRequest(Request.Method.POST, "https://m.gridservice.example/mobile/gov/chart/loadAnalysis/getDistribute.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (validateHttpString(response)) {
                    ParentType parentType = new ParentType(ResponseList.class, LoadDiffusionModel.class);
                    ResponseList<LoadDiffusionModel> respones = new Gson().fromJson(
                            response, parentType.getType());
                    if (callBack != null)
                        callBack.callBack(respones.getData());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BusProvider.getInstance().post(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("moiety", moiety);
                map.put("date1", starDate);
                map.put("date2", endDate);
                map.put("area", areaId);
                // getEnc takes the four values in the same order they are put into the form:
                // moiety, start date, end date, area.
                map.put("enc", getEnc(moiety, starDate, endDate, areaId));
                LogUtils.d("loadLoadDiffusion request = " + map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.d("request header = " + headers.keySet());
                return headers;
            }
        };

        RequestManager.addRequest(request, "https://m.gridservice.example/mobile/gov/chart/loadAnalysis/getDistribute.json");
    }

    //负荷特性分析
    public void loadLoadFeature(final String interval, final String date,
                                final String areaId, final CallBack<List<LoadFeatureModel>> callBack) {
        // Load features for one date and area at the given interval, parsed into LoadFeatureModel
        // items; interval, date and areaId feed getEnc in that order.
        StringRequest request = new StringRequest(Request.Method.POST, "https://m.gridservice.example/mobile/gov/chart/loadAnalysis/getFeature.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (validateHttpString(response)) {
                    ParentType parentType = new ParentType(ResponseList.class, LoadFeatureModel.class);
                    ResponseList<LoadFeatureModel> respones = new Gson().fromJson(
                            response, parentType.getType());
                    if (callBack != null)
                        callBack.callBack(respones.getData());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BusProvider.getInstance().post(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("interval", interval);
                map.put("date", date);
                map.put("area", areaId);
                map.put("enc", getEnc(interval, date, areaId));
                LogUtils.d("loadLoadFeature request = " + map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.d("request header = " + headers.keySet());
                return headers;
            }
        };

        RequestManager.addRequest(request, "https://m.gridservice.example/mobile/gov/chart/loadAnalysis/getFeature.json");
    }

}
