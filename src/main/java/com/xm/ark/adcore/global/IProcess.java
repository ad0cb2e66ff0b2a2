/*
 * Names the app's three extra processes and gathers them into one shared set.
 */
package com.xm.ark.adcore.global;

import java.util.HashSet;
import java.util.Set;

/**
 * 多进程的定义
 */
public interface IProcess {

    /**
     * Built once, when IProcess is initialized, by the initializer block of an anonymous HashSet
     * subclass that adds the three ProcessName values.
     */
    Set<String> processNames = new HashSet<String>() {{
        add(ProcessName.FILE_DOWNLOADER_PROCESS);
        add(ProcessName.REMOTE_PROCESS);
        add(ProcessName.MONITOR_PROCESS);
    }};

    interface ProcessName {
        String FILE_DOWNLOADER_PROCESS = "filedownloader";
        String REMOTE_PROCESS = "remote";
        String MONITOR_PROCESS = "monitor";
    }

}
