/*
 * Builds the fixed header that starts every packet FileSender sends. The header is a command-type
 * string followed by three 4-byte little-endian integers. getHeadByte writes, in order, the
 * command type, the length, the count and the packet number. The length comes before the count
 * even though both constructors take the count first. With the default type "02" the header is 2 +
 * 12 = 14 bytes.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SocketHead implements Serializable {


  private String commdType;
  private int packageCount;
  private int packageLength;
  private int packageNumber;


  public SocketHead(String commdType, int packageCount, int packageLength, int packageNumber) {
    this.commdType = commdType;
    this.packageCount = packageCount;
    this.packageLength = packageLength;
    this.packageNumber = packageNumber;
  }

  /**
   * Uses command type "02", the only form FileSender calls.
   */
  public SocketHead(int packageCount, int packageLength, int packageNumber) {
    this.commdType = "02";
    this.packageCount = packageCount;
    this.packageLength = packageLength;
    this.packageNumber = packageNumber;
  }

  public String getCommdType() {
    return commdType;
  }

  public void setCommdType(String commdType) {
    this.commdType = commdType;
  }

  public int getPackageCount() {
    return packageCount;
  }

  public void setPackageCount(int packageCount) {
    this.packageCount = packageCount;
  }

  public int getPackageLength() {
    return packageLength;
  }

  public void setPackageLength(int packageLength) {
    this.packageLength = packageLength;
  }

  public int getPackageNumber() {
    return packageNumber;
  }

  public void setPackageNumber(int packageNumber) {
    this.packageNumber = packageNumber;
  }

  /**
   * Lowest byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}. The byte cast keeps only the
   * low 8 bits, so sign extension of negative values does not matter.
   */
  public byte[] intToByteArray(int a) {
    byte[] ret = new byte[4];
    ret[3] = (byte) ((a & 0xFF000000) >> 24);
    ret[2] = (byte) ((a & 0x00FF0000) >> 16);
    ret[1] = (byte) ((a & 0x0000FF00) >> 8);
    ret[0] = (byte) ((a & 0x000000FF));
    return ret;
  }

  public byte[] getHeadByte() throws UnsupportedEncodingException {
    return concatAll(commdType.getBytes("UTF-8"), intToByteArray(packageLength), intToByteArray
            (packageCount), intToByteArray(packageNumber));
  }

  /**
   * Allocates once from the summed lengths, then copies the arrays in argument order, e.g. {1,2}
   * and {3} give {1,2,3}.
   */
  public static byte[] concatAll(byte[] first, byte[]... rest) {
    int totalLength = first.length;
    for (byte[] array : rest) {
      totalLength += array.length;
    }
    byte[] result = Arrays.copyOf(first, totalLength);
    int offset = first.length;
    for (byte[] array : rest) {
      System.arraycopy(array, 0, result, offset, array.length);
      offset += array.length;
    }
    return result;
  }

}
