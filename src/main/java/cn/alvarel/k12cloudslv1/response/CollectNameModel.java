/*
 * Serializable record of a name, a stuId and two flags. Every setter returns this, so values can
 * be chained, for example new CollectNameModel().setName(n).setStuId(id).setCollected(true).
 */
package cn.alvarel.k12cloudslv1.response;

import java.io.Serializable;

public class CollectNameModel implements Serializable {
    private String name;
    /**
     * The getter is isCollected(). Unset, this reads false, the same as isTempBinding.
     */
    private boolean isCollected;
    private String stuId;
    private boolean isTempBinding; // 临时的绑定

    public String getName() {
        return name;
    }

    public CollectNameModel setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public CollectNameModel setCollected(boolean collected) {
        isCollected = collected;
        return this;
    }

    public String getStuId() {
        return stuId;
    }

    public CollectNameModel setStuId(String stuId) {
        this.stuId = stuId;
        return this;
    }

    public boolean isTempBinding() {
        return isTempBinding;
    }

    public CollectNameModel setTempBinding(boolean tempBinding) {
        isTempBinding = tempBinding;
        return this;
    }
}
