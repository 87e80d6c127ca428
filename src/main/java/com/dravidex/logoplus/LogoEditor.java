/*
 * A custom Android view that holds an editable design (a CanvasState with a vector of image
 * objects plus background settings), draws it scaled and offset to fit the display, and turns
 * touches into selection, dragging, grid snapping, handle resizing, pinch scaling or rotation, box
 * selection, panning and zooming. onTouchEvent routes one-pointer events to handleSingleTouch and
 * multi-pointer events to handleMultiTouch; both change the shared state and gesture flags, and
 * onDraw reads them on the next redraw. Edits push a copy of the state onto an undo stack capped
 * at 20 entries before changing it. renderBitmap repeats the drawing off-screen at a chosen scale,
 * with texture bitmaps cached in the activity's design manager under keys built from the
 * background settings. actionListener and layoutListener are called without a null check, so they
 * must be set before touches or edits reach them.
 */
package com.dravidex.logoplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import com.dravidex.logoplus.gd.gradient.GradientShaderFactory;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LogoEditor extends View {
	
	/**
	 * Static, so every editor instance shares one font value, even though setCurrentFont is an
	 * instance method.
	 */
	private static int currentFont = 12;
	
	/**
	 * State of the canvas.
	 */
	public CanvasState state = new CanvasState();
	
	/**
	 * Undo stack.
	 */
	private Vector<CanvasState> undoStack = new Vector<CanvasState>();
	
	/**
	 * Redo stack.
	 */
	private Vector<CanvasState> redoStack = new Vector<CanvasState>();
	
	/**
	 * Interface for providing callback when changes are made to the UI.
	 */
	public ActionListener actionListener;
	
	/**
	 * Listener for callback of any changes to the layout properties
	 */
	public LayoutListener layoutListener;
	
	/**
	 * Interface for receiving callback for zooming events
	 */
	public ZoomListener zoomListener;
	
	/**
	 * X, Y position of canvas.
	 */
	private Point canvasOffset = new Point(0, 0);
	
	/**
	 * Defines the limits of the drawable canvas.
	 */
	private Rect canvasLimits = new Rect(0, 0, 720, 1280);
	
	/**
	 * Scroll/zoom ratio.
	 */
	private float canvasScale = 1.0f;
	
	/**
	 * Currently selected stroke width.
	 */
	private int currentStrokeWidth = 3;
	
	/**
	 * Last x-y coordinates from touch event.
	 */
	private PointF lastTouch = new PointF(0, 0);
	
	/**
	 * Raw screen position recorded on ACTION_DOWN. It is the start of a box selection and the
	 * origin for grid snapping, which moves it forward as each snap step is applied.
	 */
	private PointF touchDownPoint;
	
	/**
	 * True if user is performing scaling, or rotating an object.
	 */
	private boolean dragging = false, panning = false,
			scaling = false, rotating = false;
	
	/**
	 * Holds distance of pinch-in/out points.
	 */
	private float pinchStartDistance = 0;
	
	/**
	 * Starting scale factor of object at pinch-in/out gesture.
	 */
	private float startScale = 0;
	
	/**
	 * Object rotation and finger angle recorded on the first pinch event; later events rotate by
	 * the angle's change from startAngle.
	 */
	private float startRotation = 0, startAngle=0;
	
	/**
	 * True if the touch moved since it went down.
	 */
	private boolean moved = false;
	
	boolean hasPendingChange = false;
	
	public boolean canvasReady = false;
	
	/**
	 * True if user is performing pinch gestures.
	 */
	private boolean pinching = false;
	
	/**
	 * Time of the last redraw request.
	 */
	private Time lastRedrawTime = new Time();

	/**
	 * Handle icons decoded once in the constructor; drawObjects hands them to any object whose
	 * matching handle field is still null.
	 */
	private Bitmap lockIcon = null;
	private Bitmap menuIcon = null;
	private Bitmap removeIcon = null;
	private Bitmap resizeIcon = null;
	private Bitmap rotateIcon = null;
	private Bitmap resizeVerticalIcon = null;
	private Bitmap resizeHorizontalIcon = null;
	
	/**
	 * Horizontal finger separation at pinch start. Its sign is compared with the current one to
	 * detect that the fingers crossed, which flips the atan angle.
	 */
	private float startDeltaX;
	
	/**
	 * Bounds of the selected group at the start of a pinch.
	 */
	int groupLeft = 20000, groupTop = 20000, groupRight = -20000, groupBottom = -20000;
	
	/**
	 * When true, a pinch changes canvasScale and the offset instead of scaling the selected
	 * objects.
	 */
	public boolean zoomMode = false;
	
	/**
	 * Reused on every onDraw rather than allocated per frame; selectionPaint draws the rubber band
	 * of the box selection.
	 */
	Paint gradientPaint = new Paint();
	Paint selectionPaint = new Paint();
	
	/**
	 * Makes the view focusable in touch mode and decodes the seven handle bitmaps with default
	 * options.
	 */
	public LogoEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setFocusable(true);
		
		setFocusableInTouchMode(true);
		
		lockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.padlock, new BitmapFactory.Options());
		menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_object_2, new BitmapFactory.Options());
		removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.remove_icon_2, new BitmapFactory.Options());
		resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.resize_icon, new BitmapFactory.Options());
		rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_icon, new BitmapFactory.Options());
		resizeVerticalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.resize_vertical_icon, new BitmapFactory.Options());
		resizeHorizontalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.resize_horizontal_icon, new BitmapFactory.Options());
	}

	/**
	 * GPUImage filter applied to the background texture. Once set it is reused by
	 * setupTextureBlendAndFilter; clearCanvas and the OutOfMemoryError path set it back to null so
	 * a new one is created.
	 */
	GPUImageFilter filter = null;

	FilterFactory.FilterAdjuster filterAdjuster;
	/**
	 * blendBitmap is the second image for BLEND filter types; textureBitmap is the current
	 * background texture and is replaced by its filtered version.
	 */
	Bitmap blendBitmap = null;
	Bitmap textureBitmap = null;
	
	/**
	 * Builds a paint that tiles textureBitmap, repeating for tile mode 0 and mirroring otherwise,
	 * with its alpha set to the background opacity.
	 */
	private Paint createTexturePaint(double scale){
		
		Paint paint = new Paint();
		
		BitmapShader textureShader;
		
		if(getBgTextureTileMode() == 0){
			textureShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}else{
			textureShader = new BitmapShader(textureBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		}
		
		float tempScale = 1;
		// Maps the integer texture scale s to a size factor: s below 0 gives 10/(10-s), s above 0
		// gives (s+10)/10, s 0 gives 1. For s -10 that is 0.5, for s 10 it is 2.
		if (getBgTextureScale() < 0){
	    	tempScale = 10.0f / (getBgTextureScale()-10)*-1;
	    }else if(getBgTextureScale() > 0){
	    	tempScale = (getBgTextureScale()+10)/10.0f;
	    }
		
		// Only for renders above scale 1 with a built-in texture and no BLEND filter: the render
		// scale is folded in. With s 0 and scale 2, (int)(2*-10) is -20, giving 10/-20*-1 = 0.5.
		if(scale > 1 && getBgTextureDrawable() > 1 && !getBgTextureFilterType().contains("BLEND")){
			tempScale = 10.0f / (getBgTextureScale() + (int)(scale * -10.0)) * -1;
		}
		
		// The shader matrix uses the inverse, so factor 0.5 draws tiles at twice their size and
		// factor 2 at half.
		tempScale = 1 / tempScale;
		
		Matrix matrix = new Matrix();
		matrix.setScale(tempScale, tempScale);
		textureShader.setLocalMatrix(matrix);
		
		paint.setShader(textureShader);
		paint.setAlpha(getBgOpacity());
		
		return paint;
	}
	
	/**
	 * Radii are percentages of half the width and height per corner, in the order topRight,
	 * topLeft, bottom-left, bottomRight. All four at 100 on a square gives a circle whose centre
	 * is taken from width and height alone.
	 */
	public static Path createRoundedRectPath(float left, float top, float right, float bottom, float topRight, float topLeft, float bottomeft, float bottomRight) {
          Path result = new Path();
          float width = right - left;
          float height = bottom - top;
          
          if(topRight == 100 && topLeft == 100 && bottomeft == 100 && bottomRight == 100 && width == height){
        	  result.addCircle((float)width/2, (float)height/2, (float)width/2, Path.Direction.CW);
          }else{
        	  // Each corner gets separate x and y radii. With width 200, height 100 and topRight
        	  // 50: x radius 200/2*50/100 = 50, y radius 25.
        	  float top_right_x = width / 2 * topRight / 100;
        	  float top_right_y = height / 2 * topRight / 100;
        	  float top_left_x = width / 2 * topLeft / 100;
        	  float top_left_y = height / 2 * topLeft / 100;
        	  float bottom_left_x = width / 2 * bottomeft / 100;
        	  float bottom_left_y = height / 2 * bottomeft / 100;
        	  float bottom_right_x = width / 2 * bottomRight / 100;
        	  float bottom_right_y = height / 2 * bottomRight / 100;
        	  
        	  // Straight lengths left between corners: top edge, right edge, bottom edge, left
        	  // edge. With width 200 and both top corners at x radius 50, the top edge is 100
        	  // long.
        	  float top_x = width - (top_right_x + top_left_x);
        	  float top_y = height - (top_right_y + bottom_right_y);
        	  float bottom_x = width - (bottom_left_x + bottom_right_x);
        	  float bottom_y = height - (top_left_y + bottom_left_y);

        	  // Starts on the right edge below the top-right corner and runs counter-clockwise
        	  // with relative moves: corner curve, edge line, repeated for each corner; close()
        	  // joins the last right-edge line back to the start.
        	  result.moveTo(right, top+top_right_y);
        	  result.rQuadTo(0, -top_right_y, -top_right_x, -top_right_y);
        	  result.rLineTo(-top_x, 0);
        	  result.rQuadTo(-top_left_x, 0, -top_left_x, top_left_y);
        	  result.rLineTo(0, bottom_y);
        	  result.rQuadTo(0, bottom_left_y, bottom_left_x, bottom_left_y);
        	  result.rLineTo(bottom_x, 0);
        	  result.rQuadTo(bottom_right_x, 0, bottom_right_x, -bottom_right_y);
        	  result.rLineTo(0, -top_y);
          }

          result.close();
          return result;
    }
	
	/**
	 * A dashed line between two points; type indexes the four-colour palette, so only 0 to 3 are
	 * valid. The code uses 0 and 1 for alignment with other objects and 2 and 3 for the canvas
	 * centre.
	 */
	private class GuideLine {
		Integer startX, startY, endX, endY, color;
		
		private Integer[] palette = {Color.parseColor("#02EC98"),Color.parseColor("#4078c0"),Color.parseColor("#e840e2"),Color.parseColor("#9140e8")};

		public GuideLine(Integer startX, Integer startY, Integer endX, Integer endY, Integer type) {
		 super();
		 this.startX = startX;
		 this.startY = startY;
		 this.endX = endX;
		 this.endY = endY;
		 this.color = palette[type];
		}
	}
	
	/**
	 * Rubber band of the box selection in canvas coordinates, drawn only while boxSelecting is
	 * true.
	 */
	private RectF selectionRect;
	
	public boolean isGridEnabled(){
		return state.drawGrid;
	}
	
	/**
	 * Static mirror of state.multipleSelectionMode, refreshed by onDraw and
	 * setMultipleSelectionMode.
	 */
	public static boolean multipleSelectionActive = false;
	
	/**
	 * Creates a paint per line: 3 px stroke with a dash pattern of 5 on, 10 off, 15 on, 20 off.
	 * Lines with any null endpoint are skipped.
	 */
	private void drawGuideLines(Canvas canvas){
		if (guideLines != null) {
			for (GuideLine gl : guideLines) {
				Paint paint = new Paint();
				paint.setColor(gl.color);
				paint.setStrokeWidth(3);
				paint.setStyle(Paint.Style.STROKE);
				paint.setPathEffect(new DashPathEffect(new float[] { 5, 10,15, 20 }, 0));
				try {
					if(gl.startX != null && gl.startY != null && gl.endX != null && gl.endY != null){
						canvas.drawLine(gl.startX, gl.startY, gl.endX, gl.endY,paint);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Three cases by bgTextureDrawable: -1 loads a custom texture file, a positive value is a
	 * 1-based index into the built-in texture resources, anything else clears textureBitmap. Cache
	 * keys join filter type, texture ids, blend ids and scale, so changing any of them makes a new
	 * bitmap.
	 */
	private void drawBackground(Canvas canvas, double scale){
		 //Load texture if applicable
        if(state.bgTextureDrawable==-1){//Load custom texture
        	
        	// The scale is appended as a double, so a screen draw at 1.0 ends the key with "1.0",
        	// which clearTextureCache relies on.
        	textureBitmap = DraviDexActivity.designManager.getCachedBitmap("textureBG_"+state.bgTextureFilterType+state.bgCustomTextureDrawable+state.bgTextureBlendDrawable+state.bgCustomTextureBlendDrawable+scale);
        	
        	if(textureBitmap == null){
	            textureBitmap = BitmapFactory.decodeFile(DialogUtils.getCustomTexturePath(state.bgCustomTextureDrawable));
	            
				if(textureBitmap != null){
					
					// The custom image is stretched to the whole scaled canvas, so it covers the
					// canvas once instead of tiling at its own size.
					textureBitmap = Bitmap.createScaledBitmap(textureBitmap, (int)(getCanvasWidth()*scale), (int)(getCanvasHeight()*scale), true);
		            
		            // Blending and filtering run before caching, so the cached bitmap is already
		            // filtered.
		            setupTextureBlendAndFilter(scale);
		            
					DraviDexActivity.designManager.cacheBitmap("textureBG_"+state.bgTextureFilterType+state.bgCustomTextureDrawable+state.bgTextureBlendDrawable+state.bgCustomTextureBlendDrawable+scale, textureBitmap);
		            
				}
        	}
			
			// Texture scale 1 is passed because the bitmap already matches the scaled canvas. A
			// file that is missing or cannot be decoded leaves the background without a texture.
			if(textureBitmap != null){
				canvas.drawRect(new Rect(0, 0, (int)(canvasLimits.width()*scale), (int)(canvasLimits.height()*scale)),  createTexturePaint(1));
			}
            
        }else if(state.bgTextureDrawable>0){

        	textureBitmap = DraviDexActivity.designManager.getCachedBitmap("textureBG_"+state.bgTextureFilterType+state.bgTextureDrawable+state.bgTextureBlendDrawable+state.bgCustomTextureBlendDrawable+scale);
        	
        	if(textureBitmap == null){

	        		// For BLEND with a custom blend image, the built-in texture is stretched to
	        		// the canvas size to match the blend image, which setupTextureBlendAndFilter
	        		// also stretches; otherwise it keeps its natural size and tiles.
	        		if(getBgTextureFilterType().contains("BLEND") && getBgTextureBlendDrawable() == -1){
						Bitmap temp = BitmapFactory.decodeResource(getResources(), DialogUtils.textureResIds[(state.bgTextureDrawable-1)]);
						textureBitmap = Bitmap.createScaledBitmap(temp, (int)(getCanvasWidth()*scale), (int)(getCanvasHeight()*scale), true);
	        		}else{
						textureBitmap = BitmapFactory.decodeResource(getResources(), DialogUtils.textureResIds[(state.bgTextureDrawable-1)]);
	        		}
	            
	            setupTextureBlendAndFilter(scale);
	            
	            DraviDexActivity.designManager.cacheBitmap("textureBG_"+state.bgTextureFilterType+state.bgTextureDrawable+state.bgTextureBlendDrawable+state.bgCustomTextureBlendDrawable+scale, textureBitmap);
        	}
			
        	// Unlike the custom branch, the built-in branch passes the render scale so
        	// createTexturePaint can enlarge the tiles for renders above 1.
        	canvas.drawRect(new Rect(0, 0, (int)(canvasLimits.width()*scale), (int)(canvasLimits.height()*scale)),  createTexturePaint(scale));
        	
        }else{
        	textureBitmap = null;
        }
	}
	
	/**
	 * Draws a 20 px minor grid in light grey and a 100 px major grid in a darker grey across
	 * canvasLimits. For a bottom of 1280 the minor loop draws 1280/20+1 = 65 horizontal lines, at
	 * 0 through 1280.
	 */
	private void drawGrid(Canvas canvas){
		Paint paint = null;

		paint = new Paint();
		paint.setColor(Color.parseColor("#DADADA"));
		paint.setStrokeWidth(1);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		for(int i =0; i<(int)((canvasLimits.bottom/20)+1); i++){
			canvas.drawLine(canvasLimits.left, canvasLimits.top+(i*20), canvasLimits.right, canvasLimits.top+(i*20),paint);
		}
		for(int j=0; j<(int)((canvasLimits.right/20)+1); j++){
			canvas.drawLine(canvasLimits.left+(j*20), canvasLimits.top, canvasLimits.left+(j*20), canvasLimits.bottom,paint);
		}
		
		paint.setColor(Color.parseColor("#CCCCCC"));
		paint.setStrokeWidth(1.5f);
		for(int i =0; i<(int)((canvasLimits.bottom/100)+1); i++){
			canvas.drawLine(canvasLimits.left, canvasLimits.top+(i*100), canvasLimits.right, canvasLimits.top+(i*100),paint);
		}
		for(int j=0; j<(int)((canvasLimits.right/100)+1); j++){
			canvas.drawLine(canvasLimits.left+(j*100), canvasLimits.top, canvasLimits.left+(j*100), canvasLimits.bottom,paint);
		}
	}
	
	/**
	 * Used by renderBitmap for scales other than 1. Each object is copied, the copy's size and
	 * position are multiplied by scale, it is drawn, and its bitmaps are recycled, so the
	 * originals stay untouched. Text size 40 at 0.2 becomes 8 and x 300 becomes 60. Any exception
	 * prints and ends the loop.
	 */
	private void drawScaledObjects(Canvas canvas, double scale){
    	// The resize-mode flag follows dragging so objects draw as they do during a handle drag.
    	ImageObject.setResizeMode(dragging);
    	
		TextObject textObj = null;
		ShapeObject shapeObj = null;
		BitmapImageObject bmpObj = null;
		
    	try{
			for (ImageObject obj : state.imageObjects) {
				
		        				// Stops drawing once the application reports it is shutting down.
		        				if(DraviDexApplication.isShuttingDown()){
		        					break;
		        				}
							    
						    	if (obj != null){
						    		
						    		if(obj.objectType == 2){//text
						    			textObj = new TextObject((TextObject) obj, getContext(), false);
						    			textObj.setTextSize((float) (textObj.getTextSize() * scale));
						    			textObj.setX((int) (textObj.getObjectX() * scale));
						    			textObj.setY((int) (textObj.getObjectY() * scale));
						    			textObj.ratio = (float) scale;
						    			textObj.draw(canvas);
						    			
						    			textObj.recycleBitmaps();
						    			
						    		}else if(obj.objectType == 3){//shape
						    			shapeObj = new ShapeObject((ShapeObject) obj, getContext(), false);
						    			shapeObj.ratio = (float) scale;
						    			
						    			shapeObj.setShapeSize((int) (shapeObj.width * scale));
						    			
						    			shapeObj.setX((int) (shapeObj.getObjectX() * scale));
						    			shapeObj.setY((int) (shapeObj.getObjectY() * scale));
						    			
						    			shapeObj.draw(canvas);
						    			
						    			shapeObj.recycleBitmaps();
						    			
						    		}else if(obj.objectType == 4){//bitmap image
						    			bmpObj = new BitmapImageObject((BitmapImageObject) obj, getContext(), false);

						    			// The copy's own scale is multiplied by the render scale,
						    			// and updateBitmapSize rebuilds its bitmap at that
						    			// combined size.
						    			bmpObj.scale = (float) (bmpObj.getScale() * scale);
						    			
						    			bmpObj.ratio = (float) (scale * bmpObj.getScale());
						    			bmpObj.updateBitmapSize(true, true);
						    			
						    			bmpObj.setX((int) (bmpObj.getObjectX() * scale));
						    			bmpObj.setY((int) (bmpObj.getObjectY() * scale));
						    			bmpObj.draw(canvas);
						    			
						    			bmpObj.recycleBitmaps();
						    		}
						    	}
			}
    	}catch(Exception e){e.printStackTrace();}
		
	}
	
	/**
	 * Draws the live objects in vector order, so later objects cover earlier ones; the tap
	 * hit-test walks the vector from the end to match.
	 */
	private void drawObjects(Canvas canvas){

    	ImageObject.setResizeMode(dragging);

		for (ImageObject obj : state.imageObjects) {

        				if(DraviDexApplication.isShuttingDown()){
        					break;
        				}

						    	if (obj != null){
						    		if(obj.topHandle == null){ obj.topHandle = lockIcon; }
						    		if(obj.topLeftHandle == null){ obj.topLeftHandle = menuIcon; }
						    		if(obj.topRightHandle == null){ obj.topRightHandle = removeIcon; }
						    		if(obj.bottomRightHandle == null){ obj.bottomRightHandle = resizeIcon; }
						    		if(obj.bottomLeftHandle == null){ obj.bottomLeftHandle = rotateIcon; }
						    		if(obj.bottomMidHandle == null){ obj.bottomMidHandle = resizeVerticalIcon; }
						    		if(obj.rightMidHandle == null){ obj.rightMidHandle = resizeHorizontalIcon; }
						    		
						    		obj.draw(canvas);
						    	}
		}
	}
	
	/**
	 * The canvas is scaled before it is translated, so canvasOffset is in canvas units: a point at
	 * canvas x appears at (x + offset.x) * canvasScale. Drawing order is fill, texture, grid,
	 * objects, guide lines, rubber band.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		multipleSelectionActive = getMultipleSelectionMode();
		
		int saveCount = canvas.save();
		canvas.scale(canvasScale, canvasScale);
		canvas.translate(canvasOffset.x, canvasOffset.y);
		
		// Any nonzero corner radius switches the clip from the plain rectangle to the rounded
		// path.
		if(state.radiusTopLeft == 0 && state.radiusTopRight == 0 && state.radiusBottomLeft == 0 && state.radiusBottomRight == 0){
			canvas.clipRect(canvasLimits);
		}else{
			canvas.clipPath(createRoundedRectPath(canvasLimits.left, canvasLimits.top, canvasLimits.right, canvasLimits.bottom, state.radiusTopRight, state.radiusTopLeft, state.radiusBottomLeft, state.radiusBottomRight));
		}
		
		// The colour or gradient fill is skipped when a texture is set and opacity is below 255,
		// leaving only the translucent texture.
		if(state.bgTextureDrawable == 0 || getBgOpacity() == 255){
			if(state.bgGradient.equals("")){
				// The colour's own alpha is replaced by the background opacity.
				canvas.drawColor(Color.argb(getBgOpacity(), Color.red(state.bgColor), Color.green(state.bgColor), Color.blue(state.bgColor)));
			}else{
				GradientShaderFactory gradientShaderFactory = new GradientShaderFactory(state.bgGradient);
				gradientPaint.setShader(gradientShaderFactory.createShader(canvasLimits));
				gradientPaint.setAlpha(getBgOpacity());
				canvas.drawPaint(gradientPaint);
			}
		}
		
		// With justCheck false this only recomputes when the state size differs from canvasLimits,
		// such as after undo restores a design of another size.
		setCanvasSize(state.canvasWidth, state.canvasHeight, false);
		
		try{
			// The screen always draws the texture at scale 1; a failure is printed and the rest of
			// the frame still draws.
			drawBackground(canvas, 1.0);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(state.drawGrid){
			drawGrid(canvas);
		}
		
		drawObjects(canvas);
		
		// Guide lines are built during moves only when the grid is on, so they are drawn under the
		// same condition.
		if(state.drawGrid){
			drawGuideLines(canvas);
		}
		
		//rubber band of the box selection
		if(boxSelecting && selectionRect != null){
			// Translucent blue fill at alpha 20, then a 2 px black outline over the same
			// rectangle.
			selectionPaint.setColor(Color.BLUE);
			selectionPaint.setAlpha(20);
			selectionPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(selectionRect, selectionPaint);
			selectionPaint.setStrokeWidth(2);
			selectionPaint.setColor(Color.BLACK);
			selectionPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(selectionRect, selectionPaint);
		}
		
		canvas.restoreToCount(saveCount);
	}
	
    /**
     * Two steps. For BLEND filter types it loads blendBitmap, stretching a custom one to the
     * canvas size and keeping a built-in one at natural size. Then it runs textureBitmap through
     * GPUImage with the filter and the adjustment value. An existing filter is reused; a new one
     * comes from FilterFactory only while the field is null. An OutOfMemoryError clears filter and
     * adjuster so the next call creates them again.
     */
    private void setupTextureBlendAndFilter(double scale){
    	try{
	    			if(state.bgTextureFilterType != null && state.bgTextureFilterType.contains("BLEND")){
				        if(state.bgTextureBlendDrawable==-1){//Load custom texture
				        	
				        	blendBitmap = DraviDexActivity.designManager.getCachedBitmap("textureBgBlend_"+getBgCustomTextureBlendDrawable());
				            
				            if(blendBitmap == null){
				                blendBitmap = BitmapFactory.decodeFile(DialogUtils.getCustomTexturePath(getBgCustomTextureBlendDrawable()));
				                
				                if(blendBitmap != null){
					            	// Old blend entries are removed before the new blend bitmap is
					            	// cached.
					            	clearTextureBlendCache();
				                	blendBitmap = Bitmap.createScaledBitmap(blendBitmap, getCanvasWidth(), getCanvasHeight(), true);
				                	
				    				DraviDexActivity.designManager.cacheBitmap("textureBgBlend_"+getBgCustomTextureBlendDrawable(), blendBitmap);
				    				
				                }
				            }
				        }else if(state.bgTextureBlendDrawable>0){
				        	
				        	blendBitmap = DraviDexActivity.designManager.getCachedBitmap("textureBgBlend_"+getBgTextureBlendDrawable());
				            if(blendBitmap == null){
				            	clearTextureBlendCache();
				            	blendBitmap = BitmapFactory.decodeResource(getContext().getResources(), DialogUtils.textureResIds[(getBgTextureBlendDrawable()-1)]);
				            	
				    			DraviDexActivity.designManager.cacheBitmap("textureBgBlend_"+getBgTextureBlendDrawable(), blendBitmap);
				    			
				            }
				        }
					}
				    
				    if(filter != null){
				    	// Removes the scale-1.0 texture entries for the current settings before a
				    	// new filtered texture replaces them.
				    	clearTextureCache();
				    	
				    	GPUImage gpuImage = new GPUImage(getContext());
			        	gpuImage.setFilter(filter);
			        	filterAdjuster = new FilterFactory.FilterAdjuster(filter);
			        	
			        	filterAdjuster.setAdjustment(getBgTextureFilterAdjuster());

						gpuImage.setImage(textureBitmap);
						// textureBitmap becomes the filtered copy, which drawBackground then
						// caches.
						textureBitmap = gpuImage.getBitmapWithFilterApplied();
						
				    }else if(getBgTextureFilterType() != null){
						filter = FilterFactory.createFilter(getContext(), getBgTextureFilterType(), blendBitmap);
				        if(filter != null){
				        	clearTextureCache();
				        	GPUImage gpuImage = new GPUImage(getContext());
				        	gpuImage.setFilter(filter);
				        	filterAdjuster = new FilterFactory.FilterAdjuster(filter);
				        	filterAdjuster.setAdjustment(getBgTextureFilterAdjuster());
				        	
							gpuImage.setImage(textureBitmap);
							textureBitmap = gpuImage.getBitmapWithFilterApplied();
				        }
				    }
		    		
		    	}catch(OutOfMemoryError e){
		    		filter = null;
		    		filterAdjuster = null;
		    		e.printStackTrace();
		    	}
    }
	
	/**
	 * Renders bitmap of the current design.
	 * 
	 * @param mode : 0 = always fill the background colour, else a plain white background stays transparent
	 * @param scale : size factor of the rendered bitmap, 1 = actual size
	 * @return the rendered bitmap, or null if rendering failed
	 */
	public Bitmap renderBitmap(int mode, double scale){
		
		// The bitmap is canvasLimits' right and bottom times scale: 720x1280 at 0.2 gives 144x256.
		// Any Exception or Error, including running out of memory, makes the method return null.
		// exportingBitmap is false while rendering and set to true afterwards in every case.
		Bitmap result = null;
		Exception eX = null;
		DraviDexActivity.exportingBitmap = false;
		
		try{
		result = Bitmap.createBitmap((int)(canvasLimits.right*scale), (int)(canvasLimits.bottom*scale), Bitmap.Config.ARGB_8888);
		
		Canvas cc = new Canvas(result);
		if(state.bgTextureDrawable==0 || getBgOpacity() == 255){//Skip this if a texture is set and the background is not fully opaque
			 
			 
	        if(state.bgGradient.equals("")){
	        	if(mode == 0){
	        		cc.drawColor(Color.argb(getBgOpacity(), Color.red(state.bgColor), Color.green(state.bgColor), Color.blue(state.bgColor)));
	        	}else{
	        		// In mode 1 a fully opaque white background stays transparent, since drawing
	        		// TRANSPARENT with the default blending leaves the new bitmap's pixels
	        		// unchanged.
	        		if(state.bgColor == Color.WHITE && getBgOpacity() == 255){
	        			cc.drawColor(Color.TRANSPARENT);
	        		}else{
	        			cc.drawColor(Color.argb(getBgOpacity(), Color.red(state.bgColor), Color.green(state.bgColor), Color.blue(state.bgColor)));
	        		}
	        	}
	        }else{
	        	GradientShaderFactory gradientShaderFactory = new GradientShaderFactory(state.bgGradient);
	            Paint gradientPaint = new Paint();
	            // A local paint is used here, with the gradient sized to the scaled canvas rather
	            // than canvasLimits.
	            gradientPaint.setShader(gradientShaderFactory.createShader(new Rect(0,0,(int)(canvasLimits.width()*scale),(int) (canvasLimits.height()*scale))));
	            gradientPaint.setAlpha(getBgOpacity());
	            
	            cc.drawPaint(gradientPaint);
	            
	        }
		}
		
		drawBackground(cc, scale);

		if(scale == 1){//if saving, use actual object size
			drawObjects(cc);
		}else{//else use scaled size for display purposes
			drawScaledObjects(cc, scale);
		}
		
		if(!(state.radiusTopLeft == 0 && state.radiusTopRight == 0 && state.radiusBottomLeft == 0 && state.radiusBottomRight == 0)){
			
          // Masks the rounded corners: the path is drawn opaque, XOR with the full rectangle
          // leaves only the areas outside the corners opaque, and DST_OUT then erases the result
          // wherever the mask is opaque.
          Bitmap maskBitmap = Bitmap.createBitmap((int)(canvasLimits.right*scale), (int)(canvasLimits.bottom*scale), Bitmap.Config.ARGB_8888);
          Canvas maskCanvas = new Canvas(maskBitmap);
          Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
          maskCanvas.drawPath(createRoundedRectPath(canvasLimits.left*(float)scale, canvasLimits.top*(float)scale, canvasLimits.right*(float)scale, canvasLimits.bottom*(float)scale, state.radiusTopRight, state.radiusTopLeft, state.radiusBottomLeft, state.radiusBottomRight), maskPaint);
          maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
          maskCanvas.drawRect(0, 0, canvasLimits.right*(float)scale, canvasLimits.bottom*(float)scale, maskPaint);
          maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
          cc.drawBitmap(maskBitmap, 0, 0, maskPaint);
		}
		}catch (Exception e) {
			eX = e;
		} catch (Error e) {
			eX = new Exception(e);
		}
		
		DraviDexActivity.exportingBitmap = true;
		
		if(eX != null){
			result = null;
		}
		
	    return result;
	}
	
	/**
	 * Resets the design to an empty white canvas with default texture settings (filter adjustment
	 * 50). The state is pushed to history but both stacks are cleared afterwards, so the clear
	 * cannot be undone. The design manager cache is cleared only below API level 26.
	 */
	public void clearCanvas(){

		DraviDexActivity.exportingBitmap = true;
		
		pushHistory();
		
		state.imageObjects.clear();
		state.bgColor = Color.WHITE;
		state.bgTextureDrawable = 0;
		state.bgCustomTextureDrawable = "";
		state.bgTextureScale = 0;
		state.bgTextureTileMode = 0;
		state.bgTextureBlendDrawable = 0;
		state.bgCustomTextureBlendDrawable = "";
		state.bgTextureFilterAdjuster = 50;
		state.bgTextureFilterType = "";
		state.bgGradient = "";

		filter = null;
		
		state.radiusTopLeft = 0;
		state.radiusTopRight = 0;
		state.radiusBottomLeft = 0;
		state.radiusBottomRight = 0;

		state.multipleSelectionMode = false;
		
		blendBitmap = null;
		textureBitmap = null;
		

		// The listener runs after the reset, so it sees the emptied state.
		actionListener.onAction(6);
		
		clearHistory();
		redoStack.clear();
		
		DraviDexActivity.lastSavedId = -1;
		
		if(Build.VERSION.SDK_INT < 26){
			DraviDexActivity.designManager.clearCache();
		}
		System.gc();
		
	}
	
	/**
	 * Adds without pushing history; callers that want undo must call pushHistory first.
	 */
	public void addObject(ImageObject obj) {
		state.imageObjects.add(obj);
	}
	
	/**
	 * Matches by reference and pushes history even when the object is not found. Breaking right
	 * after the removal stops the for-each before it would continue over the changed vector.
	 */
	public void removeObject(ImageObject obj) {
		pushHistory();
		for(ImageObject o : state.imageObjects){
			if(o == obj) {
				state.imageObjects.remove(obj);
				actionListener.onAction(0);
				break;
			}
		}
	}
	
	/**
	 * Fits the canvas to the display and sets canvasScale and canvasOffset (in canvas units). A
	 * 720x1280 canvas on a 1080x1920 display is smaller on both axes, so scale is min(1.5, 1.5)
	 * and offset 0,0. A 2000x1000 canvas gets scale 1080/2000 = 0.54, then y offset (1920-540)/2 =
	 * 690, divided by 0.54 gives 1277.
	 */
	public void setCanvasSize(int width, int height, boolean justCheck){
		
		if(canvasLimits.width() != width || (canvasLimits.height() != height) || justCheck){
			
			state.canvasWidth = (int) width;
			state.canvasHeight = (int) height;
			
			DraviDexActivity.canvasWidth = state.canvasWidth;
			DraviDexActivity.canvasHeight = state.canvasHeight;
			
			float tempWidth = width*1.0f;
			float tempHeight = height*1.0f;
			
			int tempX = 0;
			if(width < DraviDexActivity.displayWidth){
				tempX = (int) ((float)(DraviDexActivity.displayWidth - width) / 2.0f);
			}
			
			int tempY = 0;
			if(height < DraviDexActivity.displayHeight){
				tempY = (int) ((float)(DraviDexActivity.displayHeight - height) / 2.0f);
			}
			
			setmCanvasOffset(new Point(tempX, tempY));
			
			canvasLimits = new Rect(0, 0, width, height);
			
			// A canvas that fits starts at scale 1; the next block enlarges it only when it is
			// strictly smaller on both axes.
			if((state.canvasWidth <= DraviDexActivity.displayWidth && state.canvasHeight <= DraviDexActivity.displayHeight)){
				canvasScale = 1.0f;
			}
			
			if((state.canvasWidth < DraviDexActivity.displayWidth && state.canvasHeight < DraviDexActivity.displayHeight)){
				canvasScale = Math.min(((float) DraviDexActivity.displayWidth / tempWidth), (float) DraviDexActivity.displayHeight / tempHeight);
				setmCanvasOffset(new Point((int)((float) (DraviDexActivity.displayWidth - (tempWidth * canvasScale))/2.0f / canvasScale), (int)((float) (DraviDexActivity.displayHeight - (tempHeight * canvasScale))/2.0f / canvasScale)));
			}
			if(state.canvasWidth > DraviDexActivity.displayWidth){
				canvasScale = (float) DraviDexActivity.displayWidth / tempWidth;
			}
			// The height check can only lower the scale, comparing against whatever value
			// canvasScale holds at this point.
			if(state.canvasHeight > DraviDexActivity.displayHeight){
				float test = (float) DraviDexActivity.displayHeight / tempHeight;
				if(test < canvasScale){
					canvasScale = (float) DraviDexActivity.displayHeight / tempHeight;
				}
			}
			if(canvasScale < 1.0f){
				
				tempX = (int) ((float) (DraviDexActivity.displayWidth - (int)(tempWidth * canvasScale))/2);
				tempY = (int) ((float) (DraviDexActivity.displayHeight - (int)(tempHeight * canvasScale))/2);
				
				tempX = (int) (tempX / canvasScale);
				tempY = (int) (tempY / canvasScale);
				
				setmCanvasOffset(new Point(tempX, tempY));
			}
			
			DraviDexActivity.canvasScale = canvasScale;
			
			// The listener is told before the redraw is requested.
			actionListener.onAction(7);
			
			invalidate();
		}
	}
	
	/**
	 * Stores a new CanvasState built from the current one, clears redo because a new edit branches
	 * history, and drops the oldest entry past 20.
	 */
	public void pushHistory(){
		undoStack.add(new CanvasState(state, getContext()));
		redoStack.clear();
		//limit size of  undo stack to 20 items
		if(undoStack.size() > 20){
			undoStack.removeElementAt(0);
		}
	}
	
	/**
	 * Keys match drawBackground's format at scale 1.0; both the custom and the built-in key are
	 * removed since only one applies at a time.
	 */
	public void clearTextureCache(){
		DraviDexActivity.designManager.removeCachedBitmap("textureBG"+"_"+state.bgTextureFilterType+state.bgCustomTextureDrawable+state.bgTextureBlendDrawable+state.bgCustomTextureBlendDrawable+(1.0));
		DraviDexActivity.designManager.removeCachedBitmap("textureBG"+"_"+state.bgTextureFilterType+state.bgTextureDrawable+state.bgTextureBlendDrawable+state.bgCustomTextureBlendDrawable+(1.0));
	}
	
	public void clearTextureBlendCache(){
		
		DraviDexActivity.designManager.removeCachedBitmap("textureBgBlend_"+getBgTextureBlendDrawable());
		DraviDexActivity.designManager.removeCachedBitmap("textureBgBlend_"+getBgCustomTextureBlendDrawable());
		
	}
	
	public void clearHistory(){
		undoStack.clear();
	}
	
	public void markMoved(){
		moved = true;
	}
	
	/**
	 * Saves the current state to redo and restores a new copy of the newest undo entry, so the
	 * live state never shares the stored object. Redo is trimmed to 20. With an empty stack it
	 * still redraws and returns false.
	 */
	public boolean undo(){
		int i = undoStack.size()-1;
		if(i>=0){
			redoStack.add(new CanvasState(state, getContext()));
			state = new CanvasState(undoStack.get(i), getContext());
			undoStack.removeElementAt(i);
			//limit size of  redo stack to 20 items
			if(redoStack.size() > 20){
				redoStack.removeElementAt(0);
			}
			
			actionListener.onAction(1);
			
			invalidate();
			return true;
		}
		invalidate();
		return false;
	}
	
	/**
	 * Returns the live undo vector, not a copy.
	 */
	public Vector<CanvasState> getHistory(){
		return undoStack;
	}
	
	/**
	 * Mirror of undo: the current state goes to undo and a copy of the newest redo entry becomes
	 * live; false when redo is empty.
	 */
	public boolean redo(){
		int i = redoStack.size()-1;
		if(i>=0){
			undoStack.add(new CanvasState(state, getContext()));
			state = new CanvasState(redoStack.get(i), getContext());
			redoStack.removeElementAt(i);
			
			actionListener.onAction(1);
			
			invalidate();
			return true;
		}
		return false;
	}
	
	public void clearObjects(){
		pushHistory();
		state.imageObjects.clear();
	}
	
	/**
	 * Width and height come from canvasLimits, which setCanvasSize keeps in step with the state's
	 * size.
	 */
	public int getCanvasWidth(){
		return canvasLimits.width();
	}
	
	public int getCanvasHeight(){
		return canvasLimits.height();
	}
	
	public int getCurrentColor(){
		return state.currentColor;
	}
	
	public void setCurrentColor(int color){
		state.currentColor = color;
	}
	
	public int getCurrentStrokeWidth(){
		return currentStrokeWidth;
	}
	
	public void setCurrentStrokeWidth(int width){
		currentStrokeWidth = width;
	}

	public void setCurrentFont(int font){
		currentFont = font;
	}

	public static int getCurrentFont(){
		return currentFont;
	}
	
	public float getCanvasScale(){
		return canvasScale;
	}
	
	/**
	 * Also publishes the scale to the activity; the offset is left unchanged.
	 */
	public void setCanvasScale(float scale){
		canvasScale = scale;
		
		DraviDexActivity.canvasScale = scale;
	}
	
	public Point getmCanvasOffset() {
		return canvasOffset;
	}

	public void setmCanvasOffset(Point mCanvasOffset) {
		this.canvasOffset = mCanvasOffset;
	}
	
	/**
	 * getStateRef hands out the live state, so changes through it are immediate; getStateCopy
	 * returns a separate CanvasState.
	 */
	public CanvasState getStateRef() {
		return state;
	}

	public CanvasState getStateCopy() {
		return new CanvasState(state, getContext());
	}
	
	public Rect getmCanvasLimits() {
		return canvasLimits;
	}

	public Vector<ImageObject> getImageObjects() {
		return state.imageObjects;
	}
	
	/**
	 * Returns the first selected object in vector order, or null when none is selected.
	 */
	public ImageObject getSelected(){
		for(ImageObject o : state.imageObjects){
			if(o.isSelected()) return o;
		}
		return null;
	}

	/**
	 * Cleared and rebuilt on each snapping move, and cleared on ACTION_UP.
	 */
	private Vector<GuideLine> guideLines = new Vector<GuideLine>();

	/**
	 * snapStep is the grid pitch objects snap to; snapThreshold is how close, in canvas pixels,
	 * centres or edges must be for a guide line to appear.
	 */
	private int snapStep = 20,
	snapThreshold = 15;
	
	/**
	 * Resetting pinchStartDistance on one-pointer events makes the next pinch record fresh start
	 * values. A new Time is created for every event, so the reference comparison is always true
	 * and every event invalidates. Returning true keeps the gesture's later events coming to this
	 * view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Get multiple pointers for scale and rotate.
		if (event.getPointerCount() == 1) { 
			pinchStartDistance = 0;
			handleSingleTouch(event);
		}else{
			handleMultiTouch(event);
		}
		
		Time now = new Time();
		now.setToNow();
		
		if(lastRedrawTime != now){
			invalidate();
			lastRedrawTime = now;
		}
		
		
	    super.onTouchEvent(event);
		
		return true;
	}
	
	/**
	 * Time of the last tap; a second tap within 300 ms counts as a double tap.
	 */
	long lastTapTime = 0;
	
	/**
	 * Finger distance is divided by canvasScale to be in canvas units. The first event records
	 * start values; later ones apply the ratio current/start distance: from 200 to 300 gives 1.5,
	 * so a start scale of 1 becomes 1.5. Ends by cancelling any long press.
	 */
	private void handleMultiTouch(MotionEvent e){
		
		pinching = true;
		
		float firstPointX = e.getX(0);
		float secondPointX = e.getX(1);
		
		float firstPointY = e.getY(0);
		float secondPointY = e.getY(1);
		
		float deltaX = secondPointX - firstPointX;
		float deltaY = secondPointY - firstPointY;
		
		float pinchDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY) / canvasScale;
		// atan of deltaY/deltaX yields only -90 to 90 degrees, so crossing fingers flips the
		// angle; startDeltaX is kept to detect that.
		float angle = (float) Math.toDegrees(Math.atan(deltaY/deltaX));
		
		if(pinchStartDistance < 0.1f){ //this check is needed in case the distance is 0
			//pinch occurs for the first time, so set the start values
			pinchStartDistance = pinchDistance;
			
			// Group bounds start at opposite extremes so the first selected object sets all four.
			groupLeft = 20000;
			groupTop = 20000;
			groupRight = -20000;
			groupBottom = -20000;
			
			// Single selection records the first selected object's scale and rotation and stops.
			// Multiple selection stores each object's start scale in pivotAngle and start position
			// in tempPoint, and grows the group box from each centre plus or minus half its size.
			for(ImageObject o : state.imageObjects){
				if(o.isSelected() && !o.showOverlay){
					if(!getMultipleSelectionMode()){
						startScale = o.getScale();
						startRotation = o.getRotation();
						startAngle = angle;
						startDeltaX = deltaX;
						break;
					}else{
						startScale = o.getScale();

						o.pivotAngle = o.getScale();
						o.tempPoint = new Point(o.getObjectX(), o.getObjectY());
						if(groupLeft > o.getObjectX()-o.width/2){
							groupLeft = o.getObjectX()-o.width/2;
						}
						if(groupTop > o.getObjectY()-o.height/2){
							groupTop = o.getObjectY()-o.height/2;
						}
						if(groupRight < o.getObjectX()+o.width/2){
							groupRight = o.getObjectX()+o.width/2;
						}
						if(groupBottom < o.getObjectY()+o.height/2){
							groupBottom = o.getObjectY()+o.height/2;
						}
						
					}
				}
			}
		}else{
			//pinch start event has occured, upadating object here
			float changedRatio = pinchDistance / pinchStartDistance;
			if(!zoomMode){
				if(!getMultipleSelectionMode()){ // do for only one object if multiselection is not active
					for(ImageObject o : state.imageObjects){
						float scale = startScale * changedRatio;
						float deltaAngle = angle - startAngle;
						
						// Scale must stay strictly between 0.1 and 10; objects showing an overlay
						// are not changed.
						if(o.isSelected() && (scale < 10.0f) && (scale > 0.1f) && !o.showOverlay){
							
							float deltaRotate = Math.round((startRotation + deltaAngle)/1.0f);
							
							// Fingers crossed horizontally: the angle jumped by 180, so 180 is
							// added back unless the rotation is within 2 degrees already.
							if(deltaX < 0 && startDeltaX > 0 || deltaX > 0 && startDeltaX < 0){
								if(Math.abs(o.getRotation() - deltaRotate) > 2){
									deltaRotate +=180; 
								}
							}
							
							// Each event either scales or rotates, whichever changed more, with
							// the scale change doubled. A scale change of 0.05 (0.1) against a 3
							// degree turn rotates.
							if(Math.abs(2 * (scale - o.getScale())) > Math.abs(deltaRotate - o.getRotation())){
								o.setScaleIfValid(scale);
							}else{
								o.setRotation(deltaRotate%360);
							}
							break;
						}
					}
				}else if(getMultipleSelectionMode()){
					
					// Growing is refused once the scaled group would exceed 1.5 times the canvas
					// in either dimension; shrinking is always allowed. On a 720 wide canvas a 600
					// wide group at ratio 2 (1200 > 1080) stops here.
					if(!(((groupRight - groupLeft) * changedRatio <= 1.5 * getCanvasWidth() && (groupBottom - groupTop) * changedRatio <= 1.5 * getCanvasHeight()) || changedRatio < 1)){
						super.cancelLongPress();
						return;
					}
					
					// All or nothing: if any selected object refuses its new scale, none are
					// scaled.
					boolean scalePermission = true;
					for(ImageObject o : state.imageObjects){
						if(o.isSelected()){
							if(!o.isScaleAllowed(o.pivotAngle*changedRatio)){
								scalePermission = false;
							}
						}
					}
					
					if(scalePermission){
						for(ImageObject o : state.imageObjects){
							float scale = startScale * changedRatio;
							// Each object scales from its own start scale, and growing also needs
							// the starting group to fit inside the canvas.
							if(o.isSelected() && (scale < 10.0f) && (scale > 0.1f) && !o.showOverlay && (((groupRight - groupLeft <= getCanvasWidth() && groupBottom - groupTop <= getCanvasHeight()) || changedRatio < 1))){
								o.setScaleIfValid(o.pivotAngle * changedRatio);
								
								// Positions scale by the pinch ratio about the group's top-left
								// corner. With groupLeft 100, start x 300, width 100 and ratio 2:
								// (300-50-100)*2+100+50*2 = 500.
								int tempX = (int) ((o.tempPoint.x - o.width/2 - groupLeft)*changedRatio + groupLeft + o.width/2 * changedRatio);
								int tempY = (int) ((o.tempPoint.y - o.height/2 - groupTop)*changedRatio + groupTop + o.height/2 * changedRatio);
								
								o.setX(tempX);
								o.setY(tempY);
								
							}
						}
					}
				}
			}else if(zoomMode){
				// Zoom stays strictly between 0.25 and 3. An axis where the zoomed canvas is
				// narrower than the display is re-centred: width 720 at 1.2 on 1080 gives
				// (1080-864)/2/1.2 = 90.
				float newScale = canvasScale * changedRatio;
				if (newScale < 3.0f && newScale > 0.25f) {
					this.setCanvasScale(newScale);
					
					int tempX = (getmCanvasOffset().x);
					int tempY = (getmCanvasOffset().y);
					
					if (getCanvasWidth() * newScale < DraviDexActivity.displayWidth) {
						tempX = (int) ((float) ((DraviDexActivity.displayWidth - (getCanvasWidth() * newScale))/2.0f) / newScale);
					}
					
					if (getCanvasHeight() * newScale < DraviDexActivity.displayHeight) {
						tempY = (int) ((float) ((DraviDexActivity.displayHeight - (getCanvasHeight() * newScale))/2.0f) / newScale);
					}
					
					setmCanvasOffset(new Point(tempX, tempY));
					
					if(zoomListener != null){
						zoomListener.onZoomChanged(newScale);
					}
				}
			}
		}
		
		super.cancelLongPress();
	}
	
	/**
	 * Handles ACTION_DOWN (gesture set-up), ACTION_UP without movement (tap) and ACTION_MOVE
	 * (move, pan, box select or handle drag), then finishes ACTION_UP work. View points become
	 * canvas points by dividing by canvasScale and subtracting the offset: x 540 at scale 1.5 and
	 * offset 0 is canvas x 360.
	 */
	private void handleSingleTouch(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			moved = false;
			dragging = false;
			panning = false;
			rotating = false;
			scaling = false;
			
			if(!getMultipleSelectionMode()){
				ImageObject obj = getSelected();
				if (obj != null) {
					// History is pushed on every press with an object selected, before anything
					// changes, so a whole drag undoes in one step.
					pushHistory();
					// The corner handle drags a uniform scale. On shapes (type 3) the height
					// handle sets rotating, which the drag code sends to setHeightScale, and the
					// width handle sets scaling, sent to setWidthScale.
					if(obj.isOnResizeHandle((int) (e.getX() / canvasScale - canvasOffset.x),
							(int) (e.getY() / canvasScale - canvasOffset.y))) {
						dragging = true;
					}else if(obj.objectType == 3 && obj.isOnHeightHandle((int) (e.getX() / canvasScale - canvasOffset.x),
							(int) (e.getY() / canvasScale - canvasOffset.y))) {
						dragging = true;
						rotating = true;
					}else if(obj.objectType == 3 && obj.isOnWidthHandle((int) (e.getX() / canvasScale - canvasOffset.x),
							(int) (e.getY() / canvasScale - canvasOffset.y))) {
						dragging = true;
						scaling = true;
					}
				}
			}
			
			touchDownPoint = new PointF(e.getRawX(), e.getRawY());
			boxSelecting = false;
			
		} else if (e.getAction() == MotionEvent.ACTION_UP && !moved && !dragging && !panning && !pinching && !boxSelecting) {
			
			ImageObject obj = getSelected();
			if(obj!=null && obj.isOnMenuHandle((int) (e.getX() / canvasScale - canvasOffset.x),
				(int) (e.getY() / canvasScale - canvasOffset.y)) && !getMultipleSelectionMode()){
					
					showContextMenu();
					
			}else if(obj!=null && obj.isOnActionHandle((int) (e.getX() / canvasScale - canvasOffset.x),
					(int) (e.getY() / canvasScale - canvasOffset.y)) && !getMultipleSelectionMode()){
				
				actionListener.onAction(18);
				
			}else{
				dragging = false;
				rotating = false;
				scaling = false;
				panning = false;
				
				int selection = -1;
				long tempId = -1;
				// Hit-tests from the end of the vector, so the topmost drawn object wins.
				for (int i = state.imageObjects.size()-1; i >= 0; i--) {
					ImageObject o = state.imageObjects.elementAt(i);
					
					if (o.containsPoint((int) (e.getX() / canvasScale - canvasOffset.x),
							(int) (e.getY() / canvasScale - canvasOffset.y))) {
						o.setSelected(true);
						tempId = o.drawableId;
						selection = i;
						break;
					}
				}
				// Every other object is deselected; tapping empty space leaves selection at -1 and
				// deselects all.
				for (int i = 0; i < state.imageObjects.size(); i++) {
					ImageObject o = state.imageObjects.elementAt(i);
					if (o.isSelected() && i != selection ) {
						o.setSelected(!o.isSelected());
					}
				}
				
				boolean dontShowKeyboard = false;
				// A double tap on an object whose drawableId equals the activity's last saved id
				// opens text editing for text (type 2) or the context menu otherwise. A double tap
				// on empty space reports action 10 and suppresses the action 0 report below.
				if(System.currentTimeMillis() - lastTapTime <= 300){
					ImageObject tempObj = getSelected();
					if(tempObj != null){
						if(DraviDexActivity.lastSavedId == tempId){
							if(tempObj.objectType == 2){//text
								actionListener.onAction(19);
							}else{
								showContextMenu();
							}
						}
					}else{
						actionListener.onAction(10);
						dontShowKeyboard = true;
					}
				}
				
				lastTapTime = System.currentTimeMillis();
				
				if(DraviDexActivity.lastSavedId != DraviDexActivity.currentDesignId || selection == -1){
	
					if(!dontShowKeyboard){
						actionListener.onAction(0);
					}
				}
			}
		} else if ((e.getAction() != MotionEvent.ACTION_UP || !moved || dragging || panning) && e.getAction() == MotionEvent.ACTION_MOVE && !pinching) {
			
			if (!dragging && !panning) {
				
				
				// Movement since the previous event in canvas units.
				int dx = (int) ((e.getX()-lastTouch.x) / canvasScale);
				int dy = (int) ((e.getY()-lastTouch.y) / canvasScale);

				if(Math.abs(dx) > 2 || Math.abs(dy) > 2){//count as moved only past 2 px, so a tap still selects
					moved = true;
				}
				
			    //see if selected object can be moved
			    boolean okToDrawGrid = false;
			    if (!boxSelecting) {
			    for(ImageObject obj : state.imageObjects){
				    // A selected, non-overlay object is moved; its presence also blocks panning
				    // and box selection below.
				    if(obj.isSelected() && !obj.showOverlay) {
						okToDrawGrid = true;
					}else{
						continue;
					}
					
					// Single selection with the grid on snaps to the grid and builds guide lines;
					// otherwise the object moves freely by dx, dy.
					if(!getMultipleSelectionMode() && state.drawGrid){
						
						float cLeft = obj.getObjectX()-obj.getObjectWidth()/2f;
						float cRight = obj.getObjectX()+obj.getObjectWidth()/2f;
						float cTop = obj.getObjectY()-obj.getObjectHeight()/2f;
						float cBottom = obj.getObjectY()+obj.getObjectHeight()/2f;
						float cX = obj.getObjectX();
						float cY = obj.getObjectY();
						
						float centerX = getCanvasWidth()/2f;
						float centerY = getCanvasHeight()/2f;
						
						guideLines.clear();
						
						// Canvas centre guides appear when the object's centre is within 15 px of
						// it: type 3 for the vertical line, 2 for the horizontal.
						if(centerX - snapThreshold < cX && centerX + snapThreshold > cX){
							guideLines.add(new GuideLine((int)centerX, 0, (int)(centerX), getCanvasHeight(), 3));
						}
						
						if(centerY - snapThreshold < cY && centerY + snapThreshold > cY){
							guideLines.add(new GuideLine(0, (int)(centerY), getCanvasWidth(), (int)(centerY), 2));
						}
						
						//Guidelines drawing
						for(ImageObject tobj : state.imageObjects){
							if(!tobj.isSelected()){
								int tcLeft = tobj.getObjectX()-tobj.getObjectWidth()/2;
								int tcRight = tobj.getObjectX()+tobj.getObjectWidth()/2;
								int tcTop = tobj.getObjectY()-tobj.getObjectHeight()/2;
								int tcBottom = tobj.getObjectY()+tobj.getObjectHeight()/2;
								int tcX = tobj.getObjectX();
								int tcY = tobj.getObjectY();
								
								// Top edges, left edges, centre x and centre y are compared with
								// each unselected object; each guide spans both objects' combined
								// extent.
								if(tcTop - snapThreshold < cTop && tcTop + snapThreshold > cTop){
									guideLines.add(new GuideLine((tcLeft < cLeft? tcLeft : (int)cLeft), tcTop, (tcRight > cRight? tcRight : (int)cRight), tcTop, 0));
								}
								if(tcLeft - snapThreshold < cLeft && tcLeft + snapThreshold > cLeft){
									guideLines.add(new GuideLine(tcLeft, (tcTop < cTop? tcTop : (int)cTop), tcLeft, (tcBottom > cBottom? tcBottom : (int)cBottom), 1));
								}
								if(tcX - snapThreshold < cX && tcX + snapThreshold > cX){
									guideLines.add(new GuideLine(tcX, (tcTop < cTop? tcTop : (int)cTop), tcX, (tcBottom > cBottom? tcBottom : (int)cBottom), 1));
								}
								if(tcY - snapThreshold < cY && tcY + snapThreshold > cY){
									guideLines.add(new GuideLine((tcLeft < cLeft? tcLeft : (int)cLeft), tcY, (tcRight > cRight? tcRight : (int)cRight), tcY, 0));
								}
							}
						}
					
						// Movement in raw screen pixels since the snap origin, which is moved
						// forward after each applied step.
						float deltaY = (e.getRawY() - touchDownPoint.y) / snapStep * snapStep;
						float deltaX = (e.getRawX() - touchDownPoint.x) / snapStep * snapStep;
						
						//left right top down
						
						if(Math.abs(deltaX) >= snapStep){
							
							float xOffset = (obj.getObjectX() + (int)(deltaX/snapStep)*snapStep - obj.getObjectWidth()/2) % snapStep;
							obj.setX(obj.getObjectX() + (int)(deltaX/snapStep)*snapStep - (int)(xOffset));
							
							// The leftover movement stays with the origin: (47-5)%20 = 2 px
							// carries into the next step.
							touchDownPoint.x = (e.getRawX() - ( (deltaX - xOffset) % snapStep));
							
						}
						
						if(Math.abs(deltaY) >= snapStep){
							
							float yOffset = (obj.getObjectY() + (int)(deltaY/snapStep)*snapStep - obj.getObjectHeight()/2) % snapStep;
							obj.setY(obj.getObjectY() + (int)(deltaY/snapStep)*snapStep - (int)(yOffset));
							
							touchDownPoint.y = (e.getRawY() - ( (deltaY - yOffset) % snapStep));
							
						}
						
					}else{
	
						// Free moves are allowed while the centre stays inside the canvas widened
						// by half the scaled size, less the edge margin; multiple selection skips
						// the check.
						Point tempPos = obj.getPosition();
						if((tempPos.x+dx >= canvasLimits.left-obj.getObjectWidth()*obj.scale/2+DraviDexActivity.edgeMargin
								&& tempPos.x+dx <= canvasLimits.right+obj.getObjectWidth()*obj.scale/2-DraviDexActivity.edgeMargin 
								&& tempPos.y+dy >= canvasLimits.top-obj.getObjectHeight()*obj.scale/2+DraviDexActivity.edgeMargin
								&& tempPos.y+dy <= canvasLimits.bottom+obj.getObjectHeight()*obj.scale/2-DraviDexActivity.edgeMargin) || (getMultipleSelectionMode())){
							obj.translateBy(dx, dy);
						}
					}
				}
			    }
			    
			    if(!okToDrawGrid){
					// With nothing selected, the canvas pans along an axis only while that edge is
					// still off-screen in the direction of the drag.
					if ((((canvasOffset.x + dx) < canvasLimits.left && dx>0) || ((-(canvasOffset.x + dx) + getWidth() / canvasScale) <= canvasLimits.right && dx<0))) {
					
						canvasOffset.x += dx;
	
						
						okToDrawGrid = true;
					}
					if ((((canvasOffset.y + dy) < canvasLimits.top && dy>0) || ((-(canvasOffset.y + dy) + getHeight() / canvasScale) <= canvasLimits.bottom && dy<0))) {
						
						canvasOffset.y += dy;
	
						okToDrawGrid = true;
					}
					// Box selection starts only when nothing panned and the scaled canvas fits the
					// display.
					if(!okToDrawGrid && Math.floor(getCanvasWidth() * canvasScale) <= DraviDexActivity.displayWidth && Math.floor(getCanvasHeight() * canvasScale) <= DraviDexActivity.displayHeight){
						
						// The raw start point is moved into the view's coordinates by the
						// finger's raw-to-view offset.
						int left = (int)((touchDownPoint.x - e.getRawX() + e.getX()) / canvasScale - canvasOffset.x);
						int top = (int)((touchDownPoint.y - e.getRawY() + e.getY()) / canvasScale - canvasOffset.y);
						int right = (int)(e.getX() / canvasScale - canvasOffset.x);
						int bottom = (int)(e.getY() / canvasScale - canvasOffset.y);
						
						// The box is normalized so left is below right and top below bottom
						// whichever way the finger dragged.
						if(right < left){
							left = right;
							right = (int)((touchDownPoint.x - e.getRawX() + e.getX()) / canvasScale - canvasOffset.x);

						}
						if(bottom < top){
							top = bottom;
							bottom = (int) ((touchDownPoint.y - e.getRawY() + e.getY()) / canvasScale - canvasOffset.y);

						}
						
						// The box must exceed 5 px on both sides before it selects anything.
						if(right - left > 5 && bottom - top > 5){
							setMultipleSelectionMode(true);
							boxSelecting = true;
							
							selectionRect = new RectF(left, top, right, bottom);
							
							boolean objectsExists = false;
							int selectionI = state.imageObjects.size()-1;
							
							// Objects intersecting the box are selected and all others deselected;
							// multiple selection stays on only if at least one matched.
							for(int i=selectionI; i>=0; i--){
								ImageObject obj = state.imageObjects.elementAt(i);
								if (obj.intersectsRect(left, top, right, bottom)){
									obj.setSelected(true);
									objectsExists = true;
								}else{
									obj.setSelected(false);
								}
							}
							if(objectsExists){setMultipleSelectionMode(true);}else{setMultipleSelectionMode(false);}
							
						}
						
						actionListener.onAction(11);
						
					}else{
						// When the canvas panned, the box start follows the finger so a later box
						// does not span the pan.
						touchDownPoint = new PointF(e.getRawX(), e.getRawY());
					}
			    }
				cancelLongPress();
			} else if (dragging) {
				cancelLongPress();
				ImageObject obj = getSelected();
		    	if(obj!=null && !obj.showOverlay){
						
						float factor = 1f;
						
						// For stretch handles the factor is the current axis scale, so the stretch
						// grows from that axis's value rather than the uniform scale.
						if(scaling){
							factor = obj.scaleX;
						}else if(rotating){
							factor = obj.scaleY;
						}
						
						double deltaX = (e.getX()-lastTouch.x) / canvasScale;
						if(Math.abs(deltaX) < Math.abs((e.getY()-lastTouch.y) / canvasScale)){
							deltaX = (e.getY()-lastTouch.y) / canvasScale;
						}
					
						double diagonal =  Math.sqrt((obj.getObjectWidth()*obj.getObjectWidth()+obj.getObjectHeight()*obj.getObjectHeight()))/2;
						
						double diagonalScaled = (diagonal * (obj.getScale())*factor);
						
						double opposite = ((1*deltaX) + (diagonalScaled)) / (diagonalScaled) * obj.getScale() * factor;
						
						if (deltaX != 0) {

							if(scaling){
								obj.setWidthScale((float)opposite);
							}else if(rotating){
								obj.setHeightScale((float)opposite);
							}else{
								obj.setScaleIfValid((float)opposite);
							}
						}
		    	}
			}
		}
		
		// Ending a handle drag bakes the change into the object; justRotated is true for either
		// stretch handle.
		if (e.getAction() == MotionEvent.ACTION_UP && dragging) {
			
			boolean justRotated = (rotating || scaling);
			
			dragging = false;
			rotating = false;
			scaling = false;
			
			commitTransforms(justRotated);
		}
		
		// pinching is reset only by a one-pointer ACTION_UP, after the last finger lifts.
		if (e.getAction() == MotionEvent.ACTION_UP && pinching) {
			
			pinching = false;
			
			commitTransforms(false);
		}
		
		// With one or no objects left selected, multiple selection ends; otherwise history is
		// pushed and action 12 reported.
		if(e.getAction() == MotionEvent.ACTION_UP){
			guideLines.clear();
			boxSelecting = false;
			
			if(getMultipleSelectionMode()){
				int count = 0;
				for(ImageObject o : state.imageObjects){
					if(o.isSelected()) count ++;
				}
				
				if(count <= 1){
					setMultipleSelectionMode(false);
					actionListener.onAction(0);
				}else{
					pushHistory();
					actionListener.onAction(12);
				}
			}
		}
		
		// Updated after every event so each move's delta is measured from the previous event.
		lastTouch.x = e.getX();
		lastTouch.y = e.getY();
		
	}
	
	public boolean getMultipleSelectionMode() {
		return state.multipleSelectionMode;
	}
	
	/**
	 * Bakes transient scaling into each selected object's lasting properties and reports the new
	 * size to layoutListener. Only the first selected object is handled unless multiple selection
	 * is on.
	 */
	private void commitTransforms(boolean justRotated){
		for(ImageObject o : state.imageObjects){
			if(o.isSelected() && !o.showOverlay){
				if(o.objectType == 3){//shape
					((ShapeObject) o).pendingScaleX = (1);
					((ShapeObject) o).pendingScaleY = (1);
					
					// After a stretch the larger axis scale becomes the uniform scale and the
					// other is kept relative: scaleX 2, scaleY 1 becomes scale 2, scaleY 0.5,
					// scaleX 1.
					if(justRotated){
						if(((ShapeObject) o).scaleX >= ((ShapeObject) o).scaleY){
							((ShapeObject) o).scale = ((ShapeObject) o).scaleX;
							((ShapeObject) o).scaleY = ((ShapeObject) o).scaleY / ((ShapeObject) o).scaleX;
							((ShapeObject) o).scaleX = 1;
						}else if(((ShapeObject) o).scaleX < ((ShapeObject) o).scaleY){
							((ShapeObject) o).scale = ((ShapeObject) o).scaleY;
							((ShapeObject) o).scaleX = ((ShapeObject) o).scaleX / ((ShapeObject) o).scaleY;
							((ShapeObject) o).scaleY = 1;
						}
					}
					
					// The shape's stroke is set from its width minus shadow padding at the current
					// scale, after which scale returns to 1.
					float minusStroke = (((ShapeObject) o).getObjectWidth() - ((ShapeObject) o).getShadowPadding(true)) * ((ShapeObject) o).getScale();
					((ShapeObject) o).setShapeStroke(minusStroke);
					
					((ShapeObject) o).scale = 1;
					
					layoutListener.onLayoutChanged((int)((minusStroke + ((ShapeObject) o).getShadowPadding(true) / ((ShapeObject) o).getScale() - DraviDexActivity.sizePadding)/((ShapeObject) o).baseScaleX), (int)(((ShapeObject) o).getRotation()), 0);

					((ShapeObject) o).baseScaleX = ((ShapeObject) o).scaleX;
					((ShapeObject) o).baseScaleY = ((ShapeObject) o).scaleY;
				}else if(o.objectType == 2){//text
					// Text folds its scale into the font size: size 30 at scale 1.5 becomes 45
					// with scale 1, then textures are re-applied and the layout refreshed.
					float tempSC = o.getScale();
					o.scale = 1;
					((TextObject)o).setTextSize(((TextObject)o).getTextSize() * tempSC);
					((TextObject) o).setTextureBlendDrawable(((TextObject) o).textureBlendDrawable);
					((TextObject) o).setTextureDrawable(((TextObject) o).textureDrawable);
					((TextObject) o).refreshTextLayout();
					layoutListener.onLayoutChanged(((TextObject)o).getObjectWidth()-DraviDexActivity.sizePadding, (int)(((TextObject)o).getRotation()), (int)(((TextObject)o).getTextSize()-8));
				}else if(o.objectType == 4){//bitmap image
					// Bitmap images keep their scale; the reported width is width times scale less
					// the size padding.
					layoutListener.onLayoutChanged((int)(((BitmapImageObject) o).width * ((BitmapImageObject) o).scale-DraviDexActivity.sizePadding), (int)(((BitmapImageObject)o).getRotation()), 0);
					((BitmapImageObject) o).updateBitmapSize(true, false);
				}
				
				if(!getMultipleSelectionMode()){
					break;
				}
			}
		}
	}
	
	/**
	 * True while a box selection is being dragged; onDraw shows selectionRect only then.
	 */
	private boolean boxSelecting;
	
	/**
	 * Only passes through to View; fitting is done by setCanvasSize during drawing.
	 */
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setBgColor(int color) {
		state.bgColor = color;
	}
	
	public int getBgColor() {
		return state.bgColor;
	}
	
	/**
	 * Integer action ids reported by this view: 0, 1, 6, 7, 10, 11, 12, 18 and 19.
	 */
	public interface ActionListener {
		void onAction(int actionId);
	}
	
	/**
	 * Rotation is truncated to whole degrees; size is nonzero only for text.
	 */
	public interface LayoutListener {
		void onLayoutChanged(int width, int rotation, int size);
	}
	
	/**
	 * Receives the new canvasScale after each accepted zoom step.
	 */
	public interface ZoomListener {
		void onZoomChanged(float scale);
	}
	
	/**
	 * Any nonzero texture value, custom -1 included, clears the gradient.
	 */
	public void setBgTextureDrawable(int bgTextureDrawable) {
		state.bgTextureDrawable = bgTextureDrawable;
		if(state.bgTextureDrawable != 0){
			state.bgGradient = "";
		}
	}
	
	public int getBgTextureDrawable() {
		return state.bgTextureDrawable;
	}
	
	public void setBgGradient(String gradient) {
		state.bgGradient = gradient;
	}
	
	public String getBgGradient() {
		return state.bgGradient;
	}
	
	public void setBgTextureScale(int bgTextureScale) {
		state.bgTextureScale = bgTextureScale;
	}
	
	public int getBgTextureScale() {
		return state.bgTextureScale;
	}
	
	public void setBgTextureTileMode(int bgTextureTileMode) {
		state.bgTextureTileMode = bgTextureTileMode;
	}
	
	public int getBgTextureTileMode() {
		return state.bgTextureTileMode;
	}
	
	/**
	 * Used as an alpha from 0 to 255 for the fill, gradient and texture.
	 */
	public void setBgOpacity(int bgOpacity) {
		state.bgOpacity = bgOpacity;
	}
	
	public int getBgOpacity() {
		return state.bgOpacity;
	}
	
	/**
	 * Corner radii are percentages for createRoundedRectPath; all four at 0 means a plain
	 * rectangle.
	 */
	public void setBgBorderRadiusTopLeft(int bgBorderRadiusTopLeft) {
		state.radiusTopLeft = bgBorderRadiusTopLeft;
	}
	
	public int getBgBorderRadiusTopLeft() {
		return state.radiusTopLeft;
	}
	
	public void setBgBorderRadiusTopRight(int bgBorderRadiusTopRight) {
		state.radiusTopRight = bgBorderRadiusTopRight;
	}
	
	public int getBgBorderRadiusTopRight() {
		return state.radiusTopRight;
	}
	
	public void setBgBorderRadiusBottomLeft(int bgBorderRadiusBottomLeft) {
		state.radiusBottomLeft = bgBorderRadiusBottomLeft;
	}
	
	public int getBgBorderRadiusBottomLeft() {
		return state.radiusBottomLeft;
	}
	
	public void setBgBorderRadiusBottomRight(int bgBorderRadiusBottomRight) {
		state.radiusBottomRight = bgBorderRadiusBottomRight;
	}
	
	public int getBgBorderRadiusBottomRight() {
		return state.radiusBottomRight;
	}
	
	public void setBgCustomTextureDrawable(String customTextureDrawable){
		state.bgCustomTextureDrawable = customTextureDrawable;
	}
	
	public String getBgCustomTextureDrawable(){
		return state.bgCustomTextureDrawable;
	}
	
	//Drawable blend texture
	public void setBgTextureBlendDrawable(int drawable){
		state.bgTextureBlendDrawable = drawable;
	}
	
	public int getBgTextureBlendDrawable(){
		return state.bgTextureBlendDrawable;
	}
	
	//Drawable filter type
	public void setBgTextureFilterType(String bgTextureFilterType){
		state.bgTextureFilterType = bgTextureFilterType;
	}
	
	public String getBgTextureFilterType(){
		return state.bgTextureFilterType;
	}
	
	//Drawable filter adjustment
	public void setBgTextureFilterAdjuster(int filterAdjuster){
		state.bgTextureFilterAdjuster = filterAdjuster;
	}
	
	public int getBgTextureFilterAdjuster(){
		return state.bgTextureFilterAdjuster;
	}
	
	//Drawable blend custom texture
	public void setBgCustomTextureBlendDrawable(String customBlendTextureDrawable){
		state.bgCustomTextureBlendDrawable = customBlendTextureDrawable;
	}
	
	public String getBgCustomTextureBlendDrawable(){
		return state.bgCustomTextureBlendDrawable;
	}

	/**
	 * Keeps the static mirror in step with the state flag.
	 */
	public void setMultipleSelectionMode(boolean multiple){
		
		state.multipleSelectionMode = multiple;
		multipleSelectionActive = multiple;
	}
	
	/**
	 * Does not redraw; the change shows on the next invalidate.
	 */
	public void setDrawGrid(boolean draw){
		state.drawGrid = draw;
	}
	
	/**
	 * Renders at 0.2 and resizes to a fifth of the display width, or of the height in landscape,
	 * keeping the aspect ratio: width 216 for a 720x1280 canvas gives height 384. The intermediate
	 * bitmap is recycled; null if rendering failed.
	 */
	public Bitmap getThumbBitmap(){
		Bitmap tempBitmap = renderBitmap(0, 0.2);

		int width = DraviDexActivity.displayWidth/5;
		
		if(DraviDexActivity.displayWidth > DraviDexActivity.displayHeight){
			width = getContext().getResources().getDisplayMetrics().heightPixels/5;
		}
		
    	int height;
 	
    	if (getCanvasWidth() > getCanvasHeight()){
    		height = width*getCanvasHeight()/getCanvasWidth();
    	}else if (getCanvasWidth() < getCanvasHeight()){
    		height = width*getCanvasHeight()/getCanvasWidth();
    	}else{
    		height = width;
    	}
		
		if (tempBitmap != null) {
			Bitmap thumb = Bitmap.createScaledBitmap(tempBitmap, width, height, true);
			tempBitmap.recycle();
			return thumb;
		}
		return null;
	}
	
	/**
	 * Full-size render with the background always filled; null if rendering failed.
	 */
	public Bitmap getThumbnailBitmap(){
		Bitmap tempBitmap = renderBitmap(0, 1);
		if (tempBitmap != null) {
			return tempBitmap;
		}
		return null;
	}
}
