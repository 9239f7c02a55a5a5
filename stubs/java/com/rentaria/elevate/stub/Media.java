// Stand-in for the servers that can't be had here (portal, MSP, NDVR, MUSS, AER, stream and image
// hosts): part of the small test backend in stubs/, not of the app.
package com.rentaria.elevate.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The stream and image host of the stand-in. Streams are clear (unencrypted) DASH: a static
 * manifest, or a dynamic one for live, with a silent AAC-LC audio track (48 kHz mono) in
 * fragmented MP4 offered in two languages and an English WebVTT subtitle track, cut into segments
 * of 8 s that are generated on request. Images are solid-colour PNGs.
 */
final class Media {

    /** Samples per second of the audio track, also the track's timescale. */
    private static final int SAMPLE_RATE = 48000;
    /** An AAC-LC frame always holds 1024 samples. */
    private static final int FRAME_SAMPLES = 1024;
    /** 375 frames of 1024 samples are exactly 8 s at 48 kHz. */
    private static final int FRAMES_PER_SEGMENT = 375;
    static final int SEGMENT_SECONDS = FRAMES_PER_SEGMENT * FRAME_SAMPLES / SAMPLE_RATE;
    /**
     * One silent raw AAC-LC frame: a single channel element with max_sfb 0 (no spectral data)
     * followed by the end element, which decodes to silence.
     */
    private static final byte[] SILENT_FRAME = {0x00, 0x00, 0x00, 0x07};
    /** AudioSpecificConfig: AAC-LC (2), 48 kHz (index 3), one channel. */
    private static final byte[] AUDIO_SPECIFIC_CONFIG = {0x11, (byte) 0x88};

    private static final String[] AUDIO_LANGUAGES = {"en", "de"};
    private static final String SUBTITLE_LANGUAGE = "en";

    private static final int MAX_IMAGE_SIDE = 2048;

    private final Map<String, byte[]> mImages = new ConcurrentHashMap<>();
    private byte[] mInitSegment;

    /**
     * The manifest of a stream of the given length; its segments are the relative URLs
     * init.mp4, seg-N.m4s and sub-N.vtt (N from 1).
     */
    String manifest(long durationSeconds) {
        long duration = Math.max(durationSeconds, SEGMENT_SECONDS);
        return mpd("type=\"static\" mediaPresentationDuration=\"PT" + duration + "S\"", "");
    }

    /**
     * The manifest of a live stream whose window runs from start (where its period begins, the
     * programme's start) to now; the UTCTiming element gives the player the server's clock.
     */
    String liveManifest(long startMillis, long nowMillis) {
        return mpd("type=\"dynamic\" availabilityStartTime=\"" + Instant.ofEpochMilli(startMillis)
                        + "\" publishTime=\"" + Instant.ofEpochMilli(nowMillis) + "\" minimumUpdatePeriod=\"PT" + SEGMENT_SECONDS + "S\"",
                "  <UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2014\" value=\""
                        + Instant.ofEpochMilli(nowMillis) + "\"/>\n");
    }

    /** One audio adaptation set per language (all of the same silent track) and a subtitle one. */
    private static String mpd(String type, String timing) {
        String template = "        <SegmentTemplate timescale=\"" + SAMPLE_RATE + "\" startNumber=\"1\""
                + " duration=\"" + (FRAMES_PER_SEGMENT * FRAME_SAMPLES) + "\"";
        StringBuilder mpd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" " + type
                + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" minBufferTime=\"PT2S\">\n"
                + "  <Period id=\"0\" start=\"PT0S\">\n");
        for (String language : AUDIO_LANGUAGES) {
            mpd.append("    <AdaptationSet mimeType=\"audio/mp4\" lang=\"").append(language)
                    .append("\" segmentAlignment=\"true\">\n")
                    .append("      <Representation id=\"audio-").append(language)
                    .append("\" codecs=\"mp4a.40.2\" bandwidth=\"8000\" audioSamplingRate=\"")
                    .append(SAMPLE_RATE).append("\">\n")
                    .append("        <AudioChannelConfiguration")
                    .append(" schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\" value=\"1\"/>\n")
                    .append(template).append(" initialization=\"init.mp4\" media=\"seg-$Number$.m4s\"/>\n")
                    .append("      </Representation>\n")
                    .append("    </AdaptationSet>\n");
        }
        return mpd.append("    <AdaptationSet mimeType=\"text/vtt\" lang=\"").append(SUBTITLE_LANGUAGE).append("\">\n")
                .append("      <Representation id=\"text-").append(SUBTITLE_LANGUAGE).append("\" bandwidth=\"100\">\n")
                .append(template).append(" media=\"sub-$Number$.vtt\"/>\n")
                .append("      </Representation>\n")
                .append("    </AdaptationSet>\n")
                .append("  </Period>\n")
                .append(timing)
                .append("</MPD>\n").toString();
    }

    /**
     * Subtitle segment number (from 1): one cue over the whole segment, timed from the segment's
     * start as the player reads a segment of WebVTT; null when the stream has no such segment.
     */
    byte[] subtitleSegment(long number, long durationSeconds) {
        if (number < 1 || number > segmentCount(durationSeconds)) {
            return null;
        }
        return String.format(Locale.ROOT, "WEBVTT\n\n00:00:00.000 --> 00:00:%02d.000\nSubtitle %d\n",
                SEGMENT_SECONDS, number).getBytes(StandardCharsets.UTF_8);
    }

    /** Number of segments of a stream of the given length; the last one may be shorter. */
    static long segmentCount(long durationSeconds) {
        long duration = Math.max(durationSeconds, SEGMENT_SECONDS);
        return (duration + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
    }

    /** The initialization segment: ftyp and a moov describing the audio track. */
    synchronized byte[] initSegment() {
        if (mInitSegment == null) {
            byte[] ftyp = box("ftyp", ascii("iso6"), u32(0), ascii("iso6"), ascii("isom"), ascii("dash"));
            byte[] mvhd = fullBox("mvhd", 0, 0, u32(0), u32(0), u32(1000), u32(0), u32(0x00010000),
                    u16(0x0100), new byte[10], matrix(), new byte[24], u32(2));
            byte[] tkhd = fullBox("tkhd", 0, 7, u32(0), u32(0), u32(1), u32(0), u32(0), new byte[8],
                    u16(0), u16(0), u16(0x0100), u16(0), matrix(), u32(0), u32(0));
            byte[] mdhd = fullBox("mdhd", 0, 0, u32(0), u32(0), u32(SAMPLE_RATE), u32(0), u16(0x55C4), u16(0));
            byte[] hdlr = fullBox("hdlr", 0, 0, u32(0), ascii("soun"), new byte[12], ascii("SoundHandler\0"));
            byte[] dinf = box("dinf", fullBox("dref", 0, 0, u32(1), fullBox("url ", 0, 1)));
            byte[] stbl = box("stbl",
                    fullBox("stsd", 0, 0, u32(1), mp4aSampleEntry()),
                    fullBox("stts", 0, 0, u32(0)),
                    fullBox("stsc", 0, 0, u32(0)),
                    fullBox("stsz", 0, 0, u32(0), u32(0)),
                    fullBox("stco", 0, 0, u32(0)));
            byte[] minf = box("minf", fullBox("smhd", 0, 0, u16(0), u16(0)), dinf, stbl);
            byte[] trak = box("trak", tkhd, box("mdia", mdhd, hdlr, minf));
            byte[] mvex = box("mvex", fullBox("trex", 0, 0, u32(1), u32(1), u32(FRAME_SAMPLES), u32(0), u32(0)));
            mInitSegment = concat(ftyp, box("moov", mvhd, trak, mvex));
        }
        return mInitSegment;
    }

    /**
     * Media segment number (from 1) of a stream of the given length, or null when the stream has
     * no such segment.
     */
    byte[] mediaSegment(long number, long durationSeconds) {
        long count = segmentCount(durationSeconds);
        if (number < 1 || number > count) {
            return null;
        }
        long totalFrames = Math.max(durationSeconds, SEGMENT_SECONDS) * SAMPLE_RATE / FRAME_SAMPLES;
        long firstFrame = (number - 1) * FRAMES_PER_SEGMENT;
        int frames = (int) Math.max(1, Math.min(FRAMES_PER_SEGMENT, totalFrames - firstFrame));

        byte[] payload = new byte[frames * SILENT_FRAME.length];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(SILENT_FRAME, 0, payload, i * SILENT_FRAME.length, SILENT_FRAME.length);
        }
        // tfhd: default-base-is-moof, default sample duration and size (every frame is alike).
        byte[] tfhd = fullBox("tfhd", 0, 0x020018, u32(1), u32(FRAME_SAMPLES), u32(SILENT_FRAME.length));
        byte[] tfdt = fullBox("tfdt", 1, 0, u64(firstFrame * FRAME_SAMPLES));
        byte[] mfhd = fullBox("mfhd", 0, 0, u32((int) number));
        // The data offset counts from the start of the moof to the first byte of mdat's payload;
        // the trun size does not depend on its value, so it is measured with 0 first.
        int moofSize = box("moof", mfhd, box("traf", tfhd, tfdt, trun(frames, 0))).length;
        byte[] moof = box("moof", mfhd, box("traf", tfhd, tfdt, trun(frames, moofSize + 8)));
        return concat(moof, box("mdat", payload));
    }

    /**
     * A solid-colour PNG of the given size (clamped to 1..2048); the colour is derived from the
     * key, so the same image path always gives the same picture.
     */
    byte[] image(String key, int width, int height) throws IOException {
        int w = Math.max(1, Math.min(MAX_IMAGE_SIDE, width));
        int h = Math.max(1, Math.min(MAX_IMAGE_SIDE, height));
        float hue = (key.hashCode() & 0xFFFF) / (float) 0xFFFF;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.75f);
        String cacheKey = String.format(Locale.ROOT, "%06x-%dx%d", rgb & 0xFFFFFF, w, h);
        byte[] png = mImages.get(cacheKey);
        if (png == null) {
            BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] row = new int[w];
            java.util.Arrays.fill(row, rgb);
            for (int y = 0; y < h; y++) {
                picture.setRGB(0, y, w, 1, row, 0, w);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", out);
            png = out.toByteArray();
            mImages.put(cacheKey, png);
        }
        return png;
    }

    private static byte[] trun(int sampleCount, int dataOffset) {
        // Flag 0x000001: data offset present; durations and sizes come from tfhd.
        return fullBox("trun", 0, 0x000001, u32(sampleCount), u32(dataOffset));
    }

    private static byte[] mp4aSampleEntry() {
        byte[] decoderSpecificInfo = descriptor(0x05, AUDIO_SPECIFIC_CONFIG);
        byte[] decoderConfig = descriptor(0x04, concat(
                new byte[] {0x40, 0x15}, // object type: MPEG-4 audio; stream type: audio
                new byte[] {0, 0, 0},    // buffer size
                u32(8000), u32(8000),    // max and average bit rate
                decoderSpecificInfo));
        byte[] esDescriptor = descriptor(0x03, concat(u16(1), new byte[] {0}, decoderConfig,
                descriptor(0x06, new byte[] {0x02})));
        return box("mp4a",
                new byte[6], u16(1),       // reserved, data reference index
                new byte[8],               // reserved
                u16(1), u16(16),           // channel count, sample size
                u16(0), u16(0),            // pre-defined, reserved
                u32(SAMPLE_RATE << 16),    // sample rate as 16.16
                fullBox("esds", 0, 0, esDescriptor));
    }

    private static byte[] descriptor(int tag, byte[] body) {
        // Every descriptor here is shorter than 128 bytes, so its size fits one byte.
        return concat(new byte[] {(byte) tag, (byte) body.length}, body);
    }

    private static byte[] matrix() {
        return concat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0),
                u32(0x40000000));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(u32(body.length + 8), ascii(type), body);
    }

    private static byte[] fullBox(String type, int version, int flags, byte[]... parts) {
        byte[] header = {(byte) version, (byte) (flags >> 16), (byte) (flags >> 8), (byte) flags};
        return box(type, concat(header, concat(parts)));
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] u16(int value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    private static byte[] u32(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] u64(long value) {
        return concat(u32((int) (value >> 32)), u32((int) value));
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }
}
