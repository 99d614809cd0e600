package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for Vitamio's MediaMetadataRetriever, handing on to Android's. Metadata is asked for by
 * name; only "rotate" is known, other names give null.
 */
public class MediaMetadataRetriever extends android.media.MediaMetadataRetriever {

	public MediaMetadataRetriever(Context context) {
	}

	public String extractMetadata(String key) {
		if ("rotate".equals(key))
			return extractMetadata(METADATA_KEY_VIDEO_ROTATION);
		return null;
	}
}
