package com.galdaria.webapp.modes;

/**
 * Serves both as the EventBus event that starts an update check and as the Gson type of the
 * response. MainActivity compares datas.version_code with the installed versionCode.
 */
public class CheckUpdate {
    private String code;
    private Datas datas;

    public String getCode() {
        return code;
    }

    public Datas getDatas() {
        return datas;
    }

    public static class Datas {
        private int version_code;
        private String download_url;

        public int getVersion_code() {
            return version_code;
        }

        public String getDownload_url() {
            return download_url;
        }
    }
}
