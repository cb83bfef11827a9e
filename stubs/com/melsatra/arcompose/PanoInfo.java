// Stand-in for the maker's native image helper (com.melsatra.arcompose.PanoInfo), which marks a
// JPEG as a 360 panorama. Here the mark is the photo-sphere XMP that panorama viewers read,
// written into the file as an APP1 segment right after the start marker.
package com.melsatra.arcompose;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PanoInfo {

    private static final String XMP_NS = "http://ns.adobe.com/xap/1.0/\0";

    /**
     * Returns 0 when the mark was written, -1 when path is no JPEG; throws when the file cannot be
     * read or written.
     */
    public static int writeImagePanoramaInfo(String path) throws IOException {
        {
            byte[] jpeg = Files.readAllBytes(new File(path).toPath());
            if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
                return -1;
            }
            String xmp = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                    + "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\" "
                    + "GPano:ProjectionType=\"equirectangular\" GPano:UsePanoramaViewer=\"True\"/></rdf:RDF></x:xmpmeta>";
            byte[] payload = (XMP_NS + xmp).getBytes(StandardCharsets.UTF_8);
            int length = payload.length + 2;
            try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
                out.setLength(0);
                out.write(jpeg, 0, 2);
                out.write(0xFF);
                out.write(0xE1);
                out.write(length >> 8);
                out.write(length & 0xff);
                out.write(payload);
                out.write(jpeg, 2, jpeg.length - 2);
            }
            return 0;
        }
    }
}
