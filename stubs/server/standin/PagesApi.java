/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Web pages the account screens open: the end-user licence agreement (register screen) and the
 * page the real-name check returns to when it is done.
 */
package standin;

class PagesApi {

    void register(StandInServer server) {
        server.route("static/agreement.html", c -> Reply.html(page("最终用户使用许可协议",
                "<p>欢迎使用主播工具。注册并使用本软件即表示您同意遵守平台的直播规范，"
                        + "对自己发布的内容负责，并妥善保管账号和密码。</p>")))
                .route("cert/return", c -> Reply.html(page("实名认证", "<p>认证已完成，请返回应用查看结果。</p>")));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
