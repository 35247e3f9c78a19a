/*
 * Stores and loads drawing-board frames and text records in the LitePal database through static
 * DataSupport queries. Drawing data is keyed by a dataId string and filtered by an integer type,
 * and text records are keyed by their text. Each save first checks whether a row with that key
 * exists, then either updates every matching row or inserts a new one. List queries return rows
 * newest first by id.
 */
package com.pelderex.pixelpurse.db;

import android.text.TextUtils;

import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.dto.TextRecordDto;

import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

/**
 * LitePal数据连接库工具类
 *
 */

public class LitePalUtils
{

	/**
	 * 保存/修改DrawingBoardDataDto根据一个唯一的id
	 * 
	 * @param dataId
	 * @param data
	 */
	public static void saveDrawingBoardDataDtosById(String dataId, DrawingBoardDataDto data)
	{
		// The row written is a fresh object built from a deep copy of the caller's frames with the
		// caller's type, so the caller's own object is never saved, and currentFrame is stored as
		// 0.
		DrawingBoardDataDto temp = new DrawingBoardDataDto(DrawingBoardDataDto.dataCopy(data.getFrameData()));
		temp.setType(data.getType());
		// 当传id过来为空的情况下，系统会随机生成一个dataId
		if (TextUtils.isEmpty(dataId))
		{
			dataId = UUID.randomUUID().toString();
		}
		temp.setDataId(dataId);

		// An existing dataId overwrites every row with that id through updateAll; otherwise a new
		// row is inserted.
		if (isHasSaveDrawingBoardDataDto(dataId))
		{
			temp.updateAll("dataId = ? ", dataId);
		}
		else
		{
			temp.save();
		}

	}

	/**
	 * 保存/修改DrawingBoardDataDto根据一个随机的id
	 * 
	 * @param data
	 */
	public static void saveDrawingBoardDataDtos(int[][] data, int type)
	{
		DrawingBoardDataDto temp = new DrawingBoardDataDto(data);
		// Each call gets a new random UUID and the id is not returned, so callers later reach this
		// row only through the type queries.
		temp.setDataId(UUID.randomUUID().toString());
		temp.setType(type);
		if (isHasSaveDrawingBoardDataDto(temp.getDataId()))
		{
			temp.updateAll("dataId = ? ", temp.getDataId());
		}
		else
		{
			temp.save();
		}
	}

	/**
	 * 根据dataId删除数据库中的数据
	 * 
	 * @param id
	 */
	public static void deleteDrawingBoardDataDtoById(String id)
	{
		// Removes just the first row found for the id; an id with no row does nothing.
		DrawingBoardDataDto data = getDrawingBoardDataDtoById(id);
		if (data != null)
		{
			data.delete();
		}
	}

	/**
	 * 判断数据库中已经保存有该数据
	 * 
	 * @param id
	 * @return
	 */
	public static boolean isHasSaveDrawingBoardDataDto(String id)
	{
		// True when at least one row has this dataId, so duplicates still count as saved.
		List<DrawingBoardDataDto> dataList = DataSupport.where("dataId = ? ", id).find(DrawingBoardDataDto.class);
		if (dataList != null && dataList.size() > 0)
		{
			return true;
		}
		return false;
	}

	public static DrawingBoardDataDto getDrawingBoardDataDtoById(String id)
	{
		// Returns the first matching row, or null when none matches.
		List<DrawingBoardDataDto> dataList = DataSupport.where("dataId = ? ", id).find(DrawingBoardDataDto.class);
		if (dataList != null && dataList.size() > 0)
		{
			return dataList.get(0);
		}
		return null;
	}

	public static List<DrawingBoardDataDto> getAllDrawingBoardDataDtos(int type)
	{
		// The int type is passed as a string query argument; sorting by id descending puts the
		// most recently inserted rows first.
		return DataSupport.where("type = ? ", String.valueOf(type)).order("id desc").find(DrawingBoardDataDto.class);
	}

	public static int getAllDrawingBoardDataDtosCount(int type)
	{
		return DataSupport.where("type = ? ", String.valueOf(type)).count(DrawingBoardDataDto.class);
	}

	public static void saveTextRecordDto(TextRecordDto textRecordDto)
	{
		// When the text already exists, every row with that text is overwritten with this record's
		// fields instead of a duplicate being added.
		if(!isHasSavedTextRecordDto(textRecordDto.getText())){
			textRecordDto.save();
		}else{
			textRecordDto.updateAll("text = ? ", textRecordDto.getText());
		}
		
	}
	
	public static boolean isHasSavedTextRecordDto(String text){
		List<TextRecordDto> dtoList = DataSupport.where("text = ? ", text).find(TextRecordDto.class);
		if (dtoList != null && dtoList.size() > 0)
		{
			return true;
		}
		return false;
	}

	public static void deleteTextRecordDto(TextRecordDto textRecordDto)
	{
		textRecordDto.delete();
	}
	
	public static List<TextRecordDto> getAllTextRecordDtos(){
		// All text records with no filter, newest id first.
		return DataSupport.where().order("id desc").find(TextRecordDto.class);
	}
}
