/*
 * Holds one logo as SVG markup in svgData and turns it into a canvas object. SvgRenderer renders
 * the markup into svgRender, and that render sets the size and fills the cached bitmaps. Colour
 * and gradient edits rewrite svgData as text or through a DOM, then call rebuildBitmap.
 * getColorsFromSvg scans the markup into colorSet, updateColorButtons shows one button per colour
 * in the activity's bottom layout, and clicking a button sets selectedFill, which the later edits
 * act on. drawSvg builds objectBitmap (and shadowBitmap when there is depth) only while
 * objectBitmap is null, then applies the camera or extrusion step. The style setters drop the
 * render through requestRedraw. Textures come from the static bitmapCache in LogoMakerActivity.
 */
package com.dravidex.logoplus.designobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;
import com.dravidex.logoplus.gradient.GradientBinder;

import app.filter.FilterFactory;

import imaging.BitmapFilter;

import svg.SvgRenderResult;
import svg.SvgRenderer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import others.SVGParseException;

public class SvgLogoObject extends ImageObject {
	/**
	 * Result of the last SvgRenderer.render call; drawSvg and the colour panels rebuild it through
	 * rebuildBitmap when it is null, and requestRedraw nulls it.
	 */
	public SvgRenderResult svgRender = null;

	/**
	 * Either empty (nothing chosen yet), a hex colour such as "#1A2B3C", or a gradient id without
	 * the url(#...) wrapper; getSelectedColor and getSelectedGradientId tell the two forms apart
	 * by the leading "#".
	 */
	public String selectedFill = "";
	/**
	 * Hex colours and gradient ids found by getColorsFromSvg; null until that method first runs,
	 * and each run replaces the set.
	 */
	public HashSet colorSet;
	/**
	 * Hex colour to match count minus one: the first sighting stores 0 and each later match adds
	 * one, so a colour matched three times maps to 2.
	 */
	public HashMap colorCounts;
	// these are the values that define the SVG logo
	public boolean colorsFixed = false;
	/**
	 * The markup itself; every colour or gradient edit rewrites this string before the object is
	 * rendered again.
	 */
	public String svgData;
	public int logoId;
	public int logoType;
	/**
	 * Passed unchanged into every SvgRenderer.render call made here.
	 */
	public int svgVersion;
	/**
	 * The filter last used on a bitmap; each new use destroys the previous one first, and onDraw
	 * destroys it after an OutOfMemoryError.
	 */
	BitmapFilter gpuFilter;

	/**
	 * Renders once at construction and derives the base size from the render so that the width
	 * becomes initSize.
	 */
	public SvgLogoObject(String name, float initSize, int x, int y, int ID, int fTO, int svgV, Context mContext) {
		super(mContext);
		appContext = mContext;

		position.x = x;
		position.y = y;
		logoId = ID;
		logoType = fTO;
		svgData = name;

		svgVersion = svgV;

		// Style fields still hold the superclass values here, and no texture bitmap is passed.
		svgRender = SvgRenderer.render(svgData, shadowRadius, shadowX, shadowY, shadowColor, opacity, null, textureScale, textureTileMode, initSize, strokeWidth, strokeColor, strokeOnly, baseWidth, baseHeight, ID, svgVersion);

		PictureDrawable pDrawable = svgRender.getDrawable();
		// A render without an intrinsic size leaves the base size, tiled and zOrder untouched.
		if (pDrawable.getIntrinsicHeight() > 0 && pDrawable.getIntrinsicWidth() > 0) {
			// Find out the true usable sizing for this...
			perspectiveOffset = initSize - pDrawable.getIntrinsicWidth();
			baseWidth = (int) (pDrawable.getIntrinsicWidth() + perspectiveOffset);
			baseHeight = (int) (pDrawable.getIntrinsicHeight() + perspectiveOffset * pDrawable.getIntrinsicHeight() / pDrawable.getIntrinsicWidth());

			tiled = svgRender.isTiled();

			zOrder = 3;

			this.invalidate();
		}
	}

	// Creates the object with every style value given
	public SvgLogoObject(String name, float initSize, int x, int y, int ID, int fTO, float shadowRadius, int shadowX, int shadowY, int shadowColor, int textureBlend, int textureScale, int textureTileMode, int strokeWidth, int strokeColor, boolean strokeOnly, int textureFilterAdjuster, String textureFilterType, String customTextureDrawable, String customTextureBlendDrawable, int textureDrawable, int textureBlendDrawable, int depthSize3d, float widthRatio, float heightRatio, int textureBlendMode, int svgV, Context mContext) {
		// Here initSize is stored directly as perspectiveOffset, not used as a target width as in
		// the first constructor.
		super(mContext);
		appContext = mContext;

		position.x = x;
		position.y = y;
		logoId = ID;
		logoType = fTO;
		svgData = name;
		perspectiveOffset = initSize;
		svgVersion = svgV;

		this.shadowX = shadowX;
		this.shadowY = shadowY;
		this.shadowRadius = shadowRadius;
		this.shadowColor = shadowColor;
		this.opacity = textureBlend;
		this.textureScale = textureScale;
		this.textureTileMode = textureTileMode;
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;
		this.strokeOnly = strokeOnly;

		this.textureFilterAdjuster    = textureFilterAdjuster;
		this.textureFilterType        = textureFilterType;
		this.customTextureDrawable    = customTextureDrawable;
		this.customTextureBlendDrawable = customTextureBlendDrawable;
		this.textureDrawable          = textureDrawable;
		this.textureBlendDrawable     = textureBlendDrawable;
		this.depthSize3d              = depthSize3d;
		this.textureBlendMode         = textureBlendMode;
		this.widthRatio               = widthRatio;
		this.heightRatio              = heightRatio;
		// The base ratios start equal to the current ones; fitToWidth divides by widthRatioBase.
		this.widthRatioBase           = widthRatio;
		this.heightRatioBase          = heightRatio;
		// The blend bitmap is loaded first because setTextureDrawable runs applyBlendFilter, which
		// reads blendBitmap. rebuildBitmap then renders with the texture when textureBlendMode is
		// 0.
		setTextureBlendDrawable(textureBlendDrawable);
		setTextureDrawable(textureDrawable);
		rebuildBitmap();

		zOrder = 3;

		this.invalidate();
	}

	// This is the copy constructor
	public SvgLogoObject(SvgLogoObject s, Context context, boolean copy) {
		// Builds a new object from s. The render and the texture and blend bitmaps are the same
		// objects as in s, not new ones.
		super(context);
		appContext = context;

		// Only with copy set does the new object take over s.uniqueId; otherwise it keeps the id
		// its superclass gave it, which changes the bitmapCache keys used below.
		if (copy) uniqueId = s.uniqueId;

		position.x = s.position.x;
		position.y = s.position.y;
		rotation = s.rotation;
		flipVertical = s.flipVertical;
		flipHorizontal = s.flipHorizontal;
		logoId = s.logoId;
		logoType = s.logoType;
		svgData = s.svgData;
		perspectiveOffset = s.perspectiveOffset;
		svgVersion = s.svgVersion;
		tiled = s.tiled;

		// also need to copy all the fields I added like 3d render values
		strokeWidth = s.strokeWidth;
		strokeColor = s.strokeColor;
		strokeOnly = s.strokeOnly;
		locked = s.locked;
		shadowRadius = s.shadowRadius;
		shadowX = s.shadowX;
		shadowY = s.shadowY;
		shadowColor = s.shadowColor;
		opacity = s.opacity;
		textureDrawable = s.textureDrawable;
		customTextureDrawable = s.customTextureDrawable;
		textureScale = s.textureScale;
		textureTileMode = s.textureTileMode;
		rotation3dX = s.rotation3dX;
		rotation3dY = s.rotation3dY;
		depthSize3d = s.depthSize3d;
		
		fillColor = s.fillColor;

		baseWidth = s.baseWidth;
		baseHeight = s.baseHeight;
		widthRatio = s.widthRatio;
		heightRatio = s.heightRatio;
		widthRatioBase = s.widthRatioBase;
		heightRatioBase = s.heightRatioBase;
		
		textureBlendDrawable = s.textureBlendDrawable;
		customTextureBlendDrawable = s.customTextureBlendDrawable;
		textureFilterAdjuster = s.textureFilterAdjuster;
		textureFilterType = s.textureFilterType;
		textureFilterOpacity = s.textureFilterOpacity;
		skewX = s.skewX;
		skewY = s.skewY;		
		
		textureBlendMode = s.textureBlendMode;

		colorsFixed = s.colorsFixed;
		selectedFill = s.selectedFill;

		svgRender = s.svgRender;
		dirty = s.dirty;

		selected = s.selected;

		zOrder = 3;
		textureBitmap = s.textureBitmap;
		blendBitmap = s.blendBitmap;

		// Textures are loaded again through the setters only when s had no texture bitmap.
		if (textureBitmap == null)
		{
			setTextureBlendDrawable(s.textureBlendDrawable);
			setTextureDrawable(s.textureDrawable);
		}
	}

	/**
	 * Sets the size so that the displayed width is width. The offset is computed against the
	 * unstretched width, then the stretch ratios are applied. For example, width 600 with
	 * widthRatioBase 1.5 and an intrinsic size of 200x100 gives an offset of 200, w 400 and h 200;
	 * with widthRatio 1.5, baseWidth becomes 600.
	 */
	public void fitToWidth(float width) {
		try {
			// A render is needed first for its intrinsic size; it uses the current
			// perspectiveOffset.
			if (svgRender == null) {
				svgRender = SvgRenderer.render(svgData, shadowRadius, shadowX, shadowY, shadowColor, opacity, null, textureScale, textureTileMode, perspectiveOffset, strokeWidth, strokeColor, strokeOnly, baseWidth, baseHeight, logoId, svgVersion);
			}
			PictureDrawable pDrawable = svgRender.getDrawable();
			if (pDrawable.getIntrinsicHeight() > 0 && pDrawable.getIntrinsicWidth() > 0) {
				perspectiveOffset = width / widthRatioBase - pDrawable.getIntrinsicWidth();
				int w = (int) Math.ceil(pDrawable.getIntrinsicWidth() + perspectiveOffset);
				int h = (int) Math.ceil(pDrawable.getIntrinsicHeight() + perspectiveOffset * pDrawable.getIntrinsicHeight() / pDrawable.getIntrinsicWidth());
				if (w > 0 && h > 0) {
					baseWidth = (int) Math.ceil(w * widthRatio);
					baseHeight = (int) Math.ceil(h * heightRatio);
				}
				// Custom textures and BLEND-filtered library textures are scaled to the base size
				// when they load, so after a resize they are cleared and loaded again. The blend
				// bitmap is loaded before the texture because the texture's filter reads it.
				if (textureDrawable == -1 || (textureDrawable > 0 && textureFilterType.contains("BLEND"))) {
					textureBitmap = null;
					clearTextureBlendCache();
					setTextureBlendDrawable(textureBlendDrawable);
					clearTextureCache();
					setTextureDrawable(textureDrawable);
				}
				rebuildBitmap();
			}
		} catch (SVGParseException e) {
			// Only SVGParseException is caught here; other exceptions leave the method.
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns selectedFill as it is, so a gradient id comes back too; "#000000" only when nothing
	 * is selected.
	 */
	public String getSelectedColor() {
		if (selectedFill != null && !selectedFill.equals("")) return selectedFill;
		return "#000000";
	}

	/**
	 * Splits the drawing into separate SVG documents, one for each drawable element at the first
	 * level that has more than one of them. Each document keeps the root element, its attributes
	 * and any non-drawable root children, plus the gradients that element fills with. Returns an
	 * empty list when parsing fails.
	 */
	public ArrayList<String> getSvgChildren() {
		ArrayList<String> children = new ArrayList<>();

		try
		{
			DocumentBuilder db = null;
			DocumentBuilderFactory dbF = DocumentBuilderFactory.newInstance();
			dbF.setIgnoringComments(true);
			try {
				db = dbF.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}


			try {
				// Newlines, carriage returns and tabs are stripped so they do not become text
				// nodes between elements; spaces still do.
				Document doc = db.parse(new ByteArrayInputStream(svgData.replaceAll("[\n\r\t]", "").getBytes(StandardCharsets.UTF_8)));
				doc.getDocumentElement().normalize();


				// step down through single wrapper groups, for logos that use the pattern <svg><g><g><g>.....
				Node rootNode = doc.getElementsByTagName("svg").item(0);

				// rootChildren stays on the root for the removal pass, while childNodes moves down
				// during the descent; both are live lists.
				NodeList rootChildren = doc.getElementsByTagName("svg").item(0).getChildNodes();
				NodeList childNodes =  doc.getElementsByTagName("svg").item(0).getChildNodes();
				ArrayList<Node> parseNodes = new ArrayList<>();

				// lCount is 1 plus the number of drawable children at the current level, and count
				// is the index of the last one. With none, the loop moves into the first child;
				// with exactly one, it moves into that element; with two or more, the loop ends.
				// For <svg><g><g><path/><path/></g></g></svg> it moves down twice and stops at the
				// two paths. Reaching an element with no children sets lCount to 0, so nothing is
				// collected.
				int lCount = 1;
				while (lCount == 1)
				{
					if (childNodes.getLength() > 0) {
						int count = 0;
						for (int i = 0; i < childNodes.getLength(); i++) {
							String nn = childNodes.item(i).getNodeName().toLowerCase();
							switch (nn) {
								case "g":
								case "rect":
								case "line":
								case "circle":
								case "ellipse":
								case "polygon":
								case "polyline":
								case "path":
									lCount++;
									count = i;
									break;
							}
						}

						if (lCount == 1)
						{
							childNodes = childNodes.item(0).getChildNodes();
						}
						if (lCount == 2)
						{
							childNodes = childNodes.item(count).getChildNodes();
							lCount = 1;
						}
					}
					else
					{
						lCount = 0;
					}
				}

				// first make a list of all drawable elements on this level
				for (int i = 0; i < childNodes.getLength(); i++) {
					String nn = childNodes.item(i).getNodeName().toLowerCase();
					switch (nn) {
						case "g":
						case "rect":
						case "line":
						case "circle":
						case "ellipse":
						case "polygon":
						case "polyline":
						case "path":
							parseNodes.add(childNodes.item(i));
							break;
					}
				}
				// now go through and pull all the Gradients elements, save for later
				// Copied out of the live lists, which lose a gradient once it is taken out below,
				// so that each part can have the gradients it uses.
				ArrayList<Node> linearGradients = nodeList(doc.getElementsByTagName("linearGradient"));
				ArrayList<Node> radialGradients = nodeList(doc.getElementsByTagName("radialGradient"));
				// finally go through all options on the root and clear them all
				// From the end, as removing a child shortens the live list.
				for (int i = rootChildren.getLength() - 1; i >= 0; i--) {
					String nn = rootChildren.item(i).getNodeName().toLowerCase();
					switch (nn) {
						case "g":
						case "rect":
						case "line":
						case "circle":
						case "ellipse":
						case "polygon":
						case "polyline":
						case "path":
						case "lineargradient":
						case "radialgradient":
							rootNode.removeChild(rootChildren.item(i));
							break;
					}
				}

				// put each element back on its own, together with the gradient it is filled with
				for (int i = 0; i < parseNodes.size(); i++) {
					// appendChild moves the element out of any wrapper group it sat in, so each
					// document holds it directly under the root.
					rootNode.appendChild(parseNodes.get(i));
					String childData = documentToString(doc);
					// Gradient ids this element and its descendants fill with, without duplicates.
					ArrayList<String> fillAttributes = collectFillIds(parseNodes.get(i));

					boolean validFound = false;
					if (fillAttributes != null) {
						for (String value : fillAttributes) {
							if (value != null) {
								for (int j = 0;j < linearGradients.size();j++) {
									// A gradient element without an id attribute throws here; the
									// outer catch then returns the documents gathered so far.
									String v = linearGradients.get(j).getAttributes().getNamedItem("id").getNodeValue();
									if (v.equals(value)) {
										// Placing the gradient in front of the element keeps the
										// definition before its use, and childData is serialized
										// again so that it includes the gradient.
										rootNode.insertBefore(linearGradients.get(j), parseNodes.get(i));
										childData = documentToString(doc);
										validFound = true;
									}
								}
								// validFound is not reset per id, so once any linear gradient has
								// matched, radial gradients are not searched for the later ids of
								// this element.
								if (!validFound) {
									for (int j = 0;j < radialGradients.size();j++) {
										String v = radialGradients.get(j).getAttributes().getNamedItem("id").getNodeValue();
										if (v.equals(value)) {
											rootNode.insertBefore(radialGradients.get(j), parseNodes.get(i));
											childData = documentToString(doc);
											validFound = true;
										}
									}
								}
							}
						}
					}
					// The element goes, and so do the gradients put in front of it.
					rootNode.removeChild(parseNodes.get(i));
					for (Node gradient : linearGradients) {
						if (gradient.getParentNode() == rootNode) rootNode.removeChild(gradient);
					}
					for (Node gradient : radialGradients) {
						if (gradient.getParentNode() == rootNode) rootNode.removeChild(gradient);
					}
					children.add(childData);
				}
			} catch (SAXException | IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
		}catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return children;
	}

	/**
	 * The element whose id attribute is the given id. Document.getElementById finds only
	 * attributes that a DTD declares as ids, which an SVG without one has none of.
	 */
	private static Node elementWithId(Document doc, String id) {
		// "*" lists every element in document order, so the first element with a repeated id wins,
		// and the cast cannot fail.
		NodeList elements = doc.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			if (id.equals(((Element) elements.item(i)).getAttribute("id"))) {
				return elements.item(i);
			}
		}
		return null;
	}

	/**
	 * Copies a live NodeList, whose contents shift when nodes are moved, into a fixed list.
	 */
	private static ArrayList<Node> nodeList(NodeList nodes) {
		ArrayList<Node> list = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(nodes.item(i));
		}
		return list;
	}

	/**
	 * Gathers gradient ids from fill references on nodes and all its element descendants, reading
	 * a url in the style first and the fill attribute only when the style has none. The HashSet
	 * removes duplicates and drops the original order.
	 */
	private ArrayList collectFillIds(Node nodes) {
		ArrayList<String> strings = new ArrayList<>();
		String lVal;

		if (nodes.getAttributes().getNamedItem("style") != null) {
			String style = nodes.getAttributes().getNamedItem("style").getNodeValue();
			// 10 is the length of fill:url(#: "stroke:none;fill:url(#g1)" gives g1.
			int start = style.indexOf("fill:url(#") + 10;
			int end = style.indexOf(")", start);
			if (style.contains("fill:url(#")) {
				lVal = style.substring(start, end);
			} else {
				lVal = null;
			}
		} else {
			lVal = null;
		}
		if (lVal == null) {
			if (nodes.getAttributes().getNamedItem("fill") != null) {
				String fill = nodes.getAttributes().getNamedItem("fill").getNodeValue();
				if (fill.contains("url(#")) {
					// Cuts "url(#" and the last character: fill="url(#g2)" gives g2.
					lVal = fill.substring(5, fill.length() - 1);
				}
			}
		}
		if (lVal != null) {
			strings.add(lVal);
		}
		for (int i = 0;i < nodes.getChildNodes().getLength();i++) {
			// Only elements recurse, as text nodes have no attributes to read.
			if (nodes.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
				strings.addAll(collectFillIds(nodes.getChildNodes().item(i)));
			}
		}

		HashSet<String> valueSet = new HashSet<>(strings);
		strings.clear();
		strings.addAll(valueSet);
		return strings;
	}

	@Override
	public void onDraw(Canvas canvas) {
		final int saveCount = canvas.save();

		// Places position at the centre of the scaled object. For example, position.x 400,
		// baseWidth 200, scale 1.5 and widthFactor 1 give a left edge at 400 - 150 = 250.
		canvas.translate((float) position.x - baseWidth * scale * widthFactor / 2, (float) position.y - baseHeight * scale * heightFactor / 2);

		final int saveCount2 = canvas.save();
		canvas.scale(widthFactor * scale, scale * heightFactor);
		try {
			this.drawSvg(canvas);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
			if (textureFilter != null) textureFilter.destroy();
			if (gpuFilter != null) gpuFilter.destroy();
			fitToWidth(baseWidth);
		}

		// The superclass gets both save counts along with the canvas.
		super.drawObject(canvas, saveCount, saveCount2);
	}
	
	/**
	 * Builds the cached bitmaps while objectBitmap is null, then sets up the camera for rotation
	 * and depth and draws through either the extrusion or the camera-matrix path.
	 */
	public void drawSvg(Canvas canvas) {

		// make sure the bitmap is created
		if ((objectBitmap == null || baseWidth == 0) && svgRender == null) {
			rebuildBitmap();
		}

		transformMatrix.reset();

		// The pivot is the centre of the bitmap including the shadow padding on each axis.
		pivot.set((float) (baseWidth + getShadowPadding(true)) / 2f, (float) (baseHeight + getShadowPadding(false)) / 2f);

		if (tempCamera == null) tempCamera = new Camera();

		tempCamera.save();
		tempCamera.rotateY(rotation3dY);
		tempCamera.rotateX(rotation3dX);
		tempCamera.rotateZ(-rotation);

		// Ten times the larger padded side, divided by densityDpi, so the camera distance tracks
		// the object size and screen density. A 300x200 object without padding gives 3000; at 440
		// dpi the camera sits at z about -6.8.
		float pinz = Math.max((baseHeight + getShadowPadding(false)), (baseWidth + getShadowPadding(true))) * 10;//this is the camera z offset
		float dpi = appContext.getResources().getDisplayMetrics().densityDpi;


		tempCamera.setLocation(0.0f, 0.0f, -pinz / dpi);

		// The bitmaps are produced only when objectBitmap is null; otherwise only the camera step
		// below runs.
		if (objectBitmap == null) {
			// The object is flagged dirty each time its bitmaps are produced again.
			dirty = true;

			try {
				// no size known yet, so fall back to a default size
				if (baseWidth == 0) {
					baseWidth = 300;
					baseHeight = 300;
				}

				// The bitmap includes the shadow padding so the shadow is not cut off at the
				// edges.
				objectBitmap = Bitmap.createBitmap((int) (baseWidth + getShadowPadding(true)), (int) (baseHeight + getShadowPadding(false)), Bitmap.Config.ARGB_8888);
				workCanvas = new Canvas(objectBitmap);

				workCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				// renderPicture takes the height before the width.
				workCanvas.drawPicture(svgRender.renderPicture(baseHeight, baseWidth, getShadowPadding(true), getShadowPadding(false)));

				// In blend mode 1 the texture is burned over the finished render with a linear
				// burn. Mode 0 instead passes the texture into the render (see rebuildBitmap).
				if (textureBitmap != null && textureBlendMode == 1) {
					GPUImageFilter lFilter;
					Bitmap mask = null;
					Bitmap tempBit = null;

					// A library texture without a BLEND filter is painted through an alpha-only
					// copy of the render, so the tiled texture covers only the shape's own pixels.
					// Otherwise the texture bitmap is used as it is.
					if (textureDrawable > 0 && !textureFilterType.contains("BLEND")) {
						mask = Bitmap.createBitmap(objectBitmap.getWidth(), objectBitmap.getHeight(), Bitmap.Config.ALPHA_8);
						Canvas maskC = new Canvas(mask);

						maskC.drawBitmap(objectBitmap, 0, 0, null);

						BitmapShader shader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

						// scale the texture pattern by the texture scale factor
						if (opacityScale != 1) {
							// This works out to opacityScale itself: 0.5 gives 1 / (10 / 5) = 0.5,
							// so each tile is drawn at half size.
							float transFactor = 1f / (10f / (opacityScale * 10f));
							if (opacityScale < 1) {
								transFactor = 1f / (10f / (opacityScale * 10f));
							}
							Matrix drawMatrix = new Matrix();

							drawMatrix.setScale(transFactor, transFactor);

							shader.setLocalMatrix(drawMatrix);
						}

						Paint p = new Paint();
						p.setShader(shader);


						tempBit = Bitmap.createBitmap(objectBitmap.getWidth(), objectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas temp = new Canvas(tempBit);

						temp.drawBitmap(mask, 0, 0, p);
						
						lFilter = FilterFactory.createFilter(appContext, "BLEND_LINEAR_BURN", tempBit);
					} else {
						lFilter = FilterFactory.createFilter(appContext, "BLEND_LINEAR_BURN", textureBitmap);
					}
					if (lFilter != null) {

						if (gpuFilter != null) gpuFilter.destroy();
						gpuFilter = new BitmapFilter();
						gpuFilter.setFilter(lFilter);

						gpuFilter.setImage(objectBitmap);

						// The filtered result is drawn back over objectBitmap at
						// textureFilterOpacity alpha.
						outlinePaint.setAlpha(textureFilterOpacity);
						Canvas tempWorkCanvas = new Canvas(objectBitmap);
						tempWorkCanvas.drawBitmap(gpuFilter.getFilteredBitmap(), 0, 0, outlinePaint);
						if (mask != null) mask.recycle();
						if (tempBit != null) tempBit.recycle();
					}
				}
				// With depth, rebuildBitmap rendered svgRender with the shadow zeroed. This second
				// render keeps the shadow values and goes into shadowBitmap at the same padded
				// size, but only when shadowRadius is above 0.
				if (depthSize3d > 0 && shadowRadius > 0) {
					// this code is only applied when the 3d effect has an actual size
					Bitmap bitmap = null;
					GPUImageFilter lFilter;
					Bitmap mask = null;
					Bitmap tempBit = null;
					
					if (textureBitmap != null && textureBlendMode == 0) {
						bitmap = textureBitmap;
					}

					SvgRenderResult tempRender = SvgRenderer.render(svgData, shadowRadius, shadowX, shadowY, shadowColor, opacity, bitmap, textureScale, textureTileMode, perspectiveOffset, strokeWidth, strokeColor, strokeOnly, baseWidth, baseHeight, logoId, svgVersion);

					shadowBitmap = Bitmap.createBitmap((int) (baseWidth + getShadowPadding(true)), (int) (baseHeight + getShadowPadding(false)), Bitmap.Config.ARGB_8888);

					workCanvas = new Canvas(shadowBitmap);

					workCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					workCanvas.drawPicture(tempRender.renderPicture(baseHeight, baseWidth, getShadowPadding(true), getShadowPadding(false)));

					// The same texture burn as above, applied to shadowBitmap.
					if (textureBitmap != null && textureBlendMode == 1) {

						if (textureDrawable > 0 && !textureFilterType.contains("BLEND")) {
							mask = Bitmap.createBitmap(shadowBitmap.getWidth(), shadowBitmap.getHeight(), Bitmap.Config.ALPHA_8);
							Canvas maskC = new Canvas(mask);

							maskC.drawBitmap(shadowBitmap, 0, 0, null);

							BitmapShader shader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

							// scale the texture pattern by the texture scale factor
							if (opacityScale != 1) {
								float transFactor = 1f / (10f / (opacityScale * 10f));
								if (opacityScale < 1) {
									transFactor = 1f / (10f / (opacityScale * 10f));
								}
								Matrix drawMatrix = new Matrix();

								drawMatrix.setScale(transFactor, transFactor);

								shader.setLocalMatrix(drawMatrix);
							}

							Paint p = new Paint();
							p.setShader(shader);


							tempBit = Bitmap.createBitmap(shadowBitmap.getWidth(), shadowBitmap.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas temp = new Canvas(tempBit);

							temp.drawBitmap(mask, 0, 0, p);
							
							lFilter = FilterFactory.createFilter(appContext, "BLEND_LINEAR_BURN", tempBit);
						} else {
							lFilter = FilterFactory.createFilter(appContext, "BLEND_LINEAR_BURN", textureBitmap);
						}
						if (lFilter != null) {

							if (gpuFilter != null) gpuFilter.destroy();
							gpuFilter = new BitmapFilter();
							gpuFilter.setFilter(lFilter);

							gpuFilter.setImage(shadowBitmap);

							outlinePaint.setAlpha(textureFilterOpacity);
							Canvas tempWorkCanvas = new Canvas(shadowBitmap);
							tempWorkCanvas.drawBitmap(gpuFilter.getFilteredBitmap(), 0, 0, outlinePaint);
							if (mask != null) mask.recycle();
							if (tempBit != null) tempBit.recycle();
						}
					}
				}
			} catch (OutOfMemoryError | Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
		}

		// With depth, the extrusion path also gets the camera distance and dpi; without it, only
		// the camera matrix is applied.
		if (depthSize3d > 0) {
			drawExtrusion(canvas, tempCamera, pinz, dpi);
		} else {
			applyCameraMatrix(canvas, tempCamera);
		}

		// Matches the tempCamera.save above, so the rotations do not add up across draws.
		tempCamera.restore();

		canvas.save();
	}

	/**
	 * Renders svgData again with the current style and sets the size from the new render. The
	 * width and height passed are the unstretched base size (the base size divided by the ratios).
	 */
	public void rebuildBitmap() {
		recycleBitmaps();
		
		Bitmap bitmap = null;
		
		// In blend mode 0 the texture is rendered as the fill itself.
		if (textureBitmap != null && textureBlendMode == 0) {
			bitmap = textureBitmap;
		}
		// A scaled library texture without a BLEND filter shifts textureScale. For example,
		// opacityScale 0.5 adds 0.5*10 + 10 = 15, and 1.5 adds -15 + 10 = -5.
		int bonus = 0;
		if (textureDrawable > 0 && opacityScale != 1 && !textureFilterType.contains("BLEND")) {
			if (opacityScale < 1) {
				bonus = (int) (opacityScale * 10.0 + 10.0);
			} else {
				bonus = (int) (opacityScale * -10.0 + 10.0);
			}
		}
		// With depth, the main render has no shadow; drawSvg puts the shadow into shadowBitmap.
		if (depthSize3d > 0) {
			svgRender = SvgRenderer.render(svgData, 0, 0, 0, shadowColor, opacity, bitmap, textureScale + bonus, textureTileMode, perspectiveOffset, strokeWidth, strokeColor, strokeOnly, (int) (baseWidth / widthRatio), (int) (baseHeight / heightRatio), logoId, svgVersion);
		} else {
			svgRender = SvgRenderer.render(svgData, shadowRadius, shadowX, shadowY, shadowColor, opacity, bitmap, textureScale + bonus, textureTileMode, perspectiveOffset, strokeWidth, strokeColor, strokeOnly, (int) (baseWidth / widthRatio), (int) (baseHeight / heightRatio), logoId, svgVersion);
		}
		PictureDrawable pDrawable = svgRender.getDrawable();
		if (pDrawable.getIntrinsicHeight() > 0 && pDrawable.getIntrinsicWidth() > 0) {
			// Same sizing rule as fitToWidth, using the current perspectiveOffset.
			int w = (int) Math.ceil(pDrawable.getIntrinsicWidth() + perspectiveOffset);
			int h = (int) Math.ceil(pDrawable.getIntrinsicHeight() + perspectiveOffset * pDrawable.getIntrinsicHeight() / pDrawable.getIntrinsicWidth());
			if (w > 0 && h > 0) {
				baseWidth = (int) Math.ceil(w * widthRatio);
				baseHeight = (int) Math.ceil(h * heightRatio);
			}

			tiled = svgRender.isTiled();
		}
	}

	/**
	 * Replaces one fill, either a hex colour or a gradient id, with newFill throughout the markup,
	 * then renders and refreshes the colour buttons.
	 */
	public void replaceFillColor(String currentFill, int newFill) {
		try {
			// Alpha is masked off: 0x80336699 becomes "#336699".
			String hexColor = String.format("#%06X", (0xFFFFFF & newFill));
			selectedFill = hexColor;

			// In blend mode 0 a texture is the fill, so it is dropped for the solid colour to
			// show.
			if (textureBlendMode == 0) {
				if (textureDrawable != 0) {
					setTextureBlendDrawable(0);
					textureDrawable = 0;
					textureBitmap = null;
				}
			}

			// A value without "#" is a gradient id. Its gradient element is removed, and the value
			// becomes the url(#id) form that the fills use.
			if (!currentFill.startsWith("#")) {
				DocumentBuilder db = null;
				DocumentBuilderFactory dbF = DocumentBuilderFactory.newInstance();
				dbF.setIgnoringComments(true);
				try {
					db = dbF.newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
				}
				Document doc = null;
				try {
					doc = db.parse(new ByteArrayInputStream(svgData.getBytes(StandardCharsets.UTF_8)));
				} catch (SAXException | IOException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
				}
				doc.getDocumentElement().normalize();
				Node targetNode = elementWithId(doc, currentFill);
				if (targetNode != null) {
					try {
						targetNode.getParentNode().removeChild(targetNode);
					} catch (DOMException e) {
						FirebaseCrashlytics.getInstance().recordException(e);
						e.printStackTrace();
					}
				}
				svgData = documentToString(doc);
				currentFill = "url(#" + currentFill + ")";
			}

			// Three textual forms are replaced: the fill attribute, a style declaration followed
			// by ";", and one that ends the style attribute. Only exact text matches, so "#fff"
			// does not replace "#FFFFFF".
			svgData = svgData.replace("fill=\"" + currentFill + "\"", "fill=\"" + hexColor + "\"");
			svgData = svgData.replace("fill:" + currentFill + ";", "fill:" + hexColor + ";");
			svgData = svgData.replace("fill:" + currentFill + "\"", "fill:" + hexColor + "\"");

			rebuildBitmap();

			updateColorButtons();
			this.invalidate();
		} catch (SVGParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Points the fills that exactly match currentFill in svgString at the gradient gradientId, and
	 * makes that gradient the selection. The result is returned; svgData is left to the caller.
	 */
	public String replaceFillWithUrl(String svgString, String currentFill, String gradientId) {
		String hexColor = "url(#" + gradientId + ")";
		svgString = svgString.replace("fill=\"" + currentFill + "\"", "fill=\"" + hexColor + "\"");
		svgString = svgString.replace("fill:" + currentFill + ";", "fill:" + hexColor + ";");
		svgString = svgString.replace("fill:" + currentFill + "\"", "fill:" + hexColor + "\"");
		selectedFill = gradientId;
		return svgString;
	}

	/**
	 * Serializes the DOM with an identity Transformer; returns null when that fails.
	 */
	public String documentToString(Document doc) {
		try {
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (TransformerException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean setScaleIfValid(float scaleMultiplier) {
		// Takes scaleMultiplier as the new absolute scale, accepted only when both scaled sides
		// are at least half of minTouchSize and below 1.25 times the canvas sides. With
		// minTouchSize 100, a 200-wide logo at 0.2 (40 < 50) is refused.
		if ((getSvgCurrentWidth() * scaleMultiplier >= minTouchSize / 2.0f) && (getSvgCurrentHeight() * scaleMultiplier >= minTouchSize / 2.0f) && (getSvgCurrentWidth() * scaleMultiplier < LogoMakerActivity.canvasWidth * 1.25) && (getSvgCurrentHeight() * scaleMultiplier < LogoMakerActivity.canvasHeight * 1.25))
		{
			scale = scaleMultiplier;
			return true;
		}
		return false;
	}

	@Override
	public boolean isLargeEnough(float scaleMultiplier) {
		// The same bounds as setScaleIfValid, but without storing the scale.
		if ((getSvgCurrentWidth() * scaleMultiplier >= minTouchSize / 2.0f) && (getSvgCurrentHeight() * scaleMultiplier >= minTouchSize / 2.0f) && (getSvgCurrentWidth() * scaleMultiplier < LogoMakerActivity.canvasWidth * 1.25) && (getSvgCurrentHeight() * scaleMultiplier < LogoMakerActivity.canvasHeight * 1.25))
		{
			return true;
		}
		return false;
	}

	/**
	 * Only for a selected object: scans the colours again and rebuilds bottomLayout with one
	 * square button per colour, in HashSet order. fillColor ends as the last hex colour visited.
	 */
	public void updateColorButtons() {
		if (this.isSelected()) {

			getColorsFromSvg();
			LogoMakerActivity logoMakerActivity = (LogoMakerActivity) appContext;

			logoMakerActivity.bottomLayout.removeAllViews();

			int btnSize = (int) appContext.getResources().getDimension(R.dimen.color_btn);

			for (String colorValue : this.getColors()) {
				View rowView;
				rowView = new Button(appContext);

				GradientDrawable cDrawable = new GradientDrawable();
				if (colorValue.startsWith("#")) {
					cDrawable.setColor(parseHexColor(colorValue));
					fillColor = parseHexColor(colorValue);
				} else {
					if (svgRender == null) rebuildBitmap();
					// A gradient id with no GradientDef in the render leaves the button drawable
					// without colours.
					SvgRenderer.GradientDef gradientDef = svgRender.getGradients().get(colorValue);
					if (gradientDef != null) {
						int[] colors = new int[gradientDef.colors.size()];
						for (int i = 0;i < colors.length;i++) {
							colors[i] = (int) gradientDef.colors.get(i);
						}
						cDrawable.setColors(colors);
						if (gradientDef.linear) {
							cDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
						} else {
							cDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
							cDrawable.setGradientRadius(gradientDef.radius);
						}
						cDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
					}
				}
				// update any currently selected color group
				if (selectedFill.equals("") || selectedFill.equals(colorValue)) {
					selectedFill = colorValue;
					cDrawable.setCornerRadius(10);

					cDrawable.setStroke((int) Utils.dpToPx(1), Color.BLACK);

					rowView.setBackground(cDrawable);

					try {
						if (colorValue.startsWith("#")) {
							// The picker is set only when its colour differs.
							if (logoMakerActivity.colorPickerView.getColor() != parseHexColor(colorValue)) {
								logoMakerActivity.colorPickerView.setColor(parseHexColor(colorValue), false);
							}
						} else {
							SvgRenderer.GradientDef gradientDef = svgRender.getGradients().get(colorValue);
							if (gradientDef != null) {
								if (gradientDef.linear) {
									logoMakerActivity.linearGradientButton.setChecked(true);
								} else {
									logoMakerActivity.radialGradientButton.setChecked(true);
								}
								logoMakerActivity.gradientEditor.invalidate();
							}
						}
					} catch (Exception e) {
						FirebaseCrashlytics.getInstance().recordException(e);
						e.printStackTrace();
					}
				} else {
					cDrawable.setCornerRadius(0);
					cDrawable.setStroke(0, Color.BLACK);
					rowView.setBackground(cDrawable);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnSize, btnSize);

				params.setMargins(0, 0, 10, 0);
				rowView.setLayoutParams(params);

				// The listener captures this button's colour, so a click selects that colour.
				rowView.setOnClickListener(v -> selectColor(colorValue, v));
				logoMakerActivity.bottomLayout.addView(rowView);


			}


		}
	}

	/**
	 * Changes the selection, then redraws the buttons and the gradient panel to match it.
	 */
	private void selectColor(String colorValue, View view) {
		selectedFill = colorValue;
		updateColorButtons();
		updateGradientPanel();
	}

	/**
	 * Scans the colours and shows the blend-mode switch. Unless colorsFixed is set, the switch
	 * turns on, and forces mode 1, when there is more than one colour or mode 1 is already in use.
	 */
	public void updateColorPanel() {
		getColorsFromSvg();
		LogoMakerActivity logoMakerActivity = (LogoMakerActivity) appContext;

		// the switch is on when the logo has more than one color or already uses blend mode 1
		if (!colorsFixed) {
			if (this.getColors().size() <= 1 && textureBlendMode != 1) {
				logoMakerActivity.blendModeSwitch.setChecked(false);

			} else {
				logoMakerActivity.blendModeSwitch.setChecked(true);
				textureBlendMode = 1;

			}
		}
		logoMakerActivity.blendModeSwitch.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the colour panel for the selected object. A solid colour or any texture shows the fill
	 * tab; a gradient loads its stops and geometry into the gradient bar and editor. The clear
	 * button appears only for tiled renders.
	 */
	public void updateGradientPanel() {
		if (this.isSelected()) {
			LogoMakerActivity logoMakerActivity = (LogoMakerActivity) appContext;

			logoMakerActivity.hideAllPanels();
			if (tiled) {
				logoMakerActivity.clearButton.setVisibility(View.VISIBLE);
			} else {
				logoMakerActivity.clearButton.setVisibility(View.GONE);
			}

			logoMakerActivity.bottomPanelColorPanel.setVisibility(View.VISIBLE);
			logoMakerActivity.pageIndicator.setText("1/4");
			if (selectedFill.startsWith("#") || textureDrawable != 0) {
				logoMakerActivity.bottomPanelGradientPanel.setVisibility(View.GONE);
				logoMakerActivity.fillTab.setBackgroundColor(appContext.getColor(R.color.tab_selected_color));
				logoMakerActivity.gradientTab.setBackgroundResource(R.drawable.gradient_tab_button_disabled);
			} else {
				if (svgRender == null) rebuildBitmap();
				SvgRenderer.GradientDef gradientDef = svgRender.getGradients().get(selectedFill);
				if (gradientDef != null) {
					int[] colorValues = new int[gradientDef.colors.size()];
					for (int i = 0;i < colorValues.length;i++) {
						colorValues[i] = (int) gradientDef.colors.get(i);
					}
					float[] colorLocations = new float[gradientDef.positions.size()];
					double lMax = 0;
					for (int i = 0;i < colorLocations.length;i++) {
						colorLocations[i] = (float) gradientDef.positions.get(i);
						if (colorLocations[i] > lMax) lMax = colorLocations[i];
					}
					// A transformed gradient has its rectangle mapped through the matrix, and the
					// result overwrites the bounds on the render's GradientDef.
					if (gradientDef.hasTransform) {
						RectF rectF = new RectF(gradientDef.rectLeft, gradientDef.rectTop, gradientDef.rectRight, gradientDef.rectBottom);
						gradientDef.matrix.mapRect(rectF);
						gradientDef.boundsLeft = rectF.left;
						gradientDef.boundsTop = rectF.top;
						gradientDef.boundsRight = rectF.right;
						gradientDef.boundsBottom = rectF.bottom;
					}

					logoMakerActivity.gradientBar.setGradientAsync(colorValues, colorLocations);

					if (gradientDef.linear) {
						// Linear gradients go to the editor as type 1 with their bounds; radial
						// ones as type 2 with the radial box.
						int[] coords = {(int) gradientDef.boundsLeft, (int) gradientDef.boundsTop, (int) gradientDef.boundsRight, (int) gradientDef.boundsBottom};
						logoMakerActivity.gradientEditor.setTypeAndCoords(1, coords);
					} else {
						int[] coords = {(int) gradientDef.radialLeft, (int) gradientDef.radialTop, (int) gradientDef.radialRight, (int) gradientDef.radialBottom};
						logoMakerActivity.gradientEditor.setTypeAndCoords(2, coords);
					}
					logoMakerActivity.gradientBar.setEditor(logoMakerActivity.gradientEditor);
				}
				logoMakerActivity.bottomPanelGradientPanel.setVisibility(View.VISIBLE);
				logoMakerActivity.fillTab.setBackgroundColor(appContext.getColor(R.color.tab_deselected_color));
				logoMakerActivity.gradientTab.setBackgroundResource(R.drawable.gradient_tab_button);
			}
		}
	}

	public HashSet<String> getColors() {
		return colorSet;
	}

	/**
	 * Rebuilds colorSet and colorCounts from three patterns: fill="...", fill:...; and a fill:...
	 * that ends the style attribute. The lazy groups stop at the first closing quote or semicolon.
	 * A value matched by more than one pattern is counted each time.
	 */
	public void getColorsFromSvg() {
		Matcher m;
		colorSet = new HashSet();
		colorCounts = new HashMap();

		//***************** 1. Search for fill="..." attributes
		m = Pattern.compile(java.util.regex.Pattern.quote("fill=\"") + "(.*?)" + java.util.regex.Pattern.quote("\"")).matcher(svgData);
		while (m.find()) {
			String color = m.group(1);
			// Group 1 is part of every match, so it is never null here.
			Objects.requireNonNull(color);
			recordColor(color.replace(";", ""));
		}

		//***************** 2. Search for fill:#FF0000;

		m = Pattern.compile(java.util.regex.Pattern.quote("fill:") + "(.*?)" + java.util.regex.Pattern.quote(";")).matcher(svgData);
		while (m.find()) {
			String color = m.group(1);
			Objects.requireNonNull(color);
			recordColor(color.replace(";", ""));
		}

		//************* 3. search for results similar to: style="fill:#FF0000"
		m = Pattern.compile(java.util.regex.Pattern.quote("fill:") + "(.*?)" + java.util.regex.Pattern.quote("\"")).matcher(svgData);
		while (m.find()) {
			String color = m.group(1);
			Objects.requireNonNull(color);
			recordColor(color.replace(";", ""));
		}
	}


	/**
	 * Reads the #RGB and #RRGGBB colours that isHexColor accepts; #RGB stands for #RRGGBB.
	 */
	public static int parseHexColor(String hex) {
		// "#1a2" becomes "#11aa22". Color.parseColor throws on forms it does not accept.
		if (hex.length() == 4) {
			hex = "#" + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2) + hex.charAt(3) + hex.charAt(3);
		}
		return Color.parseColor(hex);
	}

	private boolean isHexColor(String colStr) {
		Pattern hex = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
		Matcher m = hex.matcher(colStr);
		return m.matches();
	}

	/**
	 * Keeps a hex colour (and counts it) or a gradient reference as its bare id: "url(#g1)" gives
	 * g1. Values such as none or named colours are ignored.
	 */
	private void recordColor(String color) {

		if (color.startsWith("#")) {
			// keep the color and count how often it appears
			if (isHexColor(color)) {
				colorSet.add(color);

				if (colorCounts.containsKey(color)) colorCounts.put(color,
						((int) colorCounts.get(color)) + 1);
				else colorCounts.put(color, 0);
			}

		} else if (color.startsWith("url(#")) {
			colorSet.add(color.substring(5, color.length() - 1));
		}


	}

	public int getLogoID() {
		return logoId;
	}

	public int getLogoType() {
		return logoType;
	}

	public String getSelectedGradientId() {
		// Null when nothing is selected or the selection is a hex colour.
		if (!selectedFill.startsWith("#") && !selectedFill.equals("")) return selectedFill;
		return null;
	}

	public String getSvgData() {
		return svgData;
	}

	public float getSvgSize() {
		// Returns the size value passed to the renderer, not the width in pixels.
		return perspectiveOffset;
	}

	public int getSvgVersion() {
		return svgVersion;
	}

	@Override
	public void setOpacity(int opacity) {
		this.opacity = opacity;
		requestRedraw();
	}

	@Override
	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		requestRedraw();
	}

	@Override
	public void setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius;
		requestRedraw();
	}

	/**
	 * Discards the cached bitmaps and the render, so the next draw renders with the new values; no
	 * invalidate is issued here.
	 */
	private void requestRedraw() {
		recycleBitmaps();
		svgRender = null;
	}

	@Override
	public void setShadowX(int shadowX) {
		this.shadowX = shadowX;
		requestRedraw();
	}

	@Override
	public void setShadowY(int shadowY) {
		this.shadowY = shadowY;
		requestRedraw();
	}

	@Override
	public void setTextureBlendDrawable(Integer textureBlendDrawable) {
		try {
			this.textureBlendDrawable = textureBlendDrawable;
			if (textureFilterType != null && textureFilterType.contains("BLEND")) {
				if (this.textureBlendDrawable == -1) {
					// The base size must be known before the file is scaled to it.
					if (baseWidth == 0) rebuildBitmap();
					blendBitmap = LogoMakerActivity.bitmapCache.get("textureBlend_" + uniqueId + customTextureBlendDrawable + baseWidth);

					if (blendBitmap == null) {
						blendBitmap = BitmapFactory.decodeFile(Utils.resolveImagePath(customTextureBlendDrawable), decodeOptions);
						if (blendBitmap != null) {
							blendBitmap = Bitmap.createScaledBitmap(blendBitmap, baseWidth, baseHeight, true);
							LogoMakerActivity.bitmapCache.put("textureBlend_" + uniqueId + customTextureBlendDrawable + baseWidth, blendBitmap);
						}
					}
				} else if (this.textureBlendDrawable == 0) {
					blendBitmap = null;
				} else if (this.textureBlendDrawable > 0) {
					blendBitmap = LogoMakerActivity.bitmapCache.get("textureBlend_" + uniqueId + this.textureBlendDrawable);

					if (blendBitmap == null) {
						blendBitmap = Utils.loadTextureBitmap(this.textureBlendDrawable, decodeOptions, appContext);

						LogoMakerActivity.bitmapCache.put("textureBlend_" + uniqueId + this.textureBlendDrawable, blendBitmap);
					}
				}
			}
		} catch (Exception | OutOfMemoryError e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void setTextureDrawable(Integer textureDrawable) {
		try {
			this.textureDrawable = textureDrawable;
			if (this.textureDrawable == -1) // custom texture
			{
				if (baseWidth == 0) rebuildBitmap();
				textureBitmap = LogoMakerActivity.bitmapCache.get("texture_" + uniqueId + textureFilterType + customTextureDrawable + textureBlendDrawable + customTextureBlendDrawable + baseWidth);

				if (textureBitmap == null) {
					textureBitmap = BitmapFactory.decodeFile(Utils.resolveImagePath(customTextureDrawable), decodeOptions);
					if (textureBitmap != null) {
						textureBitmap = Bitmap.createScaledBitmap(textureBitmap, (int) (baseWidth / widthRatio), (int) (baseHeight / heightRatio), true);
						applyBlendFilter();
						LogoMakerActivity.bitmapCache.put("texture_" + uniqueId + textureFilterType + customTextureDrawable + textureBlendDrawable + customTextureBlendDrawable + baseWidth, textureBitmap);
					}
				}
			} else if (this.textureDrawable == 0) {
				textureBitmap = null;
			} else if (this.textureDrawable > 0) {

				textureBitmap = LogoMakerActivity.bitmapCache.get("texture_" + uniqueId + textureFilterType + this.textureDrawable + textureBlendDrawable + customTextureBlendDrawable);

				// The library key has no scale in it, so a cached bitmap is only reused at
				// opacityScale 1.
				if (textureBitmap != null && opacityScale != 1) textureBitmap = null;

				if (textureBitmap == null) {
					if (baseWidth == 0) rebuildBitmap();

					if (textureFilterType.contains("BLEND")) {
						textureBitmap = Utils.loadTextureBitmap(this.textureDrawable, decodeOptions, appContext);

						// scale this texture to match baseWidth,height, before the blend filter is applied
						textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseWidth, baseHeight, true);

					} else {
						textureBitmap = Utils.loadTextureBitmap(this.textureDrawable, decodeOptions, appContext);
						if (opacityScale != 1) textureBitmap = Bitmap.createScaledBitmap(textureBitmap, (int) (textureBitmap.getWidth() * opacityScale), (int) (textureBitmap.getHeight() * opacityScale), true);
					}
					applyBlendFilter();
					LogoMakerActivity.bitmapCache.put("texture_" + uniqueId + textureFilterType + this.textureDrawable + textureBlendDrawable + customTextureBlendDrawable, textureBitmap);
				}
			}
		} catch (Exception | OutOfMemoryError e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Builds textureFilter from textureFilterType with blendBitmap as the second image and sets
	 * its intensity. It then draws the filtered result over textureBitmap in place, at
	 * textureFilterOpacity alpha. This also leaves that alpha on the shared outlinePaint.
	 */
	private void applyBlendFilter() {
		try {
			if (textureFilterType != null) {
				textureFilter = FilterFactory.createFilter(appContext, textureFilterType, blendBitmap);
				if (textureFilter != null) {

					if (gpuFilter != null) gpuFilter.destroy();
					gpuFilter = new BitmapFilter();
					gpuFilter.setFilter(textureFilter);

					listener = new FilterFactory.FilterAdjuster(textureFilter);
					listener.setIntensity(textureFilterAdjuster);

					gpuFilter.setImage(textureBitmap);

					outlinePaint.setAlpha(textureFilterOpacity);
					Canvas tempWorkCanvas = new Canvas(textureBitmap);
					tempWorkCanvas.drawBitmap(gpuFilter.getFilteredBitmap(), 0, 0, outlinePaint);
				}
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Writes the editor's gradient into the markup as the selected fill and renders the logo
	 * again.
	 */
	public void applyGradient(GradientBinder.GradientModel gradientModel) {
		try {
			String gradId = getSelectedGradientId();
			// Without a selected gradient, a new "SVG_" id based on the clock is chosen that does
			// not yet appear in the markup. The selected colour's fills, or "#000000" fills when
			// nothing is selected, are pointed at it, and that id becomes the selection.
			if (gradId == null) {
				gradId = "SVG_" + System.currentTimeMillis();
				while (svgData.contains(gradId)) {
					gradId = "SVG_" + System.currentTimeMillis();
				}
				svgData = replaceFillWithUrl(svgData, getSelectedColor(), gradId);
			}
			if (gradId != null) {
				DocumentBuilder db;
				DocumentBuilderFactory dbF = DocumentBuilderFactory.newInstance();
				dbF.setIgnoringComments(true);
				try {
					db = dbF.newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
					db = null;
				}

				try {
					Document doc = db.parse(new ByteArrayInputStream(svgData.getBytes(StandardCharsets.UTF_8)));
					doc.getDocumentElement().normalize();
					// An existing gradient with this id is replaced rather than duplicated.
					Node targetNode = elementWithId(doc, gradId);
					if (targetNode != null) {
						try {
							targetNode.getParentNode().removeChild(targetNode);
						} catch (DOMException e) {
							FirebaseCrashlytics.getInstance().recordException(e);
							e.printStackTrace();
						}
					}
					String elementType = gradientModel.getType() == 2 ? "radialGradient" : "linearGradient";
					Element gradElement = doc.createElement(elementType);
					gradElement.setAttribute("id", gradId);
					if (elementType.equals("linearGradient")) {
						// Coordinates are written as percentages: coords {10,20,90,80} give
						// x1="10%" y1="20%" x2="90%" y2="80%". For radial gradients, coords 0 and
						// 1 are the centre, 2 and 3 the focus, and the radius is the truncated
						// length.
						gradElement.setAttribute("x1", gradientModel.getCoords()[0] + "%");
						gradElement.setAttribute("y1", gradientModel.getCoords()[1] + "%");
						gradElement.setAttribute("x2", gradientModel.getCoords()[2] + "%");
						gradElement.setAttribute("y2", gradientModel.getCoords()[3] + "%");
					} else {
						gradElement.setAttribute("cx", gradientModel.getCoords()[0] + "%");
						gradElement.setAttribute("cy", gradientModel.getCoords()[1] + "%");
						gradElement.setAttribute("r", (int) gradientModel.getLength() + "%");
						gradElement.setAttribute("fx", gradientModel.getCoords()[2] + "%");
						gradElement.setAttribute("fy", gradientModel.getCoords()[3] + "%");
					}
					int[] gradColors = gradientModel.getColors();
					float[] gradPositions = gradientModel.getPositions();
					for (int i = 0;i < gradColors.length;i++) {
						Element stop = doc.createElement("stop");
						stop.setAttribute("offset", String.valueOf(gradPositions[i]));
						// Stop colours drop alpha in the same way as replaceFillColor.
						stop.setAttribute("style", "stop-color:" + String.format("#%06X", (0xFFFFFF & gradColors[i])));
						gradElement.appendChild(stop);
					}

					Node svgElement = doc.getElementsByTagName("svg").item(0);
					// The gradient becomes the root's first child, ahead of the shapes that use
					// it.
					svgElement.insertBefore(gradElement, svgElement.getFirstChild());
					svgData = documentToString(doc);
					// In blend mode 0 a texture would hide the gradient, so both texture layers
					// are cleared.
					if (textureBlendMode == 0 && textureDrawable != 0) {
						setTextureBlendDrawable(0);
						setTextureDrawable(0);
					}
					rebuildBitmap();
					updateColorButtons();
				} catch (SAXException | IOException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}
}
