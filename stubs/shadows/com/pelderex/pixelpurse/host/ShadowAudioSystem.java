// Stand-in for the device's audio hardware under Robolectric: a shadow of the hidden class
// android.media.AudioSystem giving the primary output's sample rate and buffer size.
package com.pelderex.pixelpurse.host;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class ShadowAudioSystem extends org.robolectric.shadows.ShadowAudioSystem {

    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        // These return fixed values, whereas the real AudioSystem reports what the device's
        // primary output uses.
        return 48000;
    }

    @Implementation
    protected static int getPrimaryOutputFrameCount() {
        return 240;
    }
}
