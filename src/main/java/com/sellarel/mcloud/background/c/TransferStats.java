/*
 * Holds the timings of one request/reply exchange in static fields, shared process-wide.
 * writeRecord then appends them as one tab-separated line to a shared LogFile, along with a
 * running failure percentage.
 */
package com.sellarel.mcloud.background.c;

import com.sellarel.mcloud.background.util.LogFile;

public class TransferStats {
    public static String label;
    public static String detail;
    public static int totalCount;
    public static int failCount;
    
    public static long startTime;
    public static long finishTime;

    public static long firstEndTime;
    public static long retryStartTime;
    public static long retryEndTime;

    public static long sentTime;
    public static long replyTime;
    public static long replyRetryTime;
    public static LogFile logFile = new LogFile();
    
    public static void writeRecord(){
        StringBuffer sb = new StringBuffer();
        if(label == null) label = "";
        if(detail == null) detail = "";
        
        // The rate uses the counts from before this record: totalCount rises just after, and
        // failCount only on the no-reply branch, so 1 failure in 4 earlier records prints 25.0%.
        float failRate = ((float)failCount)*100/totalCount;
        sb.append(failRate + "%");
        sb.append((char)9);
        totalCount++;
        sb.append(label);
        sb.append((char)9);
        sb.append(detail);
        sb.append((char)9);
        
        long offset = startTime;
        long lastPositionTime = 0;
        
        // A first-try reply gives a single duration, replyTime - startTime. Otherwise firstEndTime
        // - startTime is written first, then either the retry reply's duration from
        // retryStartTime, or the retry duration followed by retryEndTime - startTime, counted as a
        // failure.
        if(replyTime > 0){
            lastPositionTime = replyTime;
        }else{
            sb.append(firstEndTime - startTime);
            sb.append((char)9);
            if(replyRetryTime > 0){
                lastPositionTime = replyRetryTime;
                offset = retryStartTime;
            }else{
                failCount++;
                sb.append(retryEndTime - retryStartTime);
                sb.append((char)9);
                lastPositionTime = retryEndTime;
            }
        }
        
        sb.append(lastPositionTime - offset);
        sb.append((char)9);
        
        logFile.writeFile(String.valueOf(sb));
    }
}
