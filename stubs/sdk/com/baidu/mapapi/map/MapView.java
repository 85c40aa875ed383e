package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView, the map renderer (the SDK and its map tiles are not
 * available here). It draws a plain placeholder map: a grid on a plain ground, scaled so that
 * everything its BaiduMap holds fits (markers, lines, the user's position, the info window's
 * point). Markers are image views a tap on which goes to the marker listener; the info window's
 * view stands above its point.
 */
public class MapView extends FrameLayout {
	private static final double MIN_SPAN = 0.01;

	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// The projection of the last layout: the centre and the pixels per degree.
	private double mCenterLat, mCenterLng, mScale;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFEDE9DF);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** The SDK's calls from the activity's onResume, onPause and onDestroy; the placeholder has nothing to pause or release. */
	public final void onResume() {
	}

	public final void onPause() {
	}

	public final void onDestroy() {
	}

	/** Rebuilds the marker and info window views after the map changed. */
	void refresh() {
		removeAllViews();
		for (Overlay overlay : mMap.mOverlays) {
			if (overlay instanceof Marker) {
				final Marker marker = (Marker) overlay;
				ImageView image = new ImageView(getContext());
				if (marker.mIcon != null)
					image.setImageResource(marker.mIcon.mResourceId);
				image.setTag(marker);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mMap.onMarkerTapped(marker);
					}
				});
				addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}
		InfoWindow window = mMap.mInfoWindow;
		if (window != null && window.mView != null) {
			if (window.mView.getParent() != null)
				((ViewGroup) window.mView.getParent()).removeView(window.mView);
			addView(window.mView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
		invalidate();
	}

	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (Overlay overlay : mMap.mOverlays) {
			if (overlay instanceof Marker)
				points.add(((Marker) overlay).mPosition);
			else if (overlay instanceof Polyline)
				points.addAll(((Polyline) overlay).mPoints);
		}
		if (mMap.mMyLocationEnabled && mMap.mMyLocationData != null)
			points.add(new LatLng(mMap.mMyLocationData.latitude, mMap.mMyLocationData.longitude));
		if (mMap.mInfoWindow != null)
			points.add(mMap.mInfoWindow.mPosition);
		return points;
	}

	private void project(int width, int height) {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		List<LatLng> points = points();
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		if (points.isEmpty()) {
			minLat = maxLat = minLng = maxLng = 0;
		}
		mCenterLat = (minLat + maxLat) / 2;
		mCenterLng = (minLng + maxLng) / 2;
		// A margin of a fifth of the view on each side keeps markers and their windows inside.
		double spanLat = Math.max(maxLat - minLat, MIN_SPAN), spanLng = Math.max(maxLng - minLng, MIN_SPAN);
		mScale = Math.min(width * 0.6 / spanLng, height * 0.6 / spanLat);
	}

	private float x(LatLng p) {
		return (float) (getWidth() / 2.0 + (p.longitude - mCenterLng) * mScale);
	}

	private float y(LatLng p) {
		return (float) (getHeight() / 2.0 - (p.latitude - mCenterLat) * mScale);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		project(right - left, bottom - top);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int cx, bottomY;
			if (child.getTag() instanceof Marker) {
				LatLng p = ((Marker) child.getTag()).mPosition;
				cx = Math.round(x(p));
				bottomY = Math.round(y(p));
			} else {
				InfoWindow window = mMap.mInfoWindow;
				cx = Math.round(x(window.mPosition));
				bottomY = Math.round(y(window.mPosition)) + window.mYOffset;
			}
			child.layout(cx - w / 2, bottomY - h, cx - w / 2 + w, bottomY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFD5D0C3);
		mPaint.setStrokeWidth(density);
		float step = 40 * density;
		for (float gx = 0; gx < getWidth(); gx += step)
			canvas.drawLine(gx, 0, gx, getHeight(), mPaint);
		for (float gy = 0; gy < getHeight(); gy += step)
			canvas.drawLine(0, gy, getWidth(), gy, mPaint);

		for (Overlay overlay : mMap.mOverlays) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				mPaint.setColor(line.mColor);
				mPaint.setStrokeWidth(line.mWidth);
				for (int i = 1; i < line.mPoints.size(); i++) {
					LatLng a = line.mPoints.get(i - 1), b = line.mPoints.get(i);
					canvas.drawLine(x(a), y(a), x(b), y(b), mPaint);
				}
			}
		}

		if (mMap.mMyLocationEnabled && mMap.mMyLocationData != null) {
			LatLng me = new LatLng(mMap.mMyLocationData.latitude, mMap.mMyLocationData.longitude);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFF3385FF);
			canvas.drawCircle(x(me), y(me), 6 * density, mPaint);
		}
	}
}
