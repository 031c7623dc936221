/*
 * A bound service that loops a bundled ringtone. Each bind returns a new binder, but all binders
 * share the service's single MediaPlayer. That player is created on the first play and reused by
 * later calls.
 */
package com.teltator.carhelper.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.teltator.carhelper.R;

/**
 * 绑定后通过 MyBinder.play() 循环播放报警铃声
 */
public class MusicService extends Service {

    private MediaPlayer mediaPlayer;

    public class MyBinder extends Binder {
        public void play() {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(MusicService.this, R.raw.bangbang);
                // Looping is set once at creation, so every later start keeps repeating the tone.
                mediaPlayer.setLooping(true);
            }
            mediaPlayer.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }
}
