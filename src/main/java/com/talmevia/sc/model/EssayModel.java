/*
 * Represents one article item that Gson maps from JSON keys such as SingleSelectedID, ArticleName
 * and ReadingQuantity. It also holds a list of AdModel entries that has no SerializedName, so Gson
 * maps that list under its field name, adModels. The reading quantity and the add time stay as
 * strings, so callers must do any number or date handling.
 */
package com.talmevia.sc.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EssayModel {
    /**
     * Gson fills singleID from the key SingleSelectedID. The field name can change, but the
     * annotation value must still match the key in the JSON.
     */
    @SerializedName("SingleSelectedID")
    private int singleID;
    @SerializedName("ArticleName")
    private String articleName;
    @SerializedName("SingImg")
    private String singImg;
    /**
     * weight is a plain int, so a Weight key missing from the JSON leaves it at 0.
     */
    @SerializedName("Weight")
    private int weight;
    @SerializedName("Author")
    private String author;
    @SerializedName("SupplierName")
    private String supplierName;
    @SerializedName("ReadingQuantity")
    private String readingQuantity;
    @SerializedName("AddTime")
    private String addTime;

    /**
     * The list starts as an empty ArrayList, so getAdModels returns null only if setAdModels has
     * been given null.
     */
    private List<AdModel> adModels=new ArrayList<>();

    public List<AdModel> getAdModels() {
        return adModels;
    }

    public void setAdModels(List<AdModel> adModels) {
        this.adModels = adModels;
    }

    public int getSingleID() {
        return singleID;
    }

    public void setSingleID(int singleID) {
        this.singleID = singleID;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getArticleName() {
        return articleName;
    }

    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }

    public String getSingImg() {
        return singImg;
    }

    public void setSingImg(String singImg) {
        this.singImg = singImg;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getReadingQuantity() {
        return readingQuantity;
    }

    public void setReadingQuantity(String readingQuantity) {
        this.readingQuantity = readingQuantity;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }


}
