/*
 * Reads an input stream line by line on its own thread and prints each line to standard output as
 * "label>line", until the stream ends or a read fails.
 */
package com.zenbetia.map.export.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 逐行读取输入流并打印到控制台的线程
 */
final class StreamGobbler extends Thread {

    /**
     * 输入流
     */
    private InputStream stream;

    /**
     * 线程描述
     */
    private String label;

    /**
     * 构造函数：根据输入流和线程描述来初始化线程
     *
     * @param inputStream 输入流
     * @param label       线程描述
     */
    StreamGobbler(InputStream inputStream, String label) {
        this.stream = inputStream;
        this.label = label;
        // The thread name carries the label, so it can be told apart from other such threads.
        this.setName(String.format("StreamGobbler:%s", label));
    }

    /**
     * 线程执行方法
     */
    @Override
    public final void run() {
        try {
            InputStreamReader reader = new InputStreamReader(this.stream);
            BufferedReader breader = new BufferedReader(reader);
            String line = null;
            // A failed read is printed and ends the thread.
            while ((line = breader.readLine()) != null) {
                System.out.println(this.label + ">" + line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
