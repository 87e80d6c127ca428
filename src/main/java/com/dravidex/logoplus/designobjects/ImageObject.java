/*
 * Base view for design elements (text, SVG logos and pictures) that keeps each element's transform
 * state (position as center, scale, width and height factors, rotation, skew, flips, 3D rotation)
 * and its style state (stroke, shadow, texture, opacity) next to cached bitmaps. drawObject paints
 * objectBitmap through a flip-and-skew matrix, refreshes a thumbnail in
 * LogoMakerActivity.bitmapCache and draws selection outlines. drawExtrusion builds effectBitmap
 * once through renderEffect and stacks tinted copies along the camera's z axis to give depth. The
 * hit tests treat position as the center of a box sized by getSvgCurrentWidth/Height times scale,
 * with handle sizes from minTouchSize and LogoMakerActivity.zoomScale. Selection ids, the cache,
 * canvas size and zoom are static state shared with LogoMakerActivity and LogoEditor.
 */
package com.dravidex.logoplus.designobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.DraviDexApplication;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;

import java.util.Iterator;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import app.filter.FilterFactory;

public abstract class ImageObject extends RelativeLayout {

	Context appContext;
	
	public int zOrder = 1;

	public FilterFactory.FilterAdjuster listener;

	public String tag = "";
	public String note = "";
	public int alignment = 0;
	public boolean dirty = false;
	public boolean locked = false;
	public Point position = new Point();
	public float rotation = 0.0f;
	public float scale = 1.0f;

	/**
	 * widthRatio and heightRatio are user-facing ratios; the factors below are the ratio divided
	 * by its base. For example, widthRatioBase 1.0 and widthRatio 1.5 give widthFactor 1.5, which
	 * multiplies baseWidth in getSvgCurrentWidth and the horizontal canvas scale when drawing.
	 */
	public float widthRatio = 1.0f;
	public float heightRatio = 1.0f;

	public float widthRatioBase = 1.0f;
	public float heightRatioBase = 1.0f;

	public float widthFactor = 1.0f;
	public float heightFactor = 1.0f;

	public float skewX = 0.0f;
	public float skewY = 0.0f;
	
	public boolean selected = false;
	public boolean flipVertical = false;
	public boolean flipHorizontal = false;

	/**
	 * Sets the minimum half-size of the touch box in containsPoint and intersects, and, divided by
	 * zoomScale, the side of each handle square.
	 */
	public final int minTouchSize = LogoMakerActivity.handlePadding;

	/**
	 * objectBitmap is the image that is drawn. effectBitmap is built lazily from it by
	 * renderEffect. shadowBitmap is drawn as the first extrusion layer when shadowRadius is
	 * positive. paddedBitmap is the background a stroked PictureObject is composed onto.
	 */
	public Bitmap objectBitmap = null;
	public Bitmap previewBitmap = null;
	public Bitmap effectBitmap = null;
	public Bitmap shadowBitmap = null;
	public Bitmap paddedBitmap = null;
	public Canvas workCanvas = new Canvas();

	/**
	 * Set by renderEffect for stroked pictures and read later by drawExtrusion to undo the inset,
	 * so renderEffect must have run for the current stroke before those offsets are right.
	 */
	int paddingOffset;
	public float baseScale;

	/**
	 * Solid fill used by renderEffect when no shader is chosen; it is overwritten with the SVG's
	 * single hex color when there is one.
	 */
	int fillColor = Color.GRAY;

	public float perspectiveOffset = 0.0f;
	public boolean tiled = false;

	public float opacityScale = 1.0f;
	public int viewWidth = 0;
	public int viewHeight = 0;
	
	public int baseWidth = 0;
	public int baseHeight = 0;
	
	public int textureOffsetX = 0;
	public int textureOffsetY = 0;
	
	public float shadowRadius = 0;
	public int shadowX = 0;
	public int shadowY = 0;
	public int shadowColor = Color.BLACK;

	public int opacity = 255;
	public int strokeWidth = 0;
	public int strokeColor = Color.BLACK;
	public boolean strokeOnly = false;

	public Bitmap textureBitmap = null;
	public int textureScale = 0;
	public int textureTileMode = 0;
	public Integer textureDrawable = 0;
	public String customTextureDrawable = "";
	public int textureBlendMode = 0;

	public Bitmap blendBitmap = null;
	public Integer textureBlendDrawable = 0;
	public String customTextureBlendDrawable = "";
	public int textureFilterAdjuster = 50;
	public String textureFilterType = "";
	public int textureFilterOpacity = 255;
	public GPUImageFilter textureFilter = null;

	
	public int rotation3dX = 0;
	public int rotation3dY = 0;
	public int depthSize3d = 0;
	public float cameraDistanceFactor = 0.0f;

	boolean useShader = true;

	public Matrix transformMatrix = new Matrix();
	public PointF pivot = new PointF();
	public Point anchorPoint = new Point();
	Camera tempCamera = new Camera();
	Camera camera3d = new Camera();
    /**
     * The constructor sets inMutable, so bitmaps decoded with these options can be drawn into.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
	Random random = new Random();
	/**
	 * randomOffset is in 0..9999 and feeds uniqueId below.
	 */
	int randomOffset = random.nextInt(10000);
	/**
	 * The product is computed in int, so it can wrap before Math.abs; the result is widened to
	 * long and used as this object's key suffix in bitmapCache and in selection tracking.
	 */
	public long uniqueId = Math.abs(((int) System.currentTimeMillis()) * randomOffset);

	Paint paint = new Paint();
	Paint outlinePaint = new Paint();
	Rect bounds = new Rect();
	/**
	 * drawMatrix is shared by drawObject and drawExtrusion and is reset before every use, so no
	 * transform carries over between draws or layers.
	 */
	Matrix drawMatrix = new Matrix();
	Matrix boundsMatrix = new Matrix();
	public ImageObject(Context context) {
		super(context);

		decodeOptions.inMutable = true;
	}

	/**
	 * Builds a fixed emboss filter that does not depend on the object. The local widthFactor
	 * shadows the field. The light vector is (-cos 90°, sin 90°, 0.5), roughly (0, 1, 0.5), with
	 * ambient 0.85, specular 4.5 and blur 10.
	 */
	private EmbossMaskFilter getCurr3DEmbossEffect() {
		float widthFactor = -1.0f;
		float heightFactor = 1.0f;
		double direction = Math.toRadians(90);

		float[] curr_direction = new float[]{(float) (widthFactor * Math.cos(direction)), (float) (heightFactor * Math.sin(direction)), 0.5f};

		float curr_ambient = 0.85f;
		float curr_specular = 4.5f;
		float curr_blurRadius = 10.0f;
		return new EmbossMaskFilter(curr_direction, curr_ambient, curr_specular, curr_blurRadius);
	}
	/**
	 * Returns a new ARGB bitmap of the input's size, or of paddedBitmap's size for a stroked
	 * picture, with objectBM drawn 1:1 through a paint that carries the emboss mask. The paint
	 * either tiles objectBM itself as a repeating shader or uses the flat fillColor.
	 */
	public Bitmap renderEffect(Bitmap objectBM) {
		int objectWidth = objectBM.getWidth();
		int objectHeight = objectBM.getHeight();

		boolean exportPicture = this instanceof PictureObject;
		if(exportPicture){
			if (strokeWidth > 0 && paddedBitmap != null) {
				// Inset is proportional to stroke and width. For example, strokeWidth 30 and
				// baseWidth 600 give 30*600/6000 = 3 px on the top and left.
				paddingOffset = (int) (strokeWidth * baseWidth / 6000f);

				// The result takes the paddedBitmap size: paddedBitmap is the background and the object
				// is drawn on top of it, inset by paddingOffset on the top and left.
				Bitmap whiteOverlay = Bitmap.createBitmap((int)(float)paddedBitmap.getWidth(), (int)(float)paddedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas whiteOverlayCanvas = new Canvas(whiteOverlay);
				whiteOverlayCanvas.drawBitmap(paddedBitmap, 0, 0, paint);
				whiteOverlayCanvas.drawBitmap(objectBM, paddingOffset, paddingOffset, paint);

				whiteOverlayCanvas.save();

				objectWidth = whiteOverlay.getWidth();
				objectHeight = whiteOverlay.getHeight();

				// A mutable copy replaces objectBM locally, so later drawing uses the composed,
				// padded image.
				objectBM = whiteOverlay.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		Paint fillPaint = new Paint();
		fillPaint.setMaskFilter(getCurr3DEmbossEffect());
		fillPaint.setDither(false);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);

		// Create the new bitmap and render it on the canvas
		Bitmap renderBitmap = Bitmap.createBitmap(objectWidth, objectHeight, Bitmap.Config.ARGB_8888);
		Canvas renderCanvas = new Canvas(renderBitmap);

		// The default is a shader only when a texture drawable is set. Pictures always use the
		// shader, and the subclass rules below can only switch it on.
		useShader = textureDrawable != 0;

		if(exportPicture){
			useShader = true;
		}
		else if (this instanceof SvgLogoObject) {
			SvgLogoObject svgObjectCopy = (SvgLogoObject) this;

			svgObjectCopy.getColorsFromSvg();

			// Only a single color written as a hex string, such as "#FF0000", gives a solid fill.
			// A single non-hex value, or several colors, falls back to the shader.
			// Color.parseColor throws IllegalArgumentException on malformed hex.
			if (svgObjectCopy.getColors().size() == 1) {
				Iterator<String> curr_colors = svgObjectCopy.getColors().iterator();
				String currColor = curr_colors.next();

				if (!currColor.startsWith("#")) {
					useShader = true;
				} else {
					fillColor = Color.parseColor(currColor);
				}
			} else {
				useShader = true;
			}
			
			// A stroked SVG needs its own pixels, because a flat fill would hide the stroke color.
			if (svgObjectCopy.getStrokeWidth() > 0) {
				useShader = true;
			}
		} else if (this instanceof TextObject) {
			TextObject curr_objTextCopy = (TextObject) this;

			if (curr_objTextCopy.getStrokeWidth() > 0) {
				useShader = true;
			}
			
			// A non-empty gradient name or a stroke also forces the shader for text, so the emboss
			// keeps those colors.
			if (!curr_objTextCopy.getGradient().equals("")) {
				useShader = true;
			}
		}

		if (useShader) {
			fillPaint.setShader(new BitmapShader(objectBM, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		} else {
			fillPaint.setColor(fillColor);
		}

		renderCanvas.drawBitmap(objectBM, new Rect(0, 0, objectWidth, objectHeight), new Rect(0, 0, objectWidth, objectHeight), fillPaint);
		return renderBitmap;
	}

	/**
	 * Returns A's angle minus B's angle around the center, in degrees, without normalizing, so the
	 * result lies in (-360, 360). For example, A=(1,0), B=(0,1), center (0,0) gives 0 - 90 = -90.
	 */
	public double angleBetween(double xA, double yA, double xB, double yB, double centerX, double centerY) {
		double radiansA = Math.atan2(yA - centerY, xA - centerX);
		double radiansB = Math.atan2(yB - centerY, xB - centerX);

		return Math.toDegrees(radiansA) - Math.toDegrees(radiansB);
	}

	/**
	 * Camera matrices rotate about the origin. Pre-translating by -pivot and post-translating by
	 * +pivot moves the rotation center to pivot before the result is concatenated onto the canvas.
	 * transformMatrix is overwritten on each call.
	 */
	void applyCameraMatrix(Canvas canvas, Camera camera) {
		camera.getMatrix(transformMatrix);

		transformMatrix.preTranslate(-pivot.x, -pivot.y);
		transformMatrix.postTranslate(pivot.x, pivot.y);

		canvas.concat(transformMatrix);
	}

	/**
	 * Converts using the display density and truncates to int. At density 2, 10 dp gives 20 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
		return px;
	}

	// Extra bitmap padding an SVG logo needs for its shadow and stroke
	public int getShadowPadding(boolean horizontal) {
		// Only SvgLogoObject gets padding; other types return 0. The value returned is twice the
		// one-sided padding.
		float shadowPadding = 0;

		if (this instanceof SvgLogoObject) {
			if (shadowRadius > 0) {
				int shadowOffset = Math.max(shadowX, shadowY);
				float shadowPaddingBase;

				if (shadowRadius <= 1.0f) {
					shadowPaddingBase = baseWidth / 30f;
					shadowPadding = baseHeight / 30f;
				} else {
					shadowPaddingBase = 0;
				}

				// Horizontally, padding = r*w/30 + w/60*offset + base, where w = baseWidth*(1 -
				// r/30). For example, baseWidth 300, r=3, shadowX 6, shadowY 3 give w=270 and 27 +
				// 27 = 54, so 108 is returned. For r<=1, width adds baseWidth/30 and height starts
				// from baseHeight/30.
				float shadowWidth = baseWidth - baseWidth * shadowRadius / 30f;
				float shadowHeight = baseHeight - baseHeight * shadowRadius / 30f;

				if (horizontal) {
					shadowPadding = shadowRadius * shadowWidth / 30f + shadowWidth / 60f * shadowOffset + shadowPaddingBase;
				} else {
					shadowPadding += shadowRadius * shadowHeight / 30f + shadowHeight / 60f * shadowOffset;
				}
			}
			
			// The stroke term's two factors cancel to strokeWidth*baseWidth/2000 horizontally, or
			// strokeWidth*baseHeight/2000 vertically. For example, stroke 20 on width 500 adds 5
			// per side.
			if (strokeWidth > 0) {

				if (horizontal) {
					shadowPadding += (strokeWidth * (baseWidth - perspectiveOffset) / 2000f) * (baseWidth / (baseWidth - perspectiveOffset));
				} else {
					shadowPadding += (strokeWidth * (baseHeight - perspectiveOffset * baseHeight / baseWidth) / 2000f) * (baseHeight / (baseHeight - perspectiveOffset * baseHeight / baseWidth));
				}
			}
		}

		return (int) (shadowPadding * 2);
	}

	/**
	 * Distance the shadow rect grows on each side in drawExtrusion: factor*r*width/60, with factor
	 * 1.25 when curr is true. For example, r=6 and width 400 give 50 with curr and 40 without. The
	 * padded width is used for stroked pictures.
	 */
	public int getShadowExtent(boolean curr) {
		int shadowExtent = 0;
		float shadowExtentFactor = 1.0f;

		if (curr) {
			shadowExtentFactor = 1.25f;
		}

		if (shadowRadius > 0) {

			int padding = baseWidth;

			if (strokeWidth > 0 && paddedBitmap != null) {
				padding = paddedBitmap.getWidth();
			}

			shadowExtent = (int)(shadowExtentFactor * shadowRadius * (float)padding / 60f);
		}

		return shadowExtent;
	}

	public boolean isFlipHorizontal() {
		return flipHorizontal;
	}

	public int getDepthSize3d() {
		return depthSize3d;
	}

	/**
	 * Height by type: text uses its current scaled height, SVG its base height, others the bitmap
	 * height, falling back to baseHeight. drawObject uses this to center the bounds.
	 */
	public int getHeightForMenu() {
		if (this instanceof TextObject) {
			return (int)((TextObject) this).getSvgCurrentHeight();
		} else if (this instanceof SvgLogoObject) {
			return ((SvgLogoObject) this).baseHeight;
		} else if (objectBitmap != null) {
			return objectBitmap.getHeight();
		} else {
			return baseHeight;
		}
	}

	public int getObjectHeight() {
		if (objectBitmap != null) {
			return objectBitmap.getHeight();
		} else {
			return 0;
		}
	}

	public int getObjectWidth() {
		if (objectBitmap != null) {
			return objectBitmap.getWidth();
		} else {
			return 0;
		}
	}

	public int getObjectX() {
		return position.x;
	}

	public int getObjectY() {
		return position.y;
	}

	public Point getPosition() {
		return position;
	}
	
	/**
	 * Folds angles above 180 into their negative equivalent once and stores the result back. For
	 * example, 270 becomes -90.
	 */
	@Override
	public float getRotation() {
		if (rotation > 180) {
			rotation = -(360 - rotation);
		}

		return rotation;
	}
	public int getRotation3dX() {
		return rotation3dX;
	}

	public int getRotation3dY() {
		return rotation3dY;
	}

	public float getScale() {
		return scale;
	}

	public int getStrokeColor() {
		return strokeColor;
	}
	
	public boolean getStrokeOnly() {
		return strokeOnly;
	}
	
	public int getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * Current size is the base size times the factor from the width and height ratio setters; all
	 * hit tests and outline bounds use it.
	 */
	public float getSvgCurrentHeight() {
		return baseHeight * heightFactor;
	}

	public float getSvgCurrentWidth() {
		return baseWidth * widthFactor;
	}

	public int getTextureScale() {
		return textureScale;
	}
	public int getTextureTileMode() {
		return textureTileMode;
	}

	/**
	 * Width by type: text uses textBlockWidth, SVG its base width, others the bitmap width,
	 * falling back to baseWidth.
	 */
	public int getWidthForMenu() {
		if (this instanceof TextObject) {
			return (int)((TextObject) this).textBlockWidth;
		} else if (this instanceof SvgLogoObject) {
			return ((SvgLogoObject) this).baseWidth;
		} else if (objectBitmap != null) {
			return objectBitmap.getWidth();
		} else {
			return baseWidth;
		}
	}

	public boolean isFlipVertical() {
		return flipVertical;
	}

	/**
	 * Same rule as setScaleIfValid: both scaled sides must reach half of minTouchSize. With
	 * minTouchSize 40, baseWidth 100 at 0.15 gives 15 < 20, which is false.
	 */
	public boolean isLargeEnough(float scaling) {
		return ((baseWidth * scaling >= minTouchSize / 2f) && (baseHeight * scaling >= (minTouchSize / 2f)));
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public void moveBy(int offsetX, int offsetY) {
		position.x += offsetX;
		position.y += offsetY;
	}

	/**
	 * The canvas arrives already transformed by the caller. The bitmap is drawn first, then
	 * restoreToCount(canvasCount) drops the transforms pushed after that save, the outlines are
	 * drawn under scale alone, and restoreToCount(saveState) returns the canvas to the caller's
	 * earlier state.
	 */
	public void drawObject(Canvas canvas, int saveState, int canvasCount) {

		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// paint is shared and the dashed outline below sets a path effect, so it is cleared before
		// every draw.
		paint.setPathEffect(null);

		boundsMatrix.reset();
		boundsMatrix.setScale(scale * widthFactor, scale * heightFactor);
		
		// Places the scaled menu-size box so its center lands on position.
		boundsMatrix.postTranslate(position.x - getWidthForMenu() * scale * widthFactor / 2, position.y - getHeightForMenu() * scale * heightFactor / 2);
		
		if (this instanceof TextObject) {
			TextObject curr_text = (TextObject)this;

			// Text is shifted right by half the gap between textBlockWidth and baseWidth, scaled
			// by scale*widthRatio.
			boundsMatrix.postTranslate(((float)curr_text.textBlockWidth - (float)curr_text.baseWidth) / 2 * scale * widthRatio, 0);
		}
		
		try {
			drawMatrix.reset();
			drawMatrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
			// A negative scale mirrors the bitmap about its left or top edge, so the translation
			// by width or height brings it back into place. Both cases also shift by half the
			// shadow padding. For example, width 200 and padding 40 give x = 180 when flipped and
			// -20 when not. Skew is applied last.
			drawMatrix.postTranslate(flipHorizontal ? getObjectWidth() - getShadowPadding(true) / 2f : 0f - getShadowPadding(true) / 2f, flipVertical ? getObjectHeight() - getShadowPadding(false) / 2f : 0f - getShadowPadding(false) / 2f);
			drawMatrix.postSkew(skewX, skewY);

			if (objectBitmap != null) {
				canvas.drawBitmap(objectBitmap, drawMatrix, paint);

				// The thumbnail is rebuilt when the object is marked dirty or its cache entry is
				// missing. dirty is cleared only after a successful put, so a failure retries on
				// the next draw.
				if (dirty || LogoMakerActivity.bitmapCache.get("thumbnail_" + this.uniqueId) == null) {
					try {
						// Scales the longest side to about 50 px. For example, 400x200 gives ratio
						// 8 and a 50x25 thumbnail; each side is at least 1 px.
						float ratioBitmap = Math.max(objectBitmap.getWidth(), objectBitmap.getHeight()) / 50f;

						LogoMakerActivity.bitmapCache.remove("thumbnail_" + this.uniqueId);
						LogoMakerActivity.bitmapCache.put("thumbnail_" + this.uniqueId, Bitmap.createScaledBitmap(objectBitmap, Math.max((int) (objectBitmap.getWidth() / ratioBitmap), 1), Math.max((int) (objectBitmap.getHeight() / ratioBitmap), 1), false));
						dirty = false;
					}
					catch (Exception curr_exception) {
						FirebaseCrashlytics.getInstance().recordException(curr_exception);
						curr_exception.printStackTrace();
					}
				}
			}

			canvas.restoreToCount(canvasCount);

			canvas.scale(scale, scale);

			// Bounds are in unscaled object units because the canvas was just scaled by scale.
			bounds.set(0, 0, (int) getSvgCurrentWidth(), (int) getSvgCurrentHeight());

			
			// A thin solid outline marks objects that are part of a multi-selection while handles
			// are shown.
			if (selected && LogoEditor.multipleSelectionActive && Utils.showHandles) {
				paint.setARGB(0xFF, 0x12, 0x12, 0x88);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1.0f);
				
				canvas.drawRect(bounds, paint);
			}
			
			// Skewed objects that are not selected get a dashed outline (3 on, 15 off) of their
			// unskewed bounds. The effect is removed right after so later strokes are solid.
			if (skewX != 0 || skewY != 0) {
				if (!selected && Utils.showHandles && !LogoEditor.multipleSelectionActive) {
					paint.setARGB(0xFF, 0x12, 0x12, 0x88);
					paint.setStyle(Paint.Style.STROKE);
					paint.setPathEffect(new DashPathEffect(new float[] { 3, 15 }, 0));

					canvas.drawRect(bounds, paint);
					paint.setPathEffect(null);
				}
			}

			canvas.restoreToCount(saveState);
		} catch (Exception | OutOfMemoryError curr_error) {
			FirebaseCrashlytics.getInstance().recordException(curr_error);
			curr_error.printStackTrace();
		}
	}

	
	/**
	 * Inclusive box test around position. Each half-size is raised to at least minTouchSize*scale,
	 * so a 20-wide object with scale 1 and minTouchSize 40 gets an 80-wide hit area.
	 */
	public boolean containsPoint(int x, int y) {
		int halfWidth = (int)((getSvgCurrentWidth() / 2.0) * scale);
		int halfHeight = (int)((getSvgCurrentHeight() / 2.0) * scale);
		
		if (halfWidth < minTouchSize * scale) {
			halfWidth = (int)(minTouchSize * scale);
		}
		
		if (halfHeight < minTouchSize * scale) {
			halfHeight = (int)(minTouchSize * scale);
		}
		return x >= position.x - halfWidth && x <= position.x + halfWidth && y >= position.y - halfHeight && y <= position.y + halfHeight;
	}

	/**
	 * Strip just outside the right edge, 1.5 handle sizes wide and one handle size tall, centered
	 * vertically. Dividing by zoomScale makes handles smaller in canvas units as zoomScale grows.
	 */
	public boolean isOnRightHandle(int x, int y) {
		int halfWidth = (int)((getSvgCurrentWidth() / 2.0) * scale);

		return x >= position.x + halfWidth && x <= position.x + halfWidth + 1.5 * minTouchSize / LogoMakerActivity.zoomScale && y >= position.y - minTouchSize / LogoMakerActivity.zoomScale / 2f && y <= position.y + minTouchSize / LogoMakerActivity.zoomScale / 2f;
	}
	/**
	 * The box is first grown by one handle size per side (the growth is multiplied by scale), then
	 * a handle-sized square is tested at its top-left corner.
	 */
	public boolean isOnTopLeftHandle(int x, int y) {
		int halfWidth = (int)((getSvgCurrentWidth() + (2f * minTouchSize / LogoMakerActivity.zoomScale)) / 2.0 * scale);
		int halfHeight = (int)((getSvgCurrentHeight() + (2f * minTouchSize / LogoMakerActivity.zoomScale)) / 2.0 * scale);

		return x >= position.x - halfWidth && x <= position.x - halfWidth + minTouchSize / LogoMakerActivity.zoomScale && y >= position.y - halfHeight && y <= position.y - halfHeight + minTouchSize / LogoMakerActivity.zoomScale;
	}
	
	/**
	 * Mirror of the top-left test: a handle-sized square at the grown box's top-right corner.
	 */
	public boolean isOnTopRightHandle(int x, int y) {
		int halfWidth = (int)((getSvgCurrentWidth() + (2f * minTouchSize / LogoMakerActivity.zoomScale)) / 2.0 * scale);
		int halfHeight = (int)((getSvgCurrentHeight() + (2f * minTouchSize / LogoMakerActivity.zoomScale)) / 2.0 * scale);

		return x <= position.x + halfWidth && x >= position.x + halfWidth - minTouchSize / LogoMakerActivity.zoomScale && y >= position.y - halfHeight && y <= position.y - halfHeight + minTouchSize / LogoMakerActivity.zoomScale;
	}

	/**
	 * Handle-sized square starting exactly at the bottom-right corner of the scaled box and
	 * extending outward.
	 */
	public boolean isOnBottomRightHandle(int x, int y) {
		int halfWidth = (int)((getSvgCurrentWidth() / 2.0) * scale);
		int halfHeight = (int)((getSvgCurrentHeight() / 2.0) * scale);

		return x >= position.x + halfWidth && x <= position.x + halfWidth + minTouchSize / LogoMakerActivity.zoomScale && y >= position.y + halfHeight && y <= position.y + halfHeight + minTouchSize / LogoMakerActivity.zoomScale;
	}

	/**
	 * Rectangle overlap test that expects xA<=xB and yA<=yB. Touching edges count as overlap, and
	 * the same minimum half-size as containsPoint applies.
	 */
	public boolean intersects(int xA, int yA, int xB, int yB) {
		int halfWidth = (int)((getSvgCurrentWidth() / 2.0) * scale);
		int halfHeight = (int)((getSvgCurrentHeight() / 2.0) * scale);
		
		if (halfWidth < minTouchSize * scale) {
			halfWidth = (int)(minTouchSize * scale);
		}
		if (halfHeight < minTouchSize * scale) {
			halfHeight = (int)(minTouchSize * scale);
		}
		
		return !(xA > position.x + halfWidth || xB < position.x - halfWidth || yA > position.y + halfHeight || yB < position.y - halfHeight);
	}
	
	/**
	 * Centered horizontally and one handle size wide. It starts a quarter handle below the bottom
	 * edge and extends 1.5 handles downward.
	 */
	public boolean isOnBottomHandle(int x, int y) {
		int halfHeight = (int)((getSvgCurrentHeight() / 2.0) * scale);
		
		return x >= position.x - minTouchSize / LogoMakerActivity.zoomScale / 2f  && x <= position.x + minTouchSize / LogoMakerActivity.zoomScale / 2f && y >= position.y + halfHeight + (minTouchSize / LogoMakerActivity.zoomScale / 4f) && y <= position.y + halfHeight + 1.5 * minTouchSize / LogoMakerActivity.zoomScale + (minTouchSize / LogoMakerActivity.zoomScale / 4f);
	}
	
	/**
	 * Recycles and nulls objectBitmap, effectBitmap and shadowBitmap only; paddedBitmap and
	 * previewBitmap are left as they are. Afterwards drawExtrusion draws nothing until
	 * objectBitmap is set again.
	 */
	public void recycleBitmaps() {
		if (objectBitmap != null && !objectBitmap.isRecycled()) {
			if (objectBitmap != null) {
				objectBitmap.recycle();
				objectBitmap = null;

				System.gc();
			}
		}

		if (effectBitmap != null && !effectBitmap.isRecycled()) {
			if (effectBitmap != null) {
				effectBitmap.recycle();
				effectBitmap = null;

				System.gc();
			}
		}
		
		if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
			if (shadowBitmap != null) {
				shadowBitmap.recycle();
				shadowBitmap = null;

				System.gc();
			}
		}
	}
	
	public void setCameraDistanceFactor(float cameraDistanceFactor) {
		this.cameraDistanceFactor = cameraDistanceFactor;
	}
	
	public void setCustomTextureBlendDrawable(String customTextureBlendDrawable) {
		this.customTextureBlendDrawable = customTextureBlendDrawable;
	}
	
	public void setCustomTextureDrawable(String customTextureDrawable) {
		this.customTextureDrawable = customTextureDrawable;
	}

	public void setDepthSize3d(int progress) {
		this.depthSize3d = progress;
	}

	public void setFlipHorizontal(boolean flipHorizontal) {
		this.flipHorizontal = flipHorizontal;
	}
	
	public void setFlipVertical(boolean flipVertical) {
		this.flipVertical = flipVertical;
	}
	
	public void setHeightRatio(float heightRatio) {
		// The change is ignored unless the result stays within limits: either baseWidth and the
		// new height ((baseHeight/heightRatioBase)*heightRatio) are both at least 5, or the ratio
		// grows past its base. In addition, baseWidth must stay below 1.2 times the canvas width.
		// For example, baseHeight 100 with ratio 0.04 gives 4 and is rejected.
		if ((((baseWidth >= 5 && ((baseHeight / heightRatioBase) * heightRatio) >= 5f) || heightRatio > heightRatioBase) && baseWidth < (LogoMakerActivity.canvasWidth * 1.2))) {
			heightFactor = heightRatio / heightRatioBase;
			this.heightRatio = heightRatio;
		}
	}
	
	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}
	public void setPosition(Point position) {
		this.position = position;
	}
	
	@Override
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setRotation3dX(int progress) {
		this.rotation3dX = progress;
	}

	public void setRotation3dY(int progress) {
		this.rotation3dY = progress;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;

		// During multi-selection neither id is tracked, so both reset to -1.
		if (LogoEditor.multipleSelectionActive) {
			LogoMakerActivity.previousSelectedId = -1;
			LogoMakerActivity.lastSelectedId = -1;
		} else {
			// lastSelectedId holds the uniqueId of the object selected last, and previousSelectedId the
			// one before it. previousSelectedId is assigned first so the old value is kept.
			if (!selected && LogoMakerActivity.lastSelectedId == uniqueId) {
				LogoMakerActivity.previousSelectedId = LogoMakerActivity.lastSelectedId;
				LogoMakerActivity.lastSelectedId = -1;
			}
			
			if (selected) {
				LogoMakerActivity.previousSelectedId = LogoMakerActivity.lastSelectedId;
				
				LogoMakerActivity.lastSelectedId = uniqueId;
			}			
		}
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}
	
	public void setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius;
	}
	
	public void setShadowX(int shadowX) {
		this.shadowX = shadowX;
	}

	public void setShadowY(int shadowY) {
		this.shadowY = shadowY;
	}

	public void setSkewX(float skewX) {
		this.skewX = skewX;
	}
	
	public void setSkewY(float skewY) {
		this.skewY = skewY;
	}
	
	/**
	 * Stroke changes clear the cached bitmaps without recycling them, so effectBitmap is rebuilt
	 * through renderEffect the next time objectBitmap is available.
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;

		objectBitmap = null;
		effectBitmap = null;
		shadowBitmap = null;
	}

	public void setStrokeOnly(boolean strokeOnly) {
		this.strokeOnly = strokeOnly;

		objectBitmap = null;
		effectBitmap = null;
		shadowBitmap = null;
	}
	
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;

		objectBitmap = null;
		effectBitmap = null;
		shadowBitmap = null;
	}

	public void setTextureBlendDrawable(Integer textureBlendDrawable) {
		this.textureBlendDrawable = textureBlendDrawable;
	}

	public void setTextureDrawable(Integer textureDrawable) {
		this.textureDrawable = textureDrawable;
	}
	
	public void setTextureFilterAdjuster(int textureFilterAdjuster) {
		this.textureFilterAdjuster = textureFilterAdjuster;
	}

	public void setTextureFilterOpacity(int textureFilterOpacity) {
		this.textureFilterOpacity = textureFilterOpacity;
	}
	
	public void setTextureFilterType(String textureFilterType) {
		this.textureFilterType = textureFilterType;
	}
	
	public void setTextureScale(int textureScale) {
		this.textureScale = textureScale;
	}

	public void setTextureTileMode(int textureTileMode) {
		this.textureTileMode = textureTileMode;
	}
	
	public void setWidthRatio(float widthRatio) {
		// The new width baseWidth/widthRatioBase*widthRatio must stay below 1.2 times canvasWidth.
		// For example, baseWidth 200 on canvas 1000 rejects ratio 6 (1200) and accepts 5.9 (1180).
		// Otherwise the call is silently ignored.
		if (((((baseWidth / widthRatioBase * widthRatio) >= 5f && baseHeight >= 5) || widthRatio > widthRatioBase) && (baseWidth / widthRatioBase * widthRatio) < (LogoMakerActivity.canvasWidth * 1.2))) {
			widthFactor = widthRatio / widthRatioBase;
			this.widthRatio = widthRatio;
		}
	}

	/**
	 * Int overload that keeps position in step with the view's own X.
	 */
	public void setX(int x) {
		position.x = x;
		super.setX(x);
	}

	public void setY(int y) {
		position.y = y;
		super.setY(y);
	}

	public void clearTextureBlendCache() {
		// Keys are concatenated from current field values, so only entries stored under the same
		// values are removed. Changing the drawable or width first leaves the old entry in the
		// cache.
		LogoMakerActivity.bitmapCache.remove("textureBlend_" + uniqueId + textureBlendDrawable);

		LogoMakerActivity.bitmapCache.remove("textureBlend_" + this.uniqueId + customTextureBlendDrawable + baseWidth);
	}
	
	public void clearTextureCache() {

			// Removes the drawable-id texture key, the custom-texture key (which ends with
			// baseWidth) and the picture key, all built from the current fields.
			LogoMakerActivity.bitmapCache.remove("texture_" + this.uniqueId + textureFilterType + textureDrawable + textureBlendDrawable + customTextureBlendDrawable);
			LogoMakerActivity.bitmapCache.remove("texture_" + this.uniqueId + textureFilterType + customTextureDrawable + textureBlendDrawable + customTextureBlendDrawable + baseWidth);

			LogoMakerActivity.bitmapCache.remove("picture_" + this.uniqueId + textureFilterType +  textureBlendDrawable + customTextureBlendDrawable + baseWidth);
	}
	
	public boolean setScaleIfValid(float scale) {
		// Leaves scale unchanged and returns false when either scaled side would fall below half
		// of minTouchSize. With minTouchSize 40, baseWidth 100 at 0.2 gives exactly 20 and passes.
		if ((baseWidth * scale >= minTouchSize / 2f) && (baseHeight * scale >= minTouchSize / 2f)) {
			this.scale = scale;
			
			return true;
		} else {
			return false;
		}
	}

	// Draws the object as stacked layers along the z axis to give it 3D depth
	public void drawExtrusion(Canvas canvas, Camera activeCamera, float cameraDistance, float cameraDistanceFactor) {
		// Needs one open save on the canvas, because it calls restore before the layers. It ends
		// with a fresh save holding scale and activeCamera, which the caller must balance.
		if (objectBitmap != null && !DraviDexApplication.isActivityHidden()) {

			int objectWidth = objectBitmap.getWidth();
			int objectHeight = objectBitmap.getHeight();

			boolean exportPicture = this instanceof PictureObject;

			if(exportPicture){
				if(strokeWidth > 0 && paddedBitmap != null){
					objectWidth = paddedBitmap.getWidth();
					objectHeight = paddedBitmap.getHeight();
				}
			}

			if (effectBitmap == null) {
				// Built once and reused until a stroke setter or recycleBitmaps clears it. For
				// stroked pictures it takes the padded size.
				effectBitmap = Bitmap.createBitmap(objectWidth, objectHeight, Bitmap.Config.ARGB_8888);
				Canvas effectCanvas = new Canvas();
				effectCanvas.setBitmap(effectBitmap);

				effectCanvas.drawBitmap(renderEffect(objectBitmap), new Rect(0, 0, objectWidth, objectHeight), new Rect(0, 0, objectWidth, objectHeight), null);
			}

			// Layer count in int arithmetic. For example, 10 dp at density 2 gives 20, and with
			// objectHeight 300 on canvasHeight 600 that makes 10 layers. Text scales by text size
			// instead.
			int size = Math.max(1, dpToPx(depthSize3d)) * objectHeight / LogoMakerActivity.canvasHeight;

			if (this instanceof TextObject) {
				size = (int)((float)((TextObject) this).getTextSize() * (float)Math.max(1, dpToPx(depthSize3d)) / (float)LogoMakerActivity.canvasHeight);
			}

			if (camera3d == null) {
				camera3d = new Camera();
			}

			// The camera is saved and restored around the loop so its rotations and translations
			// do not build up across frames.
			camera3d.save();

			camera3d.rotateY(rotation3dY);
			camera3d.rotateX(rotation3dX);
			camera3d.rotateZ(-rotation);
			// Starts size units back and steps 1 forward per layer, so the last layer drawn,
			// nearest the viewer, sits at z 0.
			camera3d.translate(0, 0, size);
			camera3d.setLocation(0, 0, -cameraDistance / cameraDistanceFactor);

			Paint imagePaint = new Paint();
			imagePaint.setAntiAlias(true);
			imagePaint.setDither(true);
			imagePaint.setFilterBitmap(true);
			imagePaint.setAlpha(opacity);
			// Every layer is darkened by a 72-alpha black SRC_ATOP tint and drawn at the object's
			// opacity.
			imagePaint.setColorFilter(new PorterDuffColorFilter(Color.argb(72, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));

			int currDepth = (int) Math.ceil((float) size / (float) 1);

			Rect canvasBounds = new Rect(0, 0, objectWidth, objectHeight);

			canvas.restore();

			for (int i = 0; i < currDepth; i++) {

				// Stops early when the activity is hidden; camera3d.restore below still runs.
				if (DraviDexApplication.isActivityHidden())
					break;
				canvas.save();
				canvas.scale(scale * widthFactor, scale * heightFactor);

				camera3d.translate(0, 0, -1);

				applyCameraMatrix(canvas, camera3d);

				drawMatrix.reset();
				drawMatrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
				drawMatrix.postTranslate(flipHorizontal ? (canvasBounds.right - getShadowPadding(true) / 2f) : 0f - getShadowPadding(true) / 2f, flipVertical ? (canvasBounds.bottom - getShadowPadding(false) / 2f) : 0f - getShadowPadding(false) / 2f);
						if(exportPicture) {
							// Stroked pictures are shifted back by the inset renderEffect added,
							// so the padded image lines up with the unpadded one.
							if (strokeWidth > 0) {

								drawMatrix.postTranslate(-paddingOffset, -paddingOffset);
							}
						}

				drawMatrix.postSkew(skewX, skewY);

				// The deepest layer is the shadow when shadowRadius is positive; if shadowBitmap
				// is null, that layer is skipped. Otherwise it is the effect image like the other
				// layers.
				if (i == 0) {
					if (shadowRadius > 0) {
						if (shadowBitmap != null) {
							if (exportPicture) {
								int shadowCanvas = canvas.save();

								// Shadow offsets are percentages of the base size. For example,
								// shadowX 10 on width 400 moves it 40 px, mirrored when flipped.
								float xTrans = baseWidth * shadowX / 100f;
								float yTrans = baseHeight * shadowY / 100f;

								if(flipHorizontal){
									xTrans = 0 - xTrans;
								}
								if(flipVertical){
									yTrans = 0 - yTrans;
								}


								canvas.translate(xTrans, yTrans);

								if(strokeWidth > 0){

									// Cancels the earlier -paddingOffset shift and centers the
									// padded bitmap over the object instead.
									drawMatrix.postTranslate(+paddingOffset,+ paddingOffset);
								}

								if(strokeWidth > 0){
									canvas.translate((0 - (paddedBitmap.getWidth() - objectBitmap.getWidth())) / 2f, (0 - (paddedBitmap.getHeight() - objectBitmap.getHeight())) / 2f);
								}

								canvas.concat(drawMatrix);
								// The shadow is stretched into the object rect grown by
								// getShadowExtent(true) on every side.
								canvas.drawBitmap(shadowBitmap, new Rect(0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight()), new RectF(0 - getShadowExtent(true), 0 - getShadowExtent(true), objectWidth + getShadowExtent(true), objectHeight + getShadowExtent(true)), imagePaint);

								canvas.restoreToCount(shadowCanvas);
							} else {
								canvas.drawBitmap(shadowBitmap, drawMatrix, imagePaint);
							}
						}
					} else {
						canvas.drawBitmap(effectBitmap, drawMatrix, imagePaint);
					}
				} else {
					canvas.drawBitmap(effectBitmap, drawMatrix, imagePaint);
				}

				canvas.restore();
			}

			camera3d.restore();
			canvas.save();
			canvas.scale(scale * widthFactor, scale * heightFactor);
			applyCameraMatrix(canvas, activeCamera);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
	    // Records the laid-out size in viewWidth and viewHeight.
	    super.onSizeChanged(width, height, oldWidth, oldHeight);

	    viewWidth = width;
	    viewHeight = height;
	}
}
