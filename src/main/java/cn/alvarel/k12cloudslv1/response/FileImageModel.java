/*
 * Pairs a file path with a checked flag. The two-argument constructor sets both, while the empty
 * one leaves the path null and the flag false.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class FileImageModel {
    @Expose private String filePath;
    @Expose private boolean checked;

    public FileImageModel() {
    }

    public FileImageModel(String filePath, boolean checked) {
        this.filePath = filePath;
        this.checked = checked;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
