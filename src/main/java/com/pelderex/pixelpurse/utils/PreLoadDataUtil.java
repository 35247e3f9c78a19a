/*
 * Seeds the app's stored content: initData constructs a fixed set of preloaded animation objects
 * and then saves five sample text records through LitePalUtils, each built by genTextRecordDto
 * with identical display settings.
 */
package com.pelderex.pixelpurse.utils;

import android.content.Context;

import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.TextRecordDto;
import com.pelderex.pixelpurse.model.PixelModel;
import com.pelderex.pixelpurse.preload.data.CameraAnim1;
import com.pelderex.pixelpurse.preload.data.CatAnim;
import com.pelderex.pixelpurse.preload.data.ColorBolckAnim;
import com.pelderex.pixelpurse.preload.data.DonutAnim;
import com.pelderex.pixelpurse.preload.data.EyeAnim;
import com.pelderex.pixelpurse.preload.data.PlantAnim;
import com.pelderex.pixelpurse.preload.data.RainBowAnim2;
import com.pelderex.pixelpurse.preload.data.SplatterAnim;
import com.pelderex.pixelpurse.preload.data.TryMeAnim3;

public class PreLoadDataUtil {
    private Context context;

    public PreLoadDataUtil(Context context){
        this.context = context;
    }

    public void initData(){
        // The instances are not kept, so only what their constructors do has any effect here.
        new TryMeAnim3();
        new SplatterAnim();
        new RainBowAnim2();
        new PlantAnim();
        new EyeAnim();
        new DonutAnim();
        new ColorBolckAnim();
        new CatAnim();
        new CameraAnim1();

        // One save call per phrase, made in this order after all the animation objects are
        // constructed.
        LitePalUtils.saveTextRecordDto(genTextRecordDto("Nailed it!"));
        LitePalUtils.saveTextRecordDto(genTextRecordDto("Pretty Brilliant"));
        LitePalUtils.saveTextRecordDto(genTextRecordDto("#Amazeblogs"));
        LitePalUtils.saveTextRecordDto(genTextRecordDto("I'm smart, get over it."));
        LitePalUtils.saveTextRecordDto(genTextRecordDto("Smart Girls Rule!"));
    }

    /**
     * Only the text varies: text color 1, background 0, speed 13 and the FontStyle1 style are the
     * same for every record, and the style is stored as the enum constant's name string.
     */
    public TextRecordDto genTextRecordDto(String name){
        TextRecordDto textRecordDto = new TextRecordDto();

        textRecordDto.setText(name);
        textRecordDto.setTextColor(1);
        textRecordDto.setFontStyle(PixelModel.ModelStyle.FontStyle1.name());
        textRecordDto.setBgColor(0);
        textRecordDto.setSpeed(13);

        return textRecordDto;
    }
}
