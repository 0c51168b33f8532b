package standin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Host stand-in: the device's microphone, which StandInRunner gives every run. It hears a voice: a
 * MediaRecorder's output file holds it when the recording stops. Its raw input (Input, AudioRecord)
 * answers the minimum buffer as a device does.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    public static final byte[] RECORDED = {'#', '!', 'A', 'M', 'R', '\n', 4, 5, 6, 7};

    @Implementation
    protected int getMaxAmplitude() {
        return 8000;
    }

    @Implementation
    @Override
    protected void stop() {
        try {
            Files.write(Paths.get(getOutputPath()), RECORDED);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.stop();
    }

    /**
     * The microphone's PCM input. A device's minimum buffer is whole frames of all the channels asked
     * for (two 20 ms periods of its input here); Robolectric's own answers a quarter second of one
     * channel, which AudioRecord refuses for stereo 16-bit at 44.1 kHz (22050 bytes). The rest is
     * AudioRecord's own code.
     */
    @Implements(AudioRecord.class)
    public static class Input {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
            return sampleRateInHz / 25 * channelCount * AudioFormat.getBytesPerSample(audioFormat);
        }
    }
}
