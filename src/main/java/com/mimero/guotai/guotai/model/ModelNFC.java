/*
 * Plain mutable holder for one tag reading: four strings filled in by NfcUtils and copied into the
 * extras that sendNfcInfo broadcasts. Each field stays null until it is set.
 */
package com.mimero.guotai.guotai.model;

public class ModelNFC {
    /**
     * Hex form of the tag's ID, or an empty string when no tag was held at read time.
     */
    private String uid;
    private String sample_random;
    /**
     * Hex of the token reply without its first byte; empty when the exchange failed.
     */
    private String tag_token;
    /**
     * Hex of the seven helper-data reads joined in address order; a failed read adds nothing.
     */
    private String tag_helper_dat;

    public ModelNFC() {

    }

    public ModelNFC(String uid, String sample_random, String tag_token, String tag_helper_dat) {
        this.uid = uid;
        this.sample_random = sample_random;
        this.tag_token = tag_token;
        this.tag_helper_dat = tag_helper_dat;
    }

    @Override
    public String toString() {
        return "ModelNFC{" +
                "uid='" + uid + '\'' +
                ", sample_random='" + sample_random + '\'' +
                ", tag_token='" + tag_token + '\'' +
                ", tag_helper_dat='" + tag_helper_dat + '\'' +
                '}';
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSample_random() {
        return sample_random;
    }

    public void setSample_random(String sample_random) {
        this.sample_random = sample_random;
    }

    public String getTag_token() {
        return tag_token;
    }

    public void setTag_token(String tag_token) {
        this.tag_token = tag_token;
    }

    public String getTag_helper_dat() {
        return tag_helper_dat;
    }

    public void setTag_helper_dat(String tag_helper_dat) {
        this.tag_helper_dat = tag_helper_dat;
    }
}
