/*
 * Scans running app processes, sums each package's memory, and stops background packages to free
 * memory, reporting progress to a MemCleanListener. startMemoryScanAndClean must be the entry
 * point: it sets the ActivityManager, PackageManager, system UID set and inner whitelist that the
 * scan and kill code read, then hands a Runnable to YSDKThreadManager. The scan groups processes
 * by package and skips important UIDs, visible processes, whitelisted packages and this app. The
 * remaining packages are filtered by the whitelist again, totalled and reported, then passed to
 * ProcessKillRunnable, which stops their exported unprotected services and kills their background
 * processes. Weakly held registered callbacks and a service info cache are shared instance state.
 */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MemoryAccelerateManager {

    private static final String TAG = "YSDK MemoryAccelerate";
    private Context context;
    /**
     * Lazily created singleton, published through this volatile field with double-checked locking
     * in getInstance.
     */
    private static volatile MemoryAccelerateManager instance = null;
    private ActivityManager mActivityManager;
    private PackageManager mPackageManager;
    /**
     * UIDs from MemConstant.STSTEM_UIDS; processes running under any of them are never scanned or
     * killed. Rebuilt on each startMemoryScanAndClean call.
     */
    private HashSet<Integer> mImportantUids;
    /**
     * Receives each WeakReference made in registerMemCleanCallback once its listener is collected,
     * so stale entries can be dropped from mMemCleanCallbacks.
     */
    private ReferenceQueue<MemCleanListener> mMemCleanWeakQueue;
    private ConcurrentLinkedQueue<WeakReference<MemCleanListener>> mMemCleanCallbacks;
    //按组件缓存已查询到的service信息
    private HashMap<ComponentName, ServiceInfo> mServiceCaches;
    /**
     * Packages never offered for cleaning; empty until startMemoryScanAndClean replaces it with a
     * fixed-size Arrays.asList view of MemConstant.INNER_WHITE_LIST.
     */
    private List<String> mInnerWhiteList;

    private MemoryAccelerateManager() {
        mMemCleanWeakQueue = new ReferenceQueue<>();
        mMemCleanCallbacks = new ConcurrentLinkedQueue();
        mServiceCaches = new HashMap<>();
        mInnerWhiteList = new ArrayList<>();
        // The application context serves system services, the permission check and this app's own
        // package name.
        context = YSDKSystem.getInstance().getApplicationContext();
    }

    /**
     * Adds a listener that is held only weakly, so registering does not keep it alive. Null is
     * ignored, and a listener already present (compared by identity) is not added twice.
     */
    public void registerMemCleanCallback(MemCleanListener memCleanListener) {
        if (memCleanListener == null) {
            return;
        }

        // Drains references whose listeners were garbage-collected before the duplicate check, so
        // dead entries do not pile up.
        for (WeakReference<MemCleanListener> ref

               = (WeakReference<MemCleanListener>) mMemCleanWeakQueue.poll();
             ref != null;
             ref = (WeakReference<MemCleanListener>) mMemCleanWeakQueue.poll()) {
            mMemCleanCallbacks.remove(ref);
        }

        // Stays true unless the listener is found below; true means it still has to be added.
        boolean isExist = true;

        for (WeakReference<MemCleanListener> ref : mMemCleanCallbacks) {
            MemCleanListener temp = ref.get();

            if (temp == memCleanListener) {
                isExist = false;
                break;
            }
        }

        if (isExist) {
            WeakReference<MemCleanListener> cr = new WeakReference(memCleanListener, mMemCleanWeakQueue);
            mMemCleanCallbacks.add(cr);
        }

    }

    /**
     * Starts a scan and clean inside a Runnable given to YSDKThreadManager; listener must be
     * non-null because both of its callbacks are invoked without a check.
     */
    public void startMemoryScanAndClean(final MemCleanListener listener) {
        // These fields must be set before the Runnable runs, since doMemoryScan, the ignore checks
        // and ProcessKillRunnable all read them.
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = context.getPackageManager();
        mImportantUids = new HashSet(Arrays.asList(MemConstant.STSTEM_UIDS));
        mInnerWhiteList = Arrays.asList(MemConstant.INNER_WHITE_LIST);

        YSDKThreadManager.getInstance().start(
                new Runnable() {
                    @Override
                    public void run() {

                        // false skips label and system flag lookups, so appName and isSystem stay
                        // unset on the scanned entries.
                        ArrayList<MemCleanAppInfo> appList = doMemoryScan(false);
                        // onScanFinished receives this list before the whitelist pass below
                        // removes entries from it.
                        listener.onScanFinished(appList);
                        long memFree = 0;

                        Log.d(TAG, "appList: " + appList);

                        // A null or empty scan result goes to the else branch, which reports 0 and
                        // kills nothing.
                        if ((appList != null) && (!appList.isEmpty())) {
                            if ((mInnerWhiteList != null) && (!mInnerWhiteList.isEmpty())) {
                                // Iterator.remove is needed because removing through the list
                                // while iterating it would throw ConcurrentModificationException.
                                Iterator<MemCleanAppInfo> iterator = appList.iterator();

                                while (iterator.hasNext()) {
                                    MemCleanAppInfo cleanAppInfo = iterator.next();

                                    for (String innerPkg : mInnerWhiteList) {
                                        if (innerPkg.equals(cleanAppInfo.packageName)) {
                                            iterator.remove();
                                            break;
                                        }
                                    }

                                }
                            }

                            ArrayList<String> pkgToKill = new ArrayList<>();

                            for (MemCleanAppInfo app : appList) {
                                pkgToKill.add(app.packageName);
                                // memFree sums the PSS bytes of every package about to be killed;
                                // two apps at 30 MB and 50 MB PSS give 80 MB in bytes.
                                memFree += app.totlaMemory;
                            }

                            Log.d(TAG, "pkgToKill----->" + pkgToKill.toString() + "memFree--->" + memFree);

                            // Reported before doMemoryClean runs, so the value is the expected
                            // saving, not a measured one.
                            listener.onCleanFinished(memFree);

                            // Runs synchronously inside this Runnable, after the listener already
                            // got both callbacks.
                            doMemoryClean(pkgToKill, listener);

                        } else {
                            listener.onCleanFinished(0);
                        }
                    }
                }
                                     );
    }

    /***********************
     * 扫描内存
     ********************/
    private ArrayList<MemCleanAppInfo> doMemoryScan(boolean isSetName) {
        // Keyed by package name so that several processes of one package merge into one
        // MemCleanAppInfo.
        Map<String, MemCleanAppInfo> appMaps = new HashMap<>();
        //内部白名单
        List<String> ignorePkgs = new ArrayList<>(mInnerWhiteList);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();

        // A null or empty process list yields an empty list, never null.
        if ((appProcessList == null) || (appProcessList.isEmpty())) {
            return new ArrayList<>(appMaps.values());
        }

        // doScanMemoryInner fills appMaps in place and appends to ignorePkgs, which is a copy
        // because mInnerWhiteList, built with Arrays.asList, cannot grow.
        doScanMemoryInner(isSetName, appMaps, ignorePkgs, appProcessList);

        return new ArrayList<>(appMaps.values());
    }

    /**
     * Processes are visited in the order the system returns them; once a package lands on the
     * ignore list its later processes are skipped, while any of its processes counted earlier stay
     * in appMaps.
     */
    private void doScanMemoryInner(boolean isSetName, Map<String, MemCleanAppInfo> appMaps, List<String> ignorePkgs, List<ActivityManager.RunningAppProcessInfo> appProcessList) {
        for (ActivityManager.RunningAppProcessInfo ps : appProcessList) {

            // Processes under a listed system UID are skipped without marking their package as
            // ignored.
            if (isSystemImportantProcess(ps)) {
                continue;
            }

            String pkgName;

            // Secondary processes are named package:suffix, so the part before the first colon is
            // the package; com.example.game:push maps to com.example.game.
            if (!ps.processName.contains(":")) {
                pkgName = ps.processName;
            } else {
                pkgName = ps.processName.split(":")[0];
            }

            /**
             * Visible processes, packages already ignored and this app itself
             * are skipped and remembered in the ignore list.
             */
            boolean isDurring = isNeedAdd2IgnoreList(ps, ignorePkgs, pkgName);

            if (isDurring) {
                // Keeps one entry per package when several of its processes are skipped.
                if (!ignorePkgs.contains(pkgName)) {
                    ignorePkgs.add(pkgName);
                }

                continue;
            }

            MemCleanAppInfo appInfo;

            // The first process of a package creates its entry; later ones add their memory to the
            // same entry.
            if (!appMaps.containsKey(pkgName)) {
                appInfo = new MemCleanAppInfo();
                appInfo.packageName = pkgName;
                getAppNameIfNeed(isSetName, pkgName, appInfo);
                appMaps.put(pkgName, appInfo);
            } else {
                appInfo = appMaps.get(pkgName);
            }

            // Memory is queried for one pid at a time, and only the first result is used.
            Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{ps.pid});

            if ((memInfo != null) && (memInfo.length > 0)) {
                // getTotalPss is in kilobytes, so multiplying by 1024 gives bytes: a process with
                // 20480 kB PSS adds 20971520 to totlaMemory.
                appInfo.totlaMemory += (long) (memInfo[0].getTotalPss() * 1024);
            }
        }
    }

    /**
     * Fills appName and isSystem only when isSetName is true; if the lookup throws, the package
     * name is used as the name and the app is treated as a system app.
     */
    private void getAppNameIfNeed(boolean isSetName, String pkgName, MemCleanAppInfo appInfo) {

        if (isSetName) {

            try {
                ApplicationInfo applicationInfo

                         = mPackageManager.getApplicationInfo(pkgName, 0);
                // Any set FLAG_SYSTEM bit marks the app as a system app.
                appInfo.isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                appInfo.appName = applicationInfo.loadLabel(mPackageManager).toString();

            } catch (Throwable ignore) {
                appInfo.appName = pkgName;
                appInfo.isSystem = true;
            }
        }
    }

    /**
     * The unsynchronized check avoids locking once the instance exists; the second check inside
     * the lock stops two threads from each creating one.
     */
    public static MemoryAccelerateManager getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new MemoryAccelerateManager();
                }
            }
        }

        return instance;
    }

    /**
     * True for visible processes, packages already ignored in this scan, and this app's own
     * package.
     */
    private boolean isNeedAdd2IgnoreList(ActivityManager.RunningAppProcessInfo ps, List<String> ignorePkgs, String pkgName) {
        return (isVisiableProcess(ps)) || (ignorePkgs.contains(pkgName)) || (pkgName.equals(context.getPackageName()));
    }

    private boolean isSystemImportantProcess(ActivityManager.RunningAppProcessInfo processInfo) {
        return mImportantUids.contains(processInfo.uid);
    }

    private boolean isVisiableProcess(ActivityManager.RunningAppProcessInfo processInfo) {
        // Lower importance values mean more important; 100 is
        // RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so foreground processes and anything ranked
        // above them count as visible.
        return processInfo.importance <= 100;
    }

    /**
     * Kills the given packages one by one, using the running-service list captured when it is
     * built.
     */
    private class ProcessKillRunnable implements Runnable {

        private List<String> mPkgs;
        private List<ActivityManager.RunningServiceInfo> mRunningServices;
        private boolean usePerRoot;

        /**
         * Both lists are copied, so later changes to the caller's lists do not affect this pass.
         */
        public ProcessKillRunnable(List<String> pkgs, List<ActivityManager.RunningServiceInfo> runningServices) {
            mPkgs = new ArrayList<>();
            mPkgs.clear();
            mPkgs.addAll(pkgs);
            mRunningServices = new ArrayList<>();
            mRunningServices.clear();
            mRunningServices.addAll(runningServices);
        }

        @Override
        public void run() {

            if ((mPkgs != null) && (!mPkgs.isEmpty())) {

                for (String pkg : mPkgs) {
                    killRunningProcesses(pkg);
                }
            }
        }

        /**
         * Returns the cached ServiceInfo if one is given, otherwise looks it up and caches it;
         * failed lookups return null and are not cached, so they are tried again next time.
         * Callers hold the mServiceCaches lock because HashMap is not thread-safe.
         */
        private ServiceInfo checkAndGetServiceInfo(ActivityManager.RunningServiceInfo serviceInfo, ServiceInfo cache) {
            ServiceInfo service = cache;

            if (service == null) {
                try {
                    service = mPackageManager.getServiceInfo(serviceInfo.service, 0);
                } catch (Throwable ignore) {
                }

                if (service != null) {
                    mServiceCaches.put(serviceInfo.service, service);
                }

            }

            return service;
        }

        /**
         * Returns without doing anything unless this app holds KILL_BACKGROUND_PROCESSES, so
         * without that permission the whole pass does nothing.
         */
        private synchronized void killRunningProcesses(String pkg) {
            if (context.checkCallingOrSelfPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            /*
             * Without a service list the package is killed directly; otherwise its
             * exported services without permission are stopped first.
             */
            if (mRunningServices == null) {
                mActivityManager.killBackgroundProcesses(pkg);
                return;
            }

            for (ActivityManager.RunningServiceInfo serviceInfo : mRunningServices) {

                // Only services belonging to the package being killed are handled.
                if (!serviceInfo.service.getPackageName().equals(pkg)) {
                    continue;
                }

                ServiceInfo service;

                // Lookup and cache write happen under one lock so that concurrent passes cannot
                // corrupt the shared cache.
                synchronized (mServiceCaches) {
                    service = checkAndGetServiceInfo(serviceInfo, mServiceCaches.get(serviceInfo.service));
                }

                if (service == null) {
                    continue;
                }

                // Only exported services that require no permission get a stopService call; the
                // rest are left to killBackgroundProcesses.
                if ((service.permission == null) && (service.exported)) {
                    Intent intent = new Intent();
                    intent.setComponent(serviceInfo.service);

                    try {
                        // A failure to stop one service is swallowed so the remaining services and
                        // the kill still run.
                        context.stopService(intent);
                    } catch (Exception localException) {
                    }
                }
            }

            // Called after the service loop whether or not any service was stopped.
            mActivityManager.killBackgroundProcesses(pkg);
        }
    }

    /**
     * An empty list returns before any running services are queried.
     */
    private void doMemoryClean(ArrayList<String> fgPkgToKill

            , MemCleanListener listener) {

        if (fgPkgToKill.size() == 0) {
            return;
        }

        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        List<ActivityManager.RunningServiceInfo> runningServices = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        ProcessKillRunnable processKillRunnable = new ProcessKillRunnable(fgPkgToKill, runningServices);
        // run is called directly, so killing happens on the current thread, which from
        // startMemoryScanAndClean is inside the Runnable given to YSDKThreadManager.
        processKillRunnable.run();
    }

}
