/* Stand-in for rxdownload3 (not served): one download, a URL saved under savePath/saveName. */
package zlc.season.rxdownload3.core;

public class Mission {
    private String url, tag, saveName, savePath;

    public Mission(String url) {
        this.url = url;
        this.tag = url;
        this.saveName = url.substring(url.lastIndexOf('/') + 1);
        this.savePath = "";
    }

    public Mission(Mission other) {
        this.url = other.url;
        this.tag = other.tag;
        this.saveName = other.saveName;
        this.savePath = other.savePath;
    }

    public String getUrl() { return url; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getSaveName() { return saveName; }
    public void setSaveName(String saveName) { this.saveName = saveName; }
    public String getSavePath() { return savePath; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
}
