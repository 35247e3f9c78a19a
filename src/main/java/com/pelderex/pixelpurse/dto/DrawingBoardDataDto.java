/*
 * Holds an animation of pixel frames laid side by side in one 2D array, where cell [row][frame *
 * BOARD_COLUMN + col] belongs to frame number frame. frameCount is always recomputed from the
 * array width divided by BOARD_COLUMN whenever whole data is set. The frame-editing methods build
 * a wider or narrower array and replace frameData. For storage the grid travels as a JSON string:
 * the getter serialises frameData, and the setter parses a string back into frameData, while
 * frameData itself is excluded from JSON output.
 */
package com.pelderex.pixelpurse.dto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

import static com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface.BOARD_COLUMN;
import static com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface.BOARD_ROW;

/**
 * 画板显示数据
 * 
 */

public class DrawingBoardDataDto extends DataSupport implements Serializable
{
	/**
	 * 画板帧数
	 */
	private int frameCount = 1;
	/**
	 * 画板
	 */
	@JSONField(serialize = false)
	private int[][] frameData;

	/**
	 * Selected frame index. Inserting copies of frames is based on it, and deleteFrame clamps it
	 * into range.
	 */
	private int currentFrame = 0;

	/**
	 * Keeps the last string passed to the setter; the getter ignores it and rebuilds the string
	 * from frameData.
	 */
	private String frameDataString;
	
	private String dataId;
	
	/**
	 * Category value that LitePalUtils filters and counts by.
	 */
	private int type;

	public DrawingBoardDataDto()
	{
		super();
	}

	public DrawingBoardDataDto(int[][] frameData, int currentFrame)
	{
		super();
		setFrameData(frameData);
		setCurrentFrame(currentFrame);
	}

	public DrawingBoardDataDto(int[][] frameData)
	{
		this(frameData, 0);
	}

	public int getFrameCount()
	{
		return frameCount;
	}

	public void setFrameCount(int frameCount)
	{
		this.frameCount = frameCount;
	}

	public int[][] getFrameData()
	{
		return frameData;
	}

	public void setFrameData(int[][] frameData)
	{
		// Requires at least one row. Integer division drops any leftover columns: a width of 3 *
		// BOARD_COLUMN + 5 gives 3 frames.
		this.frameData = dataCopy(frameData);

		this.frameCount = this.frameData[0].length / BOARD_COLUMN;
	}

	public void createNewFrame()
	{
		// Appends an all-zero frame after the last one. For example, with 2 frames the width grows
		// from 2 to 3 * BOARD_COLUMN.
		int[][] data = new int[frameData.length][frameData[0].length + BOARD_COLUMN];
		frameCount += 1;
		for (int i = 0; i < frameData.length; i++)
		{
			System.arraycopy(frameData[i], 0, data[i], 0, frameData[0].length);
		}
		frameData = data;
	}

	public void createNewFrameFromOldFrame()
	{
		int[][] data = new int[frameData.length][frameData[0].length + BOARD_COLUMN];
		frameCount += 1;
		for (int i = 0; i < frameData.length; i++)
		{
			System.arraycopy(frameData[i], 0, data[i], 0, frameData[0].length);
			// After the increment, (frameCount - 1) * BOARD_COLUMN is the start of the new last
			// slot, so the current frame is duplicated at the end.
			System.arraycopy(frameData[i], currentFrame * BOARD_COLUMN, data[i], (frameCount - 1) * BOARD_COLUMN,
					BOARD_COLUMN);
		}
		frameData = data;
	}

	public void createNewFrameFromAssignFrame(int[][] mData)
	{
		// Inserts mData's single frame directly after currentFrame and shifts later frames right.
		// For example, with 3 frames and currentFrame 0, frame 0 is kept, mData fills slot 1, and
		// old frames 1 and 2 move to slots 2 and 3. getFrameCount() is already incremented, which
		// is why the tail length uses 2 + currentFrame. mData needs as many rows as frameData and
		// at least BOARD_COLUMN columns.
		int[][] data = new int[frameData.length][frameData[0].length + BOARD_COLUMN];
		frameCount += 1;
		for (int i = 0; i < frameData.length; i++)
		{
			System.arraycopy(frameData[i], 0, data[i], 0, (currentFrame + 1) * BOARD_COLUMN);
			System.arraycopy(mData[i], 0, data[i], (currentFrame + 1) * BOARD_COLUMN, BOARD_COLUMN);
			System.arraycopy(frameData[i], (currentFrame + 1) * BOARD_COLUMN, data[i],
					(currentFrame + 2) * BOARD_COLUMN, (getFrameCount() - (2 + currentFrame)) * BOARD_COLUMN);
		}
		frameData = data;
	}

	public void swap(int fromPosition, int toPosition)
	{
		if (fromPosition < frameCount && toPosition < frameCount)
		{
			// The destination frame is copied first because the next arraycopy overwrites it.
			int[][] toFrameData = getFrameDataCopy(toPosition);
			for (int i = 0; i < frameData.length; i++)
			{
				System.arraycopy(frameData[i], fromPosition * BOARD_COLUMN, frameData[i], toPosition * BOARD_COLUMN,
						BOARD_COLUMN);
				System.arraycopy(toFrameData[i], 0, frameData[i], fromPosition * BOARD_COLUMN, BOARD_COLUMN);
			}
		}
	}

	public void deleteFrame(int position)
	{
		// Deleting the only remaining frame is refused.
		if (position < frameCount && frameCount > 1)
		{
			int[][] data = new int[BOARD_ROW][(frameCount - 1) * BOARD_COLUMN];
			for (int i = 0; i < frameData.length; i++)
			{
				// Later frames are first shifted left over the deleted slot in place. The first
				// frameCount - 1 frames are then copied into a new array with BOARD_ROW rows. For
				// example, deleting frame 0 of 3 keeps old frames 1 and 2 as frames 0 and 1.
				System.arraycopy(frameData[i], (position + 1) * BOARD_COLUMN, frameData[i],
						position * BOARD_COLUMN, (frameCount - position - 1) * BOARD_COLUMN);
				System.arraycopy(frameData[i], 0, data[i], 0, (frameCount - 1) * BOARD_COLUMN);
			}
			frameData = data;
			frameCount -= 1;
			if (currentFrame >= frameCount)
			{
				currentFrame = frameCount - 1;
			}
		}
	}

	public int[][] getFrameDataCopy(int index)
	{
		// An index at or past frameCount yields an all-zero BOARD_ROW by BOARD_COLUMN grid.
		int[][] data = new int[BOARD_ROW][BOARD_COLUMN];
		if (index < frameCount)
		{
			for (int i = 0; i < frameData.length; i++)
			{
				System.arraycopy(frameData[i], index * BOARD_COLUMN, data[i], 0, BOARD_COLUMN);
			}
		}
		return data;
	}

	public int[][] getFrameDataWithColorVaule(int index)
	{
		int[][] data = new int[BOARD_ROW][BOARD_COLUMN];
		if (index < frameCount)
		{
			for (int i = 0; i < frameData.length; i++)
			{
				System.arraycopy(frameData[i], index * BOARD_COLUMN, data[i], 0, BOARD_COLUMN);
			}

			for (int i = 0; i < data.length; i++)
			{
				for (int j = 0; j < data[i].length; j++)
				{
					// Each stored cell is an index into DrawingBoardInterface.colors and is
					// replaced by the resolved color value from the app resources.
					int colorIndex = data[i][j];
					data[i][j] = AppContext.getContext().getResources().getColor(DrawingBoardInterface.colors[colorIndex]);
				}
			}
		}
		return data;
	}

	public int getCurrentFrame()
	{
		return currentFrame;
	}

	public void setCurrentFrame(int currentFrame)
	{
		this.currentFrame = currentFrame;
	}

	public static int[][] dataCopy(int[][] data)
	{
		int[][] frameData = new int[data.length][];
		for (int i = 0; i < data.length; i++)
		{
			// Cloning each row makes the rows independent of the caller's array.
			frameData[i] = data[i].clone();
		}
		return frameData;
	}

	public String getDataId()
	{
		return dataId;
	}

	public void setDataId(String dataId)
	{
		this.dataId = dataId;
	}

	public String getFrameDataString()
	{
		return JSON.toJSONString(frameData);
	}

	public void setFrameDataString(String frameDataString)
	{
		this.frameDataString = frameDataString;
		try
		{
			// Each row is parsed again from its string form.
			JSONArray rows = (JSONArray) JSON.parse(frameDataString);
			int[][] data = null;
			for (int i = 0; i < rows.size(); i++)
			{
				JSONArray row = (JSONArray) JSON.parse(rows.get(i).toString());
				// An empty JSON array leaves data null, so reading data[0] below throws and lands
				// in the catch.
				if(data == null){
					// The array is sized from the first row, whatever frame data was held before.
					data = new int[rows.size()][row.size()];
				}
				for (int j = 0; j < row.size(); j++)
				{
					data[i][j] = row.getInteger(j);
				}
			}
			
			this.frameCount = data[0].length / BOARD_COLUMN;
			this.frameData = data;
		}
		catch (Exception e)
		{
			// On a parse failure the error is only printed, and the frame data and count stay as
			// they were.
			e.printStackTrace();
		}
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
	
	
}
