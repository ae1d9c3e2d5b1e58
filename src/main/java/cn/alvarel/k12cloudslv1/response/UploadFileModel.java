/*
 * Reads the url field from an upload response, with no setter.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class UploadFileModel {
    @Expose private String url;

    public String getUrl() {
        return url;
    }
}
