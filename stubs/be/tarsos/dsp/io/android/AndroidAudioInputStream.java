package be.tarsos.dsp.io.android;

import android.media.AudioRecord;

import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

/**
 * Part of the TarsosDSP Android replacement: reads the recorder's little-endian PCM bytes for
 * the dispatcher, and stops the recorder when the dispatcher closes it.
 */
class AndroidAudioInputStream implements TarsosDSPAudioInputStream {
    private final AudioRecord audioRecord;
    private final TarsosDSPAudioFormat format;

    AndroidAudioInputStream(AudioRecord audioRecord, TarsosDSPAudioFormat format) {
        this.audioRecord = audioRecord;
        this.format = format;
    }

    @Override
    public long skip(long bytesToSkip) {
        byte[] skipped = new byte[(int) bytesToSkip];
        return read(skipped, 0, skipped.length);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        return audioRecord.read(b, off, len);
    }

    @Override
    public void close() {
        audioRecord.stop();
        audioRecord.release();
    }

    @Override
    public TarsosDSPAudioFormat getFormat() {
        return format;
    }

    /**
     * The microphone has no end.
     */
    @Override
    public long getFrameLength() {
        return -1;
    }
}
