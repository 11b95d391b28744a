package com.galdaria.webapp.modes;

import java.io.Serializable;

/**
 * Serializable holder for an ad: a status code, plus a Datas block with the ad link, picture and
 * delay time.
 */
public class AdveMode implements Serializable {
    private String code;
    private Datas datas;

    public String getCode() {
        return code;
    }

    public Datas getDatas() {
        return datas;
    }

    /**
     * Serializable as well, so the whole object can be serialized with its nested data.
     */
    public static class Datas implements Serializable {
        private String ad_url, ad_pic;
        private long ad_delay_time;

        public String getAd_url() {
            return ad_url;
        }

        public String getAd_pic() {
            return ad_pic;
        }

        public long getAd_delay_time() {
            return ad_delay_time;
        }
    }
}
