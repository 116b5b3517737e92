/*
 * Supplies drawables for face image tags when HTML text is rendered. A source containing "default"
 * is resolved through FaceUtils: a level 2 face, when animation is allowed, is drawn from the
 * first frame of an image sequence at the large size. A level 0 face uses a static drawable at the
 * small size. Anything else, and any exception, falls back to the default face resource. The
 * sequence decoder is created on first use and reused across calls.
 */
package app.ui.face;

import com.app.client.R;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.app.client.tools.face.FaceType;
import com.brasaNex.platform.tools.AppLogs;

import app.ui.util.ResourceUtils;
import app.image.BitmapUtils;
import app.image.ImageSize;
import app.core.common.tools.image.anim.ImageFrame;
import app.core.common.tools.image.anim.ImageSequence;
import app.ui.screen.ScreenUtil;

public class FaceImageGetter implements Html.ImageGetter {

	/**
	 * Created lazily by the first animated face and then reused, so each later call only sets a
	 * new source and reloads.
	 */
	public ImageSequence faceDecoder = null;
	public boolean allowDynamic = true;
	public int baseSize = 0;
	/**
	 * Both sizes are kept in pixels; setLargeSize replaces the large one from dp input.
	 */
	public ImageSize smallSize = new ImageSize(ScreenUtil.dpToPxInt(16), ScreenUtil.dpToPxInt(16));
	public ImageSize largeSize = new ImageSize(ScreenUtil.dpToPxInt(100), ScreenUtil.dpToPxInt(100));
	
    public FaceImageGetter() {
    }
    
    public FaceImageGetter(boolean allowAnim) {
    	allowDynamic = allowAnim;
    }
    
    
	@Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;

        try {
	        if(source.indexOf("default") >= 0) {
	        	// substring(7) drops the first seven characters, the length of "default", and
	        	// passes the rest to FaceUtils as the face name.
	        	int faceLevel = FaceUtils.getFaceLevel(source.substring(7));
	        	if(faceLevel != 0) {
		        	// A nonzero level other than 2, or level 2 with animation off or no usable
		        	// frame, leaves drawable null and ends at the default resource below.
		        	if(faceLevel == 2 && allowDynamic) {
			        	String dynPath = FaceUtils.getFacePath(FaceType.DefaultFace, source.substring(7),false);
			        	if(dynPath != null) {
			        		if(faceDecoder == null) {
			        			faceDecoder = new ImageSequence();
			        			faceDecoder.cacheFrames = true;
			        		}
			        		faceDecoder.setSource(dynPath);
			        		faceDecoder.load();
			        		ImageFrame frm = faceDecoder.getFrame(0);
			        		Bitmap bmp=null;
			        		if(frm != null && !BitmapUtils.isNullOrRecycled(frm.bitmap))
			        			bmp = frm.bitmap;
			        		if(bmp != null)
			        			drawable = BitmapUtils.toDrawable(bmp);
			        		if(drawable != null) {
				        		// The bounds are two pixels larger than largeSize in each
				        		// direction, e.g. 100dp at density 2 gives 200 px and bounds of
				        		// 202 by 202.
				        		drawable.setBounds(0, 0, largeSize.width+2, largeSize.height+2);
			        			return drawable;
			        		}
			        	}
		        	}
	        	} else {
		        	drawable = FaceUtils.getDrawable(FaceUtils.faceKey(FaceType.DefaultFace, faceLevel), source.substring(7));
		        	if(drawable != null) {
		        		drawable.setBounds(0, 0, smallSize.width, smallSize.height);
			        	return drawable;
		        	}
	        	}
	        }
        } catch(Exception e) {
        	AppLogs.logException(e);
        }
    	return ResourceUtils.getDrawable2(R.drawable.face_default_1);
    }

    /**
     * baseSize is kept in dp; with isPx true it is converted, e.g. 16 at density 2 returns 32.
     */
    public int getScaledSize(boolean isPx) {
    	if(isPx)
    		return ScreenUtil.dpToPxInt(baseSize);
		else
			return baseSize;
    }
	
    public void setLargeSize(int width, int height) {
    	largeSize.width = ScreenUtil.dpToPxInt(width);
    	largeSize.height = ScreenUtil.dpToPxInt(height);
    }
}
