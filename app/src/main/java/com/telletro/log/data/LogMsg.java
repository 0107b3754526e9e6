/*
 * Builds log records that share merchant, user, device and version fields and add a timestamp and
 * a trace of the calling thread. initDefaultMsg stores a template and the number of frames to
 * trace. getDefaultMsg throws until that has run; after that it copies the template, stamps the
 * time and appends the frames found past the LogReport.innerAddLog frame on the current stack. The
 * template and methodCount are static, so each initDefaultMsg call changes every later record.
 */
package com.telletro.log.data;

import com.telletro.log.LogReport;
import com.telletro.log.util.DeviceUtils;

public class LogMsg {

    /**
     * Template set by initDefaultMsg; null until then.
     */
    private static LogMsg defaultMsg;
    public String content;
    public String merchantId;
    public String merchantName;
    public String title;
    public String userId;
    public String msn;
    public String ip;
    /**
     * Defaults to the KIOSK type; initDefaultMsg does not set it, so copies carry this default.
     */
    public int appType = AppTypeEnum.KIOSK.getType();
    public String module;
    public long time;
    public String version;
    public boolean isHost;
    public String threadMethodInfo;
    public String timeZone;

    /**
     * Static and shared by all records. Set by initDefaultMsg. getDefaultMsg trims a local copy
     * when a stack is too short.
     */
    private static int methodCount = 2;
    /**
     * The stack search starts at this index, skipping the frames at the top of the array.
     */
    private static final int MIN_STACK_OFFSET = 3;
    private static final char HORIZONTAL_LINE = '│';


    /**
     * Copies only the identity fields: content, title, module, time and threadMethodInfo start
     * empty, and the time zone offset is read again on each copy.
     */
    private LogMsg copy() {
        LogMsg msg = new LogMsg();
        msg.merchantId = merchantId;
        msg.merchantName = merchantName;
        msg.userId = userId;
        msg.msn = msn;
        msg.ip = ip;
        msg.appType = appType;
        msg.version = version;
        msg.isHost = isHost;
        msg.timeZone = "" + DeviceUtils.getDeviceTimeZoneOffset();
        return msg;
    }


    public static LogMsg getDefaultMsg() throws Exception {
        if (defaultMsg == null) {
            throw new Exception("must LogReport.init() first");
        }
        LogMsg msg1 = defaultMsg.copy();
        msg1.time = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder("Thread: ")
                .append(Thread.currentThread().getName());
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        int stackOffset = getStackOffset(stacks);

        // Without an innerAddLog frame the offset is -1 and the record holds only the thread name.
        if (stackOffset > 0) {
            //corresponding method count with the current stack may exceeds the stack trace.
            //Trims the count
            int count = methodCount;
            if (count + stackOffset > stacks.length) {
                // Example: 10 frames, offset 6 and methodCount 5 gives 11 > 10, so the count
                // becomes 3 and frames 9, 8 and 7 are printed.
                count = stacks.length - stackOffset - 1;
            }

            // Frames are written from offset+count down to offset+1, outermost first, each after a
            // HORIZONTAL_LINE; with offset 4 and count 2 these are frames 6 then 5. The frame at
            // the offset itself is not included.
            for (int i = count; i > 0; i--) {
                int stackIndex = i + stackOffset;
                if (stackIndex >= stacks.length) {
                    continue;
                }
                StackTraceElement element = stacks[stackIndex];
                builder.append(HORIZONTAL_LINE)
                        .append(getSimpleClassName(element.getClassName()))
                        .append(".")
                        .append(element.getMethodName())
                        .append("  (")
                        .append(element.getFileName())
                        .append(":")
                        .append(element.getLineNumber())
                        .append(")");
            }
        }
        msg1.threadMethodInfo = builder.toString();
        return msg1;
    }

    private static int getStackOffset(StackTraceElement[] trace) {
        if (trace != null && trace.length > MIN_STACK_OFFSET) {
            int n = MIN_STACK_OFFSET;
            while (n < trace.length) {
                StackTraceElement e = trace[n];
                String name = e.getClassName();
                String method = e.getMethodName();
                if (name.equals(LogReport.class.getName()) && "innerAddLog".equals(method)) {
                    // Returns the index just past innerAddLog, which is the frame of its caller.
                    return n + 1;
                }
                n++;
            }
        }
        return -1;
    }

    public static void initDefaultMsg(String merchantId,
                                      String merchantName,
                                      String userId,
                                      String msn,
                                      String ip, String version, boolean isHost, int methodCount) {
        LogMsg msg = new LogMsg();
        msg.merchantId = merchantId;
        msg.merchantName = merchantName;
        msg.userId = userId;
        msg.msn = msn;
        msg.ip = ip;
        msg.version = version;
        msg.isHost = isHost;
        // Static, so it changes the trace depth for all later records.
        LogMsg.methodCount = methodCount;
        msg.timeZone = "" + DeviceUtils.getDeviceTimeZoneOffset();
        defaultMsg = msg;
    }

    /**
     * Drops the package: "a.b.Foo$Bar" becomes "Foo$Bar", and a name without dots is returned
     * whole.
     */
    private static String getSimpleClassName(String name) {
        int lastIndex = name.lastIndexOf(".");
        return name.substring(lastIndex + 1);
    }
}
