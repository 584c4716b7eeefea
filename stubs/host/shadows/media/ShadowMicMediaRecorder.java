// Host-level stand-in for the native microphone level of android.media.MediaRecorder
// (getMaxAmplitude), which has no Robolectric shadow that returns a level. Registered in
// src/test/resources/robolectric.properties; the rest of the recorder is Robolectric's
// ShadowMediaRecorder. The microphone is held by the recorder that started last; sound reaches it
// through feed(), or, for the start run, through the system property mic.amplitude, heard once
// when recording starts.
package shadows.media;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicMediaRecorder extends ShadowMediaRecorder {
    private static final int MAX_SAMPLE = 32767;
    private static ShadowMicMediaRecorder sRecording;
    private int maxSample;

    /**
     * Samples heard by the microphone: the recording recorder keeps their largest absolute value,
     * clipped to 16 bits. With no recording going on they are lost.
     */
    public static synchronized void feed(int... samples) {
        if (sRecording == null) {
            return;
        }
        for (int sample : samples) {
            sRecording.maxSample = Math.max(sRecording.maxSample, Math.min(Math.abs(sample), MAX_SAMPLE));
        }
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        synchronized (ShadowMicMediaRecorder.class) {
            maxSample = 0;
            sRecording = this;
        }
        String level = System.getProperty("mic.amplitude");
        if (level != null) {
            feed(Integer.parseInt(level));
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        releaseMic();
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        releaseMic();
    }

    private void releaseMic() {
        synchronized (ShadowMicMediaRecorder.class) {
            if (sRecording == this) {
                sRecording = null;
            }
        }
    }

    /** The largest sample heard since the last call, while recording (as the platform's). */
    @Implementation
    protected int getMaxAmplitude() {
        synchronized (ShadowMicMediaRecorder.class) {
            // The platform's getMaxAmplitude throws IllegalStateException when called before an
            // audio source is set; this stub never throws and returns 0 whenever the recorder is
            // not recording.
            if (getState() != STATE_RECORDING) {
                return 0;
            }
            // The platform gives 0 on the first call; here the first call after start already
            // returns any level set through mic.amplitude or feed().
            int max = maxSample;
            maxSample = 0;
            return max;
        }
    }
}
