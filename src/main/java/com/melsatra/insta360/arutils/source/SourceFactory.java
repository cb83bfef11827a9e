package com.melsatra.insta360.arutils.source;

import java.io.File;

/**
 * Makes the source for a url: a live stream for rtmp, rtsp and usb urls, an image for image file
 * names, a video for anything else.
 */
public class SourceFactory {

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".insp", ".webp", ".bmp", ".gif"};

    public static ISource create(String url) {
        return create(url, typeOf(url));
    }

    public static ISource create(String url, SOURCE_TYPE type) {
        if (url == null) {
            return null;
        }
        switch (type) {
            case IMAGE:
                return new ImageSource(url);
            case LIVE_STREAM:
                return new LiveStreamSource(url);
            case VIDEO:
                return new VideoSource(url);
            default:
                throw new IllegalArgumentException("a " + type + " source is not made from a url");
        }
    }

    /**
     * A source whose lens offset is given rather than read from the file (a camera's live
     * stream).
     */
    public static ISource create(String url, String offset) {
        ISource source = create(url);
        if (source != null) {
            source.updateOffset(offset);
        }
        return source;
    }

    public static ISource createSourceFromFile(File file) {
        return create(file.getAbsolutePath());
    }

    public static ISource createSourceFromTexture(int width, int height) {
        return new TextureSource(width, height);
    }

    static SOURCE_TYPE typeOf(String url) {
        if (url == null) {
            return SOURCE_TYPE.VIDEO;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("rtmp://") || lower.startsWith("rtsp://") || lower.startsWith("usb://")) {
            return SOURCE_TYPE.LIVE_STREAM;
        }
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return SOURCE_TYPE.IMAGE;
            }
        }
        return SOURCE_TYPE.VIDEO;
    }

    /**
     * A live stream is played like a video but reports itself loaded once the player takes it.
     */
    private static class LiveStreamSource extends VideoSource {
        LiveStreamSource(String url) {
            super(url, SOURCE_TYPE.LIVE_STREAM);
        }
    }
}
