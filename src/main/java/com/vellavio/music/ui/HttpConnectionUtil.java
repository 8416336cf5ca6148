/*
 * Fetches the whole body at the given URL on the calling thread: it connects, prints the reported
 * content length, then reads the stream in 2 KB chunks and discards every byte. Any failure while
 * parsing the URL, connecting or reading is caught and printed, so callers get no exception from
 * the shown body.
 */
package com.vellavio.music.ui;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 使用HTTP单线程读取文件全部内容
 *
 */
public class HttpConnectionUtil {
    // 单线程读取HTTP文件
    public static void downloadFile(String urlPath) throws ProtocolException {
        try {
            // 建立连接
            URL url = new URL(urlPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true); // 设置连接输入流为true
            connection.connect(); //连接

            // 获取文件流
            InputStream inputStream = connection.getInputStream();
            try {
                // getContentLength gives -1 when the server sends no length.
                System.out.println("file size is:" + connection.getContentLength());
                byte[] buffer = new byte[2048];
                // 读取记录，每次缓存2K大小
                while (inputStream.read(buffer) != -1) {
                }
            } finally {
                // Runs even if a read throws, so the stream is closed before the outer catch
                // prints the error.
                inputStream.close();
            }
        } catch (Exception e) {
            System.out.println("读取失败！");
            e.printStackTrace();
        }
    }

}
