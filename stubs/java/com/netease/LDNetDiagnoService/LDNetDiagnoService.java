/*
 * Stand-in for netease's LDNetDiagnoService network diagnosis SDK (not served here), in the
 * 14-argument form the app calls. It does the diagnosis for real on a background thread: the
 * app and device details it is given, the network state, the local addresses, a DNS lookup of
 * the domain, a TCP connect to port 80 of each address found and a reachability check (in place
 * of ping/traceroute); each step is reported through the listener on the main thread.
 */
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LDNetDiagnoService {
    private static final int TIMEOUT_MS = 3000;

    private final Context context;
    private final String[][] info;
    private final String domain;
    private final LDNetDiagnoListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StringBuilder log = new StringBuilder();
    private volatile boolean cancelled;
    private Thread worker;

    public LDNetDiagnoService(Context context, String outerIp, String outerLocation, String appCode,
                              String appName, String appVersion, String uid, String deviceId,
                              String domain, String carrierName, String isoCountryCode,
                              String mobileCountryCode, String mobileNetCode,
                              LDNetDiagnoListener listener) {
        this.context = context;
        this.domain = domain;
        this.listener = listener;
        this.info = new String[][]{
                {"出口IP", outerIp}, {"出口地址", outerLocation}, {"应用code", appCode},
                {"应用名称", appName}, {"应用版本", appVersion}, {"用户id", uid},
                {"机器类型", Build.MANUFACTURER + ":" + Build.MODEL},
                {"系统版本", Build.VERSION.RELEASE}, {"机器ID", deviceId},
                {"运营商", carrierName}, {"ISOCountryCode", isoCountryCode},
                {"MobileCountryCode", mobileCountryCode}, {"MobileNetworkCode", mobileNetCode}};
    }

    /** The stand-in has no native traceroute; the choice is accepted and has no effect. */
    public void setIfUseJNICTrace(boolean use) {
    }

    public LDNetDiagnoService execute(String... params) {
        worker = new Thread(this::diagnose, "LDNetDiagnoService");
        worker.setDaemon(true);
        worker.start();
        return this;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return true;
    }

    public void stopNetDialogsis() {
        cancel(true);
    }

    private void diagnose() {
        step("开始诊断...\n");
        StringBuilder head = new StringBuilder();
        for (String[] row : info) {
            head.append(row[0]).append(":\t").append(row[1]).append('\n');
        }
        step(head.toString());
        step("\n诊断域名 " + domain + "...\n");

        NetworkInfo network = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            network = cm.getActiveNetworkInfo();
        }
        boolean connected = network != null && network.isConnected();
        step("当前是否联网:\t" + (connected ? "已联网" : "未联网") + "\n");
        if (connected) {
            step("当前联网类型:\t" + network.getTypeName() + "\n");
        }
        step("本地IP:\t" + localAddresses() + "\n");

        List<InetAddress> addresses = new ArrayList<>();
        long start = System.currentTimeMillis();
        try {
            Collections.addAll(addresses, InetAddress.getAllByName(domain));
            StringBuilder found = new StringBuilder();
            for (InetAddress a : addresses) {
                found.append(a.getHostAddress()).append(' ');
            }
            step("DNS解析结果:\t" + found.toString().trim() + " (" + (System.currentTimeMillis() - start) + "ms)\n");
        } catch (Exception e) {
            step("DNS解析结果:\t解析失败 (" + e.getClass().getSimpleName() + ")\n");
        }

        if (!addresses.isEmpty() && !cancelled) {
            step("\n开始TCP连接测试...\n");
            for (InetAddress a : addresses) {
                if (cancelled) break;
                long t = System.currentTimeMillis();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(a, 80), TIMEOUT_MS);
                    step("connect to " + a.getHostAddress() + ":80 ok " + (System.currentTimeMillis() - t) + "ms\n");
                } catch (Exception e) {
                    step("connect to " + a.getHostAddress() + ":80 failed (" + e.getMessage() + ")\n");
                }
            }
            step("\n开始可达性测试...\n");
            for (InetAddress a : addresses) {
                if (cancelled) break;
                boolean reachable;
                try {
                    reachable = a.isReachable(TIMEOUT_MS);
                } catch (Exception e) {
                    reachable = false;
                }
                step(a.getHostAddress() + (reachable ? " 可达\n" : " 不可达\n"));
            }
        }
        step("\n网络诊断结束\n");
        final String whole = log.toString();
        if (!cancelled) {
            mainHandler.post(() -> {
                if (!cancelled) listener.OnNetDiagnoFinished(whole);
            });
        }
    }

    private void step(final String text) {
        log.append(text);
        if (!cancelled) {
            mainHandler.post(() -> {
                if (!cancelled) listener.OnNetDiagnoUpdated(text);
            });
        }
    }

    private static String localAddresses() {
        StringBuilder sb = new StringBuilder();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        sb.append(a.getHostAddress()).append(' ');
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return sb.length() == 0 ? "未获取到" : sb.toString().trim();
    }
}
