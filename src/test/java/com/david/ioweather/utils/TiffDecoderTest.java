/*
 * Checks that TiffDecoder reads back a TIFF that ImageIO wrote from a 3 by 2 RGB image.
 * TiffDecoder's static calls share one open image, so the open comes first, then the size and
 * pixel reads, and close resets the width to -1 and the pixels to empty. A text file then fails to
 * open, returning 0.
 */
package com.david.ioweather.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Test;

public class TiffDecoderTest {

    @Test
    public void readsBackTheTiffWritten() throws Exception {
        // Each value carries alpha 0xff because a TYPE_INT_RGB image keeps no alpha, so getRGB
        // would report every pixel as opaque; the expected values therefore need that alpha to
        // compare equal.
        int[] pixels = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff, 0xff123456, 0xff000000};
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 3, 2, pixels, 0, 3);
        File tiff = File.createTempFile("weather", ".tif");
        tiff.deleteOnExit();
        assertEquals(true, ImageIO.write(image, "tiff", tiff));

        assertEquals(1, TiffDecoder.nativeTiffOpen(tiff.getPath()));
        assertEquals(3, TiffDecoder.nativeTiffGetWidth());
        assertEquals(2, TiffDecoder.nativeTiffGetHeight());
        assertEquals(6, TiffDecoder.nativeTiffGetLength());
        assertArrayEquals(pixels, TiffDecoder.nativeTiffGetBytes());
        TiffDecoder.nativeTiffClose();
        assertEquals(-1, TiffDecoder.nativeTiffGetWidth());
        assertEquals(0, TiffDecoder.nativeTiffGetBytes().length);

        File text = File.createTempFile("weather", ".txt");
        text.deleteOnExit();
        Files.write(text.toPath(), "not a tiff".getBytes());
        assertEquals(0, TiffDecoder.nativeTiffOpen(text.getPath()));
        assertEquals(-1, TiffDecoder.nativeTiffGetWidth());
    }
}
