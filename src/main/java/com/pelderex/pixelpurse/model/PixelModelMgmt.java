/*
 * Loads all glyph and stamp records from the app's CSV assets once, into a lazily created shared
 * instance, and looks them up by style and character. Stamp records are placed before font
 * records, so where both files hold a record with the same style and name, the stamp.csv one is
 * returned.
 */
package com.pelderex.pixelpurse.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.csvreader.CsvReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PixelModelMgmt {

    private static PixelModelMgmt mPixelModelMgmt;

    public ArrayList<PixelModel> mPixelModels = new ArrayList<PixelModel>();

    private PixelModelMgmt(Context context) {
        initData(context);
    }

    /**
     * Only the Context given on the first call is used for loading; later arguments are ignored.
     */
    public static PixelModelMgmt getInstance(Context context) {
        if (null == mPixelModelMgmt) {
            mPixelModelMgmt = new PixelModelMgmt(context);
        }
        return mPixelModelMgmt;
    }

    /**
     * Both files are read before anything is added, so if either throws IOException the list stays
     * empty and false is returned.
     */
    boolean initData(Context context) {
        boolean st = false;
        try {
            mPixelModels.clear();
            ArrayList<PixelModel> fontModels = getPixedlModels(context, "font.csv");
            ArrayList<PixelModel> stampModels = getPixedlModels(context, "stamp.csv");
            mPixelModels.addAll(stampModels);
            mPixelModels.addAll(fontModels);
            st = true;
        } catch (IOException e) {
        }
        return st;
    }

    public PixelModel getPixelModel(PixelModel.ModelStyle modelStyle, char name) {
        for (PixelModel model : mPixelModels) {
            if (model.getStyle() == modelStyle && model.getName().equals(String.valueOf(name))) {
                return model;
            }
        }
        return null;
    }

    /**
     * Maps each character in turn and skips those with no match: for "AB" with no record named
     * "B", the result holds only the "A" model, and an empty name gives an empty list.
     */
    public List<PixelModel> getPixelModel(PixelModel.ModelStyle modelStyle, String modelName) {
        List<PixelModel> pixelModels = new ArrayList<PixelModel>();
        char[] pos = modelName.toCharArray();
        if (pos != null && pos.length > 0) {
            for (char name : pos) {
                PixelModel model = getPixelModel(modelStyle, name);
                if (model != null) {
                    pixelModels.add(model);
                }
            }
        }
        return pixelModels;
    }

    /**
     * Every record, the first one included, becomes a model; the reader is closed in finally even
     * if a row fails to parse.
     */
    static ArrayList<PixelModel> getPixedlModels(Context context, String path) throws IOException {
        AssetManager assetManager = context.getAssets();
        CsvReader csvReader = new CsvReader(new InputStreamReader(assetManager.open(path)));
        ArrayList<PixelModel> pixelModels = new ArrayList<>();
        try {
            while (csvReader.readRecord()) {
                PixelModel pixelModel = convertDataToPixelModel(csvReader);
                pixelModels.add(pixelModel);
            }
        } finally {
            csvReader.close();
        }

        return pixelModels;
    }

    /**
     * Columns are style, name, width, height, data; width and height are set before data because
     * setData uses them to bound its loops.
     */
    static PixelModel convertDataToPixelModel(CsvReader csvData) throws IOException {
        PixelModel pixelModel = new PixelModel();
        pixelModel.setStyle(csvData.get(0));
        pixelModel.setName(csvData.get(1));
        pixelModel.setWidth(Integer.parseInt(csvData.get(2)));
        pixelModel.setHeight(Integer.parseInt(csvData.get(3)));
        pixelModel.setData(csvData.get(4));
        return pixelModel;
    }

}
