/*
 * Produces a rotated view of one frame from its original data and an accumulated angle, so each
 * call works from the original data rather than a previous result. setRotateAngle adds to the
 * stored angle modulo 360. getRotateData maps 0, 90, 180 and 270 to a copy, a right quarter turn,
 * a two-axis flip and a left quarter turn; any other angle yields an all-zero frame.
 */
package com.pelderex.pixelpurse.dto;

import com.pelderex.pixelpurse.utils.ArraysUtil;

import static com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface.BOARD_COLUMN;
import static com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface.BOARD_ROW;

/**
 * 保存旋转状态
 * 
 *
 */

public class FrameRotateStatusDto
{
    private int index;
    private int[][] originFrameData;
    private int rotateAngle;

    public FrameRotateStatusDto(int index, int[][] originFrameData, int rotateAngle)
    {
        this.index = index;
        // The array is stored as given, with no copy made here.
        this.originFrameData = originFrameData;
        this.rotateAngle = rotateAngle;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int[][] getOriginFrameData()
    {
        return originFrameData;
    }

    public void setOriginFrameData(int[][] originFrameData)
    {
        this.originFrameData = originFrameData;
    }

    public int getRotateAngle()
    {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle)
    {
        // Adds rather than replaces: 270 followed by 180 gives 450 % 360 = 90.
        this.rotateAngle += rotateAngle;
        this.rotateAngle %= 360;
    }

    public int[][] getRotateData()
    {
        int[][] result;

        switch (rotateAngle)
        {
            case 0:
            {
                result = ArraysUtil.copy(getOriginFrameData());
                break;
            }
            case 90:
            {
                result = rotate90Degree(false);
                break;
            }
            case 180:
            {
                result = flipHorizontalAndVertical();
                break;
            }
            case 270:
            {
                result = rotate90Degree(true);
                break;
            }
            default:
            {
                result = new int[BOARD_ROW][BOARD_COLUMN];
            }
        }

        return result;
    }

    // 上下左右翻转
    public int[][] flipHorizontalAndVertical()
    {
        int[][] data = ArraysUtil.copy(getOriginFrameData());
        int temp;

        for (int i = 0; i < data.length; i++)
        {
            int len = BOARD_COLUMN;
            // 左右翻转
            for (int j = 0; j < 16; j++)
            {
                temp = data[i][j];
                data[i][j] = data[i][len - j - 1];
                data[i][len - j - 1] = temp;
            }
        }

        for (int j = 0; j < BOARD_COLUMN; j++)
        {
            int len = data.length;
            // 上下翻转
            for (int i = 0; i < 8; i++)
            {
                temp = data[i][j];
                data[i][j] = data[len - i - 1][j];
                data[len - i - 1][j] = temp;
            }
        }

        return data;
    }

    // 数组旋转90度
    private int[][] rotate90Degree(boolean rotateLeft)
    {
        int[][] data = ArraysUtil.copy(getOriginFrameData());
        int size = BOARD_COLUMN;
        // 只占一帧
        int nUnit = BOARD_ROW;
        // The square that is turned has side min(BOARD_COLUMN, BOARD_ROW).
        if (size > nUnit)
        {
            size = nUnit;
        }
        int offest = 0;
        int start_index = offest + 8;

        // 把其他清空
        for (int i = 0; i < BOARD_ROW; i++)
        {
            for (int j = offest; j < BOARD_COLUMN; j++)
            {
                // Only columns 8 through 23 keep their values; every cell outside that band is
                // zeroed first.
                if (j < start_index || j > 24 - 1)
                {
                    data[i][j] = 0;
                }
            }
        }

        // Rings are turned from the outside in, and each step moves four cells one quarter turn.
        // Every column index gets + 8 so the square sits in the kept band. When turning right, for
        // example, the cell at (size - 1 - j, i) moves into (i, j).
        for (int i = 0; i < size / 2; i++)
        {
            for (int j = i + 1; j < (size - i); j++)
            {
                if (rotateLeft)
                { // 向左
                    int tmp = data[i][j + 8];
                    data[i][j + 8] = data[j][size - 1 - i + 8];
                    data[j][size - 1 - i + 8] = data[size - 1 - i][size - 1 - j + 8];
                    data[size - 1 - i][size - 1 - j + 8] = data[size - 1 - j][i + 8];
                    data[size - 1 - j][i + 8] = tmp;
                }
                else
                { // 向右
                    int tmp = data[i][j + 8];
                    data[i][j + 8] = data[size - 1 - j][i + 8];
                    data[size - 1 - j][i + 8] = data[size - 1 - i][size - 1 - j + 8];
                    data[size - 1 - i][size - 1 - j + 8] = data[j][size - 1 - i + 8];
                    data[j][size - 1 - i + 8] = tmp;
                }

            }
        }

        return data;
    }
}
