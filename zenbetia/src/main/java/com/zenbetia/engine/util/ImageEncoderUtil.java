package com.zenbetia.engine.util;

import com.zenbetia.server.config.JAIInfo;
import com.zenbetia.server.config.JAIInfoImpl;
import com.sun.media.imageioimpl.common.PackageUtil;

import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.JAI;

import org.geotools.image.ImageWorker;
import org.geotools.image.palette.CustomPaletteBuilder;
import org.geotools.image.palette.InverseColorMapOp;

public class ImageEncoderUtil {

    protected static JAIInfo jai = new JAIInfoImpl();
     /**
      * Default loss percentage for PNG images.
      */
     private static int pngLossPercent = 25;

     /**
      * Default loss percentage for JPEG images.
      */
     private static int jpegLossPercent = 25;
     /**
      * Checks if the PNG native acceleration is enabled or not
      * @return <code>true</code> if it is enabled, <code>false</code> otherwise.
      */
    public static boolean getPNGNativeAcceleration(){
        return jai.isPngAcceleration();
    }
     
    
    /**
 	 * Checks if the JPEG native acceleration is enabled or not
 	 * @return <code>true</code> if it is enabled, <code>false</code> otherwise.
 	 */
 	public static boolean getJPEGNativeAcceleration(){
 	    return jai.isJpegAcceleration();
 	}
    
    /**
     * Takes any colored image and turns it into something that has an 8bit
     * palette, possibly in bitmask mode (a full transparent color plus 255
     * color map entries in RGB).
     * @param image The image to be forced.
     * @param palette the inverse color map to apply, or null to build a palette from the image.
     * @return the resulting image
     */
    public static RenderedImage forceIndexed8Bitmask(RenderedImage image, InverseColorMapOp palette) {
        ColorModel cm = image.getColorModel();
        boolean is8Bits = image.getSampleModel().getDataType() == DataBuffer.TYPE_BYTE;
        boolean isIndexed = cm instanceof IndexColorModel && is8Bits;

        if (!isIndexed) {
            // first we convert it to bytes
            image = new ImageWorker(image).rescaleToBytes().getRenderedImage();
            // then apply the given palette or build one from the image

            if (palette != null) {
                image =  palette.filterRenderedImage(image);
            } else {
                image = new ImageWorker(image).forceComponentColorModel()
                        .getRenderedImage();
                int dx = 1 + (int) (Math.log(image.getWidth())/Math.log(32));
                int dy = 1 + (int) (Math.log(image.getHeight())/Math.log(32));
                CustomPaletteBuilder builder = new CustomPaletteBuilder(image, 256,
                        dx, dy, 1);
                builder.buildPalette();
                image = builder.getIndexedImage();
            }
            cm = image.getColorModel();
        }

        // a translucent indexed image is reduced to bitmask transparency
        if (isIndexed && cm.getTransparency() == Transparency.TRANSLUCENT) {
            image = new ImageWorker(image).forceBitmaskIndexColorModel()
                    .getRenderedImage();
        }

        return image;
    }

    
	public static void formatImageOutputStream(RenderedImage ri, OutputStream outStream, String encodeType){
		JAI.create("encode", ri, outStream, encodeType, null);
	}
    
    public static void formatPngOutputStream(RenderedImage image, OutputStream wsr){
    	boolean pngNativeAcceleration = getPNGNativeAcceleration();
		float pngQuality = (float)(100 - pngLossPercent) / 100.0f;
		boolean pngPaletted = false;
		if (image.getColorModel() instanceof IndexColorModel) 
			pngPaletted = true;
        try {
			new ImageWorker(image).writePNG(wsr, "FILTERED", pngQuality, pngNativeAcceleration, pngPaletted);
        } catch (IOException e) {
			throw new RuntimeException(e);
		}
    }
    
    
    
    public void formatGifOutputStream(RenderedImage ri, OutputStream outstram) throws IOException{
        RenderedImage image = forceIndexed8Bitmask(ri,null);        
        ImageWorker worker = new ImageWorker(image);        
        worker.writeGIF(outstram, "LZW", 0.75f);
    }
    
	public void formatJpgOutputStream(RenderedImage ri, OutputStream outstram) {

            // setup the writing parameters
            boolean nativeAcc = getJPEGNativeAcceleration() && PackageUtil.isCodecLibAvailable();

            float quality = (100 - jpegLossPercent) / 100.0f;

			// prepare the writer
			ImageWorker worker = new ImageWorker(ri);

        try {
            worker.writeJPEG(outstram, "JPEG", quality, nativeAcc);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
	

   
}
