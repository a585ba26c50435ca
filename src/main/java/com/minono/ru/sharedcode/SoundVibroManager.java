/*
 * Gives sound and vibration feedback for good and bad outcomes. Each public static method picks a
 * sound and a vibration length, reads the beep and vibrate switches from GlobalSetting, and passes
 * them to one shared routine. That routine builds a MediaPlayer from a raw resource and releases
 * it when playback completes, or at once if no beep is wanted. The static methods are synchronized
 * on the class, so only one thread at a time runs them. Instances serve only as a MediaPlayer
 * error listener that can close the activity or release the player.
 */
package com.minono.ru.sharedcode;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;

/**
 * The static helpers play a feedback beep and/or vibration and release their player after it;
 * the instance only releases its own mediaPlayer field on close or error.
 */
public class SoundVibroManager implements MediaPlayer.OnErrorListener, Closeable {
    private MediaPlayer mediaPlayer;
    private Activity activity;

    SoundVibroManager(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;
    }

    private static synchronized void playBeepSoundAndVibrate(Activity activity, Boolean my_beep, Boolean my_vibrate, long vibroduration, int what) {
        MediaPlayer mediaPlayer;
        // This makes the hardware volume keys of the activity adjust the music stream that the
        // beep plays on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer = buildMediaPlayer(activity, what);
        // The player is released once the beep has played, or at once when there is no beep.
        if (my_beep) {
            if (mediaPlayer != null) {
                // Releasing the player in the completion listener lets the beep play out without
                // the caller having to keep a reference.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            }
        } else if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (my_vibrate) {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // The duration is in milliseconds: 50 for both good sounds, 200 for bad and 400 for
            // very bad.
            Objects.requireNonNull(v).vibrate(vibroduration);
        }
    }

    public static synchronized void playBeepSoundAndVibrateGood(Activity activity) {

        playBeepSoundAndVibrate(activity, GlobalSetting.my_beep, GlobalSetting.my_vibrate, 50, 1);
    }

    public static synchronized void playBeepSoundAndVibrateGood2(Activity activity) {
        playBeepSoundAndVibrate(activity, GlobalSetting.my_beep, GlobalSetting.my_vibrate, 50, 2);
    }

    public static synchronized void playBeepSoundAndVibrateBad(Activity activity) {
        playBeepSoundAndVibrate(activity, GlobalSetting.my_beep, GlobalSetting.my_vibrate, 200, 0);
    }

    public static synchronized void playBeepSoundAndVibrateVeryBad(Activity activity) {
        playBeepSoundAndVibrate(activity, GlobalSetting.my_beep, GlobalSetting.my_vibrate, 400, 0);
    }


    private static MediaPlayer buildMediaPlayer(Context activity, int what) {
        AssetFileDescriptor fileDescriptor = null;
        // Let's prepare the music player
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {

            // 0 selects the "wrong" sound, 1 the first "ok" sound and 2 the second.
            switch (what) {
                case 0: {
                    fileDescriptor = activity.getResources().openRawResourceFd(R.raw.beepwrong);
                }
                break;
                case 1: {
                    fileDescriptor = activity.getResources().openRawResourceFd(R.raw.beepok);
                }
                break;

                case 2: {
                    fileDescriptor = activity.getResources().openRawResourceFd(R.raw.beepok2);

                }
            }
            try {
                mediaPlayer.setDataSource(Objects.requireNonNull(fileDescriptor).getFileDescriptor(), fileDescriptor
                        .getStartOffset(), fileDescriptor.getLength());
            } finally {

                // The descriptor is closed once setDataSource has used it, whether or not that
                // call succeeded.
                Objects.requireNonNull(fileDescriptor).close();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            // Both channels play at a fifth of full volume.
            mediaPlayer.setVolume(0.2f, 0.2f);
            mediaPlayer.prepare();
        } catch (IOException e) {
            // On an IOException, the half-built player is released and null is returned.
            // playBeepSoundAndVibrate checks for null before starting or releasing it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return mediaPlayer;

    }


    @Override
    public synchronized void close() {
        // Setting the field to null makes repeated close calls harmless.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int whatError) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // When the media server has died, the activity is finished. Any other error releases
            // this instance's player.
            activity.finish();
        } else {
            close();
        }
        // Returning true marks the error as handled, so MediaPlayer does not then call its
        // completion listener.
        return true;
    }
}
