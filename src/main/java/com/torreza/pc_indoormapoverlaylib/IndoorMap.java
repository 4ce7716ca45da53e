/*
 * Shows an indoor map as a FrameLayout that stacks, from bottom to top, the overlay layer 0
 * bitmap, the marker views, the overlay layer 1 bitmap and the arrow views. The camera is held as
 * a map-space center, scale and rotation. PrepareMatrix turns these into the map-to-screen
 * transform that draws overlays into oversized bitmaps and places markers and arrows. Touch
 * gestures do not redraw anything; they edit a separate rotate-scale, translation and limit matrix
 * whose product moves the views already on screen. On finger up, recalc folds that product back
 * into center, scale and rotation, and animates back into the map bounds when needed. Redraw
 * requests are batched by wantUpdate into one pass posted on the main looper.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONObject;

public final class IndoorMap extends FrameLayout {
	/**
	 * When true, init adds an "EVALUATION" label at the bottom left.
	 */
	private boolean m_eval = false;

    /**
     * Camera state in map units: the map point shown at the view center, pixels per map unit, and
     * rotation in radians. m_hasCenter stays false until setMatrixParams, and the three redraw
     * methods and screen2World do nothing until then.
     */
    private Mathe.MapPoint m_center;
    private boolean m_hasCenter;
    private double m_scale;
    private double m_rotation;

    /**
     * Exactly two overlay layers, created in init. Index 0 is drawn below the marker views and
     * index 1 above them but below the arrows.
     */
    private List<Ov> m_ovs;
    private FrameLayout m_annotationsParent;

    /**
     * One overlay layer: its overlays and the ImageView that shows their rendered bitmap. Adding
     * an overlay clears m_sorted, so redrawOverlays sorts the list before drawing.
     */
    private static class Ov {
        List<MyOverlay> m_overlays = new ArrayList<>();
        ImageView m_overlayView;
        boolean m_sorted = true;

        Ov(Context context) {
        	m_overlayView = new ImageView(context);
        	FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	m_overlayView.setLayoutParams(lp1);
        	// The MATRIX scale type lets updateAll move the rendered bitmap with setImageMatrix
        	// during gestures without redrawing it.
        	m_overlayView.setScaleType(ImageView.ScaleType.MATRIX);
        }
    }
    
    /**
     * m_annotations is sorted lazily. Adding a marker or changing a callout's z index clears
     * m_sortedAnnotations, and ensureAnnotationsSorted sorts the list before its order is relied
     * on. Only markers near the screen have a view in m_viewsForAnnotations.
     */
    private boolean m_sortedAnnotations;
    private ArrayList<Marker> m_annotations;
    private ArrayList<Arrows> m_arrows;
    private HashMap<Marker, MyAnnotationView> m_viewsForAnnotations;
    private HashMap<Arrows, List<MyArrowView>> m_viewsForArrows;

    /**
     * Gesture transform in screen pixels, applied on top of the camera transform;
     * getResultingMatrix combines m_rotScale, then m_translation, then m_limit. When a second
     * finger lands, m_savedRotScale snapshots m_rotScale, and the origin, distance and angle
     * fields record the fingers at that moment, so each move can rebuild m_rotScale from them.
     */
    private PointF m_translation;
    private Matrix m_rotScale;
    /**
     * Extra screen transform that LimitUpdate animates to reach a clamped or requested camera;
     * setMatrixParams resets it to identity.
     */
    private Matrix m_limit;
    private Matrix m_savedRotScale;
    private PointF m_scaleOrigin;
    private double m_lastAngle;
    private float m_lastScale;
    private float m_distOrigin;
    private double m_angleOrigin;
    private Matrix m_resultingMatrix;
    /**
     * Empty bounds turn off clamping in recalc. m_maxScale caps the scale there and defaults to
     * zoom 21, which Zoom2Scale_ turns into about 2.0.
     */
    private Mathe.MapRect m_mapBounds;
    private double m_maxScale;

    /**
     * The callout view is a child of the callouted marker's view, and the two references are
     * always cleared together.
     */
    private View m_calloutView;
    private Marker m_calloutedAnnotation;

    // params controlled by the Map:
    private int m_arrowWidth;
    private int m_arrowHeight;
    private int m_arrowColor;
	private float m_arrowStep0Delta; // per 2 sec
	private float m_arrowStep; // step length
	/**
	 * These sizes are read only when a callout is built, so a change applies to the next callout.
	 */
	private float m_calloutTitleFontSize;
	private float m_calloutSubtitleFontSize;

    private IMap.OnLongPressListener m_onLongPressListener;
    private IMap.OnShortClickListener m_onShortClickListener;
    private IMap.OnCalloutClickListener m_onCalloutClickListener;
    private GoogleMap.OnCameraChangeListener m_onCameraChangeListener;

    /**
     * m_havePressPos stays true from ACTION_DOWN until the touch turns into a drag, gets a second
     * finger, is cancelled or fires a long press. ACTION_UP treats the touch as a tap only while
     * it is still set. m_pointerPos tracks up to two fingers, with null for an absent finger.
     */
    private boolean m_havePressPos;
    private PointF m_pressPos;
    private PointF[] m_pointerPos;

    /**
     * Finger distances below this many pixels are not used for scaling. m_distOrigin is raised to
     * at least this value, so the scale ratio never divides by a tiny distance.
     */
    private static final float s_minDist = 10;

    /**
     * The handler posts to the main looper, so batched updates, the arrow tick, the long press and
     * LimitUpdate all run there.
     */
    private Handler m_handler;
    private LimitUpdate m_limitUpdate;

    /**
     * Animates m_limit over 250 ms toward the target given by setAnimation, re-posting itself on
     * every handler pass; at 100 ms, p is 0.4. The last pass applies p = 1, shows the arrows again
     * and calls recalc(false), which folds the reached pose into center, scale and rotation
     * without clamping again.
     */
    private class LimitUpdate {
        private static final long s_duration = 250; // msec
        private Mathe.MatrixInterpolator m_interpolator;
        private long m_startTime;
        private Runnable m_limiter;
        
        LimitUpdate() {
            m_interpolator = new  Mathe.MatrixInterpolator();

            m_limiter = new Runnable() {
                @Override
                public void run() {
                    long curTime = System.currentTimeMillis();
                    long delta = curTime - m_startTime;
                    if (delta < s_duration) {
                        float p = delta / (float)s_duration;
                        m_interpolator.get(p, m_limit);
                        updateAll();
                        // A post with no delay repeats the step on the next looper pass until 250
                        // ms have passed.
                        m_handler.post(m_limiter);
                    }
                    else {
                        m_interpolator.get(1, m_limit);
                        m_arrowsParent.setVisibility(VISIBLE);
                        updateAll();
                        recalc(false);
                    }
                }
            };
        }
        /**
         * Runs the first step at once, so m_limit starts changing within the calling pass.
         */
        void start(Matrix m) {
            m_interpolator.setMatrix(m);
            m_startTime = System.currentTimeMillis();
            m_limiter.run();
        }
    }

    /**
     * Bit flags that wantUpdate ORs into m_flag. Each names one redraw step, and the posted pass
     * runs them in the order they are declared.
     */
    private final static int FLAG_WANT_REDRAW_OVERLAYS_0 = 1;
    private final static int FLAG_WANT_REDRAW_OVERLAYS_1 = 2;
    private final static int FLAG_WANT_REDRAW_ANNOTATIONS = 4;
    private final static int FLAG_WANT_REDRAW_ARROWS = 8;
    private final static int FLAG_WANT_UPDATE_ANNOTATIONS_VISIBILITY = 16;
    private int m_flag;
    Runnable m_arrowsUpdater;
    
    /**
     * All fields must be set before init, which reads m_ovs and the arrow step values;
     * m_arrowStep0 starts at 0.
     */
    IndoorMap(Context context) {
        super(context);

        m_center = new Mathe.MapPoint(0);
        m_hasCenter = false;
        m_scale = 1;
        m_rotation = 0;

        m_ovs = new ArrayList<>(2);
        
        m_sortedAnnotations = true;
        m_annotations = new ArrayList<>();
        m_arrows = new ArrayList<>();
        m_viewsForAnnotations = new HashMap<>();
        m_viewsForArrows = new HashMap<>();

        m_translation = new PointF();
        m_rotScale = new Matrix();
        m_limit = new Matrix();
        m_savedRotScale = new Matrix();
        m_scaleOrigin = new PointF();

        m_lastScale = 1;
        m_resultingMatrix = new Matrix();
        m_mapBounds = new Mathe.MapRect();
        m_maxScale = Zoom2Scale_(21); // max zoom by default
        
        m_arrowWidth = 16;
        m_arrowHeight = 20;
        m_arrowColor = Color.GREEN;
        m_arrowStep0Delta = 16; // per 2 sec
        m_arrowStep = 80; // step length
        m_calloutTitleFontSize = 16;
        m_calloutSubtitleFontSize = 14;

        m_pressPos = new PointF();
        m_pointerPos = new PointF[2];
        m_limitUpdate = new LimitUpdate();

        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single arrow tick chain, because init already started one that
        // re-posts itself.
        m_handler.removeCallbacks(m_arrowsUpdater);
        m_handler.postDelayed(m_arrowsUpdater, 2000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the arrow tick so it does not keep re-posting while the view is detached.
        m_handler.removeCallbacks(m_arrowsUpdater);
        super.onDetachedFromWindow();
    }

    public final void setMaxZoom(double maxZoom) {
    	// Takes effect at the next recalc with limits; the current scale is not changed.
    	m_maxScale = Zoom2Scale_(maxZoom);
    }
    
    /**
     * Builds a wrap-content label with the given padding on every side and the given layout
     * gravity.
     */
    private static TextView CreateEval_(Context context, int padding, int layout_gravity) {
        TextView e1 = new TextView(context);
        FrameLayout.LayoutParams lpe1 = new FrameLayout.LayoutParams(-2, -2);
        lpe1.gravity = layout_gravity;
        e1.setLayoutParams(lpe1);
        e1.setText("EVALUATION");
        e1.setTextColor(Color.WHITE);
        e1.setBackgroundColor(0xffd3d3d3);
        e1.setTypeface(null, Typeface.BOLD);
        e1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        e1.setPadding(padding, padding, padding, padding);
        return e1;
    }
    
    private void init() {
        // init must run once; m_ovs has to be empty so that exactly two layers are added.
        Assert.assertTrue(m_ovs.isEmpty());
        for (int i = 0; i < 2; ++i) {
            // background, between two layers of annotations:
        	m_ovs.add(new Ov(getContext()));
        }
        m_handler = new Handler(Looper.getMainLooper());
        m_arrowsUpdater = new Runnable() {
            public void run() {
                // The arrow phase moves back by m_arrowStep0Delta every 2 seconds and wraps into
                // [0, m_arrowStep). For example, 0 - 16 + 80 gives 64 with the defaults. The
                // updater re-posts itself from construction until the view leaves the window.
                m_arrowStep0 -= m_arrowStep0Delta;
                while (m_arrowStep0 < 0) {
                    m_arrowStep0 += m_arrowStep;
                }
                redrawArrows();
                m_handler.postDelayed(m_arrowsUpdater, 2000);
            }
        };
        // Running it here, before m_arrowsParent exists, is harmless only because m_hasCenter is
        // still false, so redrawArrows returns before reading m_arrowsParent. The call also starts
        // the 2-second chain.
        m_arrowsUpdater.run();
        
        this.setBackgroundColor(Color.WHITE);
        // Child order sets drawing order: layer 0 bitmap, marker views, layer 1 bitmap, arrow
        // views, then the optional label on top.
        this.addView(m_ovs.get(0).m_overlayView);
        m_annotationsParent = new FrameLayout(this.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_annotationsParent.setLayoutParams(lp);
        this.addView(m_annotationsParent);
        this.addView(m_ovs.get(1).m_overlayView);
        m_arrowsParent = new FrameLayout(this.getContext());
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_arrowsParent.setLayoutParams(lp1);
        this.addView(m_arrowsParent);

        if (m_eval) {
	        float scale = getResources().getDisplayMetrics().density;
	        int padding = Math.round(4 * scale);
	        TextView e1 = CreateEval_(getContext(), padding, Gravity.LEFT | Gravity.BOTTOM);
	        this.addView(e1);
        }
    }

    /**
     * Overlay bitmaps are twice the view size on each axis, capped at 2048 pixels, so panning
     * during a gesture reveals content that is already drawn. For example, 600 gives 1200, while
     * 1500 gives 2048 rather than 3000.
     */
    private static int Ext_(int v) {
    	// sure, it's not expanded for rotated axis
    	return Math.min((int)(v * 2.0f), 2048);
    }

    /**
     * Builds the map-to-screen transform: shift by minus the center, scale, rotate about the
     * origin, then move to the middle of a w by h area. With center (100, 50), scale 2, rotation 0
     * and a 600 by 400 area, map point (110, 50) becomes (10, 0), then (20, 0), then (320, 200).
     */
    private static Mathe.MyMatrix PrepareMatrix(int w, int h, Mathe.MapPoint center, double scale, double rotation) {
    	Mathe.MyMatrix matrix = Mathe.MyMatrix.MakeTranslation(-center.x, -center.y);
    	Mathe.MyMatrix.MakeScale(scale).multiply(matrix, matrix);
    	Mathe.MyMatrix.MakeRotation(rotation).multiply(matrix, matrix);
    	Mathe.MyMatrix.MakeTranslation(w * .5, h * .5).multiply(matrix, matrix);

    	return matrix;
    }

    private Mathe.MyMatrix prepareMatrix(int w, int h) {
    	return PrepareMatrix(w, h, m_center, m_scale, m_rotation);
    }

    /**
     * Renders one layer into a new bitmap sized by Ext_, using a camera matrix built for the
     * bitmap size so the camera center lands at the bitmap center. The ImageView is then sized to
     * the bitmap and placed so that its center matches the view center, with an identity image
     * matrix that updateAll replaces during the next gesture.
     */
    private void redrawOverlays(int layer) {
    	if (m_hasCenter) {
            int w = this.getWidth();
            int h = this.getHeight();
            
            int ww = Ext_(w);
            int hh = Ext_(h);

            Bitmap bm = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            Paint paint = new Paint();
            Mathe.MyMatrix theMatrix = prepareMatrix(ww, hh);

            Ov ov = m_ovs.get(layer);
            if (!ov.m_sorted) {
            	Collections.sort(ov.m_overlays);
            	ov.m_sorted = true;
            }
            for (MyOverlay overlay : ov.m_overlays) {
                overlay.draw(canvas, paint, theMatrix);
            }
            ImageView oview = ov.m_overlayView;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)oview.getLayoutParams();
            lp.width = ww;
            lp.height = hh;
            oview.setLayoutParams(lp);
            // With a 600-pixel-wide view and a 1200-pixel bitmap, the overlay view sits at x =
            // -300.
            oview.setX((w - ww) * .5f);
            oview.setY((h - hh) * .5f);
            oview.setImageBitmap(bm);
            oview.setImageMatrix(Mathe.IdentityMatrix);
        }
    }

    /**
     * Filled triangle pointing up: the apex is at the top center and the base runs along the
     * bottom edge.
     */
    private static Bitmap CreateArrowBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        Path path = new Path();
        path.moveTo(width * .5f, 0);
        path.lineTo(0, height);
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);

        return bitmap;
    }
    
    private FrameLayout m_arrowsParent;
    private float m_arrowStep0;
    private Bitmap m_arrowBitmap;
    
    /**
     * Skipped while m_arrowsParent is hidden during a LimitUpdate animation. The arrow bitmap is
     * built lazily and rebuilt after setArrowParams clears it. Each Arrows gets its own view list,
     * created on first use and handed to Arrows.redraw with the current phase and step.
     */
    private void redrawArrows() {
    	if (m_hasCenter && m_arrowsParent.getVisibility() == VISIBLE) {
    		if (m_arrowBitmap == null) {
    			m_arrowBitmap = CreateArrowBitmap(m_arrowWidth, m_arrowHeight, m_arrowColor);
    		}
    		int w = this.getWidth();
    		int h = this.getHeight();
    		Mathe.MyMatrix matrix = prepareMatrix(w, h);
    		Matrix resm = getResultingMatrix();
    		
    		for (Arrows arrows : m_arrows) {
    			List<MyArrowView> views = m_viewsForArrows.get(arrows);
    			if (views == null) {
    				views = new ArrayList<>();
    				m_viewsForArrows.put(arrows, views);
    			}
    			arrows.redraw(matrix, resm, m_arrowsParent, views, m_arrowBitmap, m_arrowStep0, m_arrowStep);
    		}
    	}
    }

    /**
     * Creates a view for each marker whose on-screen pin rectangle meets rc1, built from the
     * extended size, and drops the view of any marker that no longer meets it. Every kept view is
     * re-added so the child order follows the sorted marker list. Kept views go into
     * m_visibleAnnotations, which updateAll moves during gestures, and the pass ends by
     * recomputing visibility.
     */
    private void redrawAnnotations() {
        if (m_hasCenter) {
            ensureAnnotationsSorted();
            int w = this.getWidth();
            int h = this.getHeight();
            int ww = Ext_(w);
            int hh = Ext_(h);
            Mathe.MyMatrix matrix = prepareMatrix(w, h);
            RectF rc1 = new RectF((w - ww) * .5f, (h - hh) * .5f, ww, hh);
            RectF rc2 = new RectF();
            Matrix resm = getResultingMatrix();
            PointF c = new PointF();
            for (Marker annotation: m_annotations) {
                MyAnnotationView imv = m_viewsForAnnotations.get(annotation);
                
                matrix.transformF(annotation.m_coord, c);

                Manager.PinInfo pinInfo = annotation.m_pinInfo;
				Bitmap bm = pinInfo.m_bitmap;
				int bw = bm.getWidth();
				int bh = bm.getHeight();
				float bw2 = bw * .5f;
				float bh2 = bh * .5f;
                float xOffset = pinInfo.m_xOffset;
                float yOffset = pinInfo.m_yOffset;
                // Pin rectangle centered on the projected point and shifted by the pin offsets.
                rc2.set(c.x - bw2 + xOffset, c.y - bh2 + yOffset, c.x + bw2 + xOffset, c.y + bh2 + yOffset);
                boolean rectsIntersect = RectF.intersects(rc1, rc2);
                // The two sides are equal only when the view's existence disagrees with the test:
                // a marker with no view that now intersects gets one, and a marker with a view
                // that no longer intersects loses it.
                if ((imv == null) == rectsIntersect) {
                    if (rectsIntersect) {
                        imv = new MyAnnotationView(getContext(), bw2 - xOffset, bh2 - yOffset);
    
                        ImageView iv = new ImageView(getContext());
                        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(bw, bh);
                        iv.setLayoutParams(llp);
                        iv.setImageBitmap(bm);
    
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        imv.setLayoutParams(lp);
                        imv.addView(iv);
                        m_viewsForAnnotations.put(annotation, imv);
                    }
                    else {
                    	m_viewsForAnnotations.remove(annotation);
                    	m_annotationsParent.removeView(imv);
                    	m_visibleAnnotations.remove(imv);
    
                        imv = null;
                    }
                }
                if (imv != null) {
	                // Removing and re-adding moves the view to the end of the children, so after
	                // the loop, markers later in sorted order draw on top.
	                m_annotationsParent.removeView(imv);
	                m_annotationsParent.addView(imv);
	                imv.update(c, resm);
	                m_visibleAnnotations.add(imv);
                }
            }
            updateAnnotationsVisibility();
        }
    }

    private void ensureAnnotationsSorted() {
        // Sorting only when flagged avoids re-sorting on every pass; the order comes from Marker's
        // natural ordering.
        if (!m_sortedAnnotations) {
            Collections.sort(m_annotations);
            m_sortedAnnotations = true;
        }
    }

    /**
     * Screen rectangle of a marker's pin, built around the center its view reports, with the same
     * half sizes and pin offsets as in redrawAnnotations.
     */
    private static void GetAnnotationRect(Marker mi, MyAnnotationView miv, RectF res) {
        PointF ci = miv.getCenter();
        Manager.PinInfo pinInfo = mi.m_pinInfo;
        Bitmap bmi = pinInfo.m_bitmap;
        float xOffset = pinInfo.m_xOffset;
        float yOffset = pinInfo.m_yOffset;
        float biw2 = bmi.getWidth()*.5f;
        float bih2 = bmi.getHeight()*.5f;
        res.set(ci.x - biw2 + xOffset, ci.y - bih2 + yOffset, ci.x + biw2 + xOffset, ci.y + bih2 + yOffset);
    }

    /**
     * z carries the marker's current minimum and maximum zoom into the callback and carries the
     * callback's values back, which are written to the marker. Visibility is recomputed once,
     * after all markers.
     */
    public void setZoomLevels(Manager manager, Manager.SetZoomLevelsCallback callback) {
    	float []z = new float[2];
        for (Marker m : m_annotations) {
        	Manager.MyAnnotationObj ao = manager.getAnnotationObject(new MarkerMyMarker(m));
        	// Only annotation objects with a nonzero type and a nonnegative feature index reach
        	// the callback; a type of 1 is passed as isIcon.
        	if (ao != null && ao.m_type != Manager.s_thisIsNone) {
            	int fi = ao.m_location.m_featureIndex;
                if (fi >= 0) {
                	String mapLayer = manager.mapLayerForFeature(fi);
                	JSONObject props = manager.propsForFeature(fi);
        	        boolean isIcon = ao.m_type == Manager.s_thisIsIcon;
                	z[0] = m.m_minZoomLevel;
                	z[1] = m.m_maxZoomLevel;
                	// return new zoom level via z!
                	callback.onMarker(mapLayer, props, isIcon, z);
                	m.m_minZoomLevel = z[0];
                	m.m_maxZoomLevel = z[1];
                }
        	}
        }
        updateAnnotationsVisibility();
    }

    private HashSet<MyAnnotationView> m_visibleAnnotations = new HashSet<>(); // m_annotationsParent contains more views

    /**
     * First hides markers whose zoom range excludes the current zoom, then hides overlapped lower
     * markers, and finally sets each existing view to VISIBLE or INVISIBLE. A marker hidden by
     * overlap is skipped as an outer marker, so it hides nothing. For example, if 2 overlaps 1 and
     * 1 overlaps 0 but 2 misses 0, marker 2 hides 1 and marker 0 stays visible.
     */
    private void updateAnnotationsVisibility() {
        ensureAnnotationsSorted();
        int n = m_annotations.size();
    	// A scale of about 2.0 gives about zoom 21.
    	float zoomLevel = (float)Scale2Zoom_(m_scale);

		for (Marker m : m_annotations) {
			m.m_hidden = m.m_minZoomLevel > zoomLevel || zoomLevel > m.m_maxZoomLevel;
		}
        RectF recti = new RectF();
        RectF rectj = new RectF();
        // Markers with higher indices are drawn on top and hide the overlapping
        // lower ones; always visible markers take no part in this check
        for (int i = n - 1;  i >= 0; --i) {
            Marker mi = m_annotations.get(i);
            if (mi.m_hidden || mi.m_alwaysVisible) {
                continue;
            }
            MyAnnotationView miv = m_viewsForAnnotations.get(mi);
            if (miv == null) {
                continue;
            }

            GetAnnotationRect(mi, miv, recti);
            
            for (int j = i - 1; j >= 0; --j) {
                Marker mj = m_annotations.get(j);
                if (mj.m_hidden || mj.m_alwaysVisible) {
                    continue;
                }
                MyAnnotationView mjv = m_viewsForAnnotations.get(mj);
                if (mjv == null) {
                    continue;
                }
                
                GetAnnotationRect(mj, mjv, rectj);
                
                if (RectF.intersects(recti, rectj)) {
                    mj.m_hidden = true;
                }
            }
        }

        for (Marker m : m_annotations) {
        	MyAnnotationView mv = m_viewsForAnnotations.get(m);
        	if (mv != null) {
            	mv.setVisibility(m.m_hidden ? INVISIBLE : VISIBLE);
        	}
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Assert.assertEquals(w, this.getWidth());
        Assert.assertEquals(h, this.getHeight());
        wantUpdate(FLAG_WANT_REDRAW_OVERLAYS_0 | FLAG_WANT_REDRAW_OVERLAYS_1 | 
			FLAG_WANT_REDRAW_ANNOTATIONS | FLAG_WANT_REDRAW_ARROWS);
    }

	/**
	 * Adds the polygon to overlay layer 0 and marks that layer unsorted, so the next redraw sorts
	 * it before drawing.
	 */
	final Polygon addPolygon(IndoorPolygonOptions options, List<Utils.MyLineString> rings, int layer) {
        Polygon polygon = new Polygon(this, options, rings, layer);
        Ov ov;
        ov = m_ovs.get(0);
        ov.m_overlays.add(polygon);
        ov.m_sorted = false;
        wantUpdate(FLAG_WANT_REDRAW_OVERLAYS_0);
        return polygon;
	}

	/**
	 * Any layer other than 0 requests a layer 1 redraw, and m_ovs.get(layer) needs layer to be 0
	 * or 1.
	 */
	final Polyline addPolyline(IndoorPolylineOptions options, List<Mathe.MapPoint> points, int layer) {
        Polyline polyline;
        polyline = new Polyline(this, options, points, layer);
        Ov ov;
        ov = m_ovs.get(layer);
        ov.m_overlays.add(polyline);
        ov.m_sorted = false;
        wantUpdate(layer == 0 ? FLAG_WANT_REDRAW_OVERLAYS_0 : FLAG_WANT_REDRAW_OVERLAYS_1);
        return polyline;
	}

    final void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
        m_onCameraChangeListener = listener;
    }

    final void setOnLongPressListener(IMap.OnLongPressListener listener) {
        m_onLongPressListener = listener;
    }

    final void setOnShortClickListener(IMap.OnShortClickListener listener) {
        m_onShortClickListener = listener;
    }

    final void setOnCalloutClickListener(IMap.OnCalloutClickListener listener) {
        m_onCalloutClickListener = listener;
    }

    /**
     * With immediately set, the view is made in this call; otherwise it is made in the next
     * batched pass. Either way the list is flagged for sorting.
     */
    final Marker addMarker(float zOrder, Mathe.MapPoint coord, Manager.PinInfo pi, String title, String subtitle,
    		boolean alwaysVisible, float minZoomLevel, float maxZoomLevel, boolean immediately) {
        Marker marker = new Marker(this, zOrder, coord, pi, title, subtitle, alwaysVisible, minZoomLevel, maxZoomLevel);
        m_annotations.add(marker);
        m_sortedAnnotations = false;
        if (immediately) {
            redrawAnnotations();
        }
        else {
            wantUpdate(FLAG_WANT_REDRAW_ANNOTATIONS);
        }
        return marker;
    }

    /**
     * Removal keeps the remaining order, so the sorted flag is left as it is.
     */
    final void removeOverlay(MyOverlay overlay, int layer) {
        Ov ov = m_ovs.get(layer);
        ov.m_overlays.remove(overlay);
        wantUpdate(layer == 0 ? FLAG_WANT_REDRAW_OVERLAYS_0 : FLAG_WANT_REDRAW_OVERLAYS_1);
    }
        
    /**
     * Removing the callouted marker also forgets its callout view, which leaves along with the
     * marker's view. Only a marker that had a view triggers a visibility pass, because markers
     * without views take no part in the overlap check.
     */
    final void removeAnnotation(Marker marker) {
    	if (marker == m_calloutedAnnotation) {
    		m_calloutedAnnotation = null;
    		m_calloutView = null;
    	}
    	m_annotations.remove(marker);
        MyAnnotationView iv = m_viewsForAnnotations.get(marker);
        if (iv != null) {
        	m_viewsForAnnotations.remove(marker);
        	m_annotationsParent.removeView(iv);
        	m_visibleAnnotations.remove(iv);
            wantUpdate(FLAG_WANT_UPDATE_ANNOTATIONS_VISIBILITY);
        }
    }
        
    final Arrows addArrows(float zOrder, List<Mathe.MapPoint> coords) {
    	Arrows arrows = new Arrows(this, zOrder, coords);
        m_arrows.add(arrows);
        wantUpdate(FLAG_WANT_REDRAW_ARROWS);
    	return arrows;
    }
    
    /**
     * The arrow views are removed directly; no redraw is requested, since other arrows are not
     * affected.
     */
    final void removeArrows(Arrows arrows) {
    	m_arrows.remove(arrows);
    	List<MyArrowView> lv = m_viewsForArrows.get(arrows);
    	if (lv != null) {
        	m_viewsForArrows.remove(arrows);
        	for (MyArrowView v : lv) {
        		m_arrowsParent.removeView(v);
        	}
    	}
    }
    
    // collects the requested updates and runs them once on the next handler pass
    private void wantUpdate(int flag) {
    	// m_flag is zero only when no pass is pending, so only the first request after a pass
    	// posts a runnable, and later ones just add bits. The runnable clears m_flag before
    	// running the steps, so requests made during a pass post a new one.
    	boolean runned = m_flag == 0;
        m_flag |= flag;
        if (runned) {
        	Runnable r = new Runnable() {
        		public void run() {
        			int flag = m_flag;
        			m_flag = 0;
        			if ((flag & FLAG_WANT_REDRAW_OVERLAYS_0) != 0) {
        				redrawOverlays(0);
        			}
        			if ((flag & FLAG_WANT_REDRAW_OVERLAYS_1) != 0) {
        				redrawOverlays(1);
        			}
        			if ((flag & FLAG_WANT_REDRAW_ANNOTATIONS) != 0) {
        				redrawAnnotations();
        			}
        			if ((flag & FLAG_WANT_REDRAW_ARROWS) != 0) {
    	    			redrawArrows();
        			}
        			if ((flag & FLAG_WANT_UPDATE_ANNOTATIONS_VISIBILITY) != 0) {
        				updateAnnotationsVisibility();
        			}
        		}
        	};
        	m_handler.post(r);
        }
    }

    /**
     * Commits a new camera and resets the gesture, limit and pinch state, so after the batched
     * redraw the screen content comes only from the new parameters. Scale is kept at 0.01 or more.
     */
    final void setMatrixParams(Mathe.MapPoint center, double scale, double rotation) {
        m_hasCenter = true;
        m_center.set(center);
        m_scale = Math.max(scale, 0.01);
        m_rotation = rotation;
        m_limit.reset();
        m_translation.set(0, 0);
        m_rotScale.reset();
        m_savedRotScale.reset();
        m_lastAngle = 0;
        m_lastScale = 1;
        wantUpdate(FLAG_WANT_REDRAW_OVERLAYS_0 | FLAG_WANT_REDRAW_OVERLAYS_1 |
			FLAG_WANT_REDRAW_ANNOTATIONS | FLAG_WANT_REDRAW_ARROWS);
    }

    /**
     * Read only by recalc(true); setting bounds does not move the view.
     */
    final void setMapBounds(Mathe.MapRect rect) {
    	m_mapBounds.set(rect);
	}

    private static final double s_log2Inv = 1 / Math.log(2);

    /**
     * Scale2Zoom_ and Zoom2Scale_ are inverses: 0.7111111111111111 is 256/360 and
     * 1.3411045873823517e-6 is about 1/745654. For example, zoom 21 gives 2^21 * 256 / 360 /
     * 745654, which is about 2.0.
     */
    static double Scale2Zoom_(double scale) {// (for google API)
		return Math.log(360.0 * scale * 745654.0 / 256.0) * s_log2Inv;
	}

    static double Zoom2Scale_(double zoom) {// (for google API)
    	return Math.pow(2.0, zoom) * 0.7111111111111111 * 1.3411045873823517e-6;
	}

	/**
	 * Tilt is always 0 and the bearing is the rotation in degrees; a gesture not yet committed by
	 * recalc is not included.
	 */
	final IndoorCameraPosition getCameraPosition() {
    	float zoom = (float)Scale2Zoom_(m_scale);
		return new IndoorCameraPosition(Mathe.LatLngFromMapPoint(m_center), zoom, 0, (float)Math.toDegrees(m_rotation));
	}

	// useful for zoom to object, we don't change rotation
	final void setVisibleMapRect(Mathe.MapRect rect, boolean animated) {
    	Mathe.MapPoint center = new Mathe.MapPoint(0);
		rect.getCenter(center);
		// Fits the larger side of the rectangle into the smaller side of the view.
		double scale = Math.min(this.getWidth(), this.getHeight()) / Math.max(rect.w, rect.h);
		if (!animated) {
			setMatrixParams(center, scale, m_rotation);
		}
		else {
			setAnimation(center.x, center.y, scale, m_rotation);
		}
	}

    final void setCameraPosition(IndoorCameraPosition cp, boolean animated) {
    	Mathe.MapPoint center = new Mathe.MapPoint(0);
    	Mathe.MapPointFromLatLng(cp.target, center);
    	double scale = Zoom2Scale_(cp.zoom);
        // Bearing arrives in degrees and the camera keeps radians.
        double r = Math.toRadians(cp.bearing);
        
		if (!animated) {
	        setMatrixParams(center, scale, r);
		}
		else {
			setAnimation(center.x, center.y, scale, r);
		}
    }

    /**
     * Linear part of the camera transform, scale times rotation, without translation.
     */
    private static void CalcM(double scale, double rotation, Mathe.MyMatrix ret) {
    	Mathe.MyMatrix.MakeScale(scale).multiply(Mathe.MyMatrix.MakeRotation(rotation), ret);
    }

    /**
     * Inverts the full screen mapping. It removes the gesture translation and linear part from the
     * screen point, makes the point relative to the view center, applies the inverse of scale and
     * rotation, and adds the camera center. If m1 is given, it receives the gesture's linear part
     * times the camera's, which is the scale and rotation the screen shows now. Returns false
     * before any center is set.
     */
    private boolean screen2World(PointF v, Mathe.MapPoint wp, Mathe.MyMatrix m1) {
    	if (!m_hasCenter) {
    		return false;
    	}
    	
    	Mathe.MyMatrix m = new Mathe.MyMatrix(0);

        CalcM(m_scale, m_rotation, m);
       	Matrix r = getResultingMatrix();
       	Matrix af = new Matrix();
       	PointF tran = new PointF();
       	Mathe.Split(r, af, tran);
       	Mathe.MyMatrix a = new Mathe.MyMatrix(af);
       	if (m1 != null) {
       		a.multiply(m, m1);
       	}

        Mathe.MyMatrix mInv = new Mathe.MyMatrix(0);
        boolean ret = m.invert(mInv);
        Assert.assertTrue(ret);
        Matrix aInv = new Matrix();
       	Assert.assertTrue(af.invert(aInv));

        int w = getWidth();
        int h = getHeight();
        // With no gesture applied, m_center maps to this screen center.
        PointF cs = new PointF(w * .5f, h * .5f);
        PointF delta = new PointF(v.x - tran.x, v.y - tran.y);
        PointF aDelta = new PointF();
       	Mathe.Transform(aInv, delta, aDelta);
        Mathe.Sub(aDelta, cs, delta);
        Mathe.MapPoint p = mInv.transform(new Mathe.MapPoint(delta));
        wp.set(m_center.x + p.x, m_center.y + p.y);
       	return true;
    }

    /**
     * Computes the limit matrix that, applied after the current gesture transform, makes the
     * screen show the camera (nx, ny, nscale, nrotation), then animates m_limit toward it. Its
     * linear part is the new scale-rotation times the inverses of the current camera's and the
     * gesture's linear parts. Its translation is solved so the new center lands on the view
     * center. Arrows stay hidden until LimitUpdate finishes.
     */
    private void setAnimation(double nx, double ny, double nscale, double nrotation) {
    	int w = getWidth();
    	int h = getHeight();

    	Mathe.MyMatrix mm = new Mathe.MyMatrix(0);
        CalcM(m_scale, m_rotation, mm);
        Mathe.MyMatrix mm1 = new Mathe.MyMatrix(0);
        CalcM(nscale, nrotation, mm1);
        Mathe.MyMatrix mmInv = new Mathe.MyMatrix(0);
        boolean ret = mm.invert(mmInv);
        Assert.assertTrue(ret);

    	Matrix rm = getResultingMatrix();
        Matrix A = new Matrix();
        PointF b = new PointF();
    	Mathe.Split(rm, A, b);

    	Matrix limit = new Matrix();
        Mathe.MyMatrix A1 = new Mathe.MyMatrix(0);
        Matrix A_inv = new Matrix();
       	Assert.assertTrue(A.invert(A_inv));
       	mm1.multiply(mmInv, A1);
       	A1.multiply(new Mathe.MyMatrix(A_inv), A1);
       	Mathe.Set(A1, limit);
       	
    	PointF t = new PointF();
       	Mathe.Transform(A_inv, b, t);

       	Mathe.MapPoint b1 = new Mathe.MapPoint(w * .5 + t.x, h * .5 + t.y);
        
       	b1 = mmInv.transform(b1);
       	b1.x = m_center.x - nx - b1.x;
       	b1.y = m_center.y - ny - b1.y;
       	b1 = mm1.transform(b1);
       	b1.x += w * .5;
       	b1.y += h * .5;
       	limit.postTranslate((float)b1.x, (float)b1.y);
       	
        m_arrowsParent.setVisibility(INVISIBLE);
       	m_limitUpdate.start(limit);
    }

    /**
     * Reads the camera the screen currently shows via screen2World at the view center. With limits
     * and non-empty bounds, scale is clamped to [min(w, h) / diagonal, m_maxScale], or set to the
     * minimum if that exceeds the maximum. The center is clamped to a square around the bounds
     * center with half-side equal to half the diagonal. Any change animates there instead of
     * committing: diagonal 1000 in a 1000 by 1800 view gives minScale 1.0, so scale 0.5 animates
     * to 1.0.
     */
    private void recalc(boolean withLimits) {
    	if (m_hasCenter) {
        	Mathe.MapPoint newCenter = new Mathe.MapPoint(0);
	        int w = this.getWidth();
	        int h = this.getHeight();
	        PointF cs = new PointF(w * .5f, h * .5f);
	        Mathe.MyMatrix m1 = new Mathe.MyMatrix(0);

	        // The return value is not needed because m_hasCenter is already true here.
	        screen2World(cs, newCenter, m1);

	        double newScale = m1.getScale();

	    	double newRotation = m1.getRotation();
	    	
	        if (!m_mapBounds.isEmpty() && withLimits) {
		    	int minSize = Math.min(w, h);
		        double d = m_mapBounds.getDiagonal();
		        double r = d * .5;

		        Mathe.MapPoint mapCenter = new Mathe.MapPoint(0);
		        m_mapBounds.getCenter(mapCenter);

		        double minScale = minSize / d;
		        double newNewScale = (minScale <= m_maxScale) ? Mathe.Clamp(newScale, minScale, m_maxScale) : minScale;
		        double newX = Mathe.Clamp(newCenter.x, mapCenter.x - r, mapCenter.x + r);
		        double newY = Mathe.Clamp(newCenter.y, mapCenter.y - r, mapCenter.y + r);

		        if (newX != newCenter.x || newY != newCenter.y || newNewScale != newScale) {
		            setAnimation(newX, newY, newNewScale, newRotation);
		            return;
		        }
	        }
	        setMatrixParams(newCenter, newScale, newRotation);
    	}
    }

    /**
     * Returns -1 without two fingers, which fails the s_minDist test in ACTION_MOVE.
     */
    private float calcDist() {
        if (m_pointerPos[0] != null && m_pointerPos[1] != null) {
            float dx = m_pointerPos[1].x - m_pointerPos[0].x;
            float dy = m_pointerPos[1].y - m_pointerPos[0].y;
            return (float)Math.sqrt(dx * dx + dy * dy);
        }
        return -1;
    }

    /**
     * -10 means no angle; atan2 stays within about ±3.14, so callers test for >= -5.
     */
    private double calcAngle() {
        if (m_pointerPos[0] != null && m_pointerPos[1] != null) {
            float dx = m_pointerPos[1].x - m_pointerPos[0].x;
            float dy = m_pointerPos[1].y - m_pointerPos[0].y;
            return Math.atan2(dy, dx);
        }
        return -10;
    }

    /**
     * Average position of the tracked fingers; at least one must be present.
     */
    private void calcMoveCenter(PointF ret) {
        int n = 0;
        float x = 0;
        float y = 0;
        for (int i = 0 ; i < 2; ++i) {
            if (m_pointerPos[i] != null) {
                ++n;
                x += m_pointerPos[i].x;
                y += m_pointerPos[i].y;
            }
        }
        Assert.assertTrue(n > 0);
        x /= n;
        y /= n;
        ret.set(x, y);
    }

    /**
     * Rebuilds and returns the same shared Matrix on every call, so the next call overwrites
     * whatever a caller did to it. updateAll relies on this when it shifts the matrix for the
     * overlays after the marker and arrow views have been updated with it.
     */
    private Matrix getResultingMatrix() {
        m_resultingMatrix.set(m_rotScale);
        m_resultingMatrix.postTranslate(m_translation.x, m_translation.y);
        m_resultingMatrix.postConcat(m_limit);
        return m_resultingMatrix;
    }

    /**
     * Returns a - b after a has been adjusted by Mathe.NearestAngle against b.
     */
    static double DeltaAngle_(double a, double b) {
    	double a1 = Mathe.NearestAngle(a, b);
    	return a1 - b;
    }

    /**
     * Moves all shown content by the current gesture matrix without redrawing. Marker and arrow
     * views get the matrix directly, and the overlay image matrix gets it converted to the overlay
     * view's coordinates.
     */
    private void updateAll() {
        int w = this.getWidth();
        int h = this.getHeight();
        int ww = Ext_(w);
        int hh = Ext_(h);
        Matrix resm = getResultingMatrix();
        for (MyAnnotationView iv : m_visibleAnnotations) {
            iv.update(resm);
        }
        
        for (List<MyArrowView> list : m_viewsForArrows.values()) {
            for (MyArrowView view : list) {
            	view.update(resm);
            }
        }

        // the overlay bitmaps are larger than the view, shift the matrix by the extension
        Matrix A = new Matrix();
        PointF b = new PointF();
    	Mathe.Split(resm, A, b);
    	// The overlay view starts ksi left of and above the screen, so its image matrix must be
    	// M'(q) = A q + b + ksi - A ksi, and b is reused to hold A ksi. With w = 600 and ww =
    	// 1200, ksi.x is 300.
    	PointF ksi = new PointF((ww - w) * .5f, (hh - h) * .5f);
    	Mathe.Transform(A, ksi, b);
    	resm.postTranslate(ksi.x - b.x, ksi.y - b.y);
        
        for (Ov ov : m_ovs) {
            ov.m_overlayView.setImageMatrix(resm);
        }
    }
    
    /**
     * Clearing the bitmap makes the next redrawArrows build one with the new size and color. No
     * redraw is requested, so the change shows at the next arrow tick or redraw.
     */
    public void setArrowParams(int width, int height, int color, float stepDelta, float step) {
    	m_arrowWidth = width;
    	m_arrowHeight = height;
    	m_arrowColor = color;
    	m_arrowStep0Delta = stepDelta;
    	m_arrowStep = step;
    	m_arrowBitmap = null;
    }
    
    public void setCalloutFontSize(float titleSize, float subtitleSize) {
    	m_calloutTitleFontSize = titleSize;
    	m_calloutSubtitleFontSize = subtitleSize;
    }

    /**
     * Only a marker with a visible view can get a callout; otherwise nothing changes.
     */
    public void selectAnnotation(Marker mi) {
        MyAnnotationView imv = m_viewsForAnnotations.get(mi);
        if (imv != null && imv.getVisibility() == VISIBLE) {
	    	makeCalloutedAnnotation(mi, imv);
        }
    }

    /**
     * Does nothing when mi already holds the callout. Otherwise the previous marker loses its
     * 10000 z boost, its callout and its shifted layout, and mi gets a new callout if it has a
     * title. redrawAnnotations then re-sorts and re-stacks the views so the boosted marker is on
     * top.
     */
    private void makeCalloutedAnnotation(Marker mi, MyAnnotationView imv) {
        if (mi != m_calloutedAnnotation) {
            Matrix resm = getResultingMatrix();
            if (m_calloutedAnnotation != null) {
                m_calloutedAnnotation.deltaZIndex(-10000);
                m_sortedAnnotations = false;
                MyAnnotationView vo = m_viewsForAnnotations.get(m_calloutedAnnotation);
                if (vo != null) {
                    vo.removeView(m_calloutView);

                    Manager.PinInfo pinInfo = m_calloutedAnnotation.m_pinInfo;
    				Bitmap bitmap = pinInfo.m_bitmap;
    				int bw = bitmap.getWidth();
    				int bh = bitmap.getHeight();
    				float bw2 = bw * .5f;
    				float bh2 = bh * .5f;
                    float xOffset = pinInfo.m_xOffset;
                    float yOffset = pinInfo.m_yOffset;
                    // Restores the half sizes given to the view when redrawAnnotations created it.
                    vo.m_width2 = bw2 - xOffset;
                    vo.m_height2 = bh2 - yOffset;
                    View imageView = vo.getChildAt(0);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                    lp.topMargin = 0;
                    lp.leftMargin = 0;
                    imageView.setLayoutParams(lp);
                	vo.update(resm);
                }
                m_calloutedAnnotation = null;
                m_calloutView = null;
        	}
            
	        // A marker without a title ends up with no callout, but the previous callout is still
	        // cleared.
	        if (mi.m_title != null && !mi.m_title.isEmpty()) {
                Bitmap bm = Utils.CreateBitmapForText(mi.m_title, m_calloutTitleFontSize, Color.BLACK, mi.m_subtitle, m_calloutSubtitleFontSize, 0, 0, 0);
	            m_calloutView = new CalloutView(getContext(), bm);
	            m_calloutView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    if (m_onCalloutClickListener != null && m_calloutedAnnotation != null) {
	                        m_onCalloutClickListener.onCalloutClick(new MarkerMyMarker(m_calloutedAnnotation));
	                    }
	                }
	            });
	
	            m_calloutedAnnotation = mi;
	            m_calloutedAnnotation.deltaZIndex(10000);
	            m_sortedAnnotations = false;
	            imv.addView(m_calloutView);
	
	            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)m_calloutView.getLayoutParams();
	            // The callout is centered horizontally on the pin's callout point with its bottom
	            // edge on that point. Any part that would fall left of or above the view's origin
	            // is moved onto the pin image instead. With calloutX 10 and width 100, cLeft is
	            // -40, so the callout's left margin is 0, the image's is 40, and m_width2 grows by
	            // 40 to keep the anchor on the map point.
	            float cLeft = mi.m_pinInfo.m_calloutX - llp.width * .5f;
	            float cTop = mi.m_pinInfo.m_calloutY - llp.height;
	            float zeroX = Math.min(cLeft, 0);
	            float zeroY = Math.min(cTop, 0);
	            llp.leftMargin = Math.round(cLeft - zeroX);
	            llp.topMargin = Math.round(cTop - zeroY);
	            m_calloutView.setLayoutParams(llp);
	
	            View imageView = imv.getChildAt(0);
	            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
	            lp.leftMargin = Math.round(-zeroX);
	            lp.topMargin = Math.round(-zeroY);
	            imageView.setLayoutParams(lp);
	            
	            imv.m_width2 -= zeroX;
	            imv.m_height2 -= zeroY;
	            imv.update(resm);
	        }
	        redrawAnnotations();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) { 
        int action = ev.getActionMasked();
         
        switch (action) {
            case MotionEvent.ACTION_DOWN: { //0:
                float x = ev.getX();
                float y = ev.getY();
                m_pointerPos[0] = new PointF(x, y);
                m_pressPos.set(x, y);
                m_havePressPos = true;
                // The long press fires after the system timeout unless ACTION_UP, ACTION_CANCEL, a
                // second finger, or moving beyond the threshold removes it first.
                m_handler.postDelayed(m_longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            }
            case MotionEvent.ACTION_UP: {// 1:
                m_handler.removeCallbacks(m_longPressRunnable);
                if (m_havePressPos) {
                	// process annotations callout
                    ensureAnnotationsSorted();
                    float scale = getResources().getDisplayMetrics().density;
                    // pixel-size lengths are inaccurate in this interface, use dip
                    float minSize = 25 * scale;
                    RectF ar = new RectF();
                    // reversed to keep higher indices on the top:
                    int i = m_annotations.size() - 1;
                    for ( ; i >= 0; --i) {
                        Marker mi = m_annotations.get(i);
                        MyAnnotationView imv = m_viewsForAnnotations.get(mi);
                        if (imv != null && imv.getVisibility() == VISIBLE) {
                            GetAnnotationRect(mi, imv, ar);
                            // Negative insets enlarge pins smaller than minSize up to minSize: a
                            // 40-pixel-wide pin with minSize 50 is inset by -5 on each side.
                            // Larger pins keep their size.
                            ar.inset(Math.min((ar.width() - minSize) * .5f, 0), Math.min((ar.height() - minSize) * .5f, 0));
                            if (ar.contains(m_pressPos.x, m_pressPos.y)) {
                            	makeCalloutedAnnotation(mi, imv);
                                break;
                            }
                        }
                    }
                    // i is -1 only when no pin was hit, so a tap on empty map removes any callout.
                    if (i == -1) {
                        if (m_calloutedAnnotation != null) {
                            m_calloutedAnnotation.deltaZIndex(-10000);
                            m_sortedAnnotations = false;
                            MyAnnotationView vo = m_viewsForAnnotations.get(m_calloutedAnnotation);
                            if (vo != null) {
                                vo.removeView(m_calloutView);
                                Manager.PinInfo pinInfo = m_calloutedAnnotation.m_pinInfo;
	            				Bitmap bitmap = pinInfo.m_bitmap;
	            				int bw = bitmap.getWidth();
	            				int bh = bitmap.getHeight();
	            				float bw2 = bw * .5f;
	            				float bh2 = bh * .5f;
	                            float xOffset = pinInfo.m_xOffset;
	                            float yOffset = pinInfo.m_yOffset;
	                            vo.m_width2 = bw2 - xOffset;
	                            vo.m_height2 = bh2 - yOffset;
	                            View imageView = vo.getChildAt(0);
	                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
	                            lp.topMargin = 0;
	                            lp.leftMargin = 0;
	                            imageView.setLayoutParams(lp);
	                        	vo.update(getResultingMatrix());
	                        }
                            m_calloutedAnnotation = null;
                            redrawAnnotations();
                        }
                        m_calloutView = null;
                    }

                    // The short click is reported even when the same tap also opened a callout.
                    if (m_onShortClickListener != null) {
                        Mathe.MapPoint wp = new Mathe.MapPoint(0);
                        if (screen2World(m_pressPos, wp, null)) {
                            m_onShortClickListener.onShortClick(wp);
                        }
                    }
                }
                else {
                    // Not a tap: commits the pan, pinch or rotate, clamped to the map bounds. This
                    // branch also runs after a long press, because the long press clears
                    // m_havePressPos.
                    recalc(true);
                }
                m_pointerPos[0] = null;
                m_pointerPos[1] = null;
                break;
            }
            case MotionEvent.ACTION_CANCEL: { // 3:
                m_handler.removeCallbacks(m_longPressRunnable);
                m_havePressPos = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: { // 2:
                // touch from another finger may be moved here!
                if (m_havePressPos) {
                    Assert.assertEquals(ev.getPointerCount(), 1);
                    if (ev.getPointerId(0) != 0) {
                        break;
                    }
                    m_pointerPos[0].set(ev.getX(0), ev.getY(0));
                    // A small movement keeps the press and does not pan. A larger one ends the
                    // press, and this same event then starts the pan.
                    if (Mathe.Dist2(m_pointerPos[0], m_pressPos) > 50) {
                        m_handler.removeCallbacks(m_longPressRunnable);
                        m_havePressPos = false;
                    }
                    else {
                        break;
                    }
                }
                int numPointers = ev.getPointerCount();
                boolean needUpdate = false;
                // system driver decides again about active pointers
                PointF oldCenter = new PointF();
                // oldCenter uses positions from the previous event, so the translation equals the
                // movement of the finger centroid between events.
                calcMoveCenter(oldCenter);
                for (int i = 0; i < numPointers; ++i) {
                    int index = ev.getPointerId(i);
                    // Only pointer ids 0 and 1 that already have a tracked position are followed.
                    if (index < 2 && m_pointerPos[index] != null) {
                        m_pointerPos[index].set(ev.getX(i), ev.getY(i));
                        needUpdate = true;
                    }
                }
                if (needUpdate) {
                    PointF center = new PointF();
                    calcMoveCenter(center);

                    float dx = center.x - oldCenter.x;
                    float dy = center.y - oldCenter.y;
                    m_translation.offset(dx, dy);

                    float dist = calcDist();
                    // For example, fingers 100 pixels apart at landing and 150 now give a scale of
                    // 1.5.
                    if (dist >= s_minDist) {
                        m_lastScale = dist / m_distOrigin;
                    }

                    // rotation is lost until second finger is detected
                    double angle = calcAngle();
                    if (angle >= -5 && m_angleOrigin >= -5) { // < -5 - invalid
                        m_lastAngle = DeltaAngle_(angle, m_angleOrigin);
                    }

                    // Rebuilt from the snapshot on every move, so scale and angle are totals since
                    // the second finger landed, not per-event steps, and both are applied around
                    // m_scaleOrigin.
                    m_rotScale.set(m_savedRotScale);
                    m_rotScale.postScale(m_lastScale, m_lastScale, m_scaleOrigin.x, m_scaleOrigin.y);
                    m_rotScale.postRotate((float) Math.toDegrees(m_lastAngle), m_scaleOrigin.x, m_scaleOrigin.y);

                    updateAll();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: { //5:
                m_handler.removeCallbacks(m_longPressRunnable);
                m_havePressPos = false;
                int actionIndex = ev.getActionIndex();
                // A new finger resets the pinch reference: the current rotScale is saved, and
                // scale and angle restart from the finger positions at this moment.
                if (actionIndex < 2) {
                    m_pointerPos[actionIndex] = new PointF(ev.getX(actionIndex), ev.getY(actionIndex));
                    m_savedRotScale.set(m_rotScale);
                    calcMoveCenter(m_scaleOrigin);
                    m_distOrigin = calcDist();
                    m_angleOrigin = calcAngle();
                    m_lastAngle = 0;
                    m_lastScale = 1;
                    m_distOrigin = Math.max(m_distOrigin, s_minDist);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: { // 6:
                int actionIndex = ev.getActionIndex();
                if (actionIndex < 2) {
                    // Later moves average only the remaining finger, so panning continues with one
                    // finger.
                    m_pointerPos[actionIndex] = null;
                }
                break;
            }
        }
        
        return true;
    }

    /**
     * Fires only while the press is still pending. Clearing m_havePressPos makes the following
     * ACTION_UP skip the tap path.
     */
    private final Runnable m_longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_onLongPressListener != null && m_havePressPos) {
                m_havePressPos = false;
                Mathe.MapPoint wp = new Mathe.MapPoint(0);
                boolean ret = screen2World(m_pressPos, wp, null);
                if (ret) {
                    m_onLongPressListener.onLongPress(wp);
                }
            }
        }
    };

}
