/*
 * Posts a protocol string as the "message" form field to a single API endpoint and unwraps the
 * reply. One lazily created HttpUtils is shared by all requests. Each reply goes through
 * JsonUtils.parseJson before its resp_code is checked. The callback gets the "data" string on
 * success, or a message on failure. flag only decides whether toasts appear.
 */
package com.nordetix.utils;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nordetix.ticketbay.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求助手<br>
 * 1.连接超时时间为3秒<br>
 * 2.读取超时时间为30秒<br>
 * 3.如果服务器返回的resp_code = 1，则认为成功。<br>
 * 注意：如果返回其它错误或者联网失败，flag等于false的话，不显示提示信息
 *
 *
 */
public class HttpHelper {
    private static final String TAG = HttpHelper.class.getName();

    /**
     * Static and created on the first http() call, so every request shares its settings.
     */
    private static HttpUtils httpUtils;

    public static HttpUtils http() {
        if (httpUtils == null) {
            // Configured once: cache expiry 0 keeps identical POSTs from being answered from
            // cache, and the timeouts are in milliseconds.
            httpUtils = new HttpUtils();
            //设置超时参数
            httpUtils.configCurrentHttpCacheExpiry(0);
            httpUtils.configSoTimeout(30000);
            httpUtils.configTimeout(3000);
        }
        return httpUtils;
    }

    /**
     * 使用post开始请求服务器
     *
     * @param context  上下文
     * @param msg      需要发送的协议字符串
     * @param flag     联网失败或其它错误会进行弹窗提示
     * @param callBack 回调函数
     * @return
     */
    public static HttpHandler<String> start(final Context context, String msg, final boolean flag, final HttpCallBack callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("message", msg);
        // The endpoint comes from the "api.url" system property, with a fallback default; the
        // message content selects the operation.
        return http().send(HttpRequest.HttpMethod.POST, System.getProperty("api.url", "https://api.service.example"), params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (flag) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
                if (callBack != null) {
                    callBack.onFail(s);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(JsonUtils.parseJson(result));
                    if (jsonObject.getInt("resp_code") == 1) {
                        // Callers receive "" rather than null when data is absent.
                        String data = "";
                        if (jsonObject.has("data"))
                            data = jsonObject.getString("data");
                        if (callBack != null) {
                            callBack.onSuccess(data);
                        }
                    } else {
                        if (flag) {
                            // If resp_desc is also missing, getString throws and the catch below
                            // reports network_fail instead.
                            Toast.makeText(context, jsonObject.getString("resp_desc"), Toast.LENGTH_SHORT).show();
                        }
                        if (callBack != null) {
                            callBack.onFail(jsonObject.getString("resp_desc"));
                        }
                    }
                } catch (JSONException e) {
                    // Reached on a malformed body, a missing resp_code, or a missing resp_desc.
                    if (flag) {
                        Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT).show();
                    }
                    if (callBack != null) {
                        callBack.onFail(context.getString(R.string.network_fail));
                    }
                }
            }
        });
    }

    /**
     * Per reply, exactly one of the two methods runs, and only when callBack is non-null.
     */
    public interface HttpCallBack {
        void onSuccess(String str);

        void onFail(String str);
    }
}
