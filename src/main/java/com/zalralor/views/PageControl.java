/*
 * Draws a row of round page dots and highlights the current one. setPageCount discards every dot,
 * rebuilds the two shared oval drawables and adds one dot per page, each an ImageView wrapped in a
 * padded FrameLayout, then re-applies the stored current page; setCurrentPage moves the highlight
 * by swapping backgrounds. The current page survives a count change, but it is only highlighted
 * while it stays below the count.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

public class PageControl extends LinearLayout {
	public static final String TAG = PageControl.class.getName();

	private Context	mContext;

	/**
	 * One instance of each drawable is shared as the background of every dot in that state.
	 */
	private Drawable					activeDrawable;
	private Drawable					inactiveDrawable;
	private List<ImageView>	indicators	= new ArrayList<>();
	private int pageCount		= 0;
	private int currentPage		= 0;

	private int indicatorSize	= Utils.pix( 7 );

	public PageControl( Context c ) {
		super( c );
		mContext = c;
	}

	public PageControl( Context c, AttributeSet attrs ) {
		super( c, attrs );
		mContext = c;
	}

	private void initIndicators() {
		// Clearing both the list and the child views keeps indicators.get(i) matching the i-th
		// FrameLayout when setPageCount adds them again.
		indicators.clear();
		this.removeAllViews();

		activeDrawable = new ShapeDrawable();
		inactiveDrawable = new ShapeDrawable();

		//Set the drawable bound
		activeDrawable.setBounds( 0, 0, indicatorSize, indicatorSize );
		inactiveDrawable.setBounds( 0, 0, indicatorSize, indicatorSize );

		//Set the drawable shape
		Shape activeShape = new OvalShape();
		activeShape.resize( indicatorSize, indicatorSize );
		Shape inactiveShape = new OvalShape();
		inactiveShape.resize( indicatorSize, indicatorSize );

		//Set drawable color
		((ShapeDrawable)activeDrawable).getPaint().setColor( Color.WHITE );
		((ShapeDrawable)inactiveDrawable).getPaint().setColor( Color.DKGRAY );

		//Set drawable alpha
		activeDrawable.setAlpha(175);
		inactiveDrawable.setAlpha(150);

		((ShapeDrawable)activeDrawable).setShape(activeShape);
		((ShapeDrawable)inactiveDrawable).setShape(inactiveShape);
	}

	public void setPageCount( int pageCount ) {
		this.pageCount = pageCount;
		this.initIndicators();

		for( int i = 0; i < pageCount; i++ ) {
			indicators.add( new ImageView( mContext ) );
			indicators.get( i ).setLayoutParams( new LayoutParams( indicatorSize, indicatorSize ));
			indicators.get( i ).setBackground( inactiveDrawable );

			int verticalPadding		= Utils.pix(5);
			int horizontalPadding	= Utils.pix(7);

			FrameLayout fl = new FrameLayout( mContext );
			fl.setPadding( horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			fl.addView( indicators.get(i) );

			this.addView( fl );
		}

		// With currentPage 2 and a new count of 2, nothing is highlighted and currentPage stays 2
		// until a later setCurrentPage below the count.
		setCurrentPage( currentPage );
	}

	public void setCurrentPage( int page ) {
		// Pages at or past the count are ignored, leaving the old highlight in place.
		if( page < pageCount ) {
			// The previous page may lie past a reduced count; its dot is gone then.
			if( this.currentPage < pageCount )
				indicators.get( this.currentPage ).setBackground( inactiveDrawable );
			this.currentPage = page;
			indicators.get( this.currentPage ).setBackground( activeDrawable );
		}
	}
}
