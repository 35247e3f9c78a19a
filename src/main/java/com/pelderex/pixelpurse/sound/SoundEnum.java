package com.pelderex.pixelpurse.sound;

/**
 * Each constant holds an asset path, a code, a description and a length. Only the path is read,
 * through getName.
 */
public enum  SoundEnum {

    //P000; Musical stinger that plays whenever viewing the main start screen
    MusicHead("sound/music_head.mp3","P000","Musical stinger that plays whenever viewing the main start screen",5),

    //P001; Looping music that plays whenever viewing the main start screen
    MusicLoop("sound/music_loop.wav","P001","Musical stinger that plays whenever viewing the main start screen",0),

    //P002; Default button tap sound. Used when tapping the main \"Start\" button, going into \"Text Mode,\" opening the \"Message List,\" tapping \"Edit Message\" button, and other possible uses.
    Enter("sound/enter.mp3","P002","Default button tap sound. Used when tapping the main \"Start\" button, going into \"Text Mode,\" opening the \"Message List,\" tapping \"Edit Message\" button, and other possible uses.",1),

    //P003; Tapping \"Back\" to go to the previous screen.
    Back("sound/back.mp3","P003","Tapping \"Back\" to go to the previous screen.",1),

    //P004; Each time a pixel is drawn on the screen. Maybe a \"ping\" or \"boop\" sound.
    Draw("sound/draw.mp3","P004","Each time a pixel is drawn on the screen. Maybe a \"ping\" or \"boop\" sound.",1),

    //P005; Each time a pixel is erased from the screen. Maybe a \"scratch\" sound.
    Erase("sound/erase.mp3","P005","Each time a pixel is erased from the screen. Maybe a \"scratch\" sound.",1),

    //P006; When a color, eraser, font, or shape is selected. Also can be used when a slide \"pops\" into place after being reordered on the timeline. Maybe a \"snap\" or \"click\" sound.
    Select("sound/select.mp3","P006","When a color, eraser, font, or shape is selected. Also can be used when a slide \"pops\" into place after being reordered on the timeline. Maybe a \"snap\" or \"click\" sound.",1),

    //P007; When the \"Save\" button is pressed to save a slide or slideshow. Maybe a \"boink\" sound.
    Save("sound/save.mp3","P007","When the \"Save\" button is pressed to save a slide or slideshow. Maybe a \"boink\" sound.",1),

    //P008; When a slide, slideshow, or message is deleted. Trash crumpling sound.
    Delete("sound/delete.mp3","P008","When a slide, slideshow, or message is deleted. Trash crumpling sound.",1),

    //P009; When a tab is selected (right-side draw mode, bottom menu is revealed (iPhone version), Font / Background color tabs in text mode.
    Tab("sound/tab.mp3","P009","When a tab is selected (right-side draw mode, bottom menu is revealed (iPhone version), Font / Background color tabs in text mode.",1),

    //P010; When \"Undo\" is tapped. Maybe a \"reverse\" sound.
    Undo("sound/undo.mp3","P010","When \"Undo\" is tapped. Maybe a \"reverse\" sound.",1),

    //P011; When \"Play,\" \"Pause,\" or \"Stop\" is tapped.
    Playback("sound/playback.mp3","P011","When \"Play,\" \"Pause,\" or \"Stop\" is tapped.",1),

    //P012; When \"New Slide\" or \"Duplicate Slide\" is tapped. Maybe a \"bling\" sound.
    New("sound/new.mp3","p012","When \"New Slide\" or \"Duplicate Slide\" is tapped. Maybe a \"bling\" sound.",1),

    //P013; When a \"Flip\" or \"Rotate\" icon is tapped. Maybe a two-beat sound, like \"tic-tok!\"
    Transform("sound/transform.mp3","P013","When a \"Flip\" or \"Rotate\" icon is tapped. Maybe a two-beat sound, like \"tic-tok!\"",1),

    //P014; When a \"Move\" icon is tapped (shifts the image in a direction). Also could be used when a slide shifts in place on the timeline. Maybe a quick \"whoosh\" or \"swish\" sound.
    Move("sound/move.mp3","P014","When a \"Move\" icon is tapped (shifts the image in a direction). Also could be used when a slide shifts in place on the timeline. Maybe a quick \"whoosh\" or \"swish\" sound.",1),
    //P015; When \"Preview on Purse\" or \"Save to Purse\" is tapped.
    Download("sound/download.mp3","P015","When \"Preview on Purse\" or \"Save to Purse\" is tapped.",1);


    /**
     * Must match an asset path exactly, including the "sound/" prefix and extension. If it does
     * not, openFd throws, the exception is swallowed, and nothing plays.
     */
    private String name;
    /**
     * Held for reference only; no getter reads it.
     */
    private String pNum;
    private String desc;
    /**
     * Given as whole numbers: 5 for MusicHead, 0 for MusicLoop, 1 for the effects. The values are
     * stored but never read.
     */
    private float length;

    SoundEnum(String name, String pNum, String desc, float length) {
        this.name = name;
        this.pNum = pNum;
        this.desc = desc;
        this.length = length;
    }

    public String getName() {
        return name;
    }


}
