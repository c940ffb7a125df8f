/*
 * Robolectric tests for the static AudioUtils plug-in. They drive a real activity's AudioManager
 * through its shadow, scripting each focus request's answer and firing focus changes by hand. Each
 * test calls Init first because AudioUtils keeps its state statically, and tearDown calls Destroy
 * so one test's instance and held focus do not carry into the next. Messages sent to the Unity
 * side are checked through the log lines that UnityPlayer.UnitySendMessage writes.
 */
package uk.co.alnoria.javautils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest
{
    private Activity m_activity;
    /**
     * Lets tests set the music-active flag and the next focus request result, and read back the
     * last request and the last abandoned listener.
     */
    private ShadowAudioManager m_audio;

    @Before
    public void setUp()
    {
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_audio = shadowOf((AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE));
    }

    @After
    public void tearDown()
    {
        // Clears the static instance so the next test's Init starts with none.
        AudioUtils.Destroy();
    }

    private void init()
    {
        // The first name is the Unity object and the other two are its gained and lost methods;
        // the focus test expects them back as MusicPlayer.OnFocusGained and
        // MusicPlayer.OnFocusLost.
        AudioUtils.Init(m_activity, "MusicPlayer", "OnFocusGained", "OnFocusLost");
    }

    private List<String> unityMessages()
    {
        // Each entry has the form object.method("message"), in the order sent.
        return ShadowLog.getLogsForTag("UnityPlayerStandIn").stream().map(item -> item.msg).toList();
    }

    @Test
    public void musicPlayingOnStartupIsSampledAtInit()
    {
        m_audio.setIsMusicActive(true);
        init();
        // Turning music off after Init shows the flag was sampled once at Init, not on each Get
        // call.
        m_audio.setIsMusicActive(false);

        assertTrue(AudioUtils.GetMusicPlayingOnStartup());
    }

    @Test
    public void requestAudioFocusAsksForLastingMusicFocusUntilGranted()
    {
        init();
        // The shadow answers the next request with this result, so this first request is refused
        // and focus stays unheld.
        m_audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(AudioUtils.RequestAudioFocus());

        m_audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        assertTrue(AudioUtils.RequestAudioFocus());
        ShadowAudioManager.AudioFocusRequest request = m_audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);

        // Held focus is not asked for again.
        m_audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertTrue(AudioUtils.RequestAudioFocus());
        assertSame(request, m_audio.getLastAudioFocusRequest());
    }

    @Test
    public void releaseAudioFocusAbandonsWithTheRequestingListener()
    {
        init();
        AudioUtils.RequestAudioFocus();
        AudioManager.OnAudioFocusChangeListener listener = m_audio.getLastAudioFocusRequest().listener;

        AudioUtils.ReleaseAudioFocus();

        assertSame(listener, m_audio.getLastAbandonedAudioFocusListener());
        assertFalse(AudioUtils.HasAudioFocus());
    }

    @Test
    public void focusChangesReachTheUnityObject()
    {
        init();
        AudioUtils.RequestAudioFocus();
        AudioManager.OnAudioFocusChangeListener listener = m_audio.getLastAudioFocusRequest().listener;

        // A duck-able loss keeps focus, abandons nothing and sends nothing to Unity, which is why
        // only three messages are expected below.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(AudioUtils.HasAudioFocus());
        assertNull(m_audio.getLastAbandonedAudioFocusListener());

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(AudioUtils.HasAudioFocus());
        assertSame(listener, m_audio.getLastAbandonedAudioFocusListener());

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(AudioUtils.HasAudioFocus());

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(AudioUtils.HasAudioFocus());

        // Lost on the transient loss, gained on regain, lost on the permanent loss, each with an
        // empty message string.
        assertEquals(List.of("MusicPlayer.OnFocusLost(\"\")", "MusicPlayer.OnFocusGained(\"\")",
                "MusicPlayer.OnFocusLost(\"\")"), unityMessages());
    }

    @Test
    public void destroyEndsTheInstanceAndLetsInitRunAgain()
    {
        init();
        AudioUtils.RequestAudioFocus();
        AudioUtils.Destroy();
        // Destroy abandons focus with the same listener that requested it.
        assertSame(m_audio.getLastAudioFocusRequest().listener, m_audio.getLastAbandonedAudioFocusListener());

        // With the instance gone, calls fail with this assertion until Init runs again.
        AssertionError error = assertThrows(AssertionError.class, AudioUtils::RequestAudioFocus);
        assertEquals("Sound Utils not initialised", error.getMessage());

        init();
        assertTrue(AudioUtils.RequestAudioFocus());
    }
}
