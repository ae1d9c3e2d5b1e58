/*
 * List of entries, each carrying server fields and a list of DaoXueResourceModel objects from the
 * database package.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModel;

public class DaoXueIndexLeftModel {
    @Expose private List<DaoXueIndexLeftModel.SpecialEntity> special;

    public List<DaoXueIndexLeftModel.SpecialEntity> getSpecial() {
        return special;
    }

    /**
     * Java serialization of an entry also serializes the elements of its list. It fails with
     * NotSerializableException if those elements are not Serializable.
     */
    public static class SpecialEntity implements Serializable {
        /**
         * Has a setter, so callers can attach rows after parsing. It is null until then unless the
         * JSON holds this key.
         */
        @Expose private List<DaoXueResourceModel> daoXueResourceModels;
        @Expose private int id;
        @Expose private int is_toa;
        @Expose private String name;
        /**
         * expand defaults to false when absent.
         */
        @Expose private boolean expand;

        public List<DaoXueResourceModel> getDaoXueResourceModels() {
            return daoXueResourceModels;
        }

        public void setDaoXueResourceModels(List<DaoXueResourceModel> daoXueResourceModels) {
            this.daoXueResourceModels = daoXueResourceModels;
        }

        public int getId() {
            return id;
        }

        public int getIs_toa() {
            return is_toa;
        }

        public String getName() {
            return name;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }
    }
}
