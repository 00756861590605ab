// Stand-in for the device-link SDK's data source: it only holds its channel.
package glnk.media;

import glnk.client.GlnkChannel;

public class GlnkDataSource {

    private final GlnkChannel channel;

    public GlnkDataSource(GlnkChannel channel) {
        this.channel = channel;
    }

    public GlnkChannel getGlnkChannel() {
        return channel;
    }
}
