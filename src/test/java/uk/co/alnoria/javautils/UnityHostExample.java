/*
 * Runs the plug-in once in the order a host script would: Init with the Unity object and its
 * callback names, check startup music, request focus, then have another app take focus and
 * Destroy. Results are printed, and ShadowLog goes to standard output, so the lost message sent to
 * Unity appears inline with them.
 */
package uk.co.alnoria.javautils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Starts the plug-in as a game's Unity script does.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run()
    {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AudioUtils.Init(activity, "AudioManager", "OnAudioFocusGained", "OnAudioFocusLost");
        System.out.println("GetMusicPlayingOnStartup: " + AudioUtils.GetMusicPlayingOnStartup());
        System.out.println("RequestAudioFocus: " + AudioUtils.RequestAudioFocus());
        System.out.println("HasAudioFocus: " + AudioUtils.HasAudioFocus());

        // Another app takes the focus.
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss drops focus, so this is expected to print false.
        System.out.println("HasAudioFocus: " + AudioUtils.HasAudioFocus());

        AudioUtils.Destroy();
    }
}
