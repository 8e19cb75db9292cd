/*
 * Loops a muted raw sound for as long as it runs. start and stop lock the same helper, so a
 * repeated start does nothing, and a start after stop builds a new player.
 */
package cn.lannevo.wuliu.view.service;

import android.content.Context;
import android.media.MediaPlayer;

import cn.lannevo.wuliu.R;

/**
 * 循环播放一段无声音频,让轨迹服务在后台不被回收
 */
public class MediaPlayerHelper {
    private final Context context;
    private MediaPlayer player;

    public MediaPlayerHelper(Context context) {
        // The application context is kept, so the helper outlives any activity that made it.
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        if (player != null) {
            return;
        }
        player = MediaPlayer.create(context, R.raw.keep_alive);
        // create may give null; player then stays null and a later start tries again.
        if (player != null) {
            player.setVolume(0f, 0f);
            player.setLooping(true);
            player.start();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
