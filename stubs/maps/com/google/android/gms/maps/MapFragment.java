// Stand-in for Google Maps Android API's MapFragment. play-services-maps 17.0.0 is served and
// loads beside the support library, but its map comes from the Google Play services app, which
// Robolectric does not have: getMapAsync never answers, so the account screen's marker (place
// search, drag, saved position) would never exist. This fragment draws its own plain map: a
// Web Mercator view of the camera's centre and zoom with the markers (titles shown once
// showInfoWindow() is called), + and - zoom buttons, panning by finger, and marker dragging.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private MapView view;
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new MapView(inflater.getContext());
        map = new GoogleMap(new Runnable() {
            @Override
            public void run() {
                view.postInvalidate();
            }
        });
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
        return view;
    }

    /** Answers on the main thread once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) waiting.add(callback);
        else deliver(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density = getResources().getDisplayMetrics().density;
        private Marker dragged;
        private float lastX, lastY;

        MapView(Context context) {
            super(context);
            paint.setTextSize(12 * density);
        }

        private double worldSize() {
            return 256 * density * Math.pow(2, map.zoom);
        }

        /** World pixel of a position (Web Mercator). */
        private PointF world(LatLng p) {
            double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
            double w = worldSize();
            return new PointF((float) ((p.longitude + 180) / 360 * w),
                    (float) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * w));
        }

        private PointF screen(LatLng p) {
            PointF c = world(map.target), q = world(p);
            return new PointF(q.x - c.x + getWidth() / 2f, q.y - c.y + getHeight() / 2f);
        }

        private LatLng position(float x, float y) {
            PointF c = world(map.target);
            double w = worldSize();
            double wx = c.x + x - getWidth() / 2f, wy = c.y + y - getHeight() / 2f;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / w))));
            return new LatLng(lat, wx / w * 360 - 180);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 234, 225));
            paint.setColor(Color.rgb(200, 203, 190));
            double step = 360 / Math.pow(2, Math.floor(map.zoom)); // a grid line per tile edge
            LatLng topLeft = position(0, 0), bottomRight = position(getWidth(), getHeight());
            for (double lng = Math.floor(topLeft.longitude / step) * step; lng <= bottomRight.longitude; lng += step) {
                float x = screen(new LatLng(map.target.latitude, lng)).x;
                canvas.drawLine(x, 0, x, getHeight(), paint);
            }
            for (Marker m : map.markers) {
                if (m.getPosition() == null) continue;
                PointF p = screen(m.getPosition());
                paint.setColor(Color.rgb(234, 67, 53));
                canvas.drawCircle(p.x, p.y - 12 * density, 8 * density, paint);
                canvas.drawLine(p.x, p.y - 12 * density, p.x, p.y, paint);
                if (m.isInfoWindowShown() && m.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(m.getTitle(), p.x - paint.measureText(m.getTitle()) / 2, p.y - 24 * density, paint);
                }
            }
            if (map.getUiSettings().zoomControlsEnabled) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(getWidth() - 40 * density, getHeight() - 80 * density, getWidth() - 8 * density, getHeight() - 8 * density, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText("+", getWidth() - 28 * density, getHeight() - 52 * density, paint);
                canvas.drawText("-", getWidth() - 27 * density, getHeight() - 16 * density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = null;
                    for (Marker m : map.markers) {
                        if (!m.isDraggable() || m.getPosition() == null) continue;
                        PointF p = screen(m.getPosition());
                        if (Math.hypot(p.x - x, p.y - 12 * density - y) < 20 * density) dragged = m;
                    }
                    if (dragged != null && map.dragListener != null) map.dragListener.onMarkerDragStart(dragged);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragged != null) {
                        dragged.setPosition(position(x, y));
                        if (map.dragListener != null) map.dragListener.onMarkerDrag(dragged);
                    } else {
                        map.target = position(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragged != null) {
                        dragged.setPosition(position(x, y));
                        if (map.dragListener != null) map.dragListener.onMarkerDragEnd(dragged);
                        dragged = null;
                    } else if (map.getUiSettings().zoomControlsEnabled && x > getWidth() - 40 * density
                            && y > getHeight() - 80 * density && Math.abs(x - lastX) < 8 * density) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.target,
                                map.zoom + (y < getHeight() - 44 * density ? 1 : -1)));
                    }
                    break;
                default:
                    break;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                lastX = x;
                lastY = y;
            }
            return true;
        }
    }
}
