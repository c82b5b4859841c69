/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * What the update, feedback and help-centre endpoints hold: the latest release of the app (from
 * the seed's "appRelease") and its APK, built on first request with aapt from a manifest made of
 * the release's package and version; the feedback images uploaded and the feedback saved; the
 * help topics (the seed's "helpTopics") the help page lists.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ToolState {

    /** The latest release of the app. */
    public static class Release {
        public String version = "1.0";
        public int versionCode = 1;
        public String packageName = "com.example.anchortooldemo";
        public String desc = "";
        /** Non-zero: the app must update (its dialog has no cancel). */
        public int force;
    }

    public static class HelpTopic {
        public String title = "";
        public String answer = "";
    }

    /** One saved feedback. */
    public static class Suggestion {
        public int id;
        public Integer uid;
        public int type;
        public String content;
        public String contact;
        public String env;
        public List<String> attachments = new ArrayList<>();
    }

    /** An uploaded feedback image. */
    public static class Upload {
        public String name;
        public String contentType;
        public byte[] bytes;
    }

    public Release release = new Release();
    public final List<HelpTopic> helpTopics = new ArrayList<>();
    public final List<Suggestion> suggestions = new ArrayList<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    private String apkVersion;
    private byte[] apk;

    /** File name the release's APK is served under. */
    public String apkFileName() {
        return "anchortool-" + release.version + ".apk";
    }

    /** The release's APK, built with aapt (package, versionCode, versionName) the first time. */
    public synchronized byte[] apk() throws IOException, InterruptedException {
        String key = release.packageName + "|" + release.versionCode + "|" + release.version;
        if (apk == null || !key.equals(apkVersion)) {
            apk = buildApk(release);
            apkVersion = key;
        }
        return apk;
    }

    private static byte[] buildApk(Release r) throws IOException, InterruptedException {
        Path dir = Files.createTempDirectory("standin-apk");
        try {
            Path manifest = dir.resolve("AndroidManifest.xml");
            Path out = dir.resolve("app.apk");
            Files.write(manifest, ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + r.packageName
                    + "\" android:versionCode=\"" + r.versionCode + "\" android:versionName=\"" + r.version + "\">\n"
                    + "  <uses-sdk android:minSdkVersion=\"19\" android:targetSdkVersion=\"28\"/>\n"
                    + "  <application android:label=\"主播工具\"/>\n</manifest>\n").getBytes(StandardCharsets.UTF_8));
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(),
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.toString())
                    .redirectErrorStream(true).start();
            String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IOException("aapt failed: " + log);
            }
            return Files.readAllBytes(out);
        } finally {
            try (var files = Files.walk(dir)) {
                files.sorted((a, b) -> b.compareTo(a)).forEach(f -> f.toFile().delete());
            }
        }
    }

    /** Compares dotted versions numerically ("1.10" > "1.9"); a missing part counts as 0. */
    public static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[i].replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
