/*
 * Reads metadata samples from the media stream, decodes them with a decoder from the default
 * factory, and delivers them to the output when playback reaches their time. onStreamChanged must
 * run before render, because it creates the decoder and sets the stream offset that toRendererTime
 * needs. render reads and decodes at most one sample into pendingMetadata, then dispatches it once
 * the renderer position reaches its presentation time. Entries that wrap another supported
 * metadata format are unpacked recursively by decodeEntries. Delivery is posted to a Handler when
 * a Looper was given, and made directly otherwise.
 */
package app.lanrenia.metadata;

import androidx.media3.exoplayer.FormatHolder;

import androidx.media3.exoplayer.BaseRenderer;
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory;
import androidx.media3.exoplayer.metadata.MetadataOutput;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.RendererCapabilities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.extractor.metadata.MetadataDecoder;
import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;

import androidx.media3.common.util.Assertions;


public final class MetadataRenderer extends BaseRenderer implements Handler.Callback {
    public final MetadataDecoderFactory decoderFactory;
    /**
     * Created in onStreamChanged from the first format and set back to null in onDisabled, so
     * render relies on a stream having been set.
     */
    public MetadataDecoder decoder;
    public boolean inputEnded;
    public long subsampleOffsetUs;
    public final MetadataOutput output;
    /**
     * Holds at most one decoded sample; while it is non-null, render reads no further samples.
     */
    public Metadata pendingMetadata;
    public final MetadataInputBuffer buffer;
    /**
     * TIME_UNSET until onStreamChanged and again after onDisabled; toRendererTime rejects it while
     * it is unset.
     */
    public long streamOffsetUs;
    public boolean outputEnded;
    public final Handler outputHandler;

    public MetadataRenderer(MetadataOutput output, Looper looper) {
        super(C.TRACK_TYPE_METADATA);
        MetadataDecoderFactory factory = MetadataDecoderFactory.DEFAULT;
        this.output = output;
        // With a null looper there is no handler, and metadata is delivered synchronously on the
        // calling thread.
        this.outputHandler = looper == null ? null : new Handler(looper, this);
        this.decoderFactory = factory;
        this.buffer = new MetadataInputBuffer();
        this.streamOffsetUs = C.TIME_UNSET;
    }

    /**
     * Flattens entries into result in order. An entry whose wrapped format the factory supports is
     * decoded with a new decoder, and the inner entries are flattened recursively in its place;
     * every other entry is appended as is.
     */
    public final void decodeEntries(Metadata metadata, ArrayList<Metadata.Entry> result) {
        int i = 0;
        while (true) {
            int length = metadata.length();
            if (i >= length) {
                return;
            }
            Format format = metadata.get(i).getWrappedMetadataFormat();
            if (format == null || !this.decoderFactory.supportsFormat(format)) {
                result.add(metadata.get(i));
            } else {
                MetadataDecoder metadataDecoder = this.decoderFactory.createDecoder(format);
                byte[] wrappedBytes = metadata.get(i).getWrappedMetadataBytes();
                // Throws NullPointerException if an entry declares a wrapped format but has no
                // wrapped bytes.
                wrappedBytes.getClass();
                MetadataInputBuffer inputBuffer = this.buffer;
                // The shared buffer is cleared, sized, filled and flipped so the decoder reads
                // exactly the wrapped bytes from position zero.
                inputBuffer.clear();
                inputBuffer.ensureSpaceForWrite(wrappedBytes.length);
                inputBuffer.data.put(wrappedBytes);
                inputBuffer.flip();
                Metadata innerMetadata = metadataDecoder.decode(inputBuffer);
                // When the inner decode returns null, the wrapping entry contributes nothing to
                // result.
                if (innerMetadata != null) {
                    decodeEntries(innerMetadata, result);
                }
            }
            i++;
        }
    }

    /**
     * Converts stream time to renderer time by subtracting the stream offset, e.g. 5000000 with an
     * offset of 1000000 gives 4000000. An unset value for either input fails the argument check.
     */
    public final long toRendererTime(long timeUs) {
        Assertions.checkArgument(timeUs != C.TIME_UNSET);
        Assertions.checkArgument(this.streamOffsetUs != C.TIME_UNSET);
        return timeUs - this.streamOffsetUs;
    }

    public final void dispatchMetadata(Metadata metadata) {
        this.output.onMetadata(metadata);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what code 1, as posted by render, is expected; any other code throws.
        if (msg.what != 1) {
            throw new IllegalStateException();
        }
        dispatchMetadata((Metadata) msg.obj);
        return true;
    }

    @Override
    public String getName() {
        return "MetadataRenderer";
    }

    @Override
    public boolean isEnded() {
        return this.outputEnded;
    }

    @Override
    public boolean isReady() {
        // Metadata never holds back playback, so the renderer always reports ready.
        return true;
    }

    @Override
    public void onDisabled() {
        this.pendingMetadata = null;
        this.decoder = null;
        this.streamOffsetUs = C.TIME_UNSET;
    }

    @Override
    public void onPositionReset(long newTimeUs, boolean joining) {
        this.pendingMetadata = null;
        this.inputEnded = false;
        this.outputEnded = false;
    }

    @Override
    public void onStreamChanged(Format[] formats, long nextStreamOffsetUs, long nowUs, MediaSource.MediaPeriodId mediaPeriodId) {
        Format format = formats[0];
        this.decoder = this.decoderFactory.createDecoder(format);
        Metadata pending = this.pendingMetadata;
        if (pending != null) {
            long oldOffset = this.streamOffsetUs;
            // Rebases the pending time from the old offset to the new one so it keeps the same
            // absolute time, e.g. 2000000 under offset 1000000 with nowUs 1500000 becomes 1500000.
            // A copy is made only when the value changes.
            long newOffsetPts = pending.presentationTimeUs + oldOffset - nowUs;
            this.pendingMetadata = pending.presentationTimeUs != newOffsetPts
                    ? pending.copyWithPresentationTimeUs(newOffsetPts)
                    : pending;
        }
        this.streamOffsetUs = nowUs;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        // Loops again after each dispatch, so several samples that are already due are all
        // delivered in one call.
        int loop = 1;
        while (loop != 0) {
            if (!this.inputEnded && this.pendingMetadata == null) {
                MetadataInputBuffer buf = this.buffer;
                buf.clear();
                FormatHolder formatHolder = getFormatHolder();
                formatHolder.clear();
                int readResult = readSource(formatHolder, buf, 0);
                // Either a sample was read into buf or a format into formatHolder.
                if (readResult == C.RESULT_BUFFER_READ) {
                    if (buf.isEndOfStream()) {
                        this.inputEnded = true;
                    } else if (buf.timeUs >= getLastResetPositionUs()) {
                        // Applies the subsample offset from the most recently read format.
                        buf.subsampleOffsetUs = this.subsampleOffsetUs;
                        buf.flip();
                        Metadata decodedMetadata = this.decoder.decode(buf);
                        if (decodedMetadata != null) {
                            ArrayList<Metadata.Entry> filterResult = new ArrayList<>(decodedMetadata.length());
                            decodeEntries(decodedMetadata, filterResult);
                            // When every entry is lost in flattening, nothing is made pending.
                            if (!filterResult.isEmpty()) {
                                long bufferPts = buf.timeUs;
                                this.pendingMetadata = new Metadata(
                                        toRendererTime(bufferPts),
                                        filterResult.toArray(new Metadata.Entry[0]));
                            }
                        }
                    }
                } else if (readResult == C.RESULT_FORMAT_READ) {
                    Format readFmt = formatHolder.format;
                    readFmt.getClass();
                    // Throws NullPointerException if a format result carries no format; only its
                    // subsample offset is used.
                    this.subsampleOffsetUs = readFmt.subsampleOffsetUs;
                }
            }
            Metadata pending = this.pendingMetadata;
            // Both sides are in renderer time, so a sample is due once the position, less the
            // stream offset, reaches it.
            if (pending != null && pending.presentationTimeUs <= toRendererTime(positionUs)) {
                Metadata readyToOutput = this.pendingMetadata;
                Handler outputHandler = this.outputHandler;
                if (outputHandler != null) {
                    outputHandler.obtainMessage(1, readyToOutput).sendToTarget();
                } else {
                    dispatchMetadata(readyToOutput);
                }
                this.pendingMetadata = null;
                loop = 1;
            } else {
                loop = 0;
            }
            // The renderer ends only after end of stream has been read and nothing is left to
            // deliver.
            if (this.inputEnded && this.pendingMetadata == null) {
                this.outputEnded = true;
            }
        }
    }

    @Override
    public int supportsFormat(Format format) {
        if (this.decoderFactory.supportsFormat(format)) {
            // In RendererCapabilities, 4 means the format is handled and 2 means it is unsupported
            // because of DRM. Formats with a non-zero crypto type get 2, and formats the factory
            // cannot decode get 0.
            return RendererCapabilities.create(format.cryptoType == 0 ? 4 : 2, 0, 0, 0);
        }
        return RendererCapabilities.create(0, 0, 0, 0);
    }
}
