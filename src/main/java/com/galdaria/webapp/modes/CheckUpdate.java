package com.galdaria.webapp.modes;

/**
 * 检查更新事件，也是 api_update 的返回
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
