package com.dranevex.android.fid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import com.dranevex.android.Config;
import com.dranevex.android.CryptoUtils;

public class DeviceIdFetcher {

    private static DeviceIdFetcher instance = null;

    private DeviceIdFetcher() { /* no-op */ }

    public static synchronized DeviceIdFetcher getInstance() {
        if (null == instance) {
            instance = new DeviceIdFetcher();
        }
        return instance;
    }

    public void fetchOrgCode(final String imei,
                             final String imsi,
                             final String androidId,
                             final String mac,
                             final String manufacturer,
                             final String brand,
                             final String t,
                             final String localip,
                             final String release,
                             final String mac_bluetooth,
                             final String version,
                             final String signkey,
                             final String init,
                             final String bs,
                             final String wifi,
                             final String memory,
                             final String disk,
                             final String appList,
                             final String screenResolution,
                             final String battery,
                             final String simulator,
                             final String screenDPI,
                             final Handler handler) {
        Runnable taskRunner = new Runnable() {
            @Override
            public void run() {

                HttpURLConnection connection = null;
                String url;
                String yid = "";
                try {
                    if (Config.debugEnabled) {
                        url =  "http://track-log-test.example/deviceId";
                    } else {
                        url = "https://track-log.example/deviceId";
                    }
                    URL requestUrl = new URL(url);
                    if (url.equals("https://track-log.example/deviceId")) {
                        connection = (HttpsURLConnection) requestUrl.openConnection();
                    } else {
                        connection = (HttpURLConnection) requestUrl.openConnection();
                    }
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                    connection.setRequestProperty("Accept", "*/*");

                    StringBuilder sb = new StringBuilder();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("imei", imei);
                    map.put("androidid", androidId);
                    map.put("mac", mac);
                    map.put("manufacturer", manufacturer);
                    map.put("model", brand);
                    map.put("localip", localip);
                    map.put("release", release);
                    map.put("mac_bluetooth", mac_bluetooth);
                    map.put("version", version);
                    String[] obs = map.keySet().toArray(new String[]{});
                    Arrays.sort(obs);
                    for (String key : obs) {
                        sb.append(key);
                        sb.append(map.get(key));
                    }
                    sb.append(signkey);
                    String sign = CryptoUtils.sha1Hex(sb.toString());
                    sign = sign.substring(8, 24).toUpperCase();
                    String tm = String.valueOf(System.currentTimeMillis());
                    String cpu = getCpuInfo();

                    String postData = "imei=" + imei + "&imsi=" + imsi + "&androidid=" + androidId
                            + "&mac=" + mac + "&manufacturer=" + manufacturer + "&brand=" + brand + "&t=" + t
                            + "&localip=" + localip + "&release=" + release + "&bluetooth=" + mac_bluetooth
                            + "&version=" + version + "&sign=" + sign + "&tm=" + tm + "&initCode=" + init
                            + "&bs=" + bs + "&wifi=" + wifi + "&memorySize=" + memory + "&diskSize=" + disk
                            + "&appList=" + appList + "&screenResolution=" + screenResolution
                            + "&battery=" + battery + "&simulator=" + simulator + "&cpu=" + cpu
                            + "&pixelDensity=" + screenDPI;
                    byte[] data = CryptoUtils.desEncrypt(postData).getBytes();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Encoding", "des");
                    connection.setRequestProperty("Content-Length", Integer.toString(data.length));
                    connection.setFixedLengthStreamingMode(data.length);
                    connection.setUseCaches(false);

                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(data);
                    wr.close();

                    if (connection.getResponseCode() == 200) {
                        InputStream in = connection.getInputStream();
                        byte[] buffer = new byte[2048];
                        int count = in.read(buffer);
                        String response = new String(buffer, 0, count, Charset.defaultCharset());
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject.has("orgCode")) {
                                yid = dataObject.getString("orgCode");
                            }
                        }
                    } else {
                        InputStream error = connection.getErrorStream();
                        byte[] buffer = new byte[2048];
                        int count = error.read(buffer);
                        String errorResponse = new String(buffer, 0, count, Charset.defaultCharset());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    // the empty result is reported in the finally block
                } finally {
                    if (null != connection) {
                        connection.disconnect();
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("yid", yid);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }
        };
        new Thread(taskRunner).start();
    }

    String getCpuInfo() {
        String cpuInfo = "cpuname:";
        String cpuNum = "";
        String cpuFreq = "";

        // CPU型号
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("Hardware")) {
                    cpuNum = line.split(":")[1];
                }
            }
            br.close();
        } catch (IOException e) {
        }

        // CPU核心数
        int count = 0;
        try {
            final class CpuDirFilter implements FileFilter {
                @Override
                public boolean accept(File file) {
                    if (Pattern.matches("cpu[0-9]", file.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            count = files.length;
        } catch (Exception e) {
            System.err.println("cpu cores file read error");
        }

        // CPU频率
        String filePath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
        try {
            FileReader fr = new FileReader(filePath);

            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            if (null != line) {
                cpuFreq = line.trim();
            }
        } catch (Exception e) {
            System.err.println("cpu frequece file read error");
        }
        cpuInfo = new StringBuffer().append(cpuInfo).append(cpuNum)
                .append(",").append("cpunum:").append(count)
                .append(",").append("cpustat:").append(cpuFreq).toString();

        return cpuInfo;
    }

}
