/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Help centre and feedback: the help page (from the help topics held), the feedback image upload
 * (multipart part "file"; the reply's data.file is the URL the image is then served at) and the
 * feedback itself (public/suggest.save), kept with the URLs of its images.
 */
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

class FeedbackApi {

    static final int MAX_IMAGE_BYTES = 2 * 1024 * 1024;

    private final State state;

    FeedbackApi(State state) {
        this.state = state;
    }

    void register(StandInServer server) {
        server.route("help/androidtools/index.html", this::helpPage)
                .route("suggest/upload", this::upload)
                .route("suggest/files/{name}", this::file)
                .route("public/suggest.save", this::save);
    }

    private Reply helpPage(Call c) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>帮助中心</title></head><body><h1>帮助中心</h1>");
        for (ToolState.HelpTopic t : state.tools.helpTopics) {
            html.append("<h3>").append(escape(t.title)).append("</h3><p>").append(escape(t.answer)).append("</p>");
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    /** Multipart with a part "file" (an image, at most 2 MiB) -> {file: URL}. */
    private Reply upload(Call c) {
        Part part = filePart(c);
        if (part == null || part.bytes.length == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "没有上传图片");
        }
        if (!part.contentType.startsWith("image/")) {
            throw new ApiError(ApiError.BAD_REQUEST, "图片格式不支持");
        }
        if (part.bytes.length > MAX_IMAGE_BYTES) {
            throw new ApiError(ApiError.BAD_REQUEST, "图片不能超过2M");
        }
        ToolState.Upload u = new ToolState.Upload();
        String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        u.name = state.randomHex(12) + ext;
        u.contentType = part.contentType;
        u.bytes = part.bytes;
        state.tools.uploads.put(u.name, u);
        return Reply.ok(Reply.obj("file", c.baseUrl() + "suggest/files/" + u.name));
    }

    private Reply file(Call c) {
        ToolState.Upload u = state.tools.uploads.get(c.pathParams.get("name"));
        if (u == null) {
            return Reply.envelope(404, ApiError.NOT_FOUND, "no such file", null);
        }
        return Reply.raw(u.contentType, u.bytes);
    }

    /** F content (required), env, attachment (comma-joined upload URLs), contact, type. */
    private Reply save(Call c) {
        ToolState.Suggestion s = new ToolState.Suggestion();
        s.content = c.require("content", "请输入您要反馈的问题");
        Account a = c.userOrNull();
        s.uid = a == null ? null : a.uid;
        s.type = c.intParam("type", 0);
        s.contact = c.text("contact");
        s.env = c.text("env");
        for (String url : c.text("attachment").split(",")) {
            if (url.isEmpty()) {
                continue;
            }
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (!url.contains("suggest/files/") || !state.tools.uploads.containsKey(name)) {
                throw new ApiError(ApiError.BAD_REQUEST, "附件不存在");
            }
            s.attachments.add(url);
        }
        s.id = state.tools.suggestions.size() + 1;
        state.tools.suggestions.add(s);
        return Reply.ok(new JsonObject(), "反馈成功");
    }

    // ---- multipart ----

    private static final class Part {
        String fileName = "";
        String contentType = "";
        byte[] bytes;
    }

    /** The part named "file" of a multipart/form-data body, or null. */
    private static Part filePart(Call c) {
        String type = c.contentType;
        int b = type.indexOf("boundary=");
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/") || b < 0) {
            return null;
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = c.body;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;                     // after "--boundary\r\n"
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String disposition = header(headers, "content-disposition");
            if (disposition.contains("name=\"file\"")) {
                Part part = new Part();
                int f = disposition.indexOf("filename=\"");
                if (f >= 0) {
                    part.fileName = disposition.substring(f + 10, disposition.indexOf('"', f + 10));
                }
                part.contentType = header(headers, "content-type").toLowerCase(Locale.ROOT);
                part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2);   // less the "\r\n" before the delimiter
                return part;
            }
            pos = next;
        }
        return null;
    }

    private static String header(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
