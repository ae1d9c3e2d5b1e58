/*
 * Each method allocates a new width*height*3/2 array, writes the Y plane first and the interleaved
 * chroma pairs after it, and only reads the input. width and height describe the input frame; the
 * 90 and 270 outputs are height wide and width high.
 */
package cn.alvarel.k12cloudslv1.live;

/**
 * Rotates NV21 frames by 90, 180 or 270 degrees.
 */
public class Nv21Rotator {
    public static byte[] rotate90(byte[] nv21, int width, int height) {
 
		byte[] nv21_rotated = new byte[width * height * 3 / 2];

		
		int k = 0;
		
		// Reads input column i from bottom to top, so column 0 becomes output row 0. With width 4
		// and height 2, the output starts with nv21[4] and then nv21[0].
		for (int i = 0; i < width; i++) {
			for (int j = height - 1; j >= 0; j--) {
				nv21_rotated[k++] = nv21[j * width + i]; 
			}
		}

		
		int uvHeight = height / 2;

		k = width * height * 3 / 2 - 1;

		
		for (int i = width - 1; i > 0; i = i - 2) {
			for (int j = 0; j < uvHeight; j++) {
				nv21_rotated[k--] = nv21[width * height + j * width + i];	
				
				nv21_rotated[k--] = nv21[width * height + j * width + (i - 1)]; 
				
			}
			
		}
		return nv21_rotated;

	}

	public static byte[] rotate180(byte[] nv21, int width, int height) {
 
		byte[] nv21_rotated = new byte[width * height * 3 / 2];

		int k = 0;
		// Reversing the Y bytes turns the image by 180 degrees. The chroma loop reverses the order
		// of the pairs but keeps the byte order inside each pair.
		for (int i = width * height - 1; i >= 0; i--) {
			nv21_rotated[k++] = nv21[i];
		}
		
		for (int i = width * height * 3 / 2 - 1; i >= width * height; i = i - 2) {
			nv21_rotated[k++] = nv21[i - 1]; 
			nv21_rotated[k++] = nv21[i]; 
		}

		return nv21_rotated;

	}

	public static byte[] rotate270(byte[] nv21, int width, int height) {

		byte[] nv21_rotated = new byte[width * height * 3 / 2];

			int temp = 0;
			int k = 0;
		// Works like rotate90, except columns are taken from right to left and each column is read
		// from top to bottom.
		for (int i = width - 1; i >= 0; i--) {
			for (int j = 0; j < height; j++) {
				nv21_rotated[k++] = nv21[j * width + i];
			}
		}

		temp = width * height;
		for (int i = width - 1; i > 0; i = i - 2) {

			for (int j = 0; j < height / 2; j++) {

				nv21_rotated[temp++] = nv21[width * height + j * width + (i - 1)] ; //V
				nv21_rotated[temp++] = nv21[width * height + j * width + i];  //U
			
			}
		}		return nv21_rotated;

	}
}
