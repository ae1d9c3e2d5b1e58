/*
 * Describes one region choice, with a display name, a router string, a user center host and a
 * checked flag. It is Serializable with a fixed version id and has no @Expose marks. Instances
 * come from one of three constructors, and the setters can change them afterwards.
 */
package cn.alvarel.k12cloudslv1.response;

import java.io.Serializable;

public class RegionModel implements Serializable {
    /**
     * The fixed id is compared with the id in the stream on deserialization, and a changed value
     * makes earlier serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7496785988060508709L;
    private String regionName;
    private String router;
    private String user_center_host;
    /**
     * Defaults to false, and only the four-argument constructor or setChecked sets it to true.
     */
    private boolean checked;

    public RegionModel() {
    }

    /**
     * Leaves checked at false, so a region built this way starts unselected.
     */
    public RegionModel(String regionName, String router, String user_center_host) {
        this.regionName = regionName;
        this.router = router;
        this.user_center_host = user_center_host;
    }

    public RegionModel(String regionName, String router, String user_center_host, boolean checked) {
        this.regionName = regionName;
        this.router = router;
        this.user_center_host = user_center_host;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public String getUser_center_host() {
        return user_center_host;
    }

    public void setUser_center_host(String user_center_host) {
        this.user_center_host = user_center_host;
    }
}
