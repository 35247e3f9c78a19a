/*
 * Holds one bitmap record: its style, name, size, description and a grid of cell values decoded
 * from hex text. Width and height must be set before setData, because setData fills only that many
 * rows and columns of a board-sized grid.
 */
package com.pelderex.pixelpurse.model;

import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;

import java.util.Arrays;

public class PixelModel {

	int width;
	int height;
	ModelStyle style;
	String name;
	String desc;
	int[][] data;

	public int[][] getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public ModelStyle getStyle() {
		return style;
	}

	/**
	 * getFontStyle ignores the constant it is called on and matches every constant's type
	 * case-insensitively, so an unknown string yields FontStyle1.
	 */
	public void setStyle(String style) {
		this.style = ModelStyle.StampStyle.getFontStyle(style);

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Needs at least width*height bare hex tokens. Example: "{0x1,0xA}" with width 2 and height 1
	 * gives tokens "1" and "A", so data[0][0]=1 and data[0][1]=10, and every other cell stays 0.
	 */
	public void setData(String string) {
		String[] datastr = string.replace("0x", "").replace("{", "").replace("}", "").split(",");
		data = new int[DrawingBoardInterface.BOARD_ROW][DrawingBoardInterface.BOARD_COLUMN];
		int index = 0;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				data[i][j] = Integer.parseInt(datastr[index++], 16);
			}

		}

	}

	@Override
	public String toString() {
		return "PixelModel [width=" + width + ", height=" + height + ", style=" + style + ", name=" + name + ", desc=" + desc + ", data=" + Arrays.deepToString(data) + "]";
	}

	public enum ModelStyle {
		FontStyle1("Font1"), FontStyle2("Font2"), FontStyle3("Font3"), FontStyle4("Font4"), StampStyle("Mock");

		private String type;

		private ModelStyle(String type) {
			this.type = type;
		}

		public ModelStyle getFontStyle(String type) {
			for (ModelStyle fontStyle : ModelStyle.values()) {
				if (fontStyle.type.equalsIgnoreCase(type)) {
					return fontStyle;
				}
			}
			return FontStyle1;
		}
	}

}
