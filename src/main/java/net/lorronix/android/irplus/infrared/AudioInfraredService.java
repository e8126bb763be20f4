/*
 * Emulates an IR blaster through the audio output. sendCode turns a raw code into microsecond
 * on/off durations. generateWaveform renders these as carrier bursts and near-silent gaps in
 * 16-bit stereo PCM at 48 kHz, with the second channel inverted. playWaveform raises the music
 * volume to maximum, prepends a pilot clip from assets and plays the result as a new AudioTrack.
 * The last track and its samples are kept so that a new code is dropped while the previous one is
 * still playing.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.util.Arrays;

import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.settings.SettingsStore;
import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.irpluslan.R;

public class AudioInfraredService extends BaseIrService {
    /**
     * Set together with audioTrack after each successful play; its length tells playWaveform where
     * the previous playback ends.
     */
    private byte[] lastSamples;
    private AudioManager audioManager;
    private AudioTrack audioTrack;

    AudioInfraredService(Context context) {
        this.context = context;
        this.suppressAudio = true;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    private byte[] generateWaveform(
            double frequency_of_signal, double[] periods, int samples,
            int bitsPerSample, int numChannels, boolean bigEndian,
            boolean stripLastSpace, boolean squareForm, boolean inverted) {
        if (periods == null || periods.length == 0) {
            return null;
        }

        // The samples argument is the sample rate. For example, 48000 gives 0.048 samples per
        // microsecond, so a 560 µs period becomes round(26.88) = 27 samples.
        double phase = samples;
        double samplesPerMicro = phase / 1000000.0d;
        int arrayLength = stripLastSpace ? periods.length - 1 : periods.length;

        int[] frequencyIntegrals = new int[arrayLength];

        int totalSampleCount = 0;

        for (int i = 0; i < arrayLength; i++) {
            frequencyIntegrals[i] = (int) Math.round(Math.abs(periods[i] * samplesPerMicro));
            totalSampleCount += frequencyIntegrals[i];
        }

        // Reused as samples per carrier cycle, for example 48000 / 38000 ≈ 1.263.
        phase = samples;
        phase /= frequency_of_signal;

        // Bytes = samples × bytes per sample × channels; for example, 27 samples at 16-bit stereo
        // need 108 bytes.
        byte[] temp = new byte[totalSampleCount * bitsPerSample / 8 * numChannels];
        int counter = 0;
        // Periods are taken in pairs: the even index is a carrier burst and the odd index is a
        // gap. With an odd count the last burst gets no samples.
        for (int i = 0; i < periods.length - 1; i += 2) { // for each period i.e. on-off cycle
            /* generate samples */
            for (int j = 0; j < frequencyIntegrals[i]; j++) {
                // j / phase is the position in carrier cycles and its fractional part is the point
                // within one cycle. The inverted form halves the rate.
                double periodSamples = inverted ? j / (phase * 2) : j / phase;
                // For example, j = 1 with phase 1.263 gives a fraction of 0.792, and the sine form
                // yields about -0.96.
                double sample = periodSamples - (int) periodSamples;
                if (squareForm) {
                    sample = sample < 0.5d ? -1 : 1;
                } else {
                    sample = Math.sin(2 * Math.PI * sample);
                }

                if (bitsPerSample == 8) {
                    int abyte = (int) Math.round(sample * Byte.MAX_VALUE);
                    temp[counter++] = (byte) abyte;
                    // The second channel carries the negated sample, so the two channels are in
                    // antiphase.
                    if (numChannels == 2) temp[counter++] = (byte) -abyte;
                } else {
                    int ashort = (int) Math.round(sample * Short.MAX_VALUE);
                    // The sample is split into low and high bytes and bigEndian picks their order;
                    // playWaveform passes false, so the output is little-endian.
                    byte byte0 = (byte) (ashort & 0x00FF);
                    byte byte1 = (byte) ((ashort & 0xFF00) >> 8);
                    temp[counter++] = bigEndian ? byte1 : byte0;
                    temp[counter++] = bigEndian ? byte0 : byte1;
                    if (numChannels == 2) {
                        ashort = -ashort;
                        byte0 = (byte) (ashort & 0x00FF);
                        byte1 = (byte) ((ashort & 0xFF00) >> 8);
                        temp[counter++] = bigEndian ? byte1 : byte0;
                        temp[counter++] = bigEndian ? byte0 : byte1;
                    }
                }

            }
            // When stripping, the gap of the final pair is skipped; its samples were never counted
            // in the buffer size.
            if (stripLastSpace && i >= periods.length - 2) continue;
            /* generate space */
            for (int j = 0; j < frequencyIntegrals[i + 1]; j++) {
                for (int h = 0; h < numChannels; h++) {
                    // Gap samples are written as bytes of value 1, a constant near-zero level (257
                    // for 16-bit), not exact silence.
                    temp[counter++] = 1;
                    if (bitsPerSample == 16) temp[counter++] = 1;
                }
            }
        }
        return temp;
    }

    private void playWaveform(int frequency, int[] periods) {
        try {
            // The music stream is raised to its maximum before every play; failures here are only
            // logged and playback continues.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (volume < maxVolume) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        } catch (Exception ignored) {ignored.printStackTrace();}
        try {
            int mSampleRate = 48000;
            int channels = 2;
            if (audioTrack != null) {
                // The playback head counts frames, and for 16-bit stereo that is bytes / 2 / 2. A
                // head that is neither at the end nor at zero means the previous code is still
                // playing, so this one is dropped.
                if ((audioTrack.getPlaybackHeadPosition() != lastSamples.length / 2 / channels)
                        && audioTrack.getPlaybackHeadPosition() != 0) return;
                audioTrack.release();
            }
            // The pilot clip is placed ahead of the generated code in the same buffer.
            byte[] pilot = new DeviceStore(context).readAssetBytes("wave/pilot.wav");
            byte[] samples = ArrayUtils.concat(pilot, generateWaveform(frequency,
                    ArrayUtils.toDoubleArray(periods), mSampleRate,
                    Short.SIZE, channels,
                    false, false, false, false));
            final AudioTrack track;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23 and later use the builders, and older versions the legacy constructor. In
                // both cases the buffer is sized to exactly the sample bytes.
                track = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(mSampleRate)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                                .build())
                        .setBufferSizeInBytes(samples.length)
                        .build();
            } else {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, samples.length,
                        AudioTrack.MODE_STATIC);
            }
            track.write(samples, 0, samples.length);
            track.play();
            audioTrack = track;
            lastSamples = samples;
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected boolean sendCode(int frequency, final String raw, int repeat) {
        try {
            // When the base class reports that it handled the code, nothing is played.
            if (super.sendCode(frequency, raw, repeat)) return true;
            // The first parsed value sets the scale and the last value is dropped. Each remaining
            // value is multiplied by 1000000 / first, using integer division: a first value of
            // 38000 gives factor 26, so 21 becomes 546 µs.
            int[] rawInt = InfraredCodeConverter.parseRawTimings(raw);
            int[] emulatedPattern = Arrays.copyOfRange(rawInt, 1, rawInt.length - 1);
            for (int a = 0; a < emulatedPattern.length; a++) {
                emulatedPattern[a] = emulatedPattern[a] * (1000000 / rawInt[0]);
            }
            int ledType = (Integer) SettingsStore.getInstance(this.context).getValue("IRBLASTER_LED_TYPE", 0);
            // LED type 1 halves the carrier, for example 38000 becomes 19000.
            if (ledType == 1) {
                frequency /= 2;
            }
            playWaveform(frequency, emulatedPattern);
        } catch (Exception ex) {
            this.errors.add(context.getResources().getString(R.string.error_bad_ir_code));
        }
        // Always returns true; problems reach the caller only through the errors list.
        return true;
    }
}
