/*
 * Static helpers that decode and encode images, crop, stitch and overlay them, turn near-white
 * pixels almost transparent, and fetch, save or Base64-convert image bytes. Decoding goes through
 * ByteToBufferedImage and encoding through BufferedImageToByte, so most methods share their
 * failure rule: I/O errors are printed and give null or an empty array instead of an exception.
 * Both tile-stitching methods use the same pattern. A throwaway TYPE_INT_RGB graphics context
 * supplies the device configuration and the optional rotation for a translucent compatible canvas.
 * The tiles are then laid out row by row on that canvas.
 */
package com.zenbetia.map.tile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import java.util.Base64;
import com.zenbetia.util.BASE64Encoder;

/**
 * 图片处理
 */
public class ImageUtil {
	 /** 
     * 将RGB值为白色或接近白色的像素设置为透明 
     * @param bufferedImage 
     * @return
     */  
    public static byte[] transferAlpha(BufferedImage bufferedImage) {
		// Bytes are written only at the end, so when any step throws, the trace is printed and the
		// caller gets whatever the stream holds, usually an empty array.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			Graphics2D graphics2d = (Graphics2D) bufferedImage.getGraphics();
			graphics2d.drawImage(bufferedImage, 0, 0, null);
	        for (int j = bufferedImage.getMinY(); j < bufferedImage.getHeight(); j++) {
	            for (int i = bufferedImage.getMinX(); i < bufferedImage.getWidth(); i++) {
	                int rgb = bufferedImage.getRGB(i, j);
	                int R = (rgb >> 16) & 0xff;
	                int G = (rgb >> 8) & 0xff;
	                int B = rgb & 0xff;
	                
	                // A pixel is near-white when every channel is at least 226, since 255 − c <
	                // 30. For example, (240, 240, 240) matches, while (240, 240, 200) does not
	                // because 255 − 200 = 55.
	                if (255-R < 30 && 255-G < 30 &&255-B < 30) {
	                	// 0x1000000 puts 1 out of 255 in the alpha byte and keeps the RGB bits, so
	                	// the pixel becomes almost, not fully, transparent. The else branch writes
	                	// the original ARGB value back unchanged.
	                	bufferedImage.setRGB(i, j, (0x1000000 | (rgb&0x00ffffff)));
	                }else {
	                	bufferedImage.setRGB(i, j, rgb);
	                }
	            }
	        }
	        graphics2d.drawImage(bufferedImage, 0, 0, null);
	        graphics2d.dispose();
	        // Output is PNG whatever the source format was, which keeps the alpha channel.
	        ImageIO.write(bufferedImage, "png", os);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return os.toByteArray();
	}  
    
    /** 
     * 图片的切图  
     * @param imageData
     * @param x
     * @param y
     * @param width
     * @param height
     * @param format
     * @return
     */
    public static byte[] cutImage(byte[] imageData, int x, int y, int width,int height, String format) {
    	
		try {
			// When no reader is registered for format, next() throws NoSuchElementException. That
			// is not an IOException, so it reaches the caller.
			ImageReader reader = ImageIO.getImageReadersByFormatName(format).next();
			ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(imageData));
			BufferedImage bufferedImage;
			try {
				reader.setInput(iis);
				
		    	ImageReadParam imageParam = reader.getDefaultReadParam();
		    	Rectangle rect = new Rectangle(x, y, width, height);
		    	// With a source region set, the reader decodes only the rectangle at x, y of size
		    	// width × height from image 0, so no full-size decode and crop is needed.
		    	imageParam.setSourceRegion(rect);
		    	bufferedImage = reader.read(0,imageParam);
			} finally {
				reader.dispose();
				iis.close();
			}
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				// A write failure here is swallowed, so the caller may get an empty array. Null is
				// returned only when opening or reading throws IOException.
				ImageIO.write(bufferedImage, format, os);
			} catch (IOException e) {
			}
			
			return os.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
    
    /**
     * byte[]转BufferedImage
     * @param b
     * @return
     */
    public static BufferedImage ByteToBufferedImage(byte[] b) {
		BufferedImage bufferedImage = null;
		try {
			// ImageIO.read returns null when no installed reader recognises the bytes, so null
			// means either undecodable data or a printed IOException.
			bufferedImage = ImageIO.read(new ByteArrayInputStream(b));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bufferedImage;
	}
    
    /**
     * BufferedImage转字节
     * @param bufferedImage
     * @return
     */
    public static byte[] BufferedImageToByte(BufferedImage bufferedImage,String format) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			// ImageIO.write returns false, without throwing, when no writer exists for format, and
			// that leaves the returned array empty.
			ImageIO.write(bufferedImage, format, os);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return os.toByteArray();
	}
    
    /**
     * Draws rows × cols encoded tiles on a width × height translucent canvas, with tile [i][j] at
     * (tileWidth·j, tileHeight·i). With 256-pixel tiles, [1][2] lands at (512, 256). tileData
     * needs at least rows × cols entries, and null entries leave transparent gaps.
     */
    public static byte[] mergeImage(int width,int height,int tileWidth,int tileHeight,String format,int rows,
    		int cols,byte[][][] tileData,double angle) {
    	BufferedImage image = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);
    	Graphics2D g2d;
    	
    	// Any nonzero angle, positive or negative, rotates the canvas. The pivot is the centre of
    	// the enlarged box from CalcRotatedSize, not the centre of the width × height canvas.
    	if(Math.abs(angle)>0) {
    		 Rectangle rect_des = CalcRotatedSize(new Rectangle(new Dimension(width, height)), angle);
    		 g2d = image.createGraphics();
             g2d.rotate(Math.toRadians(angle), rect_des.width / 2, rect_des.height / 2);
		}else {
			g2d = image.createGraphics();
		}
    	
    	// g2d supplies the device configuration for a translucent compatible image and the
    	// rotation that the tiles are drawn with.
    	BufferedImage bufferedImage = g2d.getDeviceConfiguration().createCompatibleImage(width,height, Transparency.TRANSLUCENT);
    	Graphics2D graphics = bufferedImage.createGraphics();
    	graphics.setTransform(g2d.getTransform());
    	g2d.dispose();
    	
    	for (int i = 0; i < rows; i++) {
    		for (int j = 0; j < cols; j++) {
    			if(tileData[i][j]!=null) {
    				graphics.drawImage(ByteToBufferedImage(tileData[i][j]), tileWidth*j, tileHeight*i, null);
    			}
			}
		}
    	
    	graphics.dispose();
    	
    	return BufferedImageToByte(bufferedImage,format);
	}
    
    public static BufferedImage mergeImage2BufferImage(int tileWidth,int tileHeight,String format,int rows,
    		int cols,byte[][][] tileData,double angle) {
    	// The canvas holds the whole grid, so 3 columns of 256-pixel tiles give a 768-pixel width.
    	// The image is returned without encoding, unlike mergeImage.
    	int mapWidth = tileWidth*cols;
    	int mapHeight = tileHeight*rows;
    	 
    	Graphics2D g2d = new BufferedImage(mapWidth, mapHeight,BufferedImage.TYPE_INT_RGB).createGraphics();
    	
    	if(Math.abs(angle)>0) {
    		 Rectangle rect_des = CalcRotatedSize(new Rectangle(new Dimension(mapWidth, mapHeight)), angle);
    		 g2d.rotate(Math.toRadians(angle), rect_des.width / 2, rect_des.height / 2);
		}
    	BufferedImage bufferedImage = g2d.getDeviceConfiguration().createCompatibleImage(mapWidth,mapHeight, Transparency.TRANSLUCENT);
    	Graphics2D graphics = bufferedImage.createGraphics();
    	graphics.setTransform(g2d.getTransform());
    	g2d.dispose();
    	
    	for (int i = 0; i < rows; i++) {
    		for (int j = 0; j < cols; j++) {
    			if(tileData[i][j]!=null) {
    				graphics.drawImage(ByteToBufferedImage(tileData[i][j]), tileWidth*j, tileHeight*i, null);
    			}
			}
		}
    	graphics.dispose();
    	return bufferedImage;
	}
    
    /**
     * One layer for overImage: the encoded image plus the canvas position of its top-left corner.
     */
    public static class OverInfo{
		public byte[] imageData = null;
    	public int x = 0;
    	public int y = 0;
	}
    
	
	public static byte[] overImage(int width,int height,List<OverInfo> overList,String format) {
		Graphics2D g2d = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB).createGraphics();
		BufferedImage bufferedImage = g2d.getDeviceConfiguration().createCompatibleImage(width,height, 
				Transparency.TRANSLUCENT);
		g2d.dispose();
		
		g2d = bufferedImage.createGraphics();
		
		// Entries are drawn in list order, so later images cover earlier ones. Each is drawn at
		// its decoded size, and an empty list leaves the canvas fully transparent.
		for (int i = 0; i < overList.size(); i++) {
			BufferedImage img = ByteToBufferedImage(overList.get(i).imageData);
			
			g2d.drawImage(img, overList.get(i).x, overList.get(i).y,
					img.getWidth(),img.getHeight(),null);
		}
		g2d.dispose();
		return BufferedImageToByte(bufferedImage,format);
	}
    
    /**
     * 计算地图旋转
     * @param rect_des
     * @param angle
     * @return
     */
    public static Rectangle CalcRotatedSize(Rectangle rect_des, double angle)
    {
 
        // At 90 or more, an odd multiple of 90 (90, 270, 450) swaps width and height in the passed
        // rectangle itself, and the angle is then reduced modulo 90. So 180 keeps the size, and
        // 135 becomes 45 without a swap because 1.5 % 2 is not 1. Angles below 90, including
        // negative ones, are used as given.
        if (angle >= 90.0)
        {
            if (angle / 90.0 % 2 == 1)
            {
                int temp = rect_des.height;
                rect_des.height = rect_des.width;
                rect_des.width = temp;
            }
            angle = angle % 90;
        }
 
        // r is half the diagonal, and len is the chord a corner travels when turned by angle. For
        // 100 × 100 at 45°, r ≈ 70.71, len ≈ 54.12, and each side grows by 2 × (int) 20.71, giving
        // 140 × 140.
        double r = Math.sqrt(rect_des.height * rect_des.height + rect_des.width * rect_des.width) / 2;
        double len = 2 * Math.sin(Math.toRadians(angle) / 2) * r;
        // angle_alpha is the base angle of the isosceles triangle formed by two half-diagonals and
        // the chord. The atan terms are the diagonal's angles against width and height, and the
        // cosines project the chord onto each axis.
        double angle_alpha = (Math.PI - Math.toRadians(angle)) / 2;
        double angle_dalta_width = Math.atan((double)rect_des.height / rect_des.width);
        double angle_dalta_height = Math.atan((double)rect_des.width / rect_des.height);
 
        // The (int) casts truncate the growth before doubling. After the modulo step an exact
        // multiple of 90 has len = 0, so the size comes back unchanged apart from any swap.
        int len_dalta_width = (int)(len * Math.cos(Math.PI - angle_alpha - angle_dalta_width));
        int len_dalta_height = (int)(len * Math.cos(Math.PI - angle_alpha - angle_dalta_height));
        int des_width = rect_des.width + len_dalta_width*2;
        int des_height = rect_des.height + len_dalta_height*2;
        return new Rectangle(new Dimension(des_width, des_height));
    }
    
    /**
     * Reads the GET response body into memory in 5000-byte chunks until read reports end of
     * stream. Any exception, including the IOException getInputStream raises for an error status,
     * makes the method return null.
     */
    public static byte[] getImage(String fileUrl){
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			URL url = new URL(fileUrl);//获得连接
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            try {
                conn.setDoOutput(true);
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                try {
                    byte[] buffer = new byte[5000];
                    int count = 0;
                    while((count = is.read(buffer,0,buffer.length))>0){
                    	bos.write(buffer, 0, count);
                    }
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
			
			return bos.toByteArray();
		} catch (Exception e) {
		}
		
		return null;
	}
    
    /**
     * Null data writes nothing, an existing file at path is replaced, and I/O errors are printed
     * rather than thrown.
     */
    public static void createFile(String path,byte[] imageData){
		try {
			if(imageData!=null){
				FileOutputStream fos = new FileOutputStream(path);
				fos.write(imageData);
				
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    public static String imageToBase64(byte[] imageData){
		return BASE64Encoder.encode(imageData);
	}
	
	/**
	 * The MIME decoder ignores line separators and any other characters outside the Base64
	 * alphabet, so line-wrapped text decodes. Bad padding still throws IllegalArgumentException.
	 */
	public static byte[] base64ToImage(String image) throws IOException{
		return Base64.getMimeDecoder().decode(image);
	}
}
