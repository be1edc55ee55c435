package com.tencent.ysdk.shell.framework.timertask;

/**
 * 定时任务基类: TaskManager 每隔 getMyInterval() 秒在后台 looper 上调用一次 run();
 * letTaskRunEarly() 让下一次执行提前到 getNextEarlyRunTime() 秒后
 */
public abstract class BaseTask implements Runnable {
    private final String mName;

    protected BaseTask(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * 执行间隔, 单位秒; 每次执行后重新读取
     */
    public abstract int getMyInterval();

    /**
     * letTaskRunEarly 时距下一次执行的秒数
     */
    protected abstract int getNextEarlyRunTime();

    /**
     * 取消已排定的下一次执行, 改为 getNextEarlyRunTime() 秒后执行; 任务未加入 TaskManager 时无效
     */
    public void letTaskRunEarly() {
        TaskManager.getInstance().runEarly(this, getNextEarlyRunTime());
    }

    @Override
    public abstract void run();
}
