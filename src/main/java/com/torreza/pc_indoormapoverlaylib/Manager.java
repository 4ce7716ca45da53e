/*
 * Loads an indoor venue from a folder of GeoJSON layers, groups its features by level ordinal, and
 * draws the features of one level at a time onto an IMap. A host-supplied Delegate styles the
 * features and receives taps, presses and level changes. Named marks (feature outlines or pins)
 * and named routes are kept across level switches; showOrdinal removes every overlay and rebuilds
 * them for the new level. Initialization, search and route calculation run in AsyncTask background
 * work and report through callbacks. Hit testing, search, rendering and routing read the feature
 * tables that initialize builds, so initializeAsync has to complete before they are used.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager
{
    /**
     * Sentinel ordinal meaning that no level is shown. The manager starts with it, and passing it
     * to showOrdinal clears every overlay without drawing a new level.
     */
    public static final int kPC_IndoorMapInvalidLevel = -100000;

    /**
     * Key under which initialize stores a feature's layer name (its file name without extension)
     * on a copy of the feature dictionary. proceedFeatures reads the name back from that key as
     * the feature's map layer.
     */
    private static final String kPC_IndoorMapLayerTag = "Layer";

    /**
     * Elevator name used by instructionForOrdinalAndFeatureIndex when the feature index is outside
     * the loaded features.
     */
    private final String s_defaultElevatorName = "UNKNOWN";

    /**
     * Z-index of selection outlines. Mark pins are added at 1001, so a pin is drawn above any
     * outline.
     */
    private final static float s_selectionZIndex = 1000.0f;

    /**
     * Formats a level-change step; for example, the elevator name "Lift A" with ordinal 2 gives
     * "Take Lift A to level 2".
     */
    static String Instr_(String elevatorName, int ordinal)
    {
        return String.format("Take %1$s to level %2$d", elevatorName, ordinal);
    }

    /**
     * Layer name and properties of one feature, as handed to the delegate when it must name the
     * elevator at a route point.
     */
    public static class FeatureParams
    {
        public final String m_mapLayer;
        public final JSONObject m_props;

        FeatureParams(final String mapLayer, final JSONObject props)
        {
            m_mapLayer = mapLayer;
            m_props = props;
        }
    }

    /**
     * Styling and event callbacks from the host. A null from getPolygonOptions or
     * getPolylineOptions skips that shape, a null from getIconOptions leaves out the icon, and a
     * null from getFeatureOptions or getTextOptions falls back to built-in defaults.
     */
    public interface Delegate
    {
        // Elevator name for the features at a route point
        String elevatorNameForFeatures(final List<FeatureParams> features);

        // Underlying layer delegate
        FeatureOptions getFeatureOptions(final String mapLayer, final JSONObject props);
        IndoorPolygonOptions getPolygonOptions(final String mapLayer, final JSONObject props);
        IconOptions getIconOptions(final String mapLayer, final JSONObject props);
        TextOptions getTextOptions(final String mapLayer, final JSONObject props);
        IndoorPolylineOptions getPolylineOptions(final String mapLayer, final JSONObject props);

        // Short click callback
        void onShortClick(final Mathe.MapPoint p);

        // Long press callback
        void onLongPress(final Location loc);

        // For marks
        PinInfo getPinInfo(final int pinNumber);

        // Map view was switched to another ordinal
        void onLevelLoaded(final int ordinal);

        // Callout was tapped
        void onCalloutDetailTapped(final Location loc);
    }

    /**
     * Stores the set on the feature and appends the feature to the list of every route point in
     * the set, creating a list on first use. The set is stored as given, so all members of a suite
     * share one set object. A null set adds nothing to the map. The Java assert, active only when
     * assertions are enabled, checks that a feature is linked only once.
     */
    private static void MakeLink_(final MyFeatureObject featureObject, final Set<Integer> routePointsSet, final Map<Integer, List<MyFeatureObject>> featuresAtRoutePoints)
    {
        assert featureObject.m_routePointsSet == null;
        featureObject.m_routePointsSet = routePointsSet;

        if (routePointsSet != null)
        {
            for (final int pi : routePointsSet)
            {
                final List<MyFeatureObject> arr = featuresAtRoutePoints.get(pi);
                if (arr != null)
                {
                    arr.add(featureObject);
                }
                else
                {
                    // A fresh ArrayList is needed because a bare Arrays.asList list is fixed-size,
                    // and a later add for another feature at the same route point would throw.
                    final List<MyFeatureObject> arr1 = new ArrayList<>(Arrays.asList(featureObject));
                    featuresAtRoutePoints.put(pi, arr1);
                }
            }
        }
    }

    /**
     * Map surface that receives all overlays; the constructor registers its listeners.
     */
    private IMap m_map;
    /**
     * Marks by name, kept when the level changes and redrawn by showOrdinal.
     */
    private Map<String, MarkObject> m_marks;
    /**
     * Routes by name, redrawn per level in the same way as marks.
     */
    private Map<String, RouteObject> m_routes;

    /**
     * Ordinal of the level currently drawn, or kPC_IndoorMapInvalidLevel when none is.
     */
    private int m_ordinal;
    /**
     * Read again at each callback and render, so it can be assigned after construction; setting it
     * later does not restyle overlays already drawn.
     */
    public Delegate m_delegate;

    /**
     * POI object from the Venue layer's properties; initialize resets it to null before loading.
     */
    private JSONObject m_venuePOI;

    // MapLayer -> (Title, Subtitle)
    private Map<String, String[]> m_titleFieldsForMapLayer;

    /**
     * All loaded features in load order; a feature's position in this list is its feature index in
     * every other table and in Location.
     */
    private ArrayList<MyFeatureObject> m_featureObjects;
    /**
     * Route point number mapped to the features whose route point set contains it; MakeLink_ fills
     * it.
     */
    private Map<Integer, List<MyFeatureObject>> m_featuresAtRoutePoints;
    /**
     * Level ordinal mapped to the indices of that level's features, in descending z-index order.
     * Rendering and hit testing walk these lists in that order.
     */
    private SparseArray<List<Integer>> m_featureIdsForOrdinals;
    /**
     * Markers drawn for the current level (feature icons, feature labels and mark pins), each with
     * the location it stands for. Created on the first valid showOrdinal and cleared on every
     * level change.
     */
    private Map<IMarker, MyAnnotationObj> m_markers;
    /**
     * Feature polygons drawn for the current level, each with its feature index.
     */
    private Map<IPolygon, Integer> m_polygons;
    /**
     * Feature polylines drawn for the current level, removed on each level change.
     */
    private ArrayList<IPolyline> m_polylines;

    /**
     * Route graph from Routes.json; null when that file yields no JSON object, in which case route
     * results carry length -1.
     */
    private Navigation m_navigation;

    /**
     * Venue POI coordinate; set to the invalid coordinate when the Venue layer has fewer than two
     * coordinate values.
     */
    private Mathe.MapPoint m_venueCoordinate;
    /**
     * Geometry of the single Venue feature. InitializeTask passes its bounds to the map as the map
     * bounds.
     */
    private MyGeometry m_venueGeometry;

    /**
     * Feature title mapped to the indices of all features with that title; the title comes from
     * the first title field configured for the feature's layer.
     */
    private Map<String, List<Integer>> m_featureNames;
    /**
     * Search categories, each with its keywords lower-cased at load.
     */
    private List<MyCategoryKeywords> m_categoryKeywords;

    public final int getOrdinal()
    {
        return m_ordinal;
    }

    /**
     * Values of MyAnnotationObj.m_type: 0 for a mark pin, 1 for a feature icon, 2 for a feature
     * label.
     */
    static final int s_thisIsNone = 0;
    static final int s_thisIsIcon = 1;
    static final int s_thisIsLabel = 2;

    /**
     * Location and kind of one marker, found through m_markers when the map reports a callout tap.
     */
    static class MyAnnotationObj
    {
        Location m_location;
        int m_type;     // 0 - none, 1 - icon, 2 - label

        MyAnnotationObj(final Location loc, final int type)
        {
            m_location = loc;
            m_type = type;
        }
    };

    /**
     * Returns null for a marker this manager did not add, or that was removed on a level change.
     */
    final MyAnnotationObj getAnnotationObject(final IMarker m)
    {
        return m_markers.get(m);
    }

    /**
     * A named mark. On its location's level it outlines the located feature when it can, and
     * otherwise shows a pin; on any other level it shows nothing.
     */
    private static class MarkObject
    {
        private Location m_location;
        private int m_color;
        private float m_lineWidth;

        private int m_pinColor;
        /**
         * -1 means no outline is drawn; otherwise it is the feature index that m_polygons
         * outlines.
         */
        private int m_selectedFeatureIndex = -1;
        private IMarker m_pin;
        private IPolygon[] m_polygons;

        public MarkObject(final Location loc, final int color, final float lineWidth, final int pinColor)
        {
            m_location = loc;
            m_color = color;
            m_lineWidth = lineWidth;
            m_pinColor = pinColor;
        }

        /**
         * The marker table entry is removed together with the pin, so a later callout lookup
         * cannot return a location for a removed pin.
         */
        void dropPin(final Manager manager)
        {
            if (m_pin != null)
            {
                manager.m_markers.remove(m_pin);
                m_pin.remove();
                m_pin = null;
            }
        }

        /**
         * Removes outline polygons and resets the selected index, so the next update draws the
         * outline again.
         */
        void dropSelection()
        {
            if (m_polygons != null)
            {
                for (final IPolygon p : m_polygons)
                {
                    p.remove();
                }
                m_polygons = null;
            }
            m_selectedFeatureIndex = -1;
        }

        void dropAll(final Manager manager)
        {
            dropSelection();
            dropPin(manager);
        }

        /**
         * Called on creation and after every level switch; the current state decides between
         * removing the mark, outlining its feature and placing a pin.
         */
        void update(final Manager manager, boolean firstUpdate, final boolean needSelect)
        {
            // A mark on another level must leave nothing on the map.
            if (m_location.m_coord3D.m_ordinal != manager.m_ordinal)
            {
                dropAll(manager);
            }
            else
            {
                // A color of 0 turns outlining off, so the mark always falls through to the pin
                // branch below.
                if (m_color != 0)
                {
                    // An outline left over from another feature is removed before the new one is
                    // drawn.
                    if (m_selectedFeatureIndex != m_location.m_featureIndex)
                    {
                        dropSelection();
                    }

                    // Outlines are drawn only when none exist, and only for a real feature.
                    // selectFeatureIndex returns null for point and line geometries and for
                    // indices past the end, and then m_polygons stays null.
                    if (m_polygons == null && m_location.m_featureIndex >= 0)
                    {
                        m_selectedFeatureIndex = m_location.m_featureIndex;
                        m_polygons = manager.selectFeatureIndex(m_location.m_featureIndex, m_color, m_lineWidth);
                    }
                }

                // Reached when the color is 0, the location has no feature, or no outline could be
                // drawn; any earlier pin is replaced rather than duplicated.
                if (m_polygons == null)
                {
                    dropPin(manager);

                    // The delegate picks the pin image by the pin color number; with no delegate,
                    // null is passed to the map.
                    final PinInfo pi = (manager.m_delegate != null ? manager.m_delegate.getPinInfo(m_pinColor) : null);

                    final String[] ts = new String[2];
                    manager.getTitleForLocation(m_location, ts);

                    m_pin = manager.m_map.addMarker(1001.0f, m_location.m_coord3D.m_coordinate, pi, ts[0], ts[1], true, -1, 1000000, needSelect);
                    // Registered as s_thisIsNone so that a callout tap on the pin reports the
                    // mark's location.
                    manager.m_markers.put(m_pin, new MyAnnotationObj(m_location, s_thisIsNone));

                    if (needSelect)
                    {
                        manager.m_map.selectMarker(m_pin);
                    }
                }
            }
        }
    }

    /**
     * A named route over several levels. The full path is kept, and only the parts on the current
     * level are drawn.
     */
    private static class RouteObject
    {
        IndoorPolylineOptions m_options;
        List<Coordinate3D> m_path;
        IPolyline[] m_polylines;
        IArrows[] m_arrows;

        public RouteObject(final List<Coordinate3D> path, final IndoorPolylineOptions options)
        {
            m_path = path;
            m_options = options;
        }

        /**
         * Removes the drawn lines and arrows and nulls the arrays, so calling it twice is
         * harmless.
         */
        void dropAll()
        {
            if (m_polylines != null)
            {
                for (final IPolyline p : m_polylines)
                {
                    p.remove();
                }
                m_polylines = null;
            }
            if (m_arrows != null)
            {
                for (final IArrows p : m_arrows)
                {
                    p.remove();
                }
                m_arrows = null;
            }
        }

        /**
         * Recreates the route for the current level: one polyline and one arrow overlay per
         * connected run of two points or more. The arrows sit one z-index step above the line.
         */
        void update(final Manager manager)
        {
            // Clears earlier overlays first so that repeated updates do not stack copies of the
            // route.
            dropAll();

            // For example, points on ordinals 1,1,2,1 viewed on level 1 give the runs [p0,p1] and
            // [p3].
            final List<List<Mathe.MapPoint>> lines = GetPathFor(m_path, manager.m_ordinal);
            // A run of one point cannot form a line, so in the example above only [p0,p1] is
            // drawn.
            lines.removeIf(lst -> lst.size() < 2);

            m_polylines = new IPolyline[lines.size()];
            m_arrows = new IArrows[lines.size()];

            int i = 0;
            for (final List<Mathe.MapPoint> lst : lines)
            {
                m_polylines[i] = manager.m_map.addPolyline(m_options, lst,1);
                // Arrows get the route's z-index plus 1, which puts them one step above the route
                // line.
                m_arrows[i] = manager.m_map.addArrows(m_options.m_zIndex + 1.0f, lst);
                ++i;
            }
        }
    }

    /**
     * Splits the path into maximal runs of consecutive points on the given ordinal. Each point on
     * another level ends the current run, so a line is never drawn across a gap where the route
     * was elsewhere.
     */
    private static List<List<Mathe.MapPoint>> GetPathFor(final List<Coordinate3D> path, final int ordinal)
    {
        final ArrayList<List<Mathe.MapPoint>> al = new ArrayList<>();

        List<Mathe.MapPoint> curList = null;
        for (final Coordinate3D c : path)
        {
            boolean isOk;
            if (c.m_ordinal != ordinal)
            {
                isOk = false;
            }
            else
            {
                isOk = true;
            }

            if (isOk)
            {
                if (curList == null)
                {
                    curList = new ArrayList<>();
                    al.add(curList);
                }
                curList.add(c.m_coordinate);
            }
            else
            {
                // Clearing the list makes the next matching point start a new run instead of
                // joining the previous one.
                curList = null;
            }
        }

        return al;
    }

    /**
     * A point on a level, with an optional feature index (negative means no feature). It can be
     * passed through a Parcel.
     */
    public static class Location implements Parcelable
    {
        @Override public int describeContents() { return 0; }

        /**
         * Written in the order x, y, ordinal, featureIndex; the Parcel constructor reads them back
         * in this same order, so the two must change together.
         */
        @Override public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeDouble(m_coord3D.m_coordinate.x);
            dest.writeDouble(m_coord3D.m_coordinate.y);
            dest.writeInt(m_coord3D.m_ordinal);

            dest.writeInt(m_featureIndex);
        }

        public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>()
        {
            public Location createFromParcel(Parcel in)
            {
                return new Location(in);
            }

            public Location[] newArray(int size)
            {
                return new Location[size];
            }
        };

        /**
         * Reads the four values in the order writeToParcel wrote them; the stored feature index is
         * not checked against loaded features.
         */
        public Location(Parcel in)
        {
            final double x = in.readDouble();
            final double y = in.readDouble();
            final int ordinal = in.readInt();

            m_coord3D = new Coordinate3D(new Mathe.MapPoint(x, y), ordinal);

            m_featureIndex = in.readInt();
        }

        public Coordinate3D m_coord3D;
        /**
         * Index into the manager's feature list, or a negative value for a free point such as a
         * dropped pin.
         */
        public int m_featureIndex;

        /**
         * A non-negative feature index takes the position (the centre of the feature's bounds) and
         * the level from that feature, and c is ignored. A negative index needs c; junit Assert
         * throws when c is null.
         */
        public Location(Manager manager, int featureIndex, Coordinate3D c)
        {
            m_featureIndex = featureIndex;

            m_coord3D = new Coordinate3D(0);

            if (featureIndex >= 0)
            {
                manager.getFeatureCoordinate3D(featureIndex, m_coord3D);
            }
            else
            {
                Assert.assertTrue(c != null);

                m_coord3D.set(c);
            }
        }
    }

    /**
     * The map is bound immediately, but feature tables stay empty until initializeAsync finishes,
     * and the marker, polygon and polyline tables are created on the first showOrdinal with a
     * valid level.
     */
    public Manager(final IMap map)
    {
        m_map = map;
        m_venueCoordinate = new Mathe.MapPoint(Utils.kCoordinateInvalid);
        m_ordinal = kPC_IndoorMapInvalidLevel;

        m_featureNames = new HashMap<>();
        m_marks = new HashMap<>();
        m_routes = new HashMap<>();

        map.setOnCalloutClickListener(new IMap.OnCalloutClickListener()
        {
            @Override
            public void onCalloutClick(final IMarker marker)
            {
                // Looks the tapped marker up to find the location it stands for, whether that is
                // an icon, a label or a mark pin.
                final Location loc = m_markers.get(marker).m_location;
                if (loc != null)
                {
                    if (m_delegate != null)
                    {
                        m_delegate.onCalloutDetailTapped(loc);
                    }
                }
            }
        });

        map.setOnLongPressListener(new IMap.OnLongPressListener()
        {
            @Override
            public void onLongPress(final Mathe.MapPoint point)
            {
                if (m_delegate != null)
                {
                    // Topmost selectable feature under the press on the current level, or -1, in
                    // which case the Location keeps the pressed point itself.
                    final int featureIndex = featureAt(point, m_ordinal);
                    final Location loc = new Location(Manager.this, featureIndex, new Coordinate3D(point, m_ordinal));
                    m_delegate.onLongPress(loc);
                }
            }
        });

        map.setOnShortClickListener(new IMap.OnShortClickListener()
        {
            @Override
            public void onShortClick(Mathe.MapPoint point)
            {
                if (m_delegate != null)
                {
                    m_delegate.onShortClick(point);
                }
            }
        });
    }

    String instructionForOrdinalAndWaypoint(final int ordinal, final int waypointIndex)
    {
        // The route point needs at least one linked feature here, since the list's size is read
        // directly.
        final List<MyFeatureObject> farr = m_featuresAtRoutePoints.get(waypointIndex);

        final ArrayList<FeatureParams> arr = new ArrayList<>(farr.size());

        for (final MyFeatureObject fobj : farr)
        {
            arr.add(new FeatureParams(fobj.m_mapLayer, fobj.m_theProps));
        }

        // All features at the route point go to the delegate together, so it can pick the elevator
        // name from any of them.
        final String elevatorName = m_delegate.elevatorNameForFeatures(arr);

        return Instr_(elevatorName, ordinal);
    }

    /**
     * Names the elevator from one feature; an index outside the loaded features keeps the name
     * UNKNOWN.
     */
    String instructionForOrdinalAndFeatureIndex(final int ordinal, final int featureIndex)
    {
        String elevatorName = s_defaultElevatorName;

        final int n = m_featureObjects.size();
        if (featureIndex >= 0 && featureIndex < n)
        {
            final MyFeatureObject fobj = m_featureObjects.get(featureIndex);
            final FeatureParams p = new FeatureParams(fobj.m_mapLayer, fobj.m_theProps);
            elevatorName = m_delegate.elevatorNameForFeatures(Arrays.asList(p));
        }

        return Instr_(elevatorName, ordinal);
    }

    /**
     * One loaded feature: level, layer, properties, geometry, selectability, drawing order and
     * linked route points.
     */
    private static class MyFeatureObject
    {
        /**
         * Equals the feature's position in m_featureObjects.
         */
        final int m_index;
        final int m_ordinal;

        String m_mapLayer;
        JSONObject m_theProps;
        boolean m_selectable;
        MyGeometry m_geometry;
        /**
         * Route points of the feature, shared with the whole suite for suite features; null when
         * it has none.
         */
        Set<Integer> m_routePointsSet;
        /**
         * From the delegate's feature options; higher values come first in the level lists, so
         * they are drawn earlier and hit-tested first.
         */
        int m_zIndex;

        MyFeatureObject(final int index, final int ordinal, final String mapLayer, final JSONObject props, final boolean selectable, final MyGeometry geometry, final int zIndex)
        {
            m_index = index;
            m_ordinal = ordinal;

            m_mapLayer = mapLayer;
            m_theProps = props;
            m_selectable = selectable;
            m_geometry = geometry;
            m_zIndex = zIndex;
        }
    }

    private static class MyMultiLineString
    {
        public ArrayList<Utils.MyLineString> m_lineStrings;

        /**
         * Widens the given bounds by every line string.
         */
        void buildBounds(Mathe.MapRect bounds)
        {
            for (Utils.MyLineString mlp : m_lineStrings)
            {
                mlp.buildBounds(bounds);
            }
        }
    }

    /**
     * A polygon whose first ring is the exterior and whose other rings are holes.
     */
    private static class MyPolygon
    {
        public ArrayList<Utils.MyLineString> m_rings; // [Exterior, Interior...]

        public MyPolygon(final JSONArray arr)
        {
            m_rings = Utils.ReadLineStrings(arr);
        }

        /**
         * Each ring gets its own bounds, but only the exterior ring widens the feature bounds.
         */
        void buildBounds(Mathe.MapRect bounds)
        {
            if (!m_rings.isEmpty())
            {
                for (final Utils.MyLineString ls : m_rings)
                {
                    ls.buildBounds();
                }

                final Utils.MyLineString ls = m_rings.get(0);
                bounds.union(ls.m_bounds);
            }
        }

        /**
         * A point is inside when it lies in the exterior ring and in no hole; a point in a
         * courtyard hole of a room polygon returns false. An empty ring list contains nothing.
         */
        public boolean contains(final Mathe.MapPoint p)
        {
            final int n = m_rings.size();
            if (n == 0)
            {
                return false;
            }

            {
                final Utils.MyLineString ls = m_rings.get(0);
                if (!ls.contains(p))
                    return false;
            }

            for (int i = 1; i < n; i++)
            {
                final Utils.MyLineString ls = m_rings.get(i);
                if (ls.contains(p))
                    return false;
            }

            return true;
        }
    }

    private static class MyMultiPolygon
    {
        public ArrayList<MyPolygon> m_polygons;

        void buildBounds(Mathe.MapRect bounds)
        {
            for (final MyPolygon mlp : m_polygons)
            {
                mlp.buildBounds(bounds);
            }
        }
    }

    /**
     * Base of all feature geometries. buildBounds has to run before bounds() or
     * getFeatureCoordinate3D is used, because m_bounds is null until then; proceedFeatures and
     * initialize call it right after construction.
     */
    private static abstract class MyGeometry
    {
        private Mathe.MapRect m_bounds;

        abstract void render(final String mapLayer, final JSONObject props, final Manager man, final int featureIndex, final int zIndex);
        abstract IPolygon[] renderSelection(final Manager man, final int color, final float lineWidth);
        abstract void buildBoundsImpl(Mathe.MapRect bounds);
        abstract boolean contains(final Mathe.MapPoint p);

        /**
         * Starts from a fresh rectangle each time, so rebuilding does not grow the bounds.
         */
        final void buildBounds()
        {
            m_bounds = new Mathe.MapRect();
            buildBoundsImpl(m_bounds);
        }

        final Mathe.MapRect bounds()
        {
            return m_bounds;
        }
    }

    /**
     * Point features have bounds and a centre, so they can carry icons and labels, but they draw
     * no shape, cannot be outlined and never match a hit test.
     */
    private static class MyGeometryPoint extends MyGeometry
    {
        Mathe.MapPoint m_point;

        MyGeometryPoint(final JSONArray coords)
        {
            m_point = new Mathe.MapPoint(0);
            Utils.ReadCoord(coords, m_point);
        }

        void buildBoundsImpl(Mathe.MapRect bounds)
        {
            bounds.include(m_point);
        }

        void render(final String mapLayer, final JSONObject props, final Manager man, final int featureIndex, final int zIndex)
        {

        }

        IPolygon[] renderSelection(final Manager man, final int color, final float lineWidth)
        {
            return null;
        }

        boolean contains(final Mathe.MapPoint p)
        {
            return false;
        }
    }

    private static class MyGeometryMultiLineString extends MyGeometry
    {
        MyMultiLineString m_multiLineString;

        @Override void buildBoundsImpl(Mathe.MapRect bounds)
        {
            m_multiLineString.buildBounds(bounds);
        }

        IPolygon[] renderSelection(final Manager man, final int color, final float lineWidth)
        {
            return null;
        }

        /**
         * Draws nothing without a delegate or without options. Each line gets new options carrying
         * only the color and width, plus the feature's z-index.
         */
        void render(final String mapLayer, final JSONObject props, final Manager man, final int featureIndex, final int zIndex)
        {
            if (man.m_delegate != null)
            {
                final IndoorPolylineOptions theOpts = man.m_delegate.getPolylineOptions(mapLayer, props);

                if (theOpts != null)
                {
                    for (final Utils.MyLineString outCoordinate : m_multiLineString.m_lineStrings)
                    {
                        // New options per line; only color, width and z-index are carried over
                        // from the delegate's options.
                        final IndoorPolylineOptions opt = new IndoorPolylineOptions();
                        opt.color(theOpts.m_color);
                        opt.width(theOpts.m_width);
                        opt.zIndex(zIndex);

                        final IPolyline polyline = man.m_map.addPolyline(opt, outCoordinate.m_points, 0);
                        man.m_polylines.add(polyline);
                    }
                }
            }
        }

        boolean contains(final Mathe.MapPoint p)
        {
            return false;
        }
    }

    private static class MyGeometryPolygon extends MyGeometry
    {
        MyPolygon m_polygon;

        void buildBoundsImpl(Mathe.MapRect bounds)
        {
            m_polygon.buildBounds(bounds);
        }

        boolean contains(final Mathe.MapPoint p)
        {
            return m_polygon.contains(p);
        }

        /**
         * Outline only: a transparent fill stroked in the mark color at the fixed selection
         * z-index, returned in an array of one so the mark can remove it later.
         */
        IPolygon[] renderSelection(final Manager man, final int color, final float lineWidth)
        {
            final IndoorPolygonOptions po = new IndoorPolygonOptions();
            po.strokeColor(color).fillColor(Color.TRANSPARENT).strokeWidth(lineWidth).zIndex(s_selectionZIndex);

            final IPolygon poly = man.m_map.addPolygon(po, m_polygon.m_rings);

            return new IPolygon[] { poly };
        }

        /**
         * Feature polygons go through renderPolygon, which also records them against the feature
         * index.
         */
        void render(final String mapLayer, final JSONObject props, final Manager man, final int featureIndex, final int zIndex)
        {
            man.renderPolygon(m_polygon, mapLayer, props, featureIndex, zIndex);
        }
    }

    private static class MyGeometryMultiPolygon extends MyGeometry
    {
        MyMultiPolygon m_multiPolygon;

        /**
         * A hit on any member polygon counts as a hit on the feature.
         */
        boolean contains(final Mathe.MapPoint p)
        {
            for (final MyPolygon pl : m_multiPolygon.m_polygons)
            {
                if (pl.contains(p))
                    return true;
            }
            return false;
        }

        void buildBoundsImpl(Mathe.MapRect bounds)
        {
            m_multiPolygon.buildBounds(bounds);
        }

        /**
         * One outline polygon per member polygon, all in the mark color at the selection z-index.
         */
        IPolygon[] renderSelection(final Manager man, final int color, final float lineWidth)
        {
            final List<MyPolygon> polygons = m_multiPolygon.m_polygons;

            final int n = polygons.size();
            final IPolygon[] ret = new IPolygon[n];

            for (int i = 0; i < n; i++)
            {
                final IndoorPolygonOptions po = new IndoorPolygonOptions();
                po.strokeColor(color).fillColor(Color.TRANSPARENT).strokeWidth(lineWidth).zIndex(s_selectionZIndex);

                final MyPolygon pg = polygons.get(i);
                final IPolygon poly = man.m_map.addPolygon(po, pg.m_rings);
                ret[i] = poly;
            }

            return ret;
        }

        void render(final String mapLayer, final JSONObject props, final Manager man, final int featureIndex, final int zIndex)
        {
            for (final MyPolygon polygon : m_multiPolygon.m_polygons)
            {
                man.renderPolygon(polygon, mapLayer, props, featureIndex, zIndex);
            }
        }
    }

    private static class MyGeometryLineString extends MyGeometry
    {
        Utils.MyLineString m_lineString;

        void buildBoundsImpl(Mathe.MapRect bounds)
        {
            m_lineString.buildBounds(bounds);
        }

        boolean contains(final Mathe.MapPoint p)
        {
            return false;
        }

        IPolygon[] renderSelection(final Manager man, final int color, final float lineWidth)
        {
            return null;
        }

        /**
         * Unlike the multi-line case, the delegate's options object is used directly and its
         * z-index is overwritten with the feature's.
         */
        void render(final String mapLayer, final JSONObject props, final Manager man, final int featureIndex, final int zIndex)
        {
            if (man.m_delegate != null)
            {
                IndoorPolylineOptions theOpts = man.m_delegate.getPolylineOptions(mapLayer, props);
                if (theOpts != null)
                {
                    theOpts.zIndex(zIndex);

                    final IPolyline polyline = man.m_map.addPolyline(theOpts, m_lineString.m_points, 0);
                    man.m_polylines.add(polyline);
                }
            }
        }
    }

    public void getTitleForLocation(final Location loc, final String[] ts)
    {
        getTitleForFeatureIndex(loc.m_featureIndex, ts);
    }

    /**
     * Fills ts[0] with the title and ts[1] with the subtitle. ts needs at least two slots.
     */
    private void getTitleForFeatureIndex(final int featureIndex, final String[] ts)
    {
        // A location with no loaded feature gets the fixed title "Dropped pin" and no subtitle.
        if (featureIndex >= m_featureObjects.size() || featureIndex < 0)
        {
            ts[0] = "Dropped pin";
            ts[1] = null;
            return;
        }

        final MyFeatureObject fobj = m_featureObjects.get(featureIndex);

        // The layer's title field names: index 0 names the title property, index 1 the subtitle
        // property. A layer with no entry gets null for both.
        final String[] tt = m_titleFieldsForMapLayer.get(fobj.m_mapLayer);
        final JSONObject props = fobj.m_theProps;

        ts[0] = GetT_(props, tt, 0);
        ts[1] = GetT_(props, tt, 1);
    }

    /**
     * Walks the level's features in descending z-index order. With a null output it returns the
     * first, topmost match. Otherwise it appends every match to output and returns -1. For
     * example, a desk with z 5 inside a room with z 1 gives the desk when output is null, and
     * [desk, room] otherwise.
     */
    public int featuresAt(final Mathe.MapPoint p, final int ordinal, final boolean onlySelectable, final List<Integer> output)
    {
        final List<Integer> level = m_featureIdsForOrdinals.get(ordinal);

        for (final Integer idx: level)
        {
            final MyFeatureObject fobj = m_featureObjects.get(idx);

            if (onlySelectable && !fobj.m_selectable)
                continue;

            if (fobj.m_geometry.contains(p))
            {
                if (output == null)
                {
                    return idx;
                }
                output.add(idx);
            }
        }

        return -1;
    }

    /**
     * Topmost selectable feature at the point, or -1 when none is there.
     */
    public int featureAt(final Mathe.MapPoint p, final int ordinal)
    {
        return featuresAt(p, ordinal, true, null);
    }

    /**
     * Bounds of the Venue feature geometry, built during initialization.
     */
    public final Mathe.MapRect getMapBounds()
    {
        return m_venueGeometry.bounds();
    }

    /**
     * Splits at the last dot: "Levels.geojson" gives "Levels" and "geojson", "a.b.geojson" gives
     * "a.b" and "geojson", and a name without a dot gets an empty extension.
     */
    private static String[] SplitFilename_(final String fileName)
    {
        final String[] arr = new String[2];

        final int idx = fileName.lastIndexOf('.');

        if (idx < 0)
        {
            arr[0] = fileName;
            arr[1] = "";
        }
        else
        {
            arr[0] = fileName.substring(0, idx);
            arr[1] = fileName.substring(idx + 1);
        }

        return arr;
    }

    /**
     * Reads the stream into one buffer, decodes it as UTF-8 and parses a JSON object. A null
     * stream gives null, and read or parse errors are logged and also give null.
     */
    private static JSONObject LoadDictionary_(final InputStream file)
    {
        JSONObject obj = null;

        if (file != null)
        {
            try
            {
                final int size = file.available();
                final byte[] buffer = new byte[size];
                file.read(buffer);
                file.close();
                final String json = new String(buffer, "UTF-8");
                obj = new JSONObject(json);
            }
            catch (final JSONException ex)
            {
                Utils.Log("Load dictionary JSON: " + ex.toString());
            }
            catch (final IOException ex)
            {
                Utils.Log("Load dictionary: " + ex.toString());
            }
        }

        return obj;
    }

    /**
     * Same as LoadDictionary_ but parses a top-level JSON array.
     */
    private static JSONArray LoadArray_(final InputStream file)
    {
        JSONArray obj = null;

        if (file != null)
        {
            try
            {
                final int size = file.available();
                final byte[] buffer = new byte[size];
                file.read(buffer);
                file.close();
                final String json = new String(buffer, "UTF-8");
                obj = new JSONArray(json);
            }
            catch (final JSONException ex)
            {
                Utils.Log("Load dictionary JSON: " + ex.toString());
            }
            catch (final IOException ex)
            {
                Utils.Log("Load dictionary: " + ex.toString());
            }
        }

        return obj;
    }

    private static JSONObject LoadDictionary_(final AbstractFile path)
    {
        return LoadDictionary_(path.getInputStream());
    }

    private static JSONArray LoadArray_(final AbstractFile path)
    {
        return LoadArray_(path.getInputStream());
    }

    /**
     * Returns the feature array of a GeoJSON FeatureCollection, or null when the file cannot be
     * parsed. optJSONArray yields null when "features" is missing.
     */
    static JSONArray LoadLayer_(final AbstractFile file)
    {
        final JSONObject dict = LoadDictionary_(file);
        if (dict == null)
        {
            return null;
        }

        return dict.optJSONArray("features");
    }

    /**
     * Takes the centre of the feature's bounds as its position, with the feature's own ordinal;
     * the index has to be within the loaded features.
     */
    public void getFeatureCoordinate3D(final int featureIndex, final Coordinate3D coordinate3D)
    {
        final MyFeatureObject fObj = m_featureObjects.get(featureIndex);

        final Mathe.MapPoint p = new Mathe.MapPoint(0);
        fObj.m_geometry.m_bounds.getCenter(p);

        final int ordinal = fObj.m_ordinal;

        coordinate3D.set(p, ordinal);
    }

    /**
     * Returns null before initialization, and otherwise the ordinals that have features, sorted
     * ascending.
     */
    public List<Integer> getLevelOrdinals()
    {
        final List<Integer> arr;

        if (m_featureIdsForOrdinals == null)
        {
            arr = null;
        }
        else
        {
            final int ordinalsCount = m_featureIdsForOrdinals.size();
            arr = new ArrayList<>(ordinalsCount);

            for (int i = 0; i < ordinalsCount; ++i)
            {
                int val = m_featureIdsForOrdinals.keyAt(i);
                arr.add(val);
            }

            Collections.sort(arr);
        }

        return arr;
    }

    /**
     * With a delegate, a null options object skips the polygon. Without one, a transparent polygon
     * with a black 2-wide stroke is drawn. Either way the feature's z-index replaces the option's
     * z-index.
     */
    private void renderPolygon(final MyPolygon poly, final String mapLayer, final JSONObject props, final int featureIndex, final int zIndex)
    {
        final IndoorPolygonOptions opt;

        if (m_delegate != null)
        {
            opt = m_delegate.getPolygonOptions(mapLayer, props);

            if (opt == null)
                return;
        }
        else
        {
            opt = new IndoorPolygonOptions().zIndex(0.0f).fillColor(Color.TRANSPARENT).strokeColor(Color.BLACK).strokeWidth(2.0f);
        }

        opt.zIndex(zIndex);

        final ArrayList<Utils.MyLineString> rings = poly.m_rings;

        final int n = rings.size();
        // junit Assert throws when the polygon has no rings.
        Assert.assertTrue(n > 0);

        {
            final IPolygon polygon = m_map.addPolygon(opt, rings);
            // Recorded so the polygon can be removed on the next level change.
            m_polygons.put(polygon, featureIndex);
        }
    }

    /**
     * Point and line geometries return null here, so a mark on such a feature falls back to a pin.
     */
    private IPolygon[] selectFeatureIndex(final int featureIndex, final int lineColor, final float lineWidth)
    {
        // Indices past the end give null, and the caller then falls back to a pin.
        if (featureIndex >= m_featureObjects.size())
        {
            return null;
        }

        final MyFeatureObject fObj = m_featureObjects.get(featureIndex);
        Assert.assertTrue(fObj != null);

        final MyGeometry geo = fObj.m_geometry;
        return geo.renderSelection(this, lineColor, lineWidth);
    }

    /**
     * Receives a route result on the main thread. The path is null and the length -1 when no route
     * graph was loaded.
     */
    public interface CalcRouteCallback
    {
        void onIndoorMapManagerRouteCalculated(final Location fromLoc, final Location toLoc, final List<Coordinate3D> pts, final double length, final List<IndoorMapStep> steps);
    }

    /**
     * Returns the live table, not a copy; changes made by the caller affect search.
     */
    public final Map<String, List<Integer>> getFeatureNames()
    {
        return m_featureNames;
    }

    /**
     * Negative indices give null; other indices must be within the loaded features.
     */
    public final JSONObject propsForFeature(int featureIndex)
    {
        if (featureIndex < 0)
            return null;

        final MyFeatureObject fobj = m_featureObjects.get(featureIndex);

        return fobj.m_theProps;
    }

    public final String mapLayerForFeature(int featureIndex)
    {
        final MyFeatureObject fobj = m_featureObjects.get(featureIndex);

        return (fobj == null ? null : fobj.m_mapLayer);
    }

    /**
     * One step of a calculated route: instruction text, polyline and level.
     */
    public final static class IndoorMapStep
    {
        public final String m_instructions;
        public final List<Mathe.MapPoint> m_polyline;
        public final int m_ordinal;

        IndoorMapStep(final String instructions, final List<Mathe.MapPoint> polyline, final int ordinal)
        {
            m_instructions = instructions;
            m_polyline = polyline;
            m_ordinal = ordinal;
        }
    }

    /**
     * Adds each array entry as an int; org.json optInt gives 0 for an entry that is not a number,
     * and duplicate numbers collapse in the set.
     */
    private static void Arr2Set_(final JSONArray arr, final Set<Integer> s)
    {
        final int n = arr.length();

        for (int i = 0; i < n; i++)
        {
            final int val = arr.optInt(i);
            s.add(val);
        }
    }

    /**
     * Null when the layer has no title fields or fewer than j+1 of them; otherwise the named
     * property read through Utils.OptString.
     */
    private static String GetT_(final JSONObject props, final String[] tts, final int j)
    {
        if (tts == null || j >= tts.length)
        {
            return null;
        }

        return Utils.OptString(props, tts[j]);
    }

    /**
     * Returns the next line, or null at end of input.
     */
    private String MyReadLine_(final BufferedReader r)
    {
        String ret = null;

        try
        {
            ret = r.readLine();
        }
        catch (final IOException ex)
        {
            // A read error is reported as end of input
        }

        return ret;
    }

    /**
     * One search hit: the matched title and the feature it belongs to.
     */
    public static final class FeatureDesc
    {
        public final String m_name;
        public final int m_featureIndex;

        FeatureDesc(final String name, final int featureIndex)
        {
            m_name = name;
            m_featureIndex = featureIndex;
        }
    }

    /**
     * Returning true from the callback stops the enumeration.
     */
    public interface EnumerateFeaturesCallback
    {
        boolean onEnumeratingFeature(final int featureIndex, final String mapLayer, final JSONObject props);
    }

    public interface SearchCallback
    {
        void onSearchDone(final List<Manager.FeatureDesc> results);
    }

    /**
     * A search category with keywords that are matched against the query by prefix.
     */
    private static final class MyCategoryKeywords
    {
        private String m_category;
        private List<String> m_words;

        MyCategoryKeywords(final String category, final List<String> words)
        {
            m_category = category;
            m_words = words;
        }
    }

    public interface InitializationCallback
    {
        void onIndoorMapManagerInitialized();
    }

    private static class RouteResult
    {
        public List<Coordinate3D> m_lines;
        public double m_length;
        public List<IndoorMapStep> m_steps;

        public RouteResult(final List<Coordinate3D> lines, final double length, final List<IndoorMapStep> steps)
        {
            m_lines = lines;
            m_length = length;
            m_steps = steps;
        }
    }

    /**
     * Features that share one SUITE value, together with the union of their route points. Linking
     * waits until every level has been read, so each member gets the complete union.
     */
    private static class MySuiteObj
    {
        Set<Integer> m_set;
        ArrayList<MyFeatureObject> m_features;

        /**
         * The first member's set is kept as given, not copied, and later inserts grow it.
         */
        MySuiteObj(final Set<Integer> set, final MyFeatureObject fobj)
        {
            m_features = new ArrayList<>();

            m_set = set;
            m_features.add(fobj);
        }

        /**
         * With no set yet, a copy of rhs starts the union; the following addAll then changes
         * nothing.
         */
        void insert(final Set<Integer> rhs)
        {
            if (m_set == null)
            {
                m_set = new HashSet<>(rhs);
            }

            m_set.addAll(rhs);
        }

        /**
         * Links every member to the same set; a suite whose members had no RoutePoints links a
         * null set and adds nothing.
         */
        void apply(final Map<Integer, List<MyFeatureObject>> featuresAtRoutePoints)
        {
            for (final MyFeatureObject fo: m_features)
            {
                MakeLink_(fo, m_set, featuresAtRoutePoints);
            }
        }
    }

    /**
     * Orders feature indices by descending z-index using m_featureObjects, so any index it
     * compares must already be in that list.
     */
    private class MyComparator implements Comparator<Integer>
    {
        public int compare(final Integer i1, final Integer i2)
        {
            final MyFeatureObject o1 = m_featureObjects.get(i1);
            final MyFeatureObject o2 = m_featureObjects.get(i2);

            // o2 minus o1 puts larger z-index first; for z-indices 5 and 3 it returns -2, so 5
            // sorts before 3.
            return (o2.m_zIndex - o1.m_zIndex);
        }
    }

    /**
     * Turns one level's GeoJSON features into MyFeatureObject entries under the given ordinal. For
     * each feature it builds the geometry and its bounds, records route points directly or through
     * the feature's suite, indexes the title for search, and inserts the index into the level's
     * list in z-index order. Entries without geometry are skipped.
     */
    private void proceedFeatures(final JSONArray features, final int ordinal, final Map<String, MySuiteObj> routePointsForSuites, final Map<String, String[]> titleFieldsForMapLayer, final Comparator<Integer> descendingComparator)
    {
        final int nf = features.length();

        for (int i = 0; i < nf; i++)
        {
            final JSONObject dict = features.optJSONObject(i);

            final JSONObject g = dict.optJSONObject("geometry");
            if (g == null)
            {
                continue;
            }

            final JSONObject props = dict.optJSONObject("properties");
            final String mapLayer = Utils.OptString(dict, kPC_IndoorMapLayerTag);

            final int n = m_featureObjects.size();
            // The new feature's index is the list size before it is added, so it matches its
            // position once added.
            final Integer fullId = n;

            FeatureOptions featureOptions = null;
            if (m_delegate != null)
            {
                featureOptions = m_delegate.getFeatureOptions(mapLayer, props);
            }
            // Default options built from false and 0 when there is no delegate or the delegate
            // returns null.
            if (featureOptions == null)
            {
                featureOptions = new FeatureOptions(false, 0);
            }

            // Route point numbers of the feature.
            final JSONArray routePointsObj = props.optJSONArray("RoutePoints");
            final String suiteStr = Utils.OptString(props, "SUITE");

            HashSet<Integer> theSet = null;
            Set<Integer> setToSet = null;
            if (routePointsObj != null)
            {
                theSet = new HashSet<>();
                Arr2Set_(routePointsObj, theSet);

                // Suite features are linked later with the merged route points of the whole suite
                if (suiteStr.isEmpty())
                {
                    setToSet = theSet;
                }
            }

            final String type = Utils.OptString(g, "type");
            final JSONArray coords = g.optJSONArray("coordinates");

            MyGeometry geometry;

            // Only these five GeoJSON types are read; any other type fails the junit assertion.
            switch (type)
            {
            case "MultiLineString":
            {
                final MyGeometryMultiLineString g1 = new MyGeometryMultiLineString();
                g1.m_multiLineString = new MyMultiLineString();
                g1.m_multiLineString.m_lineStrings = Utils.ReadLineStrings(coords);

                geometry = g1;
                break;
            }

            case "MultiPolygon":
            {
                final MyGeometryMultiPolygon g1 = new MyGeometryMultiPolygon();

                g1.m_multiPolygon = new MyMultiPolygon();

                final int nc = coords.length();

                g1.m_multiPolygon.m_polygons = new ArrayList<>(nc);
                final ArrayList<MyPolygon> polygons = g1.m_multiPolygon.m_polygons;

                for (int j = 0; j < nc; ++j)
                {
                    final MyPolygon polygon = new MyPolygon(coords.optJSONArray(j));
                    polygons.add(polygon);
                }

                geometry = g1;
                break;
            }

            case "Point":
                geometry = new MyGeometryPoint(coords);
                break;

            case "Polygon":
            {
                final MyGeometryPolygon g1 = new MyGeometryPolygon();
                g1.m_polygon = new MyPolygon(coords);

                geometry = g1;
                break;
            }

            case "LineString":
            {
                final MyGeometryLineString g1 = new MyGeometryLineString();
                g1.m_lineString = Utils.ReadLineString(coords);

                geometry = g1;
                break;
            }

            default:
                Assert.assertTrue(false);
                geometry = null;
                break;
            }

            // Bounds are built right away because later centre lookups and the Location
            // constructor rely on them.
            geometry.buildBounds();

            final MyFeatureObject fobj = new MyFeatureObject(n, ordinal, mapLayer, props, featureOptions.m_selectable, geometry, featureOptions.m_zIndex);

            // Only features outside a suite are linked here; suite members are linked once, later,
            // through their MySuiteObj.
            if (setToSet != null)
            {
                MakeLink_(fobj, setToSet, m_featuresAtRoutePoints);
            }

            // The first feature of a suite creates the suite entry, and later ones join it and add
            // their route points.
            if (!suiteStr.isEmpty())
            {
                final MySuiteObj suiteObj = routePointsForSuites.get(suiteStr);
                if (suiteObj != null)
                {
                    suiteObj.m_features.add(fobj);
                    if (theSet != null)
                    {
                        suiteObj.insert(theSet);
                    }
                }
                else
                {
                    routePointsForSuites.put(suiteStr, new MySuiteObj(theSet, fobj));
                }
            }

            // The feature is indexed for search under its title; a missing or empty title leaves
            // it out of the name table.
            final String[] tt = titleFieldsForMapLayer.get(mapLayer);
            final String title = GetT_(props, tt, 0);
            if (title != null && !title.isEmpty())
            {
                final List<Integer> lst = m_featureNames.get(title);
                if (lst != null)
                {
                    lst.add(n);
                }
                else
                {
                    m_featureNames.put(title, new ArrayList<>(Arrays.asList(n)));
                }
            }

            // Added before the binary search below, because the comparator looks fullId up in
            // m_featureObjects.
            m_featureObjects.add(fobj);

            // Feature ids of a level are kept sorted by descending z-index
            final List<Integer> arr = m_featureIdsForOrdinals.get(ordinal);
            if (arr == null)
            {
                final List<Integer> arr1 = new ArrayList<>(Arrays.asList(fullId));
                m_featureIdsForOrdinals.put(ordinal, arr1);
            }
            else
            {
                // With existing z-indices [5,3,1] and a new z of 2, binarySearch returns -3, the
                // insertion point is 2, and the list becomes [5,3,2,1]. An equal z-index gives a
                // non-negative position, and the new id is inserted there.
                int ip = Collections.binarySearch(arr, fullId, descendingComparator);
                if (ip < 0)
                {
                    ip = -ip - 1;
                }
                arr.add(ip, fullId);
            }
        }
    }

    /**
     * Rebuilds all venue data from the folder. It maps LEVEL_ID to ordinal from the Levels layer
     * and reads the Venue layer's POI and outline. It then splits every layer's features into
     * per-level lists and a list for features without LEVEL_ID, and feeds each ordinal's list to
     * proceedFeatures, ascending by ordinal. Suite links follow, then the route graph and the
     * category keywords. Runs on the background thread of InitializeTask.
     */
    private void initialize(final AbstractFolder folder, final Map<String, String[]> titleFieldsForMapLayer)
    {
        // Earlier data is cleared first; if the folder lists no files, the feature tables stay
        // null.
        m_titleFieldsForMapLayer = null;

        m_venueCoordinate.set(Utils.kCoordinateInvalid);
        m_venuePOI = null;

        m_featureObjects = null;
        m_featuresAtRoutePoints = null;
        m_featureIdsForOrdinals = null;

        m_navigation = null;

        m_categoryKeywords = new ArrayList<>();
        m_featureNames = new HashMap<>();

        final Comparator<Integer> descendingComparator = new MyComparator();

        {
            final AbstractFile[] files = folder.listFiles();
            if (files != null)
            {
                final HashMap<String, JSONArray> featuresForLevels = new HashMap<>();
                final JSONArray featuresForVenue = new JSONArray();

                final HashMap<String, Integer> levelId2Ordinal = new HashMap<>();

                for (final AbstractFile f : files)
                {
                    final String filename = f.getName();
                    final String[] s = SplitFilename_(filename);
                    // Only files with the extension geojson are read as layers; other files, such
                    // as the route and keyword files, are skipped here.
                    if (!s[1].equals("geojson"))
                    {
                        continue;
                    }

                    final JSONArray features = LoadLayer_(f);
                    if (features == null)
                    {
                        continue;
                    }

                    final int nf = features.length();

                    final String layerName = s[0];

                    // The Levels layer supplies the LEVEL_ID to ordinal table. Its features also
                    // go through the distribution loop below like any other layer.
                    if (layerName.equals("Levels"))
                    {
                        for (int i = 0; i < nf; i++)
                        {
                            final JSONObject dict = features.optJSONObject(i);

                            final JSONObject props = dict.optJSONObject("properties");
                            final int ord = props.optInt("ORDINAL");
                            final String levelId = Utils.OptString(props, "LEVEL_ID");

                            levelId2Ordinal.put(levelId, ord);
                        }
                    }
                    else if (layerName.equals("Venue"))
                    {
                        // The Venue layer has to hold exactly one feature; junit Assert throws
                        // otherwise.
                        Assert.assertEquals(nf, 1);

                        final JSONObject dict = features.optJSONObject(0);

                        final JSONObject props = dict.optJSONObject("properties");
                        final JSONArray venueCoordDb = props.optJSONArray("POI_Coordinate");
                        // Fewer than two coordinate values leave the venue coordinate invalid.
                        if (venueCoordDb != null && venueCoordDb.length() >= 2)
                        {
                            Utils.ReadCoord(venueCoordDb, m_venueCoordinate);
                        }
                        else
                        {
                            m_venueCoordinate.set(Utils.kCoordinateInvalid);
                        }

                        m_venuePOI = props.optJSONObject("POI");

                        {
                            final JSONObject g = dict.optJSONObject("geometry");
                            if (g != null)
                            {
                                final String type = Utils.OptString(g, "type");
                                final JSONArray coords = g.optJSONArray("coordinates");

                                MyGeometry geometry;

                                // Only Polygon and MultiPolygon are accepted as venue geometry;
                                // other types fail the assertion.
                                switch (type)
                                {
                                case "Polygon":
                                {
                                    final MyGeometryPolygon g1 = new MyGeometryPolygon();
                                    g1.m_polygon = new MyPolygon(coords);

                                    geometry = g1;
                                    break;
                                }

                                case "MultiPolygon":
                                {
                                    final MyGeometryMultiPolygon g1 = new MyGeometryMultiPolygon();

                                    g1.m_multiPolygon = new MyMultiPolygon();

                                    final int nc = coords.length();

                                    g1.m_multiPolygon.m_polygons = new ArrayList<>(nc);
                                    final ArrayList<MyPolygon> polygons = g1.m_multiPolygon.m_polygons;

                                    for (int i = 0; i < nc; ++i)
                                    {
                                        final JSONArray arr = coords.optJSONArray(i);
                                        final MyPolygon polygon = new MyPolygon(arr);

                                        polygons.add(polygon);
                                    }

                                    geometry = g1;
                                    break;
                                }

                                default:
                                    Assert.assertTrue(false);
                                    geometry = null;
                                    break;
                                }

                                geometry.buildBounds();
                                m_venueGeometry = geometry;
                            }
                        }
                    }

                    // Distributes every feature of this layer, including Levels and Venue
                    // features, by its LEVEL_ID.
                    for (int i = 0; i < nf; i++)
                    {
                        final JSONObject dict = features.optJSONObject(i);

                        if (dict == null)
                        {
                            continue;
                        }

                        // Works on a copy so the layer tag does not alter the parsed dictionary.
                        final JSONObject nd = Utils.DeepCopy(dict);
                        try
                        {
                            nd.put(kPC_IndoorMapLayerTag, layerName);
                        }
                        catch (final JSONException ex)
                        {
                            Utils.Log("Venue 1: " + ex.toString());
                        }

                        final JSONObject props = dict.optJSONObject("properties");
                        final String thisLevelId = Utils.OptString(props, "LEVEL_ID");

                        // Features without LEVEL_ID go to the venue list as the parsed dictionary,
                        // not the tagged copy.
                        if (thisLevelId.equals(""))
                        {
                            featuresForVenue.put(dict);
                        }
                        else
                        {
                            JSONArray arr = featuresForLevels.get(thisLevelId);
                            if (arr == null)
                            {
                                arr = new JSONArray();
                                featuresForLevels.put(thisLevelId, arr);
                            }

                            // Do we need to copy?
                            arr.put(nd);
                        }
                    }
                }

                // Regroups the per-level lists by ordinal; several level ids may share one
                // ordinal, and level ids absent from the Levels layer are dropped.
                final SparseArray<JSONArray> featuresForOrdinals = new SparseArray<>();

                {
                    Set<Map.Entry<String, JSONArray>> entrySet = featuresForLevels.entrySet();
                    for (Map.Entry<String, JSONArray> entry : entrySet)
                    {
                        final String levelId = entry.getKey();

                        final Integer ordinal = levelId2Ordinal.get(levelId);
                        if (ordinal != null)
                        {
                            final JSONArray features = entry.getValue();
                            final int nf = features.length();

                            JSONArray ma = featuresForOrdinals.get(ordinal);
                            if (ma == null)
                            {
                                ma = new JSONArray();
                                featuresForOrdinals.put(ordinal, ma);
                            }

                            for (int i = 0; i < nf; i++)
                            {
                                ma.put(features.opt(i));
                            }
                        }
                    }
                }

                final HashMap<String, MySuiteObj> routePointsForSuites = new HashMap<>();

                m_titleFieldsForMapLayer = titleFieldsForMapLayer;

                m_featureObjects = new ArrayList<>();
                m_featuresAtRoutePoints = new HashMap<>();
                m_featureIdsForOrdinals = new SparseArray<>();

                // SparseArray keeps keys sorted, so ordinals are read in ascending order and
                // feature indices rise level by level.
                final int m = featuresForOrdinals.size();
                for (int index = 0; index < m; index++)
                {
                    final int ordinal = featuresForOrdinals.keyAt(index);

                    final JSONArray features = featuresForOrdinals.get(ordinal);
                    proceedFeatures(features, ordinal, routePointsForSuites, titleFieldsForMapLayer, descendingComparator);
                    // Features without a level are added again for every ordinal, so each level
                    // gets its own copy with its own feature index.
                    proceedFeatures(featuresForVenue, ordinal, routePointsForSuites, titleFieldsForMapLayer, descendingComparator);
                }

                // Done after all levels so each suite's route point union is complete before any
                // member is linked.
                for (final MySuiteObj suiteObj : routePointsForSuites.values())
                {
                    suiteObj.apply(m_featuresAtRoutePoints);
                }
            }
        }

        {
            final JSONObject nav = LoadDictionary_(folder.file("Routes.json"));

            if (nav != null)
            {
                m_navigation = new Navigation(nav);
            }
        }

        {
            // Expects a JSON array of objects, each with a "cat" name and a "keywords" array.
            final JSONArray ar = LoadArray_(folder.file("CategoryKeywords.txt"));

            if (ar != null)
            {
                final int n = ar.length();

                for (int i = 0; i < n; ++i)
                {
                    final JSONObject d = ar.optJSONObject(i);

                    final String categoryName = d.optString("cat");
                    final JSONArray keywords = d.optJSONArray("keywords");

                    final int m = keywords.length();

                    final List<String> kw = new ArrayList<>(m);

                    for (int j = 0; j < m; j++)
                    {
                        // Lower-cased here because search lower-cases the query before matching.
                        final String k = keywords.optString(j).toLowerCase();
                        kw.add(k);
                    }

                    final MyCategoryKeywords kk = new MyCategoryKeywords(categoryName, kw);

                    m_categoryKeywords.add(kk);
                }
            }
        }
    }

    /**
     * Walks the features of the level currently shown, in descending z-index order, and stops when
     * the callback returns true.
     */
    public void enumerateFeatures(final int ordinal, final EnumerateFeaturesCallback cb)
    {
        final List<Integer> level = m_featureIdsForOrdinals.get(m_ordinal);
        for (final Integer idx: level)
        {
            final MyFeatureObject fobj = m_featureObjects.get(idx);

            final JSONObject props = fobj.m_theProps;
            final String mapLayer = fobj.m_mapLayer;

            if (cb.onEnumeratingFeature(idx, mapLayer, props))
            {
                break;
            }
        }
    }

    /**
     * search runs on a background thread; the callback gets the results on the main thread.
     */
    public void searchAsync(final String str, final String searchField, final SearchCallback cb)
    {
        final SearchTask task = new SearchTask(cb);
        task.execute(str, searchField);
    }

    /**
     * Loading runs on a background thread; the map bounds are set and the callback is called
     * afterwards on the main thread.
     */
    public void initializeAsync(final AbstractFolder folder, final Map<String, String[]> titleFieldsForMapLayer, final InitializationCallback cb)
    {
        final InitializeTask task = new InitializeTask(titleFieldsForMapLayer, cb);
        task.execute(folder);
    }

    /**
     * Calculates a route between two locations off the main thread. The locations are also kept as
     * fields so the callback can get them back.
     */
    private class CalcRouteTask extends AsyncTask<Location, Void, RouteResult>
    {
        private final CalcRouteCallback m_callback;

        private final Location m_source;
        private final Location m_destination;

        public CalcRouteTask(final CalcRouteCallback callback, final Location source, final Location destination)
        {
            m_callback = callback;

            m_source = source;
            m_destination = destination;
        }

        /**
         * Expects the source and destination as the first two arguments.
         */
        protected RouteResult doInBackground(final Location... locs)
        {
            final Location from = locs[0];
            final Location to = locs[1];

            final double[] bestPathLen = new double[1];
            List<Coordinate3D> bestPath = null;
            final List<IndoorMapStep> steps = new ArrayList<>();

            if (m_navigation != null)
            {
                // This is a slow part
                bestPath = m_navigation.getPath(Manager.this, from, to, bestPathLen, steps);
            }
            else
            {
                // Without a route graph the result has no path, a length of -1 and no steps.
                bestPathLen[0] = -1.0;
            }

            return new RouteResult(bestPath, bestPathLen[0], steps);
        }

        @Override
        protected void onPostExecute(RouteResult ret)
        {
            m_callback.onIndoorMapManagerRouteCalculated(m_source, m_destination, ret.m_lines, ret.m_length, ret.m_steps);
        }
    }

    private class SearchTask extends AsyncTask<String, Void, List<FeatureDesc>>
    {
        private SearchCallback m_callback;

        public SearchTask(final SearchCallback callback)
        {
            m_callback = callback;
        }

        protected List<FeatureDesc> doInBackground(final String... params)
        {
            return search(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(final List<FeatureDesc> result)
        {
            m_callback.onSearchDone(result);
        }
    }

    private class InitializeTask extends AsyncTask<AbstractFolder, Void, Void>
    {
        private InitializationCallback m_cCallback;
        private Map<String, String[]> m_titleFieldsForMapLayer;

        public InitializeTask(final Map<String, String[]> titleFieldsForMapLayer, final InitializationCallback cCallback)
        {
            m_titleFieldsForMapLayer = titleFieldsForMapLayer;
            m_cCallback = cCallback;
        }

        protected Void doInBackground(final AbstractFolder... folders)
        {
            initialize(folders[0], m_titleFieldsForMapLayer);

            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // The map bounds are set before the callback, so the host sees the venue area when it
            // is told loading is done.
            if (m_map != null)
            {
                m_map.setMapBounds(getMapBounds());
            }

            m_cCallback.onIndoorMapManagerInitialized();
        }
    }

    /**
     * A query of n or more characters matches keywords by prefix; a shorter one has to equal the
     * keyword, ignoring case. With n=3, "caf" matches "cafe" but "ca" matches only "ca".
     */
    private static boolean StartsWith_(final String s, final String s1, final int n)
    {
        if (s1.length() >= n)
        {
            return s.startsWith(s1);
        }

        return s.equalsIgnoreCase(s1);
    }

    /**
     * Matches features whose title contains the query, ignoring case, and features whose
     * searchField property names a category with a matching keyword. Hits are sorted by title, and
     * a title shared by several features yields one hit per feature.
     */
    public final List<FeatureDesc> search(final String str, final String searchField)
    {
        // Queries shorter than two characters return null, not an empty list.
        if (str.length() < 2)
        {
            return null;
        }

        final String str_l = str.toLowerCase();

        List<String> categories = new ArrayList<>();

        // Each category is added at most once, at its first matching keyword.
        for (final MyCategoryKeywords kk: m_categoryKeywords)
        {
            for (final String s: kk.m_words)
            {
                if (StartsWith_(s, str_l, 3))
                {
                    categories.add(kk.m_category);
                    break;
                }
            }
        }

        final List<FeatureDesc> ret = new ArrayList<>();

        for (final String name : m_featureNames.keySet())
        {
            List<Integer> featureIndices = m_featureNames.get(name);

            final boolean c1 = name.toLowerCase().contains(str_l);

            for (final Integer featureIndex: featureIndices)
            {
                // A feature whose title does not match can still be a hit through its category
                // property.
                if (!c1)
                {
                    final String category = m_featureObjects.get(featureIndex).m_theProps.optString(searchField);
                    if (!categories.contains(category))
                    {
                        continue;
                    }
                }

                final FeatureDesc fd = new FeatureDesc(name, featureIndex);
                ret.add(fd);
            }
        }

        Collections.sort(ret, new Comparator<FeatureDesc>()
        {
            @Override
            public int compare(final FeatureDesc d1, final FeatureDesc d2)
            {
                return d1.m_name.compareTo(d2.m_name);
            }
        });

        return ret;
    }

    /**
     * Pin image with offsets and callout anchor, passed to the map when a marker is added.
     */
    public static final class PinInfo
    {
        Bitmap m_bitmap;
        float m_xOffset;
        float m_yOffset;
        float m_calloutX;
        float m_calloutY;

        public PinInfo(Bitmap bitmap, float xOffset, float yOffset, float calloutX, float calloutY)
        {
            m_bitmap = bitmap;
            m_xOffset = xOffset;
            m_yOffset = yOffset;
            m_calloutX = calloutX;
            m_calloutY = calloutY;
        }
    }

    public interface SetZoomLevelsCallback
    {
        void onMarker(final String mapLayer, final JSONObject props, final boolean isActiveFeature, final float[] rc);
    }

    /**
     * Passes this manager and the callback to the map, which decides the zoom range of markers.
     */
    public void setZoomLevels(final SetZoomLevelsCallback callback)
    {
        m_map.setZoomLevels(this, callback);
    }

    private void showEval()
    {

    }

    private void hideEval()
    {

    }

    /**
     * Draws every feature of the current level in descending z-index order: its shapes, then an
     * optional icon, then a text label when it has a title. Icons and labels sit at the centre of
     * the feature's bounds and are recorded in m_markers.
     */
    private void createOverlays()
    {
        final List<Integer> level = m_featureIdsForOrdinals.get(m_ordinal);

        for (final Integer idx: level)
        {
            final MyFeatureObject fobj = m_featureObjects.get(idx);

            final JSONObject props = fobj.m_theProps;
            final String mapLayer = fobj.m_mapLayer;

            final String[] tt = m_titleFieldsForMapLayer.get(mapLayer);

            final String theTitle = GetT_(props, tt, 0);
            final String theSubtitle = GetT_(props, tt, 1);

            final MyGeometry geo = fobj.m_geometry;
            // Shapes are drawn through the geometry, which records them in m_polygons or
            // m_polylines for removal on the next level change.
            geo.render(mapLayer, props, this, idx, fobj.m_zIndex);

            int h0 = 0;
            IconOptions theIconOpts = null;

            if (m_delegate != null)
            {
                theIconOpts = m_delegate.getIconOptions(mapLayer, props);
            }

            if (theIconOpts != null)
            {
                final Mathe.MapPoint p = new Mathe.MapPoint(0);
                geo.bounds().getCenter(p);

                // The callout anchor is half the icon width, which is the icon's horizontal
                // middle.
                final PinInfo pi = new PinInfo(theIconOpts.m_bitmap, 0.0f, 0.0f, 0.5f * theIconOpts.m_bitmap.getWidth(), 0.0f);

                final IMarker pin = m_map.addMarker(theIconOpts.m_priority, p, pi, theTitle, theSubtitle, false, theIconOpts.m_minZoomLevel, theIconOpts.m_maxZoomLevel, false);

                // The icon height is kept so the label below can be shifted clear of it.
                h0 = theIconOpts.m_bitmap.getHeight();

                final Location loc = new Location(this, idx, new Coordinate3D(p, m_ordinal));
                m_markers.put(pin, new MyAnnotationObj(loc, s_thisIsIcon));
            }

            // Features without a title get no label, but they may still have had an icon.
            if (theTitle == null || theTitle.isEmpty())
            {
                continue;
            }

            TextOptions theTextOpts = null;

            if (m_delegate != null)
            {
                theTextOpts = m_delegate.getTextOptions(mapLayer, props);
            }

            if (theTextOpts == null)
            {
                // Default text style when the delegate gives none.
                theTextOpts = new TextOptions(20.0f, Color.BLACK, 0, -1.0f, 200.0f, 0, 0, 0);
            }

            final Bitmap bitmap = Utils.CreateBitmapForText(theTitle, theTextOpts.m_fontSize,
                theTextOpts.m_textColor, null, 0.0f, theTextOpts.m_backgroundColor, theTextOpts.m_paddingHorizontal, theTextOpts.m_paddingVertical);

            final Mathe.MapPoint p = new Mathe.MapPoint(0);
            geo.bounds().getCenter(p);

            // The label is offset by half of its height plus the icon height; for a 20-pixel label
            // under a 40-pixel icon the offset is 30.
            final PinInfo pi = new PinInfo(bitmap, 0.0f, 0.5f * (bitmap.getHeight() + h0), 0.5f * bitmap.getWidth(), 0.0f);
            final IMarker pin = m_map.addMarker(theTextOpts.m_priority, p, pi, theTitle, theSubtitle, false, theTextOpts.m_minZoomLevel, theTextOpts.m_maxZoomLevel, false);

            final Location loc = new Location(this, idx, new Coordinate3D(p, m_ordinal));
            m_markers.put(pin, new MyAnnotationObj(loc, s_thisIsLabel));
        }
    }

    /**
     * Null when no mark has this name.
     */
    public Location markLocation(final String markName)
    {
        final MarkObject obj = m_marks.get(markName);

        return (obj == null ? null : obj.m_location);
    }

    public boolean routeExists(final String markName)
    {
        final RouteObject obj = m_routes.get(markName);
        return obj != null;
    }

    /**
     * Removes the route's overlays; forReal also forgets it, while false keeps it for redrawing on
     * another level.
     */
    private void dropRoute(final String markName, final boolean forReal)
    {
        final RouteObject obj = m_routes.get(markName);

        if (obj != null)
        {
            obj.dropAll();

            if (forReal)
            {
                m_routes.remove(markName);
            }
        }
    }

    /**
     * Same as dropRoute, for marks.
     */
    private void dropMark(final String markName, final boolean forReal)
    {
        final MarkObject obj = m_marks.get(markName);

        if (obj != null)
        {
            obj.dropAll(this);

            if (forReal)
            {
                m_marks.remove(markName);
            }
        }
    }

    public void dropMark(final String markName)
    {
        dropMark(markName, true/*forReal*/);
    }

    public void dropRoute(final String markName)
    {
        dropRoute(markName, true/*forReal*/);
    }

    /**
     * An existing mark of the same name is removed first. needSelect selects the pin if one is
     * placed.
     */
    public void createMark(final Location location, final int color, final float lineWidth, final int pinColor, final boolean needSelect, final String markName)
    {
        dropMark(markName);

        final MarkObject mark = new MarkObject(location, color, lineWidth, pinColor);
        mark.update(this, true/*firstUpdate*/, needSelect);

        m_marks.put(markName, mark);
    }

    /**
     * Replaces any route of the same name and draws its parts on the current level straight away.
     */
    public void createRoute(final List<Coordinate3D> path, final IndoorPolylineOptions options, final String markName)
    {
        dropRoute(markName);

        final RouteObject route = new RouteObject(path, options);
        route.update(this);

        m_routes.put(markName, route);
    }

    public void showOrdinal(final int ordinal)
    {
        showOrdinal(ordinal, true/*needPause*/);
    }

    /**
     * Switching to the level already shown does nothing. Otherwise every overlay is removed first,
     * and the new level is drawn only when the ordinal is valid.
     */
    private void showOrdinal(final int ordinal, final boolean needPause)
    {
        if (m_ordinal != ordinal)
        {
            for (final MarkObject mo : m_marks.values())
            {
                mo.dropAll(this);
            }

            for (final RouteObject ro : m_routes.values())
            {
                ro.dropAll();
            }

            if (m_polylines != null)
            {
                for (final IPolyline polyline : m_polylines)
                {
                    polyline.remove();
                }

                m_polylines.clear();
            }

            if (m_polygons != null)
            {
                final Set<Map.Entry<IPolygon, Integer>> entrySet = m_polygons.entrySet();
                for (Map.Entry<IPolygon, Integer> entry : entrySet)
                {
                    final IPolygon key = entry.getKey();
                    key.remove();
                }

                m_polygons.clear();
            }

            if (m_markers != null)
            {
                final Set<Map.Entry<IMarker, MyAnnotationObj>> entrySet = m_markers.entrySet();
                for (Map.Entry<IMarker, MyAnnotationObj> entry : entrySet)
                {
                    final IMarker key = entry.getKey();

                    key.remove();
                }

                m_markers.clear();
            }

            // Set before drawing, because createOverlays and the mark and route updates read
            // m_ordinal.
            m_ordinal = ordinal;

            if (m_ordinal != kPC_IndoorMapInvalidLevel)
            {
                showEval();

                // The tables are created on the first valid level and reused afterwards.
                if (m_polygons == null)
                {
                    m_polygons = new HashMap<>();
                }

                if (m_polylines == null)
                {
                    m_polylines = new ArrayList<>();
                }

                if (m_markers == null)
                {
                    m_markers = new HashMap<>();
                }

                createOverlays();

                // Marks and routes are redrawn after the features, which places their overlays on
                // the new level.
                for (final MarkObject mo : m_marks.values())
                {
                    mo.update(this, false/*firstUpdate*/, false/*needSelect*/);
                }

                for (final RouteObject ro : m_routes.values())
                {
                    ro.update(this);
                }

                if (m_delegate != null)
                {
                    m_delegate.onLevelLoaded(m_ordinal);
                }
            }
            else
            {
                hideEval();
            }
        }
    }

    /**
     * Route points of the location's feature, or null for a free point, an index past the end, or
     * a feature without route points.
     */
    Set<Integer> getNavPoints(final Location loc)
    {
        Set<Integer> routePointsSet;

        if (loc.m_featureIndex >= 0 && loc.m_featureIndex < m_featureObjects.size())
        {
            MyFeatureObject obj = m_featureObjects.get(loc.m_featureIndex);
            routePointsSet = obj.m_routePointsSet;
        }
        else
        {
            routePointsSet = null;
        }

        return routePointsSet;
    }

    private void doCalcRoute(final Location sourceLoc, final Location destinationLoc, final CalcRouteCallback callback)
    {
        final CalcRouteTask task = new CalcRouteTask(callback, sourceLoc, destinationLoc);
        task.execute(sourceLoc, destinationLoc);
    }

    /**
     * Both names must belong to existing marks; the route is calculated between their stored
     * locations in the background.
     */
    public void calcRoute(String sourceMarkName, String destinationMarkName, CalcRouteCallback callback)
    {
        final MarkObject objSource = m_marks.get(sourceMarkName);
        final MarkObject objDestination = m_marks.get(destinationMarkName);

        final Location locSource = objSource.m_location;
        final Location locDestination = objDestination.m_location;

        doCalcRoute(locSource, locDestination, callback);
    }
}
