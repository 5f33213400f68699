/*
 * Plays one looping sticker sound at a time through a single MediaPlayer owned by a process-wide
 * singleton. play prepares the source and starts it only when the duration is positive. The static
 * playState holds 0 for stopped, 1 for playing and 2 for paused, and pause and resume act only
 * from the matching state. Thrown errors and errors the player reports both swap in a fresh player
 * through resetPlayer. stop releases the player and sets it to null, and the next prepare builds a
 * new one.
 */
package com.velvitra.sticker;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.velvitra.app.VelviTraApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StickerSoundPlayer {

    private static StickerSoundPlayer instance;
    private MediaPlayer player;

    private StickerSoundPlayer() {
        resetPlayer();
    }

    /**
     * Synchronized lazy init, so concurrent first calls build a single instance.
     */
    public static synchronized StickerSoundPlayer getInstance() {
        if (instance == null) {
            instance = new StickerSoundPlayer();
        }
        return instance;
    }

    /**
     * Releases the old player before replacing it so its native resources are freed; the new
     * player plays nothing, so playState goes back to stopped.
     */
    private void resetPlayer() {
        if (player != null) {
            player.release();
        }
        playState = 0;
        player = new MediaPlayer();
        // Looping repeats the sound until pause or stop; while looping is on, the completion
        // listener is not called.
        player.setLooping(true); //play repeatly
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Swaps in a fresh idle player, which also puts playState back to 0.
                StickerSoundPlayer.this.resetPlayer();
                return false;
            }
        });

    }

    /**
     * A zero or negative duration, from a failed prepare or an empty sound, stops and releases the
     * player instead of starting it; an exception leaves a fresh idle player.
     */
    public void play(String soundPath) {
        try {
            long totalDuration = prepare(soundPath);
            if (totalDuration > 0) {
                player.start();
                playState = 1;
            } else {
                stop();
            }
        } catch (Exception e) {
            resetPlayer();
        }

    }

    /**
     * soundPath is an asset path, or an absolute file path; returns the duration in ms, or 0 on any
     * failure after resetting the player.
     */
    public long prepare(String soundPath) {
        long totalDuration = 0;
        AssetFileDescriptor fileDescriptor = null;
        try {
            // After stop the player is null, so a new one is built here before use.
            if (player == null) {
                resetPlayer();
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            /* reset player*/
            if (player.isPlaying()) {
                // A playing player is stopped first; reset then returns it to the idle state,
                // where a new data source can be set.
                player.stop();
            }
            player.reset();
            /* set new resource */
            if (soundPath.startsWith(File.separator)) {
                // A downloaded sticker's sound is a file in its folder.
                player.setDataSource(soundPath);
            } else {
                // Relative paths are asset names; openFd supplies a descriptor plus the offset and
                // length that locate the asset inside the package file.
                fileDescriptor = VelviTraApp.getAppContext().getResources()
                        .getAssets()
                        .openFd(soundPath);
                player.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
            }
            /* prepare and read the duration */
            player.prepare();
            // Duration in milliseconds; a non-positive value makes play stop instead of start.
            totalDuration = player.getDuration();
        } catch (FileNotFoundException e) {
            // Both catch branches reset the player and leave the result at 0.
            resetPlayer();
        } catch (Exception e) {
            resetPlayer();
        } finally {
            try {
                // Closing the asset descriptor here is fine because MediaPlayer no longer needs it
                // once setDataSource has returned.
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return totalDuration;
    }

    public void pause() {
        // Pauses only from the playing state, so a pause while stopped or already paused does
        // nothing.
        if (player != null && playState == 1) {
            player.pause();
            playState = 2;
        }
    }

    public void resume() {
        // Resumes only from the paused state, so resume after stop does not touch a released or
        // missing player.
        if (player != null && playState == 2) {
            player.start();
            playState = 1;
        }
    }

    public void stop() {
        // State is cleared first, so even a failed release ends in the stopped state; in that case
        // resetPlayer also leaves a fresh player.
        playState = 0;
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
            resetPlayer();
        }
    }

    public boolean isPlaying() {
        // Asks the player itself rather than playState, and a released, null player counts as not
        // playing.
        return player != null && player.isPlaying();
    }

    /**
     * Static and shared across the class: this class sets it to 0 when stopped or reset, 1 when
     * playing and 2 when paused.
     */
    public static int playState = 0x00;

}
