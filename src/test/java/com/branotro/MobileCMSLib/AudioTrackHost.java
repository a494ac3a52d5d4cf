/*
 * Robolectric shadow that keeps each 16-bit AudioTrack write in a static list for tests to read.
 */
package com.branotro.MobileCMSLib;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The host's speaker: keeps the 16-bit samples that the app writes to an AudioTrack. */
@Implements(AudioTrack.class)
public class AudioTrackHost extends ShadowAudioTrack {
    /**
     * Synchronized because the app may write from another thread while a test reads it.
     */
    public static final List<short[]> played = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected int native_write_short(short[] audio, int offset, int size, int format, boolean blocking) {
        // Copies only the written range, so later reuse of the caller's buffer cannot change what
        // was kept.
        played.add(Arrays.copyOfRange(audio, offset, offset + size));
        return size;
    }
}
