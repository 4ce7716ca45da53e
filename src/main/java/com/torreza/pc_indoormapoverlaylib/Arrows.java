/*
 * Draws direction arrows along a polyline of map points as a row of bitmap image views. The
 * constructor stores the points and precomputes one length per segment. redraw walks the segments
 * from the last point back to the first and places an arrow at a fixed spacing. It then reuses,
 * adds or removes views in the caller's list so that the list ends with exactly one view per
 * arrow. Each arrow is positioned and rotated through SetLayerByPP_, and remove hands the object
 * back to the owning IndoorMap.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class Arrows extends MyZOrdered {
	private IndoorMap m_mapView;
	
	List<Mathe.MapPoint> m_coords;
	/**
	 * m_lengths[i] is the square root of Mathe.Dist2 between point i and point i+1. It stays null
	 * for fewer than two points, and redraw then never reads it because its loop starts at size-2.
	 */
	double[] m_lengths; 
	
	Arrows(IndoorMap mapView, float zOrder, List<Mathe.MapPoint> coords) {
		super(zOrder);
		m_mapView = mapView;
		m_coords = coords;
		int n = m_coords.size();
		if (n > 1) {
			m_lengths = new double[n-1];
			for (int i = 0; i < n-1; i++)
				m_lengths[i] = Math.sqrt(Mathe.Dist2(m_coords.get(i), m_coords.get(i+1)));
		}
	}

	
	public final void remove()
	{		
		m_mapView.removeArrows(this);
	}
	
	private void removeTail(int from, List<MyArrowView> views, ViewGroup parent) {
		int n = views.size();
		// Views are detached from the parent before the sublist is cleared, because the loop reads
		// them from that list.
		Assert.assertTrue(from <= views.size());
		for (int i = from; i < n; i++) {
			View view = views.get(i);
			parent.removeView(view);
		}
		views.subList(from, n).clear();
	}
	
	private static void SetLayerByPP_(MyArrowView view, PP_ p, List<Mathe.MapPoint> pts, double[] lns,
			Mathe.MyMatrix matrix, Matrix resm) {
		int idx = p.m_index;
		Mathe.MapPoint pCur = pts.get(idx);
		Mathe.MapPoint pNext = pts.get(idx+1);
		double dx = pNext.x - pCur.x, dy = pNext.y - pCur.y;
		double space = p.m_distFromStart;
		double lnsInv = 1.0 / lns[idx];
		// ksi is the fraction of the segment covered, so the arrow head lies that far from pCur
		// toward pNext; for example, distance 3 on a segment of length 5 gives ksi 0.6.
		double ksi = space * lnsInv;
		double arrowHeadX = pCur.x + dx * ksi, arrowHeadY = pCur.y + dy * ksi;		
		
		PointF c = matrix.transformF(arrowHeadX, arrowHeadY);
		Mathe.MyMatrix matrixNoTranslation = matrix.removeTranslation();
		PointF dir = matrixNoTranslation.transformF(dx, dy); // a direction vector must not be translated
		// A quarter turn is added to the direction angle before it is passed to the view.
		double angle = Math.atan2(dir.y, dir.x)+Math.PI/2;
		view.update(c, angle, resm);
	}
	public final void redraw(Mathe.MyMatrix matrix, Matrix resm, ViewGroup parent, List<MyArrowView> views, Bitmap bm, double arrowStep0, double arrowStep) {
		// Both step sizes are divided by the combined scale of matrix and resm, so the spacing in
		// map units shrinks as the scale grows.
		double scaleInv = 1.0 / (matrix.getScale()*Mathe.GetScale(resm));
		ArrayList<PP_> pp = new ArrayList<PP_>();
		double delta = arrowStep0*scaleInv;
		double step = arrowStep*scaleInv;
		int numPoints = m_coords.size();
		// delta is the distance still to go before the next arrow, and any leftover length carries
		// into the preceding segment. For example, lengths 10 and 5 with delta 2 and step 4 give
		// (1,3); delta 1 then carries over, and segment 0 yields (0,9), (0,5) and (0,1), each 4
		// apart along the path.
		for (int i = numPoints - 2; i >= 0; i--) {
			double ls = m_lengths[i];
			while (ls >= delta) {
				ls -= delta;
				delta = step;
				pp.add(new PP_(i, ls));
			}
			if (ls >= 0)
				delta -= ls;
		}
		
        int npp = pp.size();
        
        int ac = views.size();
        // Surplus views are dropped first, so that no more views remain than positions.
        if (npp < ac) {
	        removeTail(npp, views, parent);
	        Assert.assertEquals(views.size(), npp);
	        ac = npp;
		}
        int j;
		for (j = 0; j < ac; j++) {
            MyArrowView view = views.get(j);
            SetLayerByPP_(view, pp.get(j), m_coords, m_lengths, matrix, resm);
        }
		
		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		float bmWidth2 = bmWidth*0.5f;
		
		// New views are created only for positions beyond the reused ones. Each is sized to the
		// bitmap and added to both the list and parent.
		for (; j < npp; j++) {
            MyArrowView view = new MyArrowView(parent.getContext(), bmWidth2);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bmWidth, bmHeight);			
            view.setLayoutParams(lp);
            view.setImageBitmap(bm);
            views.add(view);
            parent.addView(view);
            SetLayerByPP_(view, pp.get(j), m_coords, m_lengths, matrix, resm);
		}
	}




	
	/**
	 * Arrow position: a segment index and the distance from that segment's start point.
	 */
	private static class PP_ {
		PP_(int index, double distFromStart) {m_index = index; m_distFromStart = distFromStart;}
		int m_index; double m_distFromStart;
	}

	
}
