/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Update check (the app's AppApi.getVersion) and the download of the release it announces.
 * A client older than the release gets the release (version, desc, force, download URL and the
 * APK's exact size); an up-to-date client gets a non-zero code, which the app shows as
 * "already the latest version".
 */
package standin;

class UpdateApi {

    static final int ALREADY_LATEST = 1007;

    private final State state;

    UpdateApi(State state) {
        this.state = state;
    }

    void register(StandInServer server) {
        server.route("static/v2.1/apps/tools/android/version.json", this::version)
                .route("static/apps/tools/android/{file}", this::download);
    }

    /** F version (the installed versionName), market, os_ver, model. */
    private Reply version(Call c) throws Exception {
        String installed = c.require("version", "缺少版本号");
        ToolState.Release release = state.tools.release;
        if (ToolState.compareVersions(release.version, installed) <= 0) {
            throw new ApiError(ALREADY_LATEST, "已是最新版本");
        }
        byte[] apk = state.tools.apk();
        return Reply.ok(Reply.obj(
                "version", release.version,
                "desc", release.desc,
                "force", release.force,
                "download", c.baseUrl() + "static/apps/tools/android/" + state.tools.apkFileName(),
                "size", apk.length));
    }

    private Reply download(Call c) throws Exception {
        if (!state.tools.apkFileName().equals(c.pathParams.get("file"))) {
            return Reply.envelope(404, ApiError.NOT_FOUND, "no such file", null);
        }
        return Reply.raw("application/vnd.android.package-archive", state.tools.apk());
    }
}
