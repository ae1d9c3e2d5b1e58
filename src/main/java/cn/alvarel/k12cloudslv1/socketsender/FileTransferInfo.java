/*
 * Holds one file's transfer details: its name, path, optional UUID and display name, plus the
 * resume point (sendIndex) and chunk count that FileSender reads and sets. Size is read from disk
 * on each call rather than stored.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import android.text.TextUtils;

import java.io.File;

public class FileTransferInfo {

  private String fileName;
  private String filePath;
  private int sendIndex;
  private String uuid;
  private String displayName;
  private int packetCount;

  /**
   * The UUID matters to FileSender: only files with one are registered with SocketSenderManager.
   */
  public FileTransferInfo(String fileName, String filePath, String uuid, String displayName) {
    this.fileName = fileName;
    this.filePath = filePath;
    this.uuid = uuid;
    this.displayName = displayName;

  }

  public FileTransferInfo(String fileName, String filePath) {
    this.fileName = fileName;
    this.filePath = filePath;
  }

  /**
   * Returns 0 for an empty path, and 0 for a missing file, since File.length() reports 0 then.
   */
  public long getFileSize() {
    long fileSize = 0;
    if (!TextUtils.isEmpty(filePath)) {
      try {
        fileSize = new File(filePath).length();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return fileSize;
  }

  public void setPacketCount(int packetCount) {
    this.packetCount = packetCount;
  }

  /**
   * Last packet number already sent; 0 means start from the beginning, header included.
   */
  public int getSendIndex() {
    return sendIndex;
  }

  public void setSendIndex(int sendIndex) {
    this.sendIndex = sendIndex;
  }

  public String getUuid() {
    return uuid;
  }

  public String getFileName() {
    return fileName;
  }


  public String getFilePath() {
    return filePath;
  }

  public String getDisplayName() {
    return displayName;
  }
}
