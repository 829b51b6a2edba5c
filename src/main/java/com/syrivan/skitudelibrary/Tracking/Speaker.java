package com.syrivan.skitudelibrary.Tracking;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * speak() stays silent until initialisation has succeeded and allow(true) has been called.
 */
public class Speaker implements TextToSpeech.OnInitListener {
    private TextToSpeech speaker;       //TextToSpeech object to send messages
    private boolean ready = false;      //Ready to receive messages
    private boolean allowed = false;    //Allowed to send messages
    private Context context;

    public Speaker(Context context) {
        speaker = new TextToSpeech(context, this);
        this.context = context;
    }

    //get property that determines whether the speaker is allowed to talk or not
    public boolean isAllowed() {
        return allowed;
    }

    //set property that determines whether the speaker is allowed to talk or not
    public void allow(boolean allowed) {
        this.allowed = allowed;
    }

    // callback method called when TextToSpeech object is initialized
    @Override
    public void onInit(int status) {
        // es, fr and en are matched ignoring case; any other language uses the same locale as es.
        String deviceLanguage = Utils.getLang(context);
        if (deviceLanguage.equalsIgnoreCase("es")) { //spanish
            speaker.setLanguage(new Locale("ES_es"));

        }else if (deviceLanguage.equalsIgnoreCase("fr")) { //french
            speaker.setLanguage(new Locale("fr"));

        } else if (deviceLanguage.equalsIgnoreCase("en")) { //english
            speaker.setLanguage(new Locale("en"));

        } else {
            speaker.setLanguage(new Locale("ES_es")); //by default : spanish
        }
        // A failed initialisation leaves ready false, so later messages are dropped without
        // notice.
        ready = status == TextToSpeech.SUCCESS;
    }

    //method to send messages
    public void speak(String words) {
        if (ready && allowed) {
            HashMap<String, String> hash = new HashMap<>();
            // Speech plays on the notification stream, so it follows the notification volume.
            hash.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
            // QUEUE_ADD queues the words after any pending speech instead of interrupting it.
            speaker.speak(words, TextToSpeech.QUEUE_ADD, hash);
        }
    }

    /**
     * The duration is in milliseconds and is queued after pending speech. Unlike speak(), it does
     * not check ready or allowed.
     */
    public void pause(int duration) {
        speaker.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
    }

    // Destory TTS
    public void destroy() {
        speaker.shutdown();
    }
}
