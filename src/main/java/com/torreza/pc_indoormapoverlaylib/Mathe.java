package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;

/**
 * Map geometry in double precision. Map points are spherical-Mercator points with y growing to
 * the south, like screen y: the world is 360 * 745654 map points wide, the constants of
 * IndoorMap.Zoom2Scale_. MyMatrix has the layout and rotation sign of android.graphics.Matrix.
 */
public final class Mathe {
	private Mathe() {}

	/**
	 * Width and height of the square world in map points: 360 * 745654 = 268435440.
	 */
	private static final double s_worldSize = 360.0 * 745654.0;
	private static final double s_earthRadius = 6378137.0; // metres

	/**
	 * Shared instance; it must not be modified, or every user sees the change.
	 */
	static final Matrix IdentityMatrix = new Matrix();

	public static class MapPoint {
		public double x, y;

		/**
		 * The int argument only selects this overload, which starts at the origin.
		 */
		public MapPoint(int dummy) {}
		public MapPoint(double x, double y) {this.x = x; this.y = y;}
		public MapPoint(MapPoint p) {set(p);}
		public MapPoint(PointF p) {set(p.x, p.y);}

		public void set(MapPoint p) {set(p.x, p.y);}
		public void set(double x, double y) {this.x = x; this.y = y;}

		/**
		 * out = this - p.
		 */
		public void subtract(MapPoint p, MapPoint out) {out.set(x - p.x, y - p.y);}
	}

	/**
	 * Axis-aligned rectangle; new MapRect() is the null rect, which include and union replace by
	 * what they add.
	 */
	public static class MapRect {
		/**
		 * w = h = -1 marks the null rect; a single included point gives w = h = 0, which is not
		 * empty.
		 */
		public double x, y, w = -1, h = -1;

		public MapRect() {}

		public boolean isEmpty() {return w < 0;}

		public void set(MapRect r) {x = r.x; y = r.y; w = r.w; h = r.h;}

		public void include(MapPoint p) {
			if (isEmpty()) {
				x = p.x; y = p.y; w = 0; h = 0;
			}
			else {
				// The far corner is taken before x and y move, since x + w and y + h read the old
				// origin.
				double x1 = Math.max(x + w, p.x), y1 = Math.max(y + h, p.y);
				x = Math.min(x, p.x); y = Math.min(y, p.y);
				w = x1 - x; h = y1 - y;
			}
		}

		public void union(MapRect r) {
			if (!r.isEmpty()) {
				// Two opposite corners are enough to cover the whole of r.
				include(new MapPoint(r.x, r.y));
				include(new MapPoint(r.x + r.w, r.y + r.h));
			}
		}

		public boolean contains(MapPoint p) {
			// Points on an edge count as inside.
			return !isEmpty() && x <= p.x && p.x <= x + w && y <= p.y && p.y <= y + h;
		}

		public void getCenter(MapPoint out) {out.set(x + w * .5, y + h * .5);}

		public double getDiagonal() {return Math.hypot(w, h);}
	}

	public static class IndoorLatLng {
		public double latitude, longitude;

		/**
		 * As with MapPoint(int), the int only selects this overload; the point starts at 0, 0.
		 */
		public IndoorLatLng(int dummy) {}
		public IndoorLatLng(double latitude, double longitude) {this.latitude = latitude; this.longitude = longitude;}
	}

	/**
	 * Affine matrix [a b tx; c d ty] on column vectors, as android.graphics.Matrix.
	 */
	public static class MyMatrix {
		private double a = 1, b, tx, c, d = 1, ty;

		/**
		 * The int only selects this overload, which starts as the identity.
		 */
		public MyMatrix(int dummy) {}

		public MyMatrix(Matrix m) {
			float[] v = new float[9];
			m.getValues(v);
			set(v[Matrix.MSCALE_X], v[Matrix.MSKEW_X], v[Matrix.MTRANS_X], v[Matrix.MSKEW_Y], v[Matrix.MSCALE_Y], v[Matrix.MTRANS_Y]);
		}

		private MyMatrix(double a, double b, double tx, double c, double d, double ty) {set(a, b, tx, c, d, ty);}

		private void set(double a, double b, double tx, double c, double d, double ty) {
			this.a = a; this.b = b; this.tx = tx;
			this.c = c; this.d = d; this.ty = ty;
		}

		public static MyMatrix MakeTranslation(double tx, double ty) {return new MyMatrix(1, 0, tx, 0, 1, ty);}

		public static MyMatrix MakeScale(double s) {return new MyMatrix(s, 0, 0, 0, s, 0);}

		/**
		 * Clockwise on screen (y down), the sign of Matrix.setRotate.
		 */
		public static MyMatrix MakeRotation(double radians) {
			// Example: pi/2 maps (1, 0) to (0, 1), so right turns to down.
			double cs = Math.cos(radians), sn = Math.sin(radians);
			return new MyMatrix(cs, -sn, 0, sn, cs, 0);
		}

		/**
		 * out = this * m, so m applies first; out may be this or m.
		 */
		public void multiply(MyMatrix m, MyMatrix out) {
			// All six values are computed before set writes any, which is what lets out alias this
			// or m.
			out.set(a * m.a + b * m.c, a * m.b + b * m.d, a * m.tx + b * m.ty + tx,
					c * m.a + d * m.c, c * m.b + d * m.d, c * m.tx + d * m.ty + ty);
		}

		public boolean invert(MyMatrix out) {
			double det = a * d - b * c;
			// A singular matrix leaves out untouched.
			if (det == 0)
				return false;
			double ia = d / det, ib = -b / det, ic = -c / det, id = a / det;
			out.set(ia, ib, -(ia * tx + ib * ty), ic, id, -(ic * tx + id * ty));
			return true;
		}

		public MapPoint transform(MapPoint p) {
			return new MapPoint(a * p.x + b * p.y + tx, c * p.x + d * p.y + ty);
		}

		public PointF transformF(MapPoint p) {return transformF(p.x, p.y);}

		public void transformF(MapPoint p, PointF out) {
			out.set((float)(a * p.x + b * p.y + tx), (float)(c * p.x + d * p.y + ty));
		}

		public PointF transformF(double x, double y) {
			return new PointF((float)(a * x + b * y + tx), (float)(c * x + d * y + ty));
		}

		public MyMatrix removeTranslation() {return new MyMatrix(a, b, 0, c, d, 0);}

		/**
		 * Reads the first column only, so scale and rotation hold for similarity matrices, without
		 * skew.
		 */
		public double getScale() {return Math.hypot(a, c);}

		public double getRotation() {return Math.atan2(c, a);}
	}

	/**
	 * Goes from the identity (p = 0) to the target matrix (p = 1) through the scale, the shorter
	 * turn and the translation of a similarity matrix.
	 */
	static class MatrixInterpolator {
		private final Matrix m_target = new Matrix();
		private double m_scale, m_rotation, m_tx, m_ty;

		void setMatrix(Matrix target) {
			m_target.set(target);
			float[] v = new float[9];
			target.getValues(v);
			m_scale = Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
			// atan2 gives a turn in (-pi, pi], so p * m_rotation takes the shorter way round.
			m_rotation = Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]);
			m_tx = v[Matrix.MTRANS_X];
			m_ty = v[Matrix.MTRANS_Y];
		}

		void get(float p, Matrix out) {
			// p >= 1 copies the target exactly, without the float error of the rebuilt matrix.
			if (p >= 1) {
				out.set(m_target);
				return;
			}
			// Built as T * R * S, scale applied first; at p = 1 this equals a target without skew.
			MyMatrix m = MyMatrix.MakeScale(1 + (m_scale - 1) * p);
			MyMatrix.MakeRotation(m_rotation * p).multiply(m, m);
			MyMatrix.MakeTranslation(m_tx * p, m_ty * p).multiply(m, m);
			Set(m, out);
		}
	}

	public static double Dist2(MapPoint p1, MapPoint p2) {
		double dx = p2.x - p1.x, dy = p2.y - p1.y;
		return dx * dx + dy * dy;
	}

	public static double Dist2(PointF p1, PointF p2) {
		double dx = p2.x - p1.x, dy = p2.y - p1.y;
		return dx * dx + dy * dy;
	}

	/**
	 * Squared distance from p to the segment from start to start + dir.
	 */
	public static double Dist2PointToSegment(MapPoint p, MapPoint start, MapPoint dir) {
		double l2 = dir.x * dir.x + dir.y * dir.y;
		// A zero-length dir gives t = 0, the distance to start; clamping keeps the foot on the
		// segment.
		double t = l2 > 0 ? Clamp(((p.x - start.x) * dir.x + (p.y - start.y) * dir.y) / l2, 0, 1) : 0;
		return Dist2(p, new MapPoint(start.x + t * dir.x, start.y + t * dir.y));
	}

	/**
	 * Even-odd crossing test over one ring, closed (last point = first) or not.
	 */
	public static boolean IsPointInside(MapPoint p, List<MapPoint> ring) {
		boolean inside = false;
		int n = ring.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			MapPoint pi = ring.get(i), pj = ring.get(j);
			// The straddle test ensures pj.y != pi.y before dividing; a closing duplicate point
			// makes a zero-length edge that never straddles. An empty ring is never inside.
			if ((pi.y > p.y) != (pj.y > p.y) && p.x < pi.x + (pj.x - pi.x) * (p.y - pi.y) / (pj.y - pi.y))
				inside = !inside;
		}
		return inside;
	}

	public static void MapPointFromLatLng(double latitude, double longitude, MapPoint out) {
		double s = Math.sin(Math.toRadians(latitude));
		// Example: latitude 0, longitude 0 gives x = y = 134217720, the world's centre. Latitude
		// 90 or -90 makes y infinite.
		out.set((longitude + 180.0) / 360.0 * s_worldSize, (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * s_worldSize);
	}

	public static void MapPointFromLatLng(IndoorLatLng ll, MapPoint out) {
		MapPointFromLatLng(ll.latitude, ll.longitude, out);
	}

	public static IndoorLatLng LatLngFromMapPoint(MapPoint p) {
		IndoorLatLng ll = new IndoorLatLng(0);
		LatLngFromMapPoint(p, ll);
		return ll;
	}

	public static void LatLngFromMapPoint(MapPoint p, IndoorLatLng out) {
		out.longitude = p.x / s_worldSize * 360.0 - 180.0;
		// Inverse of MapPointFromLatLng: y = 0 gives about 85.05 degrees north, y = s_worldSize
		// about 85.05 south.
		out.latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * p.y / s_worldSize))));
	}

	public static double MetersPerMapPointAtLatitude(double latitude) {
		// About 0.149 metres at the equator; the cosine shrinks it towards the poles.
		return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * s_earthRadius / s_worldSize;
	}

	/**
	 * Scale of a similarity matrix, translation ignored.
	 */
	public static double GetScale(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		// Reads the first column only, so it is the scale only for a similarity matrix.
		return Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
	}

	/**
	 * src(x) = linear(x) + translation; src is left unchanged.
	 */
	public static void Split(Matrix src, Matrix linear, PointF translation) {
		float[] v = new float[9];
		src.getValues(v);
		translation.set(v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
		// The perspective row is kept as it was.
		v[Matrix.MTRANS_X] = 0;
		v[Matrix.MTRANS_Y] = 0;
		linear.setValues(v);
	}

	public static void Transform(Matrix m, PointF src, PointF dst) {
		float[] pts = {src.x, src.y};
		m.mapPoints(pts);
		dst.set(pts[0], pts[1]);
	}

	/**
	 * out = p1 - p2.
	 */
	public static void Sub(PointF p1, PointF p2, PointF out) {out.set(p1.x - p2.x, p1.y - p2.y);}

	public static void Set(MyMatrix src, Matrix dst) {
		// The perspective row is always 0, 0, 1; values are narrowed to float.
		dst.setValues(new float[] {(float)src.a, (float)src.b, (float)src.tx, (float)src.c, (float)src.d, (float)src.ty, 0, 0, 1});
	}

	public static double Clamp(double v, double lo, double hi) {
		// A NaN v comes back unchanged, since both comparisons are false.
		return v < lo ? lo : (v > hi ? hi : v);
	}

	/**
	 * The angle a + 2 pi k nearest to ref.
	 */
	public static double NearestAngle(double a, double ref) {
		// Example: a = 3pi/2, ref = 0 gives -pi/2; exact halfway cases follow rint, which rounds
		// to even.
		return a - 2 * Math.PI * Math.rint((a - ref) / (2 * Math.PI));
	}
}
