/*
 * Holds a user record read from JSON, made of email, mobile, nick name, file, file_up and
 * preview_url strings and the kid, tod_domain and token values. All fields are Strings with
 * getters only and are filled by Gson through reflection, so a key missing from the response makes
 * its getter return null.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class User {
    @Expose private String email;
    @Expose private String file;
    @Expose private String file_up;
    @Expose private String kid;
    @Expose private String mobile;
    @Expose private String nick_name;
    @Expose private String preview_url;
    @Expose private String tod_domain;
    @Expose private String token;

    public String getEmail() {
        return email;
    }

    public String getFile() {
        return file;
    }

    public String getFile_up() {
        return file_up;
    }

    public String getKid() {
        return kid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public String getTod_domain() {
        return tod_domain;
    }

    public String getToken() {
        return token;
    }
}
