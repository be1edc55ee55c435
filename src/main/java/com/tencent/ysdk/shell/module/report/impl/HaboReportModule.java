/*
 * Collects per-request CGI metrics into an in-memory batch and posts them as one URL-encoded form
 * to a metrics endpoint. Callers enter through reportCgiRealTime, which packs the values into a
 * message for a background HandlerThread. The handler builds a Bundle item, appends it to
 * mCgiList, and sends once the batch reaches the configured size or the report is timely. Sending
 * first prepends any batch saved in ReportTableModel. The response handler then either trims the
 * sent items or retries, and after three failed attempts it saves everything to the database. init
 * must run before any report, because it creates the list, the thread and the handler.
 */
package com.tencent.ysdk.shell.module.report.impl;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HTTPRequestHandler;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.report.ReportInterface;
import com.tencent.ysdk.shell.module.report.impl.db.ReportTableModel;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@Deprecated
public class HaboReportModule extends Module implements ReportInterface
{

    private static final String TAG = "YSDK_Report";
    private static final int MSG_REPORT_CGI = 1;
    /**
     * This message makes the handler send the current batch once without adding a new item.
     */
    private static final int MSG_REPORT_HTTP = 2; // 重试上报

    public static final String URL_REPORT_CGI = "https://metrics.example/w.cgi";
    public static final String APP_ID_FOR_YSDK = "APP_ID_PLACEHOLDER";
    private static final String SDK_HEADER = "YSDK_AND_";
    // 功能：产生cgi上报后的频率
    public static final int REPORT_FREQUENCY_SUCCESS = 100;
    /**
     * Sampling percentage for non-zero result codes; at 100 every failure passes, because
     * nextInt(100) never exceeds 99.
     */
    public static final int REPORT_FREQUENCY_FAILED = 100;
    /**
     * Default batch size used when YSDK_REPORT_CACHE_MAX is read from config in init.
     */
    public static final int REPORT_MAX = 5;
    /**
     * Key under which ReportTableModel saves, loads and clears the batch that could not be sent.
     */
    public static final String REPORT_CGI = "report_cgi";
    protected HandlerThread mHandlerThread = null;
    private Handler mBgHandler = null;
    protected Random mRand;
    /**
     * Holds the pending BaseData items; it is a synchronized list because the background handler
     * and the response callbacks both touch it, and the compound subList clear locks on it
     * explicitly.
     */
    protected List<Serializable> mCgiList;
    private int mRealReportFrequency = 0;
    private int mRealReportMAX = 0;
    /**
     * Number of the attempt about to be made. doReportCgiOnce increments it before sending and
     * doReportWithRetry saves once it exceeds 3, so 1→2, 2→3 and 3→4 give three sends before the
     * batch is saved.
     */
    private int reportTimes = 1;
    private boolean reportSucc = false;


    /**
     * Runs on mHandlerThread, so item building, database access and request setup stay off the
     * caller's thread.
     */
    private class HandlerInBG extends Handler
    {
        public HandlerInBG(Looper l)
        {
            super(l);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_REPORT_CGI:
                    // The instanceof test alone already rejects null; malformed messages are
                    // dropped with a warning.
                    if (msg.obj == null || !(msg.obj instanceof ReportParaClass))
                    {
                        Logger.w(TAG, "doReportCgi para is bad");
                        return;
                    }

                    try
                    {
                        Logger.d(TAG, "doReportCgi");
                        ReportParaClass reportPara = (ReportParaClass) msg.obj;
                        reportCgiAsync(reportPara);
                    } catch (Exception e)
                    {
                        // Exceptions from building an item are reported to StatHelper instead of
                        // escaping handleMessage on the background looper.
                        StatHelper.reportStatError(null, e);
                    }
                    break;
                case MSG_REPORT_HTTP:
                    doReportCgiOnce();
                    break;
            }

        }
    }


    public HaboReportModule()
    {
        // ReportApi finds this module by the name "report", so the two strings must match.
        name = "report";
    }


    @Override
    public void init()
    {
        Logger.d(TAG, "HaboReportModule init start");
        mRand = new Random();
        // Wrapped as synchronized because it is read and modified both from the background handler
        // and from HTTP response callbacks.
        mCgiList = Collections.synchronizedList(new ArrayList<Serializable>());
        mHandlerThread = new HandlerThread("YSDK_TEMP");
        mHandlerThread.start();
        mBgHandler = new HandlerInBG(mHandlerThread.getLooper());
        // Both limits come from config, with the class constants as defaults; the success
        // frequency is a percentage compared against nextInt(100).
        mRealReportFrequency = Config.readConfig("YSDK_REPORT_FREQUENCY_SUCCESS", REPORT_FREQUENCY_SUCCESS);
        mRealReportMAX = Config.readConfig("YSDK_REPORT_CACHE_MAX", REPORT_MAX);
        Logger.d(TAG, "HaboReportModule init end");
    }


    /**
     * Joins String values as key=value and String[] values as key=v1%2Cv2, each followed by '&',
     * skips any other value type, and then drops the final '&'. For example, {a:"x", b:["p","q"]}
     * gives "a=x&b=p%2Cq", with pair order following the Bundle's key set. A null bundle, or one
     * with nothing encodable, yields "".
     */
    public static String encodeUrl(Bundle bundle)
    {
        if (bundle == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Object obj;
        for (String key : bundle.keySet())
        {
            obj = bundle.get(key);

            if (obj instanceof String)
            {
                sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(bundle.getString(key))).append("&");
            } else if (obj instanceof String[])
            {
                appendStringArray(sb, key, (String[]) obj);
            }
        }

        if (sb.length() == 0)
        {
            return "";
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Each later element gets its comma prepended before encoding, so separators go out as %2C
     * inside a single value rather than as new parameters.
     */
    private static void appendStringArray(StringBuilder sb, String key, String[] strArray)
    {
        String value;
        for (int index = 0; index < strArray.length; index++)
        {
            if (index == 0)
            {
                value = strArray[index];
                sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value));

            } else
            {
                value = "," + strArray[index];
                sb.append(URLEncoder.encode(value));
            }
        }
        sb.append("&");
    }

    /**
     * Carries one report from the caller's thread to the handler; timely reports bypass sampling
     * and force an immediate send.
     */
    private class ReportParaClass
    {
        public String command = "";
        public long startTime = 0;
        public long reqSize = 0;
        public long rspSize = 0;
        public int resultCode = 0;
        public String detail = "";
        public boolean timely = true;
    }

    @Override
    public void reportCgiRealTime(String command, long startTime,
                                  long reqSize, long rspSize, int resultCode)
    {
        // Always passes timely=true, so sampling never drops these reports and each one triggers a
        // send.
        reportCgi(command, startTime, reqSize, rspSize, resultCode, "", true);
    }


    private void reportCgi(String command, long startTime,
                           long reqSize, long rspSize, int resultCode, String detail, boolean timely)
    {
        if (YSDKSystem.getInstance().isDebug())
        {
            Logger.d(TAG, "-->reportCgi, command: " + command //
                    + " | startTime: " + startTime //
                    + " | reqSize:" + reqSize //
                    + " | rspSize: " + rspSize //
                    + " | responseCode: " + resultCode //
                    + " | detail: " + detail);
        }
        // 非紧急上报且未通过频率控制时不上报
        if (!availableFrequency(resultCode) && !timely)
        {
            // availableFrequency is still evaluated, drawing a random number, for timely reports,
            // but only non-timely reports are dropped here.
            return;
        }

        ReportParaClass paraClass = new ReportParaClass();
        paraClass.command = command;
        paraClass.startTime = startTime;
        paraClass.reqSize = reqSize;
        paraClass.rspSize = rspSize;
        paraClass.resultCode = resultCode;
        paraClass.detail = detail;
        paraClass.timely = timely;
        Message msg = new Message();
        msg.what = MSG_REPORT_CGI;
        msg.obj = paraClass;
        // mBgHandler exists only after init, so reporting before init throws a
        // NullPointerException.
        mBgHandler.sendMessage(msg);

    }


    private void reportCgiAsync(ReportParaClass reportPara)
    {
        // Measured when the handler runs, so tmcost includes the time the message waited in the
        // background queue.
        long tmGapMills = System.currentTimeMillis() - reportPara.startTime;

        Bundle cgiReportItem = new Bundle();
        String apn = APNUtil.getApnName(YSDKSystem.getInstance().getApplicationContext());
        cgiReportItem.putString("apn", apn);
        cgiReportItem.putString("appid", APP_ID_FOR_YSDK);
        cgiReportItem.putString("commandid", reportPara.command);
        cgiReportItem.putString("detail", reportPara.detail);

        String isSdCardStr = "0";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            isSdCardStr = "1";
        }
        cgiReportItem.putString("deviceinfo", //
                "network=" + apn + "&sdcard=" + isSdCardStr + "&wifi=" + YSDKSystem.getInstance().getApplicationContext());
        cgiReportItem.putString("frequency", 1 + "");
        cgiReportItem.putString("reqsize", reportPara.reqSize + "");
        cgiReportItem.putString("resultcode", reportPara.resultCode + "");
        cgiReportItem.putString("rspsize", reportPara.rspSize + "");
        cgiReportItem.putString("tmcost", tmGapMills + "");
        cgiReportItem.putString("touin", "1000");

        BaseData reportItem = new BaseData(cgiReportItem);
        // Only a send that fails three times writes the batch to the database, in
        // doReportWithRetry.
        mCgiList.add(reportItem); // 只加到内存
        int m_size = mCgiList.size();
        Logger.d(TAG, "dataSize:" + m_size);
        // 达到上限条数或者紧急上报， 请求上报，成功时会把mCgiList内存和db都清空
        if (availableCount(m_size) || reportPara.timely)
        {
            doReportWithRetry();
        }

    }


    /**
     * With the default of 5, adding the fifth pending item is what triggers a send.
     */
    protected boolean availableCount(int dataSize)
    {
        int maxcount = mRealReportMAX;
        Logger.d(TAG, "-->availableCount, " + //
                "| dataSize: " + dataSize //
                + " | maxcount: " + maxcount);
        return dataSize >= maxcount;
    }


    /**
     * Returns true with probability frequency/100. For example, with a frequency of 30, draws 0–29
     * pass and 30–99 fail.
     */
    protected boolean availableFrequency(int result)
    {

        Log.d(TAG, "-->availableFrequency, result: " + result);
        int frequency = getFrequency(result);
        boolean available = mRand.nextInt(100) < frequency;
        Log.d(TAG, "-->availableFrequency, result: " + available //
                + " | frequency: " + frequency);

        return available;
    }

    /**
     * A result code of 0 uses the configured success rate; any other code uses the fixed failure
     * rate.
     */
    protected int getFrequency(int result)
    {
        if (result == 0)
        {
            return mRealReportFrequency;
        } else
        {
            return REPORT_FREQUENCY_FAILED;
        }
    }


    private void retryReport()
    {

    }

    private void startReport()
    {

    }


    /**
     * Captures the list size at send time, so a success removes only the items that were sent;
     * items queued while the request was in flight stay for the next batch.
     */
    private class ReportHttpRequestHandler extends HTTPRequestHandler
    {
        private final int sentCount;

        ReportHttpRequestHandler(int sentCount)
        {
            this.sentCount = sentCount;
        }

        @Override
        public void onSuccess(int statusCode, final String response)
        {
            // Only HTTP 200 clears the stored batch and the sent in-memory items and resets the
            // attempt counter. Any other status is retried like a failure.
            if (HttpURLConnection.HTTP_OK == statusCode)
            {
                Logger.d(TAG, "succ:" + statusCode);
                // 删掉记录
                ReportTableModel.clearReportItem(REPORT_CGI);
                synchronized (mCgiList)
                {
                    // The min guards against the list having shrunk meanwhile: with sentCount 5
                    // and 7 items it removes the first 5, and with 3 items it removes all 3.
                    mCgiList.subList(0, Math.min(sentCount, mCgiList.size())).clear();
                }
                reportTimes = 1;
            } else
            { // 不是200的情况
                Logger.d(TAG, "succ:" + statusCode);
                doReportWithRetry();
            }
        }

        @Override
        public void onFailure(int statusCode, final String error)
        {
            Logger.d(TAG, "fail:" + statusCode + ";error:" + error);
            doReportWithRetry();
        }

    }

    /**
     * Sends while the counter is at most 3; otherwise it moves the whole list, new and reloaded
     * items alike, to the database, empties memory and resets the counter for the next batch.
     */
    private void doReportWithRetry()
    {
        if (reportTimes > 3)
        {
            Logger.d(TAG, "reportTimes more, save");
            ReportTableModel.saveReportItemToDB(REPORT_CGI, mCgiList);
            mCgiList.clear();
            reportTimes = 1;
        } else
        {
            doReportCgiOnce();
        }
    }

    protected void doReportCgiOnce()
    {
        Logger.d(TAG, "reportTimes:" + reportTimes);
        try
        {
            // Incremented before the empty-list check, so an attempt that sends nothing still
            // counts toward the limit of three.
            reportTimes++;
            Bundle params = prepareCgiData();
            if (params == null)
            {
                return;
            }

            byte[] postData = YSDKTextUtils.getBytesUTF8(encodeUrl(params));

            // Supplies only the URL and the host; its own result hooks are empty because the
            // outcome is handled by the ReportHttpRequestHandler set below.
            HttpRequest httpRequest = new HttpRequest(null)
            {
                @Override
                protected void onRequestSuccess(int resultCode, SafeJSONObject jsonResponse)
                {
                }

                @Override
                protected void onRequestFailure(int resultCode, String msg)
                {
                }

                @Override
                protected String getUrl()
                {
                    return URL_REPORT_CGI;
                }

                @Override
                public String getOriginHostName()
                {
                    return "metrics.example";
                }
            };


            httpRequest.data = postData;
            // The size is taken after prepareCgiData has prepended the database items, so a
            // successful send removes those too.
            httpRequest.mHttpResponseHandler = new ReportHttpRequestHandler(mCgiList.size());
            YSDKServer.getInstance().doRequest(httpRequest);
            return;
        } catch (Exception e)
        {
            Logger.e(TAG, e);
        }

    }


    /**
     * Builds one form covering every pending item, after moving any saved database items to the
     * front of mCgiList and clearing them from the table; it returns null when there is nothing to
     * send or building fails.
     */
    protected Bundle prepareCgiData()
    {
        if (mCgiList.size() == 0)
        {
            return null;
        }
        // The appid comes from the first in-memory item before the database items are prepended,
        // and every element is cast to BaseData, including reloaded ones.
        BaseData picItem = ((BaseData) mCgiList.get(0));
        if (picItem == null)
        {
            Logger.d(TAG, "-->prepareCgiData, the 0th cgireportitem is null.");
            return null;
        }

        //从db取一次，取到了就随本批一起上报
        String appId = picItem.attrs.get("appid");
        List<Serializable> dbList = ReportTableModel.getReportItemFromDB(REPORT_CGI);
        if (dbList != null && !dbList.isEmpty())
        {
            // Saved items go out before this batch's items and leave the database; if this batch
            // fails three times, doReportWithRetry saves them all again.
            mCgiList.addAll(0, dbList);
            ReportTableModel.clearReportItem(REPORT_CGI);
        }

        Logger.d(TAG, "-->prepareCgiData, mCgiList size: " + mCgiList.size());
        if (mCgiList.size() == 0)
        {
            return null;
        }

        Bundle params = new Bundle();
        try
        {
            params.putString("appid", appId);
            params.putString("releaseversion", SDK_HEADER + YSDKSystem.getInstance().getVersion());
            params.putString("device", Build.DEVICE);
            params.putString("qua", SDK_HEADER + YSDKSystem.getInstance().getVersion());

            // Names the per-item fields in the order of the numeric suffixes: item i's n-th field
            // is sent as "i_n", so the second item's resultcode goes out as "1_4".
            String key = "apn,frequency,commandid,resultcode,tmcost,reqsize,rspsize,detail,touin,deviceinfo";
            params.putString("key", key);

            for (int i = 0; i < mCgiList.size(); i++)
            {
                BaseData reportItem = ((BaseData) mCgiList.get(i));
                params.putString(i + "_1", reportItem.attrs.get("apn"));
                params.putString(i + "_2", reportItem.attrs.get("frequency"));
                params.putString(i + "_3", reportItem.attrs.get("commandid"));
                params.putString(i + "_4", reportItem.attrs.get("resultcode"));
                params.putString(i + "_5", reportItem.attrs.get("tmcost"));
                params.putString(i + "_6", reportItem.attrs.get("reqsize"));
                params.putString(i + "_7", reportItem.attrs.get("rspsize"));
                params.putString(i + "_8", reportItem.attrs.get("detail"));
                params.putString(i + "_9", reportItem.attrs.get("touin"));
                // Fresh device info is read for every item and placed ahead of that item's stored
                // deviceinfo, joined by '&'.
                String deviceInfo = DeviceUtils.getDeviceinfoForCgiReport(YSDKSystem.getInstance().getApplicationContext());
                deviceInfo += "&" + reportItem.attrs.get("deviceinfo");
                params.putString(i + "_10", deviceInfo);
            }

            return params;
        } catch (Exception e)
        {
            Logger.e(TAG, e);
        }

        // A null here makes doReportCgiOnce return without sending.
        return null;
    }

}
