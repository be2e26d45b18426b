/*
 * Checks that ImageService decodes a PNG with the requested sample size and lets go of the file. A
 * 100 by 80 image sampled at 4 comes back 25 wide on each of five calls, and afterwards no
 * descriptor of the process refers to the file.
 */
package com.misaza.reader.service.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images read from files for the reader. */
@RunWith(RobolectricTestRunner.class)
public class ImageServiceTest {

    @Test
    public void aFileIsDecodedAtTheSampleSizeAskedAndLeftClosed() throws Exception {
        File file = File.createTempFile("image", ".png");
        ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "png", file);
        // Repeated calls make a stream left open by each decode show up as several descriptors.
        for (int i = 0; i < 5; i++) {
            assertEquals(25, ImageService.getInstance().getBitmap(file.getPath(), null, 4).getWidth());
        }
        int open = 0;
        // /proc/self/fd lists the process's open descriptors as links; getCanonicalPath resolves
        // each link to the file it points at. The check needs a system that provides /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += fd.getCanonicalPath().equals(file.getCanonicalPath()) ? 1 : 0;
        }
        assertEquals(0, open);
    }
}
