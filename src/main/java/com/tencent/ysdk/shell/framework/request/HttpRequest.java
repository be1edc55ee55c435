/*
 * Builds the common parts of the SDK's HTTP requests and turns raw responses into callbacks for
 * subclasses. Subclasses supply the URL and the success and failure handlers. getBaseParams builds
 * a query string from one timestamp: plain base parameters first, then an encrypted block of
 * device parameters. Responses come back through mHttpResponseHandler, which parses the JSON body,
 * picks a result code, calls onRequestSuccess or onRequestFailure, and reports a stat event timed
 * from requestTime. The domain and the origin host are cached in static fields shared by all
 * instances once a non-empty value is read from the SDK configuration.
 */
package com.tencent.ysdk.shell.framework.request;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.encrypt.HttpRequestEncryptFactory;
import com.tencent.ysdk.shell.framework.request.encrypt.SigEncryptHelper;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.apk.YYBUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * http 请求的类
 */
public abstract class HttpRequest {


    private static final String LOG_TAG = "YSDK_REQUEST";

    /**
     * Separators for key=value pairs; every pair built here is prefixed with the join character,
     * not suffixed.
     */
    public static final String HTTP_REQ_ENTITY_JOIN = "&";
    public static final String HTTP_REQ_ENTITY_MERGE = "=";

    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_APPID = "appid";
    public static final String PARAM_SIG = "sig";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_OPENID = "openid";
    public static final String PARAM_PLATFORM_LOGIN = "loginplatform";
    public static final String PARAM_BRAND = "pay_brand";
    public static final String PARAM_MODEL = "pay_model";
    public static final String PARAM_ANDROID = "pay_os";
    public static final String PARAM_OPERATOR = "operator";
    public static final String PARAM_APN = "apn";
    public static final String PARAM_APP_NAME = "app_name";
    public static final String PARAM_APP_VERSION = "app_version";
    private static final String PARAM_PLUGIN_VERSION = "ysdk_plugin_version";
    public static final String PARAM_YYB_INSTALL = "yyb_install";   //应用宝是否安装
    public static final String PARAM_YYB_NAME = "yyb_vername";      //应用宝版本名称
    public static final String PARAM_YYB_VER = "yyb_vercode";       //应用宝版本code
    public static final String PARAM_YYB_APP = "yyb_app";           //应用宝应用名称
    public static final String PARAM_QIMEI = "qimei";
    public static final String PARAM_IMEI2 = "imei2";
    public static final String PARAM_QIMEI36 = "qimei36";
    public static final String PARAM_IMEI = "imei";

    public static final String PARAM_CHANNEL_ID = "channel_id";
    public static final String PARAM_QQ_APPID = "qq_appid";
    public static final String PARAM_WX_APPID = "wx_appid";
    public static final String PARAM_OFFERID = "offerid";
    public static final String PARAM_RESOULUTION = "resolution";
    public static final String PARAM_ORIENTATION = "orientation";
    public static final String DURATION_TIME = "duration_time";
    public static final String PARAM_ANTIADDICT_SWITCH = "anti_hope_switch";


    /**
     * The encrypted block is sent as "sk=default&sf=<ciphertext>"; sk names the scheme and sf
     * carries the encrypted pairs.
     */
    public static final String PARAM_ENCRYPT_TYPE = "sk";
    public static final String ENCRYPT_TYPE_DEFAULT_VAL = "default";
    public static final String PARAM_ENCRYPT_VAL = "sf";

    /**
     * Static, so one lookup serves every request type; while the configuration has no domain it
     * stays empty and the lookup is repeated on the next call.
     */
    protected static String HTTP_DOMAIN = "";

    /**
     * Scheme-less host name, cached by getOriginHostName on its first non-empty result.
     */
    protected static String HTTP_ORIGIN_HOST = "";

    protected String path = "";

    /**
     * Start time in milliseconds for requestCost and duration_time. This class only reads it, so
     * it must be set before the request is sent, or both values become the current epoch time.
     */
    protected long requestTime = 0L;

    /**
     * 请求回包
     */
    public byte[] data = null;
    /**
     * Cookie 信息
     */
    public HashMap<String, String> cookieInfo = new HashMap<String, String>();

    /**
     * 是否上报IMEI
     */
    protected boolean reportIMEI = true;

    /**
     * 请求路径
     *
     * @param thePath 路径
     */
    protected HttpRequest(String thePath) {
        // Null and empty paths both become "", so getBaseUrl never concatenates "null".
        if (TextUtils.isEmpty(thePath)) {
            Logger.d(LOG_TAG, "path is null");
            path = "";
        } else {
            path = thePath;
        }
    }

    /**
     * 获取基础url（域名 + 路径）
     */
    protected String getBaseUrl() {
        // The domain part is the HttpDNS result from getDomain, not the raw config value; with no
        // configured domain the URL is just the path.
        return getDomain() + path;
    }

    /**
     * 获取http请求回包、处理错误
     */
    public HTTPRequestHandler mHttpResponseHandler = new HTTPRequestHandler() {
        // Failure callback for transport or HTTP errors; it maps the status to an SDK code, passes
        // it to the subclass, then reports a stat event.
        @Override
        public void onFailure(int statusCode, String responseBody) {
            // Status 0 and any status up to 300 give 100000; anything above 300 gives 100102. For
            // example, 404 yields 100102 and 300 yields 100000.
            int retCode = 100000;
            if (statusCode != 0) {
                if (statusCode > 300) {
                    //http 错误码
                    retCode = 100102;
                }
            }
            // The status is appended to the text handed to the subclass; a null body becomes "null
            // statusCode=…" through string concatenation.
            responseBody += " statusCode=" + statusCode;
            onRequestFailure(retCode, responseBody);
            // The stat resultCode is -1 on this path, while every event sent from onSuccess uses
            // 0; the SDK code goes in errorCode.
            reportHttpRequestEvent(statusCode, -1, "http request failed", retCode);
        }

        @Override
        public void onSuccess(int statusCode, String responseBody) {
            try {
                // Code reported to stats. It can differ from the ret value given to the subclass.
                int resultCode = 0;
                // On an empty body, onRequestFailure is called with 100103 and the stat event with
                // 100103 is sent.
                if (YSDKTextUtils.ckIsEmpty(responseBody)) {
                    Logger.e(LOG_TAG, "responseBody is null");
                    onRequestFailure(100103, "responseBody is null");
                    reportHttpRequestEvent(statusCode, 0, "responseBody is null", 100103);
                    return;
                }

                try {
                    // A body that does not parse throws JSONException, which maps to 100104 and
                    // goes to onRequestFailure with the raw body.
                    SafeJSONObject retJson = new SafeJSONObject(responseBody);
                    int ret = retJson.getInt("ret");

                    // errcode wins over ret for the stat only. For example,
                    // {"ret":0,"errcode":2001} calls onRequestSuccess(0, …) but reports errorCode
                    // 2001.
                    resultCode = retJson.has("errcode") ? retJson.getInt("errcode") : ret;
                    // Elapsed time is added to the JSON before the hand-off, so subclasses can
                    // read duration_time from the object they receive.
                    retJson.put(DURATION_TIME, (System.currentTimeMillis() - requestTime));
                    onRequestSuccess(ret, retJson);
                } catch (JSONException e) {
                    resultCode = 100104;
                    onRequestFailure(resultCode, responseBody);
                }
                // Reached after both a parsed and an unparsable body. If onRequestSuccess or
                // onRequestFailure throws, control jumps to the outer catch and no stat event is
                // sent.
                reportHttpRequestEvent(statusCode, 0, "http request success", resultCode);

            } catch (Exception e) {
                // The outer catch absorbs any exception from the subclass callbacks, so the caller
                // of onSuccess never sees it; it is reported as a stat error instead.
                StatHelper.reportStatError(null, e);
                Logger.e(LOG_TAG, e);
            }
        }

        // Shared by both callbacks. requestCost is measured at report time, so it includes the
        // time spent inside the subclass callback.
        public void reportHttpRequestEvent(int statusCode, int resultCode, String eventDesc, int errorCode) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("path", path);
            map.put("requestCost", String.valueOf(System.currentTimeMillis() - requestTime));
            map.put("statusCode", String.valueOf(statusCode));
            map.put("errorCode", String.valueOf(errorCode));
            StatHelper.reportApiEventWithDeviceInfo("ysdkHttpRequest", resultCode, eventDesc, map, requestTime, true);
        }
    };

    /**
     * Subclasses return the complete request URL, typically built from getBaseUrl and
     * getBaseParams.
     */
    protected abstract String getUrl();

    /**
     * Receives the parsed body with duration_time added; iRet is the body's ret field.
     */
    protected abstract void onRequestSuccess(int iRet, SafeJSONObject jsonRet);

    /**
     * Receives an SDK code (100000, 100102, 100103 or 100104) and the response text.
     */
    protected abstract void onRequestFailure(int iRet, String respStr);

    /**
     * 用於對URLConnection自定义设置，例如Header、SocketFactory等
     *
     * @param urlConnection 连接
     */
    public void setURLConnectionCustomParam(HttpURLConnection urlConnection) {

    }

    /**
     * 根据不同平台，获取对应不同平台的应用appid
     */
    private String getAppIdByPlatform(ePlatform platform) {
        String appid;
        // WX appids must be non-empty and start with "wx". Any other platform's QQ appid must
        // parse to a positive long; a non-numeric value makes Long.parseLong throw
        // NumberFormatException, which also escapes to the caller.
        if (platform.val() == ePlatform.WX.val()) {
            // 微信
            appid = YSDKSystem.getInstance().getWXAppId();
            if (!TextUtils.isEmpty(appid) && appid.startsWith("wx")) {

            } else {
                throw new RuntimeException("应用WXAppid配置错误，请检查YSDKConfig.ini");
            }
        } else {
            appid = YSDKSystem.getInstance().getQQAppId();
            if (!TextUtils.isEmpty(appid) && Long.parseLong(appid) > 0) {

            } else {
                throw new RuntimeException("应用QQAppid配置错误，请检查YSDKConfig.ini");
            }
        }
        return appid;
    }

    /**
     * 生成base参数
     *
     * @param platform 平台
     * @param openId   id
     * @return Map
     */
    protected Map<String, Object> generateBaseParams(ePlatform platform, String openId) {

        Map<String, Object> params = new HashMap<String, Object>();

        // 非QQ、微信平台时，使用QQ的appid
        ePlatform appIdPlatform = platform;
        // Platforms other than QQ and WX sign with the QQ appid, while loginplatform still carries
        // the real platform value.
        if (ePlatform.QQ != platform && ePlatform.WX != platform) {
            appIdPlatform = ePlatform.QQ;
        }

        // One timestamp string is reused for the plain parameter, the sig and the encryption of
        // the device block.
        String timeSign = String.valueOf(System.currentTimeMillis());
        params.put(PARAM_TIMESTAMP, timeSign);

        // appid
        params.put(PARAM_APPID, getAppIdByPlatform(appIdPlatform));

        // sig
        String sig = "";
        // The appid put just above sits outside any try, so a misconfigured appid throws out of
        // this method. A failure inside this try only leaves sig empty.
        try {
            sig = SigEncryptHelper.e(timeSign, getAppIdByPlatform(appIdPlatform), openId,
                    YSDKSystem.getInstance().getVersion());
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
            Logger.e(LOG_TAG, e);
        }
        params.put(PARAM_SIG, sig);
        // From here on most values are URL-encoded; timestamp, appid, sig, loginplatform and
        // pay_os are put as they are.
        params.put(PARAM_VERSION, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getVersion()));
        params.put(PARAM_OPENID, YSDKURLUtils.getUrlEncodeValue(openId));
        params.put(PARAM_PLATFORM_LOGIN, platform.val());
        params.put(PARAM_ANDROID, Build.VERSION.SDK_INT);
        params.put(PARAM_PLUGIN_VERSION,
                YSDKURLUtils.getUrlEncodeValue(String.valueOf(PluginManager.getInstance().getLoadedPluginVersion())));
        // Lookups of the app-store package can throw. The catch then forces yyb_install to 0, but
        // any yyb_* keys already put stay in the map.
        try {
            PackageInfo yybInfo = YYBUtils.getInstalledYYBInfo();
            if (null != yybInfo) {
                params.put(PARAM_YYB_INSTALL, YSDKURLUtils.getUrlEncodeValue(String.valueOf(1)));
                params.put(PARAM_YYB_NAME, YSDKURLUtils.getUrlEncodeValue(String.valueOf(yybInfo.versionName)));
                params.put(PARAM_YYB_VER, YSDKURLUtils.getUrlEncodeValue(String.valueOf(yybInfo.versionCode)));
                params.put(PARAM_YYB_APP, YSDKURLUtils.getUrlEncodeValue(String.valueOf(yybInfo.applicationInfo
                        .loadLabel(YSDKSystem.getInstance().getApplicationContext().getPackageManager()))));
            } else {
                params.put(PARAM_YYB_INSTALL, YSDKURLUtils.getUrlEncodeValue(String.valueOf(0)));
            }

            params.put(PARAM_ANTIADDICT_SWITCH, YSDKSystem.getInstance().getAntiAddictionSwitch());

        } catch (Exception e) {
            // If the exception came before the anti-addiction put in the try, that key is still
            // added by the unconditional put at the end of this method.
            params.put(PARAM_YYB_INSTALL, YSDKURLUtils.getUrlEncodeValue(String.valueOf(0)));
            Logger.e(LOG_TAG, "get YYBInstallInfo err");
        }

        params.put(PARAM_APP_NAME, YSDKURLUtils.getUrlEncodeValue(PackageUtils.getAppName(
                YSDKSystem.getInstance().getApplicationContext())));
        params.put(PARAM_APP_VERSION, YSDKURLUtils.getUrlEncodeValue(PackageUtils.getAppVersionName(
                YSDKSystem.getInstance().getApplicationContext())));

        //增加QQAPPID,WXAPPID作为参数
        params.put(PARAM_QQ_APPID, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getQQAppId()));
        params.put(PARAM_WX_APPID, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getWXAppId()));
        params.put(PARAM_OFFERID, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
        params.put(PARAM_CHANNEL_ID, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getChannelId()));
        params.put(PARAM_ORIENTATION, YSDKURLUtils.getUrlEncodeValue(String.valueOf(
                DeviceUtils.getOrientation(YSDKSystem.getInstance().getApplicationContext())
        )));
        params.put(PARAM_RESOULUTION, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getResolution(
                YSDKSystem.getInstance().getApplicationContext()
        )));
        // Re-put outside the try so the key exists even when the block above threw; same key, so
        // the later value replaces the earlier one.
        params.put(PARAM_ANTIADDICT_SWITCH, YSDKSystem.getInstance().getAntiAddictionSwitch());

        return params;
    }

    /**
     * With a null map, the encrypted block holds only the device fields added by
     * generateEncryptMap.
     */
    protected String getBaseParams(ePlatform platform, String openId) {
        return getBaseParams(platform, openId, null);
    }

    /**
     * 获取要发送的网络请求数据中通用参数的部分
     *
     * @param platform 平台
     * @param openId   id
     * @return String
     */
    protected String getBaseParams(ePlatform platform, String openId, Map<String, Object> receiveMap) {

        // The base map and the device map are built separately; only the second one is encrypted.
        Map<String, Object> params = generateBaseParams(platform, openId);
        Map<String, Object> receive = generateEncryptMap(receiveMap);

        // Every pair in the base string starts with "&", so the result reads
        // "&timestamp=...&appid=...&sk=default&sf=...". Pair order follows HashMap iteration and
        // is not fixed. The same timestamp string goes into the plain timestamp parameter and into
        // the encryption.
        return getBaseParams(params) + HTTP_REQ_ENTITY_JOIN + getEncryptParams((String) params.get(PARAM_TIMESTAMP),
                receive);
    }

    /**
     * Emits "&k=v" for each entry, with values as stored (already encoded or raw); an empty map
     * gives "".
     */
    private String getBaseParams(Map<String, Object> valueMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            sb.append(HTTP_REQ_ENTITY_JOIN);
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Serialises the map as "&k=v" pairs and encrypts it under timeSign, returning
     * "sk=default&sf=<ciphertext>".
     */
    protected String getEncryptParams(String timeSign, Map<String, Object> receiveMap) {
        StringBuilder sb = new StringBuilder();
        if (null != receiveMap && !receiveMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : receiveMap.entrySet()) {
                sb.append(HTTP_REQ_ENTITY_JOIN);
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
            // For example, {apn=wifi} becomes "&apn=wifi"; encrypt strips the leading "&" and
            // encrypts "apn=wifi".
            return PARAM_ENCRYPT_TYPE + "=" + ENCRYPT_TYPE_DEFAULT_VAL
                    + HTTP_REQ_ENTITY_JOIN + PARAM_ENCRYPT_VAL
                    + "=" + encrypt(timeSign, sb.toString());
        }

        // Through getBaseParams, with this class's generateEncryptMap, this branch is not reached,
        // because that map always has qimei36, operator and apn.
        return "";
    }

    protected Map<String, Object> generateEncryptMap(Map<String, Object> receiveMap) {
        // The caller's map is copied into a new map, so it is not modified; device keys added
        // below replace caller entries with the same names.
        Map<String, Object> baseParams = new HashMap<String, Object>();
        if (null != receiveMap && !receiveMap.isEmpty()) {
            baseParams.putAll(receiveMap);
        }
        //需要对参数进行URLEncode.
        if (!TextUtils.isEmpty(DeviceUtils.getBrand())) {
            // Brand and model are added only when non-empty.
            baseParams.put(PARAM_BRAND, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getBrand()));
        }

        if (!TextUtils.isEmpty(DeviceUtils.getModel())) {
            baseParams.put(PARAM_MODEL, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getModel()));
        }

        // reportIMEI gates imei, qimei and imei2 only; qimei36, operator and apn are always added.
        if (reportIMEI) {
            baseParams.put(PARAM_IMEI, YSDKURLUtils.getUrlEncodeValue(
                    DeviceUtils.getImei(YSDKSystem.getInstance().getApplicationContext())));
            baseParams.put(PARAM_QIMEI, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getQImei()));
            baseParams.put(PARAM_IMEI2, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.buildImei2WithOAID(
                    YSDKSystem.getInstance().getApplicationContext())));
        }
        baseParams.put(PARAM_QIMEI36, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getQImei36()));

        baseParams.put(PARAM_OPERATOR, YSDKURLUtils.getUrlEncodeValue(APNUtil.getSimOperator(
                YSDKSystem.getInstance().getApplicationContext())));

        baseParams.put(PARAM_APN, YSDKURLUtils.getUrlEncodeValue(APNUtil.getNetworkType(
                YSDKSystem.getInstance().getApplicationContext())));

        return baseParams;

    }

    /**
     * 获取请求的URL domain部分
     *
     * @return String
     */
    private String getDomain() {
        String httpDns = "";
        // On first use, the domain is read from the configuration and cached. Every call,
        // including cached ones, resolves it again through HttpDNSManager.
        if (YSDKTextUtils.ckIsEmpty(HTTP_DOMAIN)) {
            HTTP_DOMAIN = YSDKSystem.getInstance().getDomain();
            if (!YSDKTextUtils.ckIsEmpty(HTTP_DOMAIN)) {
                httpDns = HttpDNSManager.getInstance().getHttpDns(HTTP_DOMAIN);
            } else {
                // With no configured domain, httpDns stays "" and the cache stays empty, so the
                // next call reads the configuration again.
                Logger.e(LOG_TAG, "Domain is not found in config file");
            }
        } else {
            httpDns = HttpDNSManager.getInstance().getHttpDns(HTTP_DOMAIN);
        }
        return httpDns;
    }

    /**
     * 获取控制域名
     *
     * @return String 域名
     */
    public String getOriginHostName() {
        if (YSDKTextUtils.ckIsEmpty(HTTP_ORIGIN_HOST)) {
            HTTP_ORIGIN_HOST = YSDKSystem.getInstance().getDomain().replace("https://", "")
                    .replace("http://", "");
            if (!YSDKTextUtils.ckIsEmpty(HTTP_ORIGIN_HOST)) {
                Logger.e(LOG_TAG, "OriginHostName=" + HTTP_ORIGIN_HOST);
                return HTTP_ORIGIN_HOST;
            } else {
                Logger.e(LOG_TAG, "OriginHostName is not found in config file");
                // An empty result is not cached, so later calls read the configuration again.
                return "";
            }
        }
        return HTTP_ORIGIN_HOST;
    }

    /**
     * Removes a single leading "&" left by the pair serialisation. Input "&" alone becomes "" and
     * yields "" without calling the encryptor.
     */
    private String encrypt(String timeSign, String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.startsWith(HTTP_REQ_ENTITY_JOIN)) {
            str = str.substring(1);
        }
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // The timestamp is passed with the plaintext, so the ciphertext is tied to the same
        // timestamp sent in the plain parameters.
        return HttpRequestEncryptFactory.getHttpRequestEncrypt().encrypt(timeSign, str);
    }
}
