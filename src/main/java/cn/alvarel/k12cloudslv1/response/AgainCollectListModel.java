/*
 * Serializable wrapper around one list of ServerToPadModel entries. The getter returns the stored
 * list itself and the setter keeps the caller's list, so nothing is copied either way.
 */
package cn.alvarel.k12cloudslv1.response;

import java.io.Serializable;
import java.util.List;

public class AgainCollectListModel implements Serializable {

    private List<ServerToPadModel> toPadModels;

    public List<ServerToPadModel> getToPadModels() {
        return toPadModels;
    }

    public void setToPadModels(List<ServerToPadModel> toPadModels) {
        this.toPadModels = toPadModels;
    }
}
