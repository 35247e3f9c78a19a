/*
 * Plays the app's audio assets through one shared instance that holds three MediaPlayer objects:
 * one for short effects, one for the main-page intro, and one for the loop queued behind the
 * intro. Callers get the instance through getInstance, then call playSound for effects or
 * playSoundforMainpage for music, and call stop, pause or resume around the screen lifecycle. Both
 * play methods do nothing while AppContext.isInsertHeadset is true. Any exception while opening or
 * preparing an asset is ignored, so that sound is simply not heard.
 */
package com.pelderex.pixelpurse.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.pelderex.pixelpurse.AppContext;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerManager {

    //音频文件加载

    public void loadAllAssetFiles(Context mContext){
        try {
            // Lists the names under the assets folder "sound" and prefixes each with that folder,
            // so enter.mp3 becomes "sound/enter.mp3", the same form SoundEnum names use. If
            // listing throws, sounds stays null.
            String[] fileNames = mContext.getResources().getAssets().list("sound");
            List<String> filesList = new ArrayList<>();
            for (String name:fileNames) {
                filesList.add("sound/"+name);
            }
            setSounds(filesList);
        } catch (Exception e) {
        }
    }

    private static  MediaPlayerManager instance;
    static Context mContext;
    /**
     * Player for effects, reused on each call, so a new effect cuts off one that is still playing.
     */
    static  MediaPlayer mMeidaPlayer;
    static  MediaPlayer mBgMeidaPlayer;
    /**
     * Looping player prepared behind the intro; it takes over as the background player once the
     * intro completes.
     */
    static  MediaPlayer mNextMediaPlayer;
    static int soundId;
    private List<String> sounds;

    private MediaPlayerManager(Context context){
        mContext = context;
        loadAllAssetFiles(mContext);
    }

    //初始化
    public synchronized static MediaPlayerManager getInstance(Context context){
        // Creates the instance and both players on the first call only. Later calls ignore their
        // context, so the first caller's context is the one used to open assets.
        if (instance ==null){
            instance = new MediaPlayerManager(context);
            mMeidaPlayer = new MediaPlayer();
            mBgMeidaPlayer = new MediaPlayer();
        }
        return instance;
    }
    public List<String> getSounds() {
        return sounds;
    }

    public void setSounds(List<String> sounds) {
        this.sounds = sounds;
    }
    public void playSound(SoundEnum sound) {
        playSound(sound.getName());
    }

    public void playSound(String resourceName) {

        if (!AppContext.isInsertHeadset) {
            try {
                AssetFileDescriptor file = mContext.getAssets().openFd(resourceName);
                // reset returns the player to its idle state, stopping any effect in progress, so
                // setDataSource can be called again.
                mMeidaPlayer.reset();
                // Assets are packed inside the app, so the player reads the byte range of the
                // descriptor given by start offset and length. The descriptor can be closed once
                // the source is set.
                mMeidaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();

                mMeidaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                    }
                });
                // prepare blocks until the file is ready to start.
                mMeidaPlayer.prepare();
                mMeidaPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    public  void playSoundforMainpage() {

        if (!AppContext.isInsertHeadset) {
            String resourceName=SoundEnum.MusicHead.getName();
            try {
                AssetFileDescriptor file = mContext.getAssets().openFd(resourceName);
                mBgMeidaPlayer.reset();
                mBgMeidaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mBgMeidaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaplayer) {
                        try {
                            mediaplayer.release();
                            // When the intro finishes, its player is released and the prepared
                            // loop takes its place, so stop, pause and resume then act on the
                            // looping music.
                            mBgMeidaPlayer = mNextMediaPlayer;
                        } catch (Exception e) {

                        }

                    }
                });
                mBgMeidaPlayer.prepare();
                mBgMeidaPlayer.start();
                // A loop player still waiting behind an earlier intro is released first.
                if (mNextMediaPlayer != null && mNextMediaPlayer != mBgMeidaPlayer) {
                    mNextMediaPlayer.release();
                }
                // Each call makes a new loop player, sets it to loop and prepares it before
                // chaining it.
                mNextMediaPlayer = new MediaPlayer();
                AssetFileDescriptor loopFile = mContext.getAssets().openFd(SoundEnum.MusicLoop.getName());
                mNextMediaPlayer.reset();
                mNextMediaPlayer.setDataSource(loopFile.getFileDescriptor(), loopFile.getStartOffset(), loopFile.getLength());
                loopFile.close();
                mNextMediaPlayer.setLooping(true);
                mNextMediaPlayer.prepare();
                // Chaining makes the loop start as soon as the intro ends, without a gap.
                mBgMeidaPlayer.setNextMediaPlayer(mNextMediaPlayer);

            } catch (Exception e) {

            }
        }
    }
    //停止播放
    public void stop() {
        // A stopped player must be reset and prepared before it can play again; both play methods
        // do this on every call.
        if (mMeidaPlayer != null) {
            mMeidaPlayer.stop();
        }
     if (mBgMeidaPlayer != null) {
            mBgMeidaPlayer.stop();
        }
    }


    //暂停播放
    public void pause() {
      mMeidaPlayer.pause();
      if(mBgMeidaPlayer!=null){
          mBgMeidaPlayer.pause();
      }
    }

    public void resume() {
        mMeidaPlayer.start();
        if (mBgMeidaPlayer != null) {
            mBgMeidaPlayer.start();
        }
    }
}
