/*
 * Wraps Android audio focus for a Unity game through one static instance that Init creates and
 * Destroy clears. Static entry points forward to that instance's private helpers, so Init must run
 * before any of them. A focus listener keeps m_hasAudioFocus in step with system changes and tells
 * a named Unity object by sending it the gained or lost callback name with an empty message.
 * Whether music was already playing is sampled once, when the instance is built.
 */
package uk.co.alnoria.javautils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AudioUtils
{
    /**
     * Set by Init and cleared by Destroy; every static accessor reads it.
     */
    private static AudioUtils instance;
    private static String TAG = "MT_AudioUtils";
    private Activity m_activity;
    private AudioManager m_audioManager;
    /**
     * Tracked locally so repeat requests skip the system call; set by a grant or a gain event,
     * cleared by release.
     */
    private boolean m_hasAudioFocus = false;
    private AudioManager.OnAudioFocusChangeListener m_afChangeListener;
    private String m_unityGameObjectName = null;
    private String m_audioFocusGainedUnityCallback = null;
    private String m_audioFocusLostUnityCallback = null;
    private boolean m_isMusicPlayingOnStartup;
    
    public AudioUtils(Activity activity, String unityGameObjectName, String audioFocusGainedUnityCallback, String audioFocusLostUnityCallback)
    {
        m_activity = activity;
        m_audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);        
        m_unityGameObjectName = unityGameObjectName;
        m_audioFocusGainedUnityCallback = audioFocusGainedUnityCallback;
        m_audioFocusLostUnityCallback = audioFocusLostUnityCallback;

        m_afChangeListener = new AudioManager.OnAudioFocusChangeListener()
        {
            public void onAudioFocusChange(int focusChange)
            {
                if(focusChange == AudioManager.AUDIOFOCUS_GAIN)
                {
                    Log.d(TAG, "m_afChangeListener - Music focus gained");
                    m_hasAudioFocus = true;

                    UnityPlayer.UnitySendMessage(m_unityGameObjectName, m_audioFocusGainedUnityCallback, "");
                }
                else if(focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                {
                    Log.d(TAG, "m_afChangeListener - Music focus lost");
                    _releaseAudioFocus();

                    UnityPlayer.UnitySendMessage(m_unityGameObjectName, m_audioFocusLostUnityCallback, "");
                }
            }
        };

        // Sampled before this class requests focus, so it reflects playback already active when
        // Init runs.
        m_isMusicPlayingOnStartup = m_audioManager.isMusicActive();
    }
    
    private boolean _requestAudioFocus()
    {
        Log.d(TAG, "_requestAudioFocus() - isMusicActive: " + m_audioManager.isMusicActive());

        // Returns true at once without asking the system again.
        if(m_hasAudioFocus)
        {
            Log.d(TAG, "Already have music focus");
            return m_hasAudioFocus;
        }

        // Requests focus on the music stream with no time limit; only a granted result sets the
        // flag, and any other result returns false.
        int result = m_audioManager.requestAudioFocus(m_afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        Log.d(TAG, "_requestAudioFocus - result: " + result);

        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            Log.d(TAG, "_requestAudioFocus - Music focus granted");
            m_hasAudioFocus = true;
        }
        else
        {
            Log.d(TAG, "_requestAudioFocus - Music focus denied");
        }

        return m_hasAudioFocus;
    }

    /**
     * Also called from the listener on loss, so focus is abandoned without waiting for the game to
     * ask.
     */
    private void _releaseAudioFocus()
    {
        m_hasAudioFocus = false;
        m_audioManager.abandonAudioFocus(m_afChangeListener);
    }
    
    public static void Init(Activity activity, String unityGameObjectName, String audioFocusGainedUnityCallback, String audioFocusLostUnityCallback)
    {
        // Asserts are checked only when assertions are enabled; otherwise a second Init replaces
        // the earlier instance without releasing its focus.
        assert instance == null;
        instance = new AudioUtils(activity, unityGameObjectName, audioFocusGainedUnityCallback, audioFocusLostUnityCallback);
    }
    
    public static void Destroy()
    {
        // The null check lets Destroy run before Init or twice in a row.
        if(instance != null)
        {
            instance._releaseAudioFocus();
        }
        instance = null;
    }
    
    public static boolean RequestAudioFocus()
    {
        assert instance != null : "Sound Utils not initialised";
        return instance._requestAudioFocus();
    }
    
    public static void ReleaseAudioFocus()
    {
        assert instance != null : "Sound Utils not initialised";
        instance._releaseAudioFocus();
    }

    public static boolean HasAudioFocus()
    {
        // There is no null check here, so Init must have run first.
        return instance.m_hasAudioFocus;
    }

    public static boolean GetMusicPlayingOnStartup()
    {
        Log.d(TAG, "GetMusicPlayingOnStartup() - " + instance.m_isMusicPlayingOnStartup);
        return instance.m_isMusicPlayingOnStartup;
    }
}
