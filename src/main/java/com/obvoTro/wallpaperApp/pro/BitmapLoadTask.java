/*
 * Picks a random image from the service's item cache, works out a centred crop that matches the
 * screen's aspect ratio, decodes just that region at a reduced sample size into the engine's
 * bitmap, and then queues the engine's transition on the service handler. It runs as a Runnable
 * and writes shared state: engine.bitmap, engine.bounds and engine.boundsF, plus the static rects
 * and matrix on MyWallpaperService. When the cache is empty it only queues a plain redraw, and
 * only if the engine allows a frame. Any exception is printed, and the file stream is closed in
 * the finally block.
 */
package com.obvoTro.wallpaperApp.pro;

import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.util.Log;

import com.obvoTro.wallpaperApp.transition.Transition;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

class BitmapLoadTask implements Runnable 
{
	
	/**
	 * Source of the settings read on each run (imageQuality, cropSetting, currentTransition) and
	 * target of the decoded bitmap and bounds.
	 */
	final WallpaperEngine engine;
	
	BitmapLoadTask(WallpaperEngine engine){
		this.engine = engine;
	}
	@Override
	public void run() {			
		Log.i(MyWallpaperService.TAG, "loadRandomBitmap in worker thread");
		Random randomGen = new Random();								
		FileInputStream fis = null;
		try {
			int count = this.engine.service.itemCache.size();
			if (count > 0) {
				// The index is drawn from [0, count) and the cache values are copied to an array
				// on each run, so every cached item is equally likely.
				int ranVal = randomGen.nextInt(count);
				ItemData imageData = (ItemData) this.engine.service.itemCache.values().toArray()[ranVal];
				String filepath = imageData.getFilePath();
				Log.i(MyWallpaperService.TAG, "getRandomBitmap, 'filepath=" + filepath + "'");
				if (filepath != null) {

					Log.i(MyWallpaperService.TAG, "creating new bitmap");
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					// First pass reads only the dimensions into outWidth and outHeight; no pixels
					// are allocated.
					opts.inJustDecodeBounds = true;

					fis = new FileInputStream(imageData.getFile());
					
					BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
					int originalWidth = opts.outWidth;
					int originalHeight = opts.outHeight;
					float srcRatio = (float) opts.outWidth / (float) opts.outHeight;
					// The image counts as landscape unless it is taller than wide, so a square
					// image is landscape.
					boolean isImageLandscape = true;
			        if (opts.outHeight > opts.outWidth) {
			        	isImageLandscape = false;
			        }
			        boolean isScreenLandscape = true;
			        // The screen counts as landscape only when its height is at most half its
			        // width, e.g. 1440x1280 gives 1280 > 720, so portrait.
			        if (MyWallpaperService.imageHeight > MyWallpaperService.imageWidth/2) {
			        	isScreenLandscape = false;
			        }
			        
					float destRatio = (float) MyWallpaperService.imageWidth / (float) MyWallpaperService.imageHeight;
					float ratioWidth = (float) opts.outWidth / (float) MyWallpaperService.imageWidth;
					float ratioHeight = (float) opts.outHeight / (float) MyWallpaperService.imageHeight;
					
					float l = 0;
					float t = 0;
					float r = 0;
					float b = 0;
					float ratioToFit = Math.min((float) MyWallpaperService.imageWidth / (float) opts.outWidth, (float) MyWallpaperService.imageHeight / (float) opts.outHeight);
					// The value set here is overwritten by both branches of the quality check that
					// follows.
					opts.inSampleSize = Math.max(1, (int) ratioToFit);
					
					// Quality 1 samples at 1 or 2 and any other value at 4 or 8, taking the larger
					// when the image has more pixels than the imageWidth x imageHeight area; e.g.
					// 4000x3000 against 1440x1280 is 12,000,000 > 1,843,200, so quality 0 gives 8.
					if (this.engine.imageQuality == 1) {
						if (opts.outWidth * opts.outHeight > MyWallpaperService.imageHeight * MyWallpaperService.imageWidth) {
							opts.inSampleSize = 2;
						} else {
							opts.inSampleSize = 1;
						}
					} else {
						if (opts.outWidth * opts.outHeight > MyWallpaperService.imageHeight * MyWallpaperService.imageWidth) {
							opts.inSampleSize = 8;
						} else {
							opts.inSampleSize = 4;
						}
					}
					
					// Second pass, still bounds-only, reports outWidth and outHeight at the
					// sampled size, e.g. 500x375 for 4000x3000 at 8; all crop maths below works in
					// these sampled pixels.
					BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
					
					boolean cropWidth;
					MyWallpaperService.ready = 1.0f - ratioHeight >= 1.0f - ratioWidth;
					
					
					l = 0.0f;
					t = 0.0f; 
					r = opts.outWidth;
					b = opts.outHeight	;
					// wb and hb are the scales that fill the screen width and height; when hb < wb
					// the branch keeps the full sampled width and trims top and bottom, otherwise
					// it keeps the full height and trims left and right, e.g. 2.88 against about
					// 3.41 trims the sides.
					float wb = (float) MyWallpaperService.imageWidth / (float) opts.outWidth; 
					float hb = (float) MyWallpaperService.imageHeight / (float) opts.outHeight;
					// cropWidth true: keep the full height and crop the width
					cropWidth = hb < wb;
					
					
					Log.i(MyWallpaperService.TAG," 13/02/2012 28062012 PRE  CROP middleit sampled    L="+l + "  T=" + t + "  R=" + r + "  B=" + b);
					
					// Crop setting 1 uses the whole sampled image; any other value crops to
					// destRatio, and setting 2 first moves destRatio halfway toward the image's
					// own ratio, e.g. 1.125 and 1.333 give about 1.229, so less is trimmed.
					if(engine.cropSetting != 1){
						float ratioY = 1;
						float ratioX = 1;
						float centerDiff;
						float centerDiffX;
						
					if(engine.cropSetting == 2){
						destRatio = srcRatio + (destRatio - srcRatio)/2;
					}
					
					
					// Each orientation pair runs the same centred-crop maths: boundsF gets the
					// crop's size at origin 0,0, while l, t, r, b keep its position in the sampled
					// image.
					if(isImageLandscape && isScreenLandscape){
						Log.i(MyWallpaperService.TAG,"13/02/2012  01062012 both image and screen landscape="+isImageLandscape + " " + isScreenLandscape);
						if(cropWidth){ 
							float iWidth = (float) opts.outWidth;
							float iHeight = iWidth/ (destRatio * ratioX);
							engine.boundsF.set(0,0,opts.outWidth,iHeight);						
							centerDiff = (float)opts.outHeight/2 - iHeight/2;
							t = centerDiff;
							b = (float) opts.outHeight/2 + iHeight/2;
							
						}else{
							float iHeight = (float) opts.outHeight;
							// In the example, iWidth = 375 x 1.125 ≈ 421.9, so l ≈ 39.1 and r ≈
							// 460.9, with t 0 and b 375.
							float iWidth = opts.outHeight * destRatio * ratioY;
							engine.boundsF.set(0, 0, iWidth, iHeight );
							centerDiffX = (float)opts.outWidth/2 - iWidth/2;										
							l = centerDiffX;
							r = (float) opts.outWidth/2 + iWidth/2;
						}
					}else  if(isImageLandscape && !isScreenLandscape){
						Log.i(MyWallpaperService.TAG,"13/02/2012 01062012 image landscape and screen is NOT landscape portrait="+isImageLandscape + " " + isScreenLandscape + " ie is PORTRAIT");
						if(cropWidth){
							float iWidth = opts.outWidth;
							float iHeight = iWidth/ (destRatio * ratioX);
							engine.boundsF.set(0,0,opts.outWidth,iHeight);						
							centerDiff = (float)opts.outHeight/2 - iHeight/2;
							t = centerDiff;
							b = (float) opts.outHeight/2 + iHeight/2;
							
						}else{							
							float iHeight = (float) opts.outHeight;
							float iWidth = opts.outHeight * destRatio * ratioY;
							engine.boundsF.set(0, 0, iWidth, iHeight );
							centerDiffX = (float)opts.outWidth/2 - iWidth/2;										
							l = centerDiffX;
							r = (float) opts.outWidth/2 + iWidth/2;										
						}
					}else if(!isImageLandscape && isScreenLandscape){
						Log.i(MyWallpaperService.TAG,"13/02/2012   01062012 image portrait and screen landscape="+isImageLandscape + " " + isScreenLandscape);
						if(cropWidth){
							float iWidth = opts.outWidth;
							float iHeight = iWidth/ (destRatio * ratioX);
							engine.boundsF.set(0,0,opts.outWidth,iHeight);									
							centerDiff = (float)opts.outHeight/2 - iHeight/2;						
							t = centerDiff;
							b = (float) opts.outHeight/2 + iHeight/2;
							
						}else{							
							float iHeight = (float) opts.outHeight;
							float iWidth = opts.outHeight * destRatio * ratioY;
							engine.boundsF.set(0, 0, iWidth, iHeight );
							centerDiffX = (float)opts.outWidth/2 - iWidth/2;										
							l = centerDiffX;
							r = (float) opts.outWidth/2 + iWidth/2;										
						}										
						
					}else if(!isImageLandscape && !isScreenLandscape){
						Log.i(MyWallpaperService.TAG,"13/02/2012  01062012 both image and screen are not landscape="+isImageLandscape + " " + isScreenLandscape);
						if(cropWidth){
							float iWidth = opts.outWidth;
							float iHeight = iWidth/ (destRatio * ratioX);
							engine.boundsF.set(0,0,opts.outWidth,iHeight);									
							centerDiff = (float)opts.outHeight/2 - iHeight/2;						
							t = centerDiff;
							b = (float) opts.outHeight/2 + iHeight/2;
							
						}else{							
							float iHeight = (float) opts.outHeight;
							float iWidth = opts.outHeight * destRatio * ratioY;
							engine.boundsF.set(0, 0, iWidth, iHeight );
							centerDiffX = (float)opts.outWidth/2 - iWidth/2;										
							l = centerDiffX;
							r = (float) opts.outWidth/2 + iWidth/2;										
						}
					}else{
						Log.i(MyWallpaperService.TAG,"13/02/2012  01062012 ??? one portrait and one landscape isSourceImageLandscape="+isImageLandscape + " isScreenLandscape=" + isScreenLandscape);
					}
					}else{
						engine.boundsF.set(0,0,opts.outWidth,opts.outHeight);
					}
					// The destination and source rects both take the crop size and the matrix is
					// copied from the current transition; a null currentTransition throws here and
					// is caught below before engine.bitmap is replaced.
					MyWallpaperService.imageMatrix.reset();
					MyWallpaperService.dstRect.set(engine.boundsF);					
					MyWallpaperService.imageMatrix.set(engine.currentTransition.getMatrix());
					MyWallpaperService.scaleMatrix.reset();
					MyWallpaperService.srcRect.set(engine.boundsF);
										
					// The crop is scaled back to full-resolution pixels with a one-pixel margin on
					// each side and clamped to the image, e.g. 39.06 x 8 - 1 gives 311, 460.94 x 8
					// + 1 gives 3688, and 375 x 8 + 1 = 3001 is clamped to 3000.
					int lF = (int) Math.max(0, l * opts.inSampleSize - 1 );
					int tF = (int) Math.max(0, t * opts.inSampleSize - 1 );
					int rF = (int) Math.min((float) originalWidth, (r * opts.inSampleSize + 1));
					int bF = (int) Math.min((float) originalHeight, (b * opts.inSampleSize + 1));
					opts.inJustDecodeBounds = false;
					// The region decode reuses opts, so inSampleSize applies again and the bitmap
					// comes out at the sampled size.
					BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(fis.getFD(), false);																								
					engine.bounds.set(lF, tF, rF, bF);					
					engine.bitmap = regionDecoder.decodeRegion(engine.bounds, opts);
					// Recycling frees the decoder's native resources; the decoded bitmap is a
					// separate object.
					regionDecoder.recycle();
					
					Transition.screenRect.right = MyWallpaperService.imageWidth / 2;
					// removeCallbacks drops every pending copy before the post, so exactly one
					// transition callback is left queued.
					engine.service.handler.removeCallbacks(engine.transitionRunnable);
					engine.service.handler.post(engine.transitionRunnable);
				} else {
					Log.i(MyWallpaperService.TAG, "no bitmap loaded");
				}
			} else {
				Log.i(MyWallpaperService.TAG, " 01062012 no files + " + count);
				// With no images, a redraw is queued only when allowFrame permits, again replacing
				// any pending copy.
				if (engine.allowFrame()){
					engine.service.handler.removeCallbacks(engine.drawRunnable);
					engine.service.handler.post(engine.drawRunnable);					
				}						
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			// The picture's file is closed whether it was read or not.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
}
