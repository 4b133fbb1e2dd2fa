/*
 * Stateless singleton that starts any MediaPlayer once its async preparation finishes; AudioPlayer
 * sets it on network streams prepared with prepareAsync.
 */
package com.calnotix.astraea.common.widgets.audio;

import android.media.MediaPlayer;

final class PreparedStarter implements MediaPlayer.OnPreparedListener {
    private static final PreparedStarter INSTANCE = new PreparedStarter();

    private PreparedStarter() {

    }

    public static MediaPlayer.OnPreparedListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
