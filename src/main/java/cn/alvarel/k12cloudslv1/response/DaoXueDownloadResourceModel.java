/*
 * Resource list wrapped in a data object, with every field kept as a String, including id and
 * file_size.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DaoXueDownloadResourceModel {
    @Expose private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        @Expose private List<ResourceListEntity> resource_list;

        public List<ResourceListEntity> getResource_list() {
            return resource_list;
        }

        public static class ResourceListEntity {
            @Expose private String file_key;
            /**
             * file_size is a string, so callers must parse it before doing arithmetic. A missing
             * key gives null rather than 0.
             */
            @Expose private String file_size;
            @Expose private String file_type;
            @Expose private String file_url;
            @Expose private String id;
            /**
             * m3u8 sits beside file_url as a second location string, and which one gets used is
             * decided outside this model.
             */
            @Expose private String m3u8;
            /**
             * sha1 is only stored, and nothing here compares it with downloaded bytes.
             */
            @Expose private String sha1;
            @Expose private String title;

            public String getFile_key() {
                return file_key;
            }

            public String getFile_size() {
                return file_size;
            }

            public String getFile_type() {
                return file_type;
            }

            public String getFile_url() {
                return file_url;
            }

            public String getId() {
                return id;
            }

            public String getM3u8() {
                return m3u8;
            }

            public String getSha1() {
                return sha1;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
