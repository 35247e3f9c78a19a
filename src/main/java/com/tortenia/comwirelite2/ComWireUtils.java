/*
 * Converts drawing data into packed pixel words, removes duplicate frames, builds the frame
 * sequence and computes an Adler-32 style checksum. Each color is mapped to its index in
 * ColorPlateSelectedView.colorsActual, and four indices are joined into one word. ComWireData then
 * takes these words, the distinct-frame list and the checksum. Frame equality is decided by MD5
 * digests of the words' byte form, so deduplication and the sequence share one comparison.
 */
package com.tortenia.comwirelite2;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.dto.AbcDataDto;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.ui.widget.ColorPlateSelectedView;
import com.pelderex.pixelpurse.utils.ArraysUtil;
import com.pelderex.pixelpurse.utils.ByteHexHelper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ComWireUtils {
    public static List<int[]> getFramesDataFromDto(DrawingBoardDataDto data) {
        List<int[]> result = new ArrayList<>();
        for (int k = 0; k < data.getFrameCount(); k++) {
            int[] frameData = convertDtoDataToOriginData(data.getFrameDataWithColorVaule(k));
            int[] tempData = new int[frameData.length / 4];

            for (int i = 0; i < tempData.length; i++) {
                StringBuffer buffer = new StringBuffer();
                // Indices are appended from the fourth of each group down to the first, so the
                // last pixel leads the string: pixels 1, 2, 3, 4 yield "4321" for convertHexToint.
                for (int j = 3; j >= 0; j--) {
                    buffer.append(frameData[i * 4 + j]);
                }
                tempData[i] = ByteHexHelper.convertHexToint(buffer.toString());
            }
            result.add(tempData);
        }

        return result;
    }

    /**
     * Uses the same packing as one frame of getFramesDataFromDto, applied to the AbcDataDto's
     * single grid.
     */
    public static int[] getFrameDataFromAbcDataDto(AbcDataDto data) {
        int[] frameData = convertDtoDataToOriginData(data.getDataWithColorValue());
        int[] tempData = new int[frameData.length / 4];

        for (int i = 0; i < tempData.length; i++) {
            StringBuffer buffer = new StringBuffer();
            for (int j = 3; j >= 0; j--) {
                buffer.append(frameData[i * 4 + j]);
            }
            tempData[i] = ByteHexHelper.convertHexToint(buffer.toString());
        }
        return tempData;
    }

    private static int[] convertDtoDataToOriginData(int[][] data) {
        int[] tempData = ArraysUtil.convertToOneDimensionArray(data);
        int[] result = new int[tempData.length];
        for (int i = 0; i < tempData.length; i++) {
            result[i] = convertColorToPixelData(tempData[i]);

        }
        return result;

    }

    private static int convertColorToPixelData(int color) {

        for (int i = 0; i < ColorPlateSelectedView.colorsActual.length; i++) {

            // Each palette entry's resource is resolved to a color on every call, so
            // AppContext.mAppContext must be set first; the first matching index wins.
            if (color == AppContext.mAppContext.getResources().getColor(ColorPlateSelectedView.colorsActual[i])) {
                return i;
            }
        }
        // A color not in the palette maps to 0, the same as the first palette entry.
        return 0;
    }

    protected static byte[] convertIntArryToByte(int[] data) {
        StringBuffer buffer = new StringBuffer();
        for (int d : data) {
            buffer.append(ByteHexHelper.convertIntToHex(d));
        }
        return ByteHexHelper.hexStringToBytes(buffer.toString());
    }

    /**
     * Compares the hex forms of both MD5 digests; any exception leaves the result false, so the
     * frames count as different.
     */
    protected static boolean isBytesSame(int[] first, int[] second) {
        boolean result = false;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            result = ByteHexHelper.bytesToHexString(md5.digest(convertIntArryToByte(first))).equals(
                    ByteHexHelper.bytesToHexString(md5.digest(convertIntArryToByte(second))))
                    ;
        } catch (Exception e) {

        }

        return result;
    }


    /**
     * Keeps the first of each group of equal frames, in input order; the inner loop does not stop
     * at a match, so every kept frame is compared.
     */
    protected static List<int[]> getNoSameFramesData(List<int[]> datas) {
        List<int[]> result = new ArrayList<>();
        for (int[] data : datas) {
            boolean isExist = false;
            for (int[] d : result) {
                if (isBytesSame(d, data)) {
                    isExist = true;
                }
            }
            if (!isExist) {
                result.add(data);
            }
        }
        return result;
    }

    protected static int[] getFrameSequnce(List<int[]> datas) {

        int[] result = new int[datas.size()];
        List<int[]> modeData = getNoSameFramesData(datas);
        for (int i = 0; i < modeData.size(); i++) {
            for (int j = 0; j < datas.size(); j++) {
                if (isBytesSame(datas.get(j), modeData.get(i))) {
                    // Each frame gets the 1-based position of its distinct copy; a frame that
                    // matches none keeps 0.
                    result[j] = i + 1;
                }
            }
        }

        return result;
    }

    public static boolean isExceedModelNumbers(DrawingBoardDataDto dataDto) {
        List<int[]> framseData = getFramesDataFromDto(dataDto);
        List<int[]> modeData = getNoSameFramesData(framseData);
        // Fifteen distinct frames are allowed; a sixteenth makes this true.
        return modeData.size() > 15;
    }

    protected static int getCheckSum(List<int[]> datas) {
        return getCheckSum(ArraysUtil.contactArrays(datas));
    }

    protected static int getCheckSum(int[] data) {
        return adler32(splitOneIntToFour(data));
    }

     /**
      * Reads the input as nibble pairs, low nibble first, and ignores a trailing odd element; with
      * no input the result is 1.
      */
     static int adler32(int[] datas) {
        int frame_size = datas.length / 2;
        int sum1 = 1;
        int sum2 = 0;
        for (int i = 0; i < frame_size; i++) {
            int data_out = 0;
            data_out |= datas[i * 2];
            // Shift binds tighter than |: nibbles 3 and 4 form 0x43 = 67, so from the start sum1
            // becomes 68 and sum2 becomes 68, giving 0x00440044.
            data_out = (data_out | datas[i * 2 + 1] << 4) & 0xff;
            sum1 = (sum1 + data_out) % 65521;
            sum2 = (sum2 + sum1) % 65521;
        }

        return sum2 << 16 | sum1;
    }

    private static int[] splitOneIntToFour(int[] data) {
        int result[] = new int[data.length * 4];
        for (int i = 0; i < data.length; i++) {
            int[] temp = splitOneIntToFour(data[i]);
            result[i * 4] = temp[0];
            result[i * 4 + 1] = temp[1];
            result[i * 4 + 2] = temp[2];
            result[i * 4 + 3] = temp[3];
        }
        return result;
    }

    /**
     * Takes the last four hex characters of the value, least significant first, so the hex string
     * must be at least four characters long or substring throws.
     */
    private static int[] splitOneIntToFour(int value) {
        int[] result = new int[4];
        String byteData = ByteHexHelper.convertIntToHex(value);
        result[0] = ByteHexHelper.convertHexToint("0" + byteData.substring(byteData.length() - 1, byteData.length()));
        result[1] = ByteHexHelper.convertHexToint("0" + byteData.substring(byteData.length() - 2, byteData.length() - 1));
        result[2] = ByteHexHelper.convertHexToint("0" + byteData.substring(byteData.length() - 3, byteData.length() - 2));
        result[3] = ByteHexHelper.convertHexToint("0" + byteData.substring(byteData.length() - 4, byteData.length() - 3));
        return result;
    }

}
