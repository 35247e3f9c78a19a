/*
 * Holds one saved text message with its style. As a LitePal DataSupport it is stored as a database
 * row, and being Serializable lets it go into an Intent or Bundle.
 */
package com.pelderex.pixelpurse.dto;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 保存的文字消息
 * 
 */

public class TextRecordDto extends DataSupport implements Serializable
{
	private String text;
	/**
	 * 文字颜色, an index into DrawingBoardInterface.colors
	 */
	private int textColor;
	/**
	 * A PixelModel.ModelStyle name
	 */
	private String fontStyle;
	/**
	 * 背景颜色, an index into DrawingBoardInterface.colors
	 */
	private int bgColor;

	private int speed;

	/**
	 * Copies only these five fields, one by one, so whatever DataSupport itself holds stays with
	 * this object; a null argument throws NullPointerException.
	 */
	public void copy(TextRecordDto textRecordDto)
	{
		setText(textRecordDto.getText());
		setTextColor(textRecordDto.getTextColor());
		setFontStyle(textRecordDto.getFontStyle());
		setBgColor(textRecordDto.getBgColor());
		setSpeed(textRecordDto.getSpeed());
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public String getFontStyle()
	{
		return fontStyle;
	}

	public void setFontStyle(String fontStyle)
	{
		this.fontStyle = fontStyle;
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
