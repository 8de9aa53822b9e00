package com.zallania.jalsatec;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Test stand-in for the map renderer (Play services maps never calls onMapReady under Robolectric):
 * listed in {@code @Config(shadows = MapReady.class)}, SupportMapFragment.getMapAsync hands its callback a
 * GoogleMap on the main looper. The map keeps what the screen sets (camera, listeners, markers and other
 * shapes with their options); a 512x512 px view is projected linearly around the camera target.
 */
@Implements(SupportMapFragment.class)
public class MapReady {
    /** The last map handed out. */
    public static MapReady.Map map;
    private Map mine;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        CameraUpdateFactory.zza(stand(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(new Object[]{m.getName(), a})));
        BitmapDescriptorFactory.zza(stand(zze.class, (p, m, a) -> ObjectWrapper.wrap(a)));
        if (mine == null) {
            mine = new Map();
        }
        Map handed = map = mine;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(handed.googleMap));
    }

    /** The map of this screen's map fragment (R.id.map), once it has been asked for. */
    public static Map of(androidx.fragment.app.FragmentActivity screen) {
        return ((MapReady) Shadow.extract(screen.getSupportFragmentManager().findFragmentById(
                com.zallania.android.mobile_emergency.app.activity.R.id.map))).mine;
    }

    /** One map: its state is what the screen set, by setter name without "set" (e.g. "MapType", "OnMapClickListener"). */
    public static class Map {
        public final HashMap<String, Object> set = new HashMap<>();
        public final List<MarkerOptions> markers = new ArrayList<>();
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        final GoogleMap googleMap = new GoogleMap(stand(IGoogleMapDelegate.class, this::call));
        /** Each shape added (marker, circle, tile overlay ...), by its delegate, with the options it was added with. */
        public final HashMap<Object, Object> shapes = new HashMap<>();

        /** Calls the listener the screen set under this name (e.g. "OnMapClickListener") with these arguments. */
        public void fire(String listener, Object... args) throws Exception {
            Object l = set.get(listener);
            for (Class<?> c = l.getClass(); c != null; c = c.getSuperclass()) {
                for (Class<?> type : c.getInterfaces()) {
                    if (type.getName().startsWith("com.google.android.gms.maps.internal.")) {
                        type.getDeclaredMethods()[0].invoke(l, args);
                        return;
                    }
                }
            }
            throw new IllegalStateException(listener + " was not set");
        }

        /** The marker delegate added with these options, for a marker-click listener. */
        public Object marker(MarkerOptions options) {
            for (java.util.Map.Entry<Object, Object> e : shapes.entrySet()) {
                if (e.getValue() == options) {
                    return e.getKey();
                }
            }
            return null;
        }

        private Object call(Object proxy, Method m, Object[] a) throws Exception {
            String name = m.getName();
            if (name.equals("getCameraPosition")) {
                return camera;
            }
            if (name.equals("getProjection")) {
                return stand(m.getReturnType(), this::project);
            }
            if (name.equals("clear")) {
                markers.clear();
                return null;
            }
            if (name.startsWith("moveCamera") || name.startsWith("animateCamera")) {
                Object[] update = (Object[]) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                move((String) update[0], (Object[]) update[1]);
                Object done = a[a.length - 1];
                if (a.length > 1 && done != null) {
                    done.getClass().getMethod("onFinish").invoke(done);
                }
                return null;
            }
            if (name.startsWith("add")) {
                Object options = a[0];
                HashMap<String, Object> state = new HashMap<>();
                Object shape = stand(m.getReturnType(), (p, sm, sa) -> {
                    if (sm.getName().equals("remove")) {
                        markers.remove(options);
                        return null;
                    }
                    return sm.getName().equals("zzj") ? (Object) (sa == null ? 1 : p == sa[0]) : plain(sm, sa, state, options);
                });
                shapes.put(shape, options);
                if (options instanceof MarkerOptions) {
                    markers.add((MarkerOptions) options);
                }
                return shape;
            }
            return plain(m, a, set, null);
        }

        private void move(String how, Object[] a) {
            LatLng target = camera.target;
            float zoom = camera.zoom;
            if (how.equals("newCameraPosition")) {
                camera = (CameraPosition) a[0];
                return;
            }
            if (how.startsWith("newLatLngBounds")) {
                target = ((LatLngBounds) a[0]).getCenter();
            } else if (how.startsWith("newLatLng")) {
                target = (LatLng) a[0];
                zoom = a.length > 1 ? (Float) a[1] : zoom;
            } else if (how.equals("zoomIn") || how.equals("zoomOut")) {
                zoom += how.equals("zoomIn") ? 1 : -1;
            } else if (how.startsWith("zoom")) {
                zoom = how.equals("zoomTo") ? (Float) a[0] : zoom + (Float) a[0];
            }
            camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
        }

        /** Pixels per degree at the camera's zoom (256 px tiles, no Mercator stretch). */
        private double scale() {
            return 256 * Math.pow(2, camera.zoom) / 360;
        }

        private LatLng at(double x, double y) {
            return new LatLng(camera.target.latitude - (y - 256) / scale(), camera.target.longitude + (x - 256) / scale());
        }

        private Object project(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                case "fromScreenLocation":
                    Point p = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return at(p.x, p.y);
                case "toScreenLocation":
                    LatLng l = (LatLng) a[0];
                    return ObjectWrapper.wrap(new Point((int) Math.round(256 + (l.longitude - camera.target.longitude) * scale()),
                            (int) Math.round(256 - (l.latitude - camera.target.latitude) * scale())));
                case "getVisibleRegion":
                    LatLng nearLeft = at(0, 512), nearRight = at(512, 512), farLeft = at(0, 0), farRight = at(512, 0);
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                default:
                    return null;
            }
        }
    }

    /** Setters keep their value in state, getters give it back (else the options' own getter's, else a zero value). */
    static Object plain(Method m, Object[] a, HashMap<String, Object> state, Object options) throws Exception {
        String name = m.getName();
        if (name.startsWith("set") && a != null && a.length == 1) {
            state.put(name.substring(3), a[0]);
            return m.getReturnType() == boolean.class ? true : null;
        }
        if (name.equals("zze")) {
            state.put("Tag", a[0]);
            return null;
        }
        String key = name.equals("zzk") ? "Tag" : name.replaceFirst("^(get|is)", "");
        if (state.containsKey(key)) {
            return state.get(key);
        }
        if (options != null && a == null) {
            try {
                return options.getClass().getMethod(name).invoke(options);
            } catch (NoSuchMethodException e) {
                // not one of the options
            }
        }
        Class<?> r = m.getReturnType();
        if (name.equals("zzk")) {
            return ObjectWrapper.wrap(null);
        }
        if (name.equals("getId")) {
            return "s" + System.identityHashCode(state);
        }
        if (r.isInterface()) {
            HashMap<String, Object> inner = new HashMap<>();
            state.put(key, stand(r, (p, sm, sa) -> plain(sm, sa, inner, null)));
            return state.get(key);
        }
        return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
    }

    interface Call {
        Object call(Object proxy, Method method, Object[] args) throws Exception;
    }

    /** A proxy of a Play services interface answering through call (Object's own methods by identity). */
    static <T> T stand(Class<T> type, Call call) {
        InvocationHandler h = (p, m, a) -> {
            switch (m.getName()) {
                case "equals":
                    return m.getParameterCount() == 1 && m.getDeclaringClass() == Object.class ? p == a[0] : call.call(p, m, a);
                case "hashCode":
                    return m.getDeclaringClass() == Object.class ? System.identityHashCode(p) : call.call(p, m, a);
                case "toString":
                    return type.getSimpleName() + " stand-in";
                case "asBinder":
                    return null;
                default:
                    return call.call(p, m, a);
            }
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h));
    }
}
