/*
 * Holds one cached network result as five String fields, with no behavior beyond getters and
 * setters. The no-argument constructor leaves every field null, and the url-only constructor
 * leaves the other four null.
 */
package cn.alvarel.k12cloudslv1.db.cache;

/**
 * 网络请求的缓存，按url保存
 */
public class HttpCacheModel {

    private String url;
    private String result;
    private String extra;
    private String extra2;
    private String md5;

    public HttpCacheModel() {
    }

    public HttpCacheModel(String url) {
        this.url = url;
    }

    /**
     * Arguments are taken in field order: url, result, extra, extra2, md5.
     */
    public HttpCacheModel(String url, String result, String extra, String extra2, String md5) {
        this.url = url;
        this.result = result;
        this.extra = extra;
        this.extra2 = extra2;
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
