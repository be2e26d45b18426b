/*
 * Groups the content of one titled page: a URL, four lists of Model items, a single image with its
 * jump target, and a list of AdModel banners. All of it is plain state that is set and read
 * through accessors. The setters store the list references they are given without copying them, so
 * the caller and this object share the same list instances.
 */
package com.talmevia.sc.model;

import java.util.List;

public class Data {
    private String title;
    private String url;
    /**
     * The four Model lists are separate, each stays null until it is set, and Data never merges or
     * checks them.
     */
    private List<Model> listOne;
    private List<Model> listTwo;
    private List<Model> listThree;
    private List<Model> listFour;
    private String imgUrl;
    private String imgJump;
    /**
     * adModelList starts null, unlike the list in EssayModel, which starts empty, so callers must
     * check it before they iterate.
     */
    private List<AdModel> adModelList;

    /**
     * adModelList is left out, and each other list prints through its own toString, or as null if
     * it was never set.
     */
    @Override
    public String toString() {
        return "Data{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", imgJump='" + imgJump + '\'' +
                ", listOne=" + listOne +
                ", listTwo=" + listTwo +
                ", listThree=" + listThree +
                ", listFour=" + listFour +
                '}';
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it also shows up in this
     * object.
     */
    public List<AdModel> getAdModelList() {
        return adModelList;
    }

    public void setAdModelList(List<AdModel> adModelList) {
        this.adModelList = adModelList;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getImgJump() {
        return imgJump;
    }

    public void setImgJump(String imgJump) {
        this.imgJump = imgJump;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Model> getListOne() {
        return listOne;
    }

    public void setListOne(List<Model> listOne) {
        this.listOne = listOne;
    }

    public List<Model> getListTwo() {
        return listTwo;
    }

    public void setListTwo(List<Model> listTwo) {
        this.listTwo = listTwo;
    }

    public List<Model> getListThree() {
        return listThree;
    }

    public void setListThree(List<Model> listThree) {
        this.listThree = listThree;
    }

    public List<Model> getListFour() {
        return listFour;
    }

    public void setListFour(List<Model> listFour) {
        this.listFour = listFour;
    }
}
