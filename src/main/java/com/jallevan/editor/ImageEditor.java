/*
 * Lets the user place bitmaps on a view and move, rotate, scale or remove them with touch handles.
 * Images live in a list drawn in order, so later entries paint over earlier ones, and an index
 * marks the selected image. In edit mode, ACTION_DOWN records the starting state and picks an
 * action from the handle rects; ACTION_MOVE then applies that action, rebuilds the rects and
 * redraws. onDraw paints every image with a per-image matrix, then a dashed box and icons around
 * the selected one. Hit tests and icon drawing both read the rects, so setScalers must run after
 * any change to the selected image.
 */
package com.jallevan.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jallevan.perfectgangsta.R;

import java.util.ArrayList;

/**
 * The view is its own touch listener, registered in init, so every touch on it reaches onTouch.
 */
public class ImageEditor extends View implements View.OnTouchListener {
	
	private static String TAG = "ImageEditor";
	
	private float minScale = 0.1f;
	private float sizerSize = 30.0f;
	/**
	 * Two ACTION_DOWN events closer together than this many milliseconds count as a double tap.
	 */
	private final long T_DELTA = 250; // touch delta
	
	/**
	 * Index into images of the selected image. It can equal images.size(), for example 0 on an
	 * empty list, so every use first checks images.size() > currentLayer.
	 */
	private int currentLayer = 0;
	/**
	 * Only mode 1 draws handles and reacts to touches. finalize sets 0, and mode 2 draws images
	 * only and ignores touches.
	 */
	private int mode = 1; // 1 - edit, 2 - eraser
	/**
	 * Mode saved by finalize and restored by definalize and reset.
	 */
	private int oldMode = 1;
	
	/**
	 * One placed image. size is the bitmap's pixel size and scale multiplies it. position is the
	 * center in view coordinates, and rotation is in degrees about that center.
	 */
	private class EImage{
		public Bitmap image = null;
		public PointF position = new PointF();
		public PointF scale = new PointF();
		public PointF size = new PointF();
		public float rotation = 0.0f;
		public EImage(){
			
		}
		/**
		 * The copy shares the three PointF objects with another, so moving or scaling one moves or
		 * scales both.
		 */
		public EImage(EImage another){
			image = another.image; 
			position = another.position;
			scale = another.scale;
			size = another.size;
			rotation = another.rotation;
		}
	}
	
	/**
	 * List order is draw order: the last entry is painted on top.
	 */
	private ArrayList<EImage> images = new ArrayList<EImage>();
	/**
	 * Touch point of the last ACTION_DOWN, truncated to whole pixels; moves are measured from it.
	 */
	private PointF oldPosition = null;
	/**
	 * Center and scale of the selected image captured on ACTION_DOWN. Each move applies the total
	 * offset from the start of the gesture instead of adding up increments.
	 */
	private PointF origPosition = null;
	private PointF origScale = null;
	/**
	 * Current drag action: 0 none, 1 move, 2 rotate, 3 scale. ACTION_UP resets it to 0.
	 */
	private int action = 0;
	/**
	 * Set once the first onDraw has built the handle rects.
	 */
	private boolean isInited = false;
	
	private Bitmap rotateIcon = null;
	private Bitmap closeIcon = null;
	private Bitmap scaleIcon = null;
	
	private Paint paint = new Paint();
	private Paint paintBorder = new Paint();
	
	Matrix matrix = new Matrix();
	
	/**
	 * Screen rects of the rotate, scale and close handles for the selected image, rebuilt by
	 * setScalers.
	 */
	Rect rotaterRect;
	Rect scalerRect;
	Rect cancelRect;
	
	/**
	 * Source rects covering each whole scaled icon; they stay null when that icon is absent.
	 */
	Rect rotateIconRect;
	Rect scaleIconRect;
	Rect closeIconRect;
	
	/**
	 * Offset of the touch from the image center when a scale drag starts. Its signs fix the
	 * quadrant the finger must stay in.
	 */
	private float odifOX;
	private float odifOY;
	
	/**
	 * Half-diagonal of the selected image in pixels at the start of a scale drag.
	 */
	private double startScale = 1.0;
	/**
	 * Time of the last ACTION_DOWN treated as a first tap. A quick second tap does not update it.
	 */
	private long prevTouch = 0;

	public ImageEditor(Context context) {
		super(context);
		init(null,0);
	}
	public ImageEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs,0);
	}
	public ImageEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	private void init(AttributeSet attrs, int defStyle) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.ImageEditor, 
				defStyle, 0);
		
		// Size is read first because the icons are scaled to 2*sizerSize.
		if (a.hasValue(R.styleable.ImageEditor_sizerSize)) {
			sizerSize = a.getDimension(R.styleable.ImageEditor_sizerSize, sizerSize );
		}
		if (a.hasValue(R.styleable.ImageEditor_minScale)) {
			minScale = a.getFloat(R.styleable.ImageEditor_minScale, minScale );
		}
		
		try{
			if (a.hasValue(R.styleable.ImageEditor_rotateIcon)) {
				// (int) binds only to sizerSize, so a size of 30.5 gives 30*2 = 60-pixel icons. A
				// drawable that is not a BitmapDrawable throws, is logged, and leaves the icon
				// null. Its handle rect is still computed, so that area still responds to touches
				// with no icon drawn.
				rotateIcon = Bitmap.createScaledBitmap(((BitmapDrawable)a.getDrawable(
						R.styleable.ImageEditor_rotateIcon)).getBitmap(), (int) sizerSize*2, (int) sizerSize*2, true);
				rotateIconRect = new Rect(0,0,rotateIcon.getWidth(),rotateIcon.getHeight());
			}
		}catch(Exception e){
			Log.e(TAG, "Unable to load rotate icon. Check that drawable is BitmapDrawable");
		}
		try{
			if (a.hasValue(R.styleable.ImageEditor_closeIcon)) {
				closeIcon = Bitmap.createScaledBitmap(((BitmapDrawable)a.getDrawable(
						R.styleable.ImageEditor_closeIcon)).getBitmap(), (int) sizerSize*2, (int) sizerSize*2, true);
				closeIconRect = new Rect(0,0,closeIcon.getWidth(),closeIcon.getHeight());
			}
		}catch(Exception e){
			Log.e(TAG, "Unable to load close icon. Check that drawable is BitmapDrawable");
		}
		try{
			if (a.hasValue(R.styleable.ImageEditor_scaleIcon)) {
				scaleIcon = Bitmap.createScaledBitmap(((BitmapDrawable)a.getDrawable(
						R.styleable.ImageEditor_scaleIcon)).getBitmap(), (int) sizerSize*2, (int) sizerSize*2, true);
				scaleIconRect = new Rect(0,0,scaleIcon.getWidth(),scaleIcon.getHeight());
			}
		}catch(Exception e){
			Log.e(TAG, "Unable to load scale icon. Check that drawable is BitmapDrawable");
		}
		a.recycle();
			
		// These must be non-null before any touch, since onTouch and chooseLayer write into them
		// in place.
		oldPosition = new PointF(0,0);
		origPosition = new PointF(0,0);
		origScale = new PointF(3,3);
		
		// Empty rects, so hit tests made before the first setScalers match nothing.
		rotaterRect = new Rect();
		scalerRect = new Rect();
		cancelRect = new Rect();
		
		// Set up the image and dashed border paints
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		
		paintBorder.setAntiAlias(true);
		paintBorder.setColor(Color.BLACK);
		paintBorder.setStrokeWidth(2);
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setPathEffect(new DashPathEffect(new float[]{2,2},0));

		setOnTouchListener(this);
	}
	
	
	private void initGraph(){
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	    if (this.isInEditMode()){
	    	canvas.drawRect(0.0f, 0.0f, this.getWidth(), this.getHeight(), paint);
	    }
		
		
		
	    // The first draw builds the handle rects once. Later changes rebuild them by calling
	    // setScalers directly.
	    if(!isInited){
			initGraph();
			setScalers();
			isInited = true;
	    }
	    
	    // The net transform scales the bitmap, rotates it about its scaled center, then moves that
	    // center onto position. For example, a 200x100 bitmap at scale 2 is centered on position
	    // with a 400x200 footprint.
	    for(int i = 0; i < images.size(); i++){
		    matrix.reset();
			matrix.postTranslate(-images.get(i).size.x*images.get(i).scale.x/2, 
					-images.get(i).size.y*images.get(i).scale.y/2);
			matrix.setScale(images.get(i).scale.x, images.get(i).scale.y);
	
			matrix.postRotate(images.get(i).rotation, 
					images.get(i).size.x*images.get(i).scale.x/2, 
					images.get(i).size.y*images.get(i).scale.y/2);
			matrix.postTranslate(images.get(i).position.x-(images.get(i).size.x*images.get(i).scale.x)/2, 
					images.get(i).position.y-(images.get(i).size.y*images.get(i).scale.y)/2); 
			
			canvas.drawBitmap(images.get(i).image, matrix, paint);
	    }
	    
		// Handles are drawn only in edit mode, and only when the selected index is valid.
		if(mode == 1) {
		   	if(currentLayer < images.size()){
				// half of the scaled image diagonal
				double rad = Math.sqrt( images.get(currentLayer).size.x*images.get(currentLayer).scale.x*
						images.get(currentLayer).size.x*images.get(currentLayer).scale.x + 
						images.get(currentLayer).size.y*images.get(currentLayer).scale.y*
						images.get(currentLayer).size.y*
						images.get(currentLayer).scale.y )/2;
		
				// cR and sR together are sizerSize along the rotated x axis, and (-sR, cR) is
				// sizerSize along the rotated y axis. An edge is shortened by this at any end that
				// carries an icon, so the dashed line stops at the handle.
				double corner = cornerAngle();
				double	cR = sizerSize*Math.cos(images.get(currentLayer).rotation / 180.0 * Math.PI);
				double	sR = sizerSize*Math.sin(images.get(currentLayer).rotation / 180.0 * Math.PI);
	
			// Top edge, from the rotate corner (rotation+180+corner) to the close corner
			// (rotation-corner). Example: an unrotated 100x100 image at scale 1 gives rad of about
			// 70.7 and corner 45, so each corner sits 50 pixels from the center on each axis.
			canvas.drawLine(
						(float) (images.get(currentLayer).position.x+(rotateIcon != null?cR:0) + rad * Math.cos((images.get(currentLayer).rotation+180.0+corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.y+(rotateIcon != null?sR:0) + rad * Math.sin((images.get(currentLayer).rotation+180.0+corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.x+(closeIcon != null?-cR:0) + rad * Math.cos((images.get(currentLayer).rotation-corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.y+(closeIcon != null?-sR:0) + rad * Math.sin((images.get(currentLayer).rotation-corner) / 180.0 * Math.PI)),
						paintBorder);
	
			// Right edge, from the close corner down to the scale corner (rotation+corner).
			canvas.drawLine(
						(float) (images.get(currentLayer).position.x+(closeIcon != null?-sR:0) + rad * Math.cos((images.get(currentLayer).rotation-corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.y+(closeIcon != null?cR:0) + rad * Math.sin((images.get(currentLayer).rotation-corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.x+(scaleIcon != null?sR:0) + rad * Math.cos((images.get(currentLayer).rotation+corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.y+(scaleIcon != null?-cR:0) + rad * Math.sin((images.get(currentLayer).rotation+corner) / 180.0 * Math.PI)),
						paintBorder);
	
	
			// Bottom edge, from the scale corner to the bottom-left corner (rotation-180-corner),
			// which has no icon.
			canvas.drawLine(
						(float) (images.get(currentLayer).position.x+(scaleIcon != null?-cR:0) + rad * Math.cos((images.get(currentLayer).rotation+corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.y+(scaleIcon != null?-sR:0) + rad * Math.sin((images.get(currentLayer).rotation+corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.x + rad * Math.cos((images.get(currentLayer).rotation-180.0-corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.y + rad * Math.sin((images.get(currentLayer).rotation-180.0-corner) / 180.0 * Math.PI)),
						paintBorder);
	
	
			// Left edge, from the rotate corner down to the bottom-left corner.
			canvas.drawLine(
						(float) (images.get(currentLayer).position.x+(rotateIcon != null?-sR:0) + rad * Math.cos((images.get(currentLayer).rotation + 180.0 + corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.y+(rotateIcon != null?cR:0) + rad * Math.sin((images.get(currentLayer).rotation + 180.0 + corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.x + rad * Math.cos((images.get(currentLayer).rotation + 180.0 - corner) / 180.0 * Math.PI)), 
						(float) (images.get(currentLayer).position.y + rad * Math.sin((images.get(currentLayer).rotation + 180.0 - corner) / 180.0 * Math.PI)),
						paintBorder);
	
			// Each whole icon is stretched into its handle rect, so the icons follow the rects
			// that setScalers built.
			if(rotateIcon != null)
				canvas.drawBitmap(rotateIcon, rotateIconRect, rotaterRect, paint);
			if(scaleIcon != null)
				canvas.drawBitmap(scaleIcon, scaleIconRect, scalerRect, paint);
			if(closeIcon != null)
				canvas.drawBitmap(closeIcon, closeIconRect, cancelRect, paint);
		    }
		}
	    
		
	}
	
	/**
	 * Moves the image to the end of the list so it is drawn on top, and keeps it selected.
	 */
	private void bringLayerToFront(int targetLayer){
		EImage temp = images.get(targetLayer);
		images.remove(targetLayer);
		images.add(temp);
		currentLayer = images.size()-1;
		invalidate();
	}
	/**
	 * Selects the image whose center is nearest to (x, y), but only if that distance is under both
	 * 999 and half the view width. The width is halved with integer division, so a 1080-pixel view
	 * gives 540. On success it also captures the gesture start state, as ACTION_DOWN does, but it
	 * does not reorder the list.
	 */
	private void chooseLayer(float x, float y){
		double dis = 999.0;
		int curr = -1;
		for(int i = 0; i < images.size(); i++){
			double temp = Math.sqrt(
					(images.get(i).position.x - x)*(images.get(i).position.x - x) +
					(images.get(i).position.y - y)*(images.get(i).position.y - y));
			if(temp < dis){
				dis = temp;
				curr = i;
			}
		}
		if(curr >= 0 && dis < getWidth()/2){
			currentLayer = curr;
			setScalers();
			oldPosition.x = (int)x;
			oldPosition.y = (int)y;
			origPosition.x = images.get(currentLayer).position.x;
			origPosition.y = images.get(currentLayer).position.y;
			origScale.x = images.get(currentLayer).scale.x;
			origScale.y = images.get(currentLayer).scale.y;
			invalidate();
		}
		
	}

	/**
	 * Always returns true, so the view keeps receiving MOVE and UP for each gesture, even when
	 * touches are ignored outside edit mode or with no images.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if((mode == 1) && images.size() > currentLayer) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
		        long tTime = System.currentTimeMillis();
		        // a quick second tap selects the layer nearest to the touch point
		        if (tTime - prevTouch < T_DELTA)
		        {
		        	// The break skips the handle tests, so no new action starts from this tap.
		        	chooseLayer(event.getX(), event.getY());
		            break;
		        }
		        prevTouch = tTime;
				
				oldPosition.x = (int) event.getX();
				oldPosition.y = (int) event.getY();
				origPosition.x = images.get(currentLayer).position.x;
				origPosition.y = images.get(currentLayer).position.y;
				origScale.x = images.get(currentLayer).scale.x;
				origScale.y = images.get(currentLayer).scale.y;
								
				// Handles are tested in the order rotate, scale, close, so where rects overlap the
				// earlier one wins. A touch anywhere else starts a move.
				if(isMarkerRotate(event)){
					action = 2;
				} else if(isMarkerScale(event)){					
					double rad = Math.sqrt( images.get(currentLayer).size.x*images.get(currentLayer).scale.x*
							images.get(currentLayer).size.x*images.get(currentLayer).scale.x + 
							images.get(currentLayer).size.y*images.get(currentLayer).scale.y*
							images.get(currentLayer).size.y*
							images.get(currentLayer).scale.y )/2;

					// startScale is the distance from the center to a corner, so dragging the
					// scale handle to twice that distance doubles the scale.
					startScale = rad;
					odifOX = event.getX()- origPosition.x;
					odifOY = event.getY()- origPosition.y;
					action = 3;
				} else if(isMarkerCancel(event)){
					// Removal selects the new last image. On an empty list currentLayer becomes 0,
					// which the size checks treat as no selection. action is left unchanged.
					images.remove(currentLayer);
					currentLayer = images.size()-1;
					if(currentLayer < 0)
						currentLayer = 0;
					setScalers();
					invalidate();
				} else {
					action = 1;
				}
				break;
			case MotionEvent.ACTION_UP:
				action = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// difX and difY are measured from the down point; difOX and difOY are measured
				// from the image center at the start of the gesture.
				float difX = (event.getX() - oldPosition.x);
				float difY = (event.getY() - oldPosition.y);
				float difOX = (event.getX() - origPosition.x);
				float difOY = (event.getY() - origPosition.y);
				double angle = Math.atan2(difOY, difOX);
				double urad = angle * (180.0/Math.PI);
				float newScale;
				switch (action) {
				case 1:
					 // Example: center (500,800), down at (520,820) and the finger now at
					 // (600,900) give a new center of (580,880).
					 images.get(currentLayer).position.x = origPosition.x + difX;
					 images.get(currentLayer).position.y = origPosition.y + difY;
					break;
				case 2:
					// atan2 gives the touch angle from the image center in degrees; the rotate
					// handle sits at rotation+180+cornerAngle(), so subtracting 180+cornerAngle(),
					// the same as adding 180-cornerAngle(), keeps it under the finger.
					images.get(currentLayer).rotation = (float)(urad + 180.0 - cornerAngle());
					break;
				case 3:
					// Example: a 200x100 image at scale 1 has a startScale of about 111.8. A
					// finger 223.6 from the start center gives 2.0. If the finger crosses either
					// axis through that center, or the result is not above minScale, the scale
					// drops to minScale.
					newScale = (float) ( Math.sqrt(difOX*difOX+difOY*difOY) / startScale) * origScale.x;
					if(newScale> minScale && odifOX * difOX > 0 && odifOY * difOY > 0){
						images.get(currentLayer).scale.x = newScale;
						images.get(currentLayer).scale.y = newScale;
					} else {
						images.get(currentLayer).scale.x = minScale;
						images.get(currentLayer).scale.y = minScale;
					}
					break;
				default:
					break;
				}
				// Rebuilt after every move so that hit tests and icons track the changed image.
				setScalers();
				invalidate();
				break;
			default:
				break;
			}
		} 
		return true;
	}

	/**
	 * Does nothing when no image is selected, which leaves the previous rects in place.
	 */
	private void setScalers(){
		if(images.size() > currentLayer){
			double rad = Math.sqrt( images.get(currentLayer).size.x*images.get(currentLayer).scale.x*
					images.get(currentLayer).size.x*images.get(currentLayer).scale.x + 
					images.get(currentLayer).size.y*images.get(currentLayer).scale.y*
					images.get(currentLayer).size.y*
					images.get(currentLayer).scale.y )/2.0;
			double corner = cornerAngle();
			// Each handle is a square of side 2*sizerSize centered on a corner of the rotated box
			// at radius rad: 180+corner degrees is the rotate handle, corner the scale handle,
			// -corner the close handle. These rects must match the icon placement in onDraw and
			// are the hit areas for touches.
			rotaterRect = new Rect(
					(int)(images.get(currentLayer).position.x + rad * Math.cos((images.get(currentLayer).rotation + 180.0 + corner) / 180.0 * Math.PI) - sizerSize),
					(int)(images.get(currentLayer).position.y + rad * Math.sin((images.get(currentLayer).rotation + 180.0 + corner) / 180.0 * Math.PI) - sizerSize),
					(int)(images.get(currentLayer).position.x + rad * Math.cos((images.get(currentLayer).rotation + 180.0 + corner) / 180.0 * Math.PI) + sizerSize),
					(int)(images.get(currentLayer).position.y + rad * Math.sin((images.get(currentLayer).rotation + 180.0 + corner) / 180.0 * Math.PI) + sizerSize)); 
			scalerRect = new Rect(
					(int)(images.get(currentLayer).position.x + rad * Math.cos((images.get(currentLayer).rotation + corner) / 180.0 * Math.PI) - sizerSize),
					(int)(images.get(currentLayer).position.y + rad * Math.sin((images.get(currentLayer).rotation + corner) / 180.0 * Math.PI) - sizerSize),
					(int)(images.get(currentLayer).position.x + rad * Math.cos((images.get(currentLayer).rotation + corner) / 180.0 * Math.PI) + sizerSize),
					(int)(images.get(currentLayer).position.y + rad * Math.sin((images.get(currentLayer).rotation + corner) / 180.0 * Math.PI) + sizerSize));
			cancelRect = new Rect(
					(int)(images.get(currentLayer).position.x + rad * Math.cos((images.get(currentLayer).rotation - corner) / 180.0 * Math.PI) - sizerSize), 
					(int)(images.get(currentLayer).position.y + rad * Math.sin((images.get(currentLayer).rotation - corner) / 180.0 * Math.PI) - sizerSize),
					(int)(images.get(currentLayer).position.x + rad * Math.cos((images.get(currentLayer).rotation - corner) / 180.0 * Math.PI) + sizerSize),
					(int)(images.get(currentLayer).position.y + rad * Math.sin((images.get(currentLayer).rotation - corner) / 180.0 * Math.PI) + sizerSize));
		}
	}
	
	/**
	 * Angle of the current image's bottom-right corner from its center, in degrees of the
	 * unrotated box; 45 for a square image.
	 */
	private double cornerAngle(){
		return Math.atan2(images.get(currentLayer).size.y*images.get(currentLayer).scale.y,
				images.get(currentLayer).size.x*images.get(currentLayer).scale.x) * 180.0 / Math.PI;
	}
	
	/**
	 * Hit test against the rect from the last setScalers, with the coordinates truncated to whole
	 * pixels.
	 */
	private boolean isMarkerRotate(MotionEvent event) {
		return rotaterRect.contains((int)event.getX(),(int)event.getY()); 
	}
	
	private boolean isMarkerScale(MotionEvent event) {
		return scalerRect.contains((int)event.getX(),(int)event.getY());
	}
	private boolean isMarkerCancel(MotionEvent event) {
		return cancelRect.contains((int)event.getX(),(int)event.getY());
	}
	/**
	 * Ignored outside edit mode. Scales the bitmap evenly to fit half the view on both axes: a
	 * 540x540 image in a 1080x1920 view gets min(540/540, 960/540) = 1.0. Before layout the view
	 * size is 0, so the scale comes out 0 and is raised to minScale.
	 */
	public void addImageResource(int resImage){
		if(mode == 1){
			try{
				EImage newImage = new EImage();
				// A resource that does not decode gives null, so the next line throws and the
				// catch logs it without adding an image.
				newImage.image = BitmapFactory.decodeResource(getContext().getResources(), resImage); 
				newImage.size = new PointF(newImage.image.getWidth(), newImage.image.getHeight());
				newImage.position = new PointF(getWidth()/2,getHeight()/2);
				float sX = (getWidth()/2)/newImage.size.x;
				float sY = (getHeight()/2)/newImage.size.y;
				newImage.scale = new PointF(Math.min(sX,sY),Math.min(sX,sY));
				if(newImage.scale.x < minScale || newImage.scale.y < minScale){
					newImage.scale.x = minScale;
					newImage.scale.y = minScale;
				}
				images.add(newImage);
				// The new image is last in the list, so it draws on top and becomes the selection.
				currentLayer = images.size()-1;
				if(currentLayer < 0)
					currentLayer = 0;
				Log.d(TAG, "Loaded image");
				setScalers();
				invalidate();
			}catch(Exception e){
				Log.e(TAG, "Unable to load image resource " + resImage, e);
			}
		}
	}
	
	/**
	 * Removes all images and restores the mode saved by the last finalize, or 1 if finalize never
	 * ran.
	 */
	public void reset(){
		currentLayer = 0;
		images.clear();
		mode = oldMode;
		
		invalidate();
	}
	
	/**
	 * Mode 0 hides the handles and makes onTouch ignore touches until definalize or reset restores
	 * oldMode.
	 */
	@Override
	public void finalize(){
		oldMode = mode;
		mode = 0;
		invalidate();
	}
	
	/**
	 * Without an earlier finalize this sets mode to whatever oldMode holds, which starts at 1.
	 */
	public void definalize(){
		mode = oldMode;
		invalidate();
	}
	
	/**
	 * oldMode is not changed here, so finalize followed by definalize returns to eraser mode.
	 */
	public void SetEraserMode(){
		mode = 2;
		invalidate();
	}
	public void SetNormalMode(){
		mode = 1;
		invalidate();
	}
	public boolean IsEraserMode(){
		return mode == 2;
	}
}
