/*
 * Holds one advertisement entry, an image path and a jump target, which Gson reads from and writes
 * to JSON under the keys AdImgPath and AdJump.
 */
package com.talmevia.sc.model;

import com.google.gson.annotations.SerializedName;

public class AdModel {
    @SerializedName("AdImgPath")
    private String adImgPath;

    @SerializedName("AdJump")
    private String adJump;

    /**
     * The empty constructor leaves both fields null until the setters run.
     */
    public AdModel() {

    }

    public AdModel(String adImgPath, String adJump) {
        this.adImgPath = adImgPath;
        this.adJump = adJump;
    }

    public String getAdImgPath() {
        return adImgPath;
    }

    public void setAdImgPath(String adImgPath) {
        this.adImgPath = adImgPath;
    }

    public String getAdJump() {
        return adJump;
    }

    public void setAdJump(String adJump) {
        this.adJump = adJump;
    }
}
