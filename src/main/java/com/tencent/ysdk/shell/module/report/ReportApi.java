/*
 * Forwards CGI call reports to whichever module ModuleManager has registered under "report", as
 * long as that module implements ReportInterface. A lazily created singleton keeps the looked-up
 * implementation. Each reportCgiRealTime call resolves it first and quietly drops the report when
 * none is available.
 */
package com.tencent.ysdk.shell.module.report;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;

@Deprecated
@YSDKSupportVersion("1.2.0")
public class ReportApi
{

    public static final String LOG_TAG = "ReportApi";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private volatile static ReportApi instance;
    private ReportInterface userInterfaceImp;

    private ReportApi()
    {
    }

    /**
     * Only a found module is cached, so a null result makes the next call look it up again.
     */
    private ReportInterface getOrLoadReportInterface()
    {
        if (userInterfaceImp != null)
        {
            return userInterfaceImp;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null)
        {
            Module module = moduleManager.getModuleByName("report");
            if (module instanceof ReportInterface)
            {
                userInterfaceImp = (ReportInterface) module;
            }
        }

        return userInterfaceImp;
    }


    public static ReportApi getInstance()
    {
        if (instance == null)
        {
            // The second null check inside the lock keeps two racing threads from both
            // constructing an instance.
            synchronized (UserApi.class)
            {
                if (instance == null)
                {
                    instance = new ReportApi();
                }
            }
        }

        return instance;
    }

    @Deprecated
    public void reportCgiRealTime(String command, long startTime,
                                  long reqSize, long rspSize, int resultCode)
    {
        ReportInterface reportInterface = getOrLoadReportInterface();
        if (reportInterface != null)
        {
            reportInterface.reportCgiRealTime(command, startTime, reqSize, rspSize, resultCode);
        }
    }
}
