/*
 * Carries text-mode display data and turns its lit cells into colour values for the board.
 */
package com.pelderex.pixelpurse.dto;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;

/**
 * 文字模式的显示数据: rows of text pixels, non-zero where the text is lit.
 * 
 */

public class AbcDataDto
{
	/**
	 * Rows may differ in length; any non-zero value counts as lit, so getDataWithColorValue
	 * ignores the number itself.
	 */
	private int[][] data;
	/**
	 * An index into DrawingBoardInterface.colors
	 */
	private int textColor;
	/**
	 * An index into DrawingBoardInterface.colors
	 */
	private int bgColor;

	private int speed;

	public AbcDataDto(int[][] data, int textColor, int bgColor, int speed)
	{
		this.data = data;
		this.textColor = textColor;
		this.bgColor = bgColor;
		this.speed = speed;
	}

	/**
	 * Resolves each cell as the board shows text: lit cells take the text colour, the others the
	 * background colour.
	 */
	public int[][] getDataWithColorValue()
	{
		// Each index goes through DrawingBoardInterface.colors to a colour resource and then to
		// its colour value; an index outside that array throws.
		int textColorValue = AppContext.getContext().getResources().getColor(DrawingBoardInterface.colors[textColor]);
		int bgColorValue = AppContext.getContext().getResources().getColor(DrawingBoardInterface.colors[bgColor]);
		// Builds a new array of the same shape, so data itself is left unchanged.
		int[][] result = new int[data.length][];
		for (int i = 0; i < data.length; i++)
		{
			result[i] = new int[data[i].length];
			for (int j = 0; j < data[i].length; j++)
			{
				// Example: the row {0, 3, 1} becomes {bg, text, text}.
				result[i][j] = data[i][j] != 0 ? textColorValue : bgColorValue;
			}
		}
		return result;
	}

	public int[][] getData()
	{
		return data;
	}

	public void setData(int[][] data)
	{
		this.data = data;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public int getBgColor()
	{
		return bgColor;
	}

	public void setBgColor(int bgColor)
	{
		this.bgColor = bgColor;
	}

	public int getSpeed()
	{
		return speed;
	}

	public void setSpeed(int speed)
	{
		this.speed = speed;
	}
}
