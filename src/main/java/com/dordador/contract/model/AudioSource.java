/*
 * Plays a downloaded audio file as a source: show builds a looping MediaPlayer over the file at
 * localPath, remove only stops it, and finish stops it and releases it through clear, which also
 * runs before each new player is built.
 */
package com.dordador.contract.model;

import android.content.Context;
import android.media.MediaPlayer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

public class AudioSource extends  Source implements Serializable{

    private static final long serialVersionUID = -1326410809805423675L;

    @JsonIgnore
    MediaPlayer media;

    public String mime;

    /**
     * Nothing is loaded here; the file is opened and prepared in show.
     */
    @Override
    public void prepare(Context context) {

    }

    @Override
    public void show(Context context) {
        try {

            // A new player is created on every show; the previous one is released first. Looping
            // means the source never ends on its own; the program timer stops it.
            clear();
            media = new MediaPlayer();
            media.setLooping(true);
            File f = new File(localPath);
            FileInputStream inputStream = new FileInputStream(f);
            // The player is given the file descriptor, and closing the stream as soon as
            // setDataSource returns is permitted by MediaPlayer.
            media.setDataSource(inputStream.getFD());
            inputStream.close();
            media.prepare();
            media.start();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stops playback but keeps the player, whereas finish also releases it.
     */
    @Override
    public void remove() {

        if(media.isPlaying()) {
            media.stop();
        }

    }

    @Override
    public void finish() {

        try {
            if (media.isPlaying()) {
                media.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        clear();

    }

    @Override
    public void clear() {

        try {
            if(media != null) {
                media.release();
                media = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Delegates to the shared downloadResource with every argument unchanged.
     */
    @Override
    public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize, long downloadedSize, Program program, String resId) {

        return downloadResource(client, commandId, progressId, context, totalSize, downloadedSize, program, resId);

    }

}
