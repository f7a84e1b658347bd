// Stand-in for mediarouter-v7's MediaRouteDescriptor (not served): what a provider publishes for one route.
package android.support.v7.media;

import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the id, name and description can be read back here. Mediarouter's descriptor also has
 * getters for the enabled flag, control filters, playback type and stream, volume handling,
 * volume, maximum volume and extras.
 */
public final class MediaRouteDescriptor {
    String id;
    String name;
    String description;
    boolean enabled;
    int playbackType;
    int playbackStream;
    int volumeHandling;
    int volume;
    int volumeMax;
    Bundle extras;
    final List<IntentFilter> controlFilters = new ArrayList<IntentFilter>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public static final class Builder {
        final MediaRouteDescriptor descriptor = new MediaRouteDescriptor();

        public Builder(String id, String name) {
            descriptor.id = id;
            descriptor.name = name;
        }

        public Builder setDescription(String description) {
            descriptor.description = description;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            descriptor.enabled = enabled;
            return this;
        }

        public Builder addControlFilter(IntentFilter filter) {
            descriptor.controlFilters.add(filter);
            return this;
        }

        public Builder setPlaybackType(int playbackType) {
            descriptor.playbackType = playbackType;
            return this;
        }

        public Builder setPlaybackStream(int playbackStream) {
            descriptor.playbackStream = playbackStream;
            return this;
        }

        public Builder setVolumeHandling(int volumeHandling) {
            descriptor.volumeHandling = volumeHandling;
            return this;
        }

        public Builder setVolume(int volume) {
            descriptor.volume = volume;
            return this;
        }

        public Builder setVolumeMax(int volumeMax) {
            descriptor.volumeMax = volumeMax;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            descriptor.extras = extras;
            return this;
        }

        public MediaRouteDescriptor build() {
            return descriptor;
        }
    }
}
