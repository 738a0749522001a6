/*
 * Lets the user pick a family's location on a 2D map and save it as a geofence with a fixed 200 m
 * radius. The starting point comes from the family's stored geofence JSON when it parses to a
 * latitude and longitude, and otherwise from a one-shot device location fix. Map taps, drags, the
 * locate button and a place search all move the point through showPosition, which redraws the
 * circle, radius line, label and markers. Reverse geocoding fills the address text and caches the
 * city for the search screen. Saving geocodes the map center on a worker thread and sends
 * coordinates plus address JSON.
 */
package com.zenlavex.homemate.user.family.position;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.HMAddress;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.util.GsonManager;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.family.FamilyRequest;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.ColorUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置家庭坐标位置界面
 */
public class FamilyMapActivity extends BaseActivity implements AMapLocationListener {

    /**
     * Applied once through zoomBy, so it is a relative step from the map's starting zoom rather
     * than an absolute level.
     */
    private static float zoomLevel = 7.5f;

    private NavigationBar navigationBar;// 标题栏
    private MapView mapView;//地图
    private Family family;//当前家庭
    private AMap aMap;
    private TextView positionText;//位置文本
    private TextView radiusText;//半径文本
    private FamilyRequest positionRequest;//当前位置请求事务
    /**
     * Overlays currently drawn; showPosition removes each one before adding new ones, so only one
     * set is on the map.
     */
    private Circle accuracyCircle;
    private Marker positionMarker;
    private Marker centerMarker;
    //显示半径的标签Marker
    private Marker radiusLabelMarker;
    //位置标识轮廓线条颜色
    private int strokeColor;
    private Polyline dottedLine;
    private CircleOptions circleOptions;
    /**
     * Filled by the reverse-geocode callback; its city lets the search screen open without another
     * geocode lookup.
     */
    private HMAddress currentAddress;//当前地址
    /**
     * Red, green and blue of the theme color, set in initMap; reused with alpha 50 for the circle
     * fill and alpha 200 for the stroke.
     */
    private int[] topicRgb;

    //定位
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    /**
     * 地理编码
     */
    private GeocodeSearch geocodeSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_map);
        navigationBar = (NavigationBar) findViewById(R.id.bar);
        // The spinner stays until the stored position is shown, a location fix fails, or a reverse
        // geocode returns.
        navigationBar.showLoadProgressBar();
        navigationBar.setBarLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 tells the caller nothing was saved; the back key sends the same status.
                sendResult(1);
                finish();
            }
        });
        navigationBar.setBarRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both geocoding and the save request need the network, so saving is refused up
                // front with an error toast.
                if (!NetUtils.isNetworkAvailable(mAppContext)) {
                    ToastUtil.showErrorCode(319);
                    return;
                }
                navigationBar.showLoadProgressBar();
                savePosition();
            }
        });
        family = (Family) getIntent().getSerializableExtra("family");
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive the activity's lifecycle calls, starting here; the matching
        // forwards are in onResume, onPause, onDestroy and onSaveInstanceState.
        mapView.onCreate(savedInstanceState);
        geocodeSearch = new GeocodeSearch(mAppContext);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.moveCamera(CameraUpdateFactory.zoomBy(zoomLevel));
            initMap();
        }

        if (family == null) {
            DebugLog.getInstance().error("Family is null.");
        }
        DebugLog.getInstance().debug("SHA1:" + AppUtils.getSignatureSha1(getApplicationContext()));

        positionText = (TextView) findViewById(R.id.tv_position);
        positionText.setOnClickListener(this);
        StateListDrawable drawable = ThemeManager.getInstance().createStateDrawable(getResources().getDrawable(R.drawable.icon_search_g), getResources().getDrawable(R.drawable.icon_search_g));
        positionText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        Drawable positionDrawable = getResources().getDrawable(R.drawable.icon_positioning);
        positionDrawable = ThemeManager.getInstance().tint(positionDrawable);
        ImageView positionImg = (ImageView) findViewById(R.id.iv_position);
        positionImg.setOnClickListener(this);
        positionImg.setImageDrawable(positionDrawable);

        //初始化半径文本
        initRadiusText();

        // Posted so it runs after layout. The stored geofence holds latitude and longitude as
        // strings; if it is missing or empty, or a number fails to parse, showFamily stays false
        // and a device location fix is used instead.
        positionText.post(new Runnable() {
            @Override
            public void run() {
                boolean showFamily = false;
                if (family != null) {
                    String positionJson = family.getGeofence();
                    if (!TextUtils.isEmpty(positionJson)) {
                        HMAddress hmAddress = GsonManager.getInstance().getGson()
                                .fromJson(positionJson, HMAddress.class);
                        if (hmAddress != null && !TextUtils.isEmpty(hmAddress.getLatitude())
                                && !TextUtils.isEmpty(hmAddress.getLongitude())) {
                            try {
                                LatLng latLng = new LatLng(Double.valueOf(hmAddress.getLatitude()),
                                        Double.valueOf(hmAddress.getLongitude()));
                                reverseGeocode(latLng);
                                showPosition(latLng, true);
                                showFamily = true;
                                navigationBar.cancelLoadProgressBar();
                            } catch (Exception e) {
                                DebugLog.getInstance().exception(e);
                            }
                        }
                    }
                }
                if (!showFamily) {
                    startLocating();
                }
            }
        });

    }

    /**
     * Builds the view that becomes the radius marker's icon. It must run after initMap has set
     * strokeColor, or the text color is 0, which is fully transparent; showPosition rebuilds it
     * before each use.
     */
    private void initRadiusText() {
        radiusText = new TextView(this);
        radiusText.setText(200 + " m");
        radiusText.setTextColor(strokeColor);
        radiusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
    }

    /**
     * 发送修改结果
     */
    @Override
    public void onBackPressed() {
        sendResult(1);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        DebugLog.getInstance().debug("Click " + v);
        if (v.getId() == R.id.iv_position) {
            startLocating();
        } else if (v.getId() == R.id.tv_position) {
            // Runs on a worker thread because getFromLocation blocks on the network. The cached
            // city is used when present; otherwise the map center is geocoded, and if that fails
            // an empty city is passed on. Request code 1 pairs with onActivityResult.
            ThreadManager.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    String city = "";
                    if (currentAddress != null && !TextUtils.isEmpty(currentAddress.getCity())) {
                        city = currentAddress.getCity();
                    } else {
                        try {
                            LatLng latLng = getCenterLatLng();
                            RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(buildRegeocodeQuery(latLng));
                            city = regeocodeAddress.getCity();
                        } catch (AMapException e) {
                            DebugLog.getInstance().exception(e);
                        }
                        if (TextUtils.isEmpty(city)) {
                            DebugLog.getInstance().error("City is empty");
                        }
                    }
                    Intent intent = new Intent(FamilyMapActivity.this, SearchPositionActivity.class);
                    intent.putExtra("city", city);
                    startActivityForResult(intent, 1);
                }
            });
        }
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        UiSettings uiSettings = aMap.getUiSettings();
        // The built-in location button and zoom controls are hidden; locating goes through the
        // separate location client and the custom button instead.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomInByScreenCenter(true);

        String topicColor = AppSettingUtil.getTopicColor();
        // Uses the default clickable color when no theme color is stored, since parseColor throws
        // on an empty string.
        int topicColorInt = Color.parseColor(TextUtils.isEmpty(topicColor) ? AppSettingUtil.getDefaultClickableColor() : topicColor);
        topicRgb = ColorUtil.colorToRgbArray(topicColorInt);
        strokeColor = Color.argb(200, topicRgb[0], topicRgb[1], topicRgb[2]);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(false);// 隐藏定位层，不触发定位

        // A tap moves the point to the tapped spot with the full radius overlay but does not
        // reverse-geocode, so the address text keeps its previous value.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                showPosition(latLng, true);
            }
        });
        // Every touch event redraws only the markers at the screen center while the finger moves.
        // On ACTION_UP or ACTION_CANCEL it also draws the circle and looks up the address. Since
        // saving reads the center too, the saved point follows the last pan.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                LatLng latLng = getCenterLatLng();
                boolean hasAddress = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    reverseGeocode(latLng);
                    hasAddress = true;
                }
                showPosition(latLng, hasAddress);
            }
        });
    }

    /**
     * 确定修改家庭位置文本
     */
    private void savePosition() {
        // Cancels any earlier save still pending so that only the newest request's reply is
        // handled.
        BaseRequest.stopRequests(positionRequest);
        positionRequest = new FamilyRequest() {
            @Override
            public void handleResult(BaseEvent baseEvent) {
                navigationBar.cancelLoadProgressBar(true);
                stopProcessResult();
                if (baseEvent.isSuccess()) {
                    sendResult(0);
                    finish();
                } else {
                    ToastUtil.showErrorCode(baseEvent.getResult());
                }
            }
        };
        // Geocoding and the request run on a worker thread; failures go through showErrorToast,
        // which returns to the UI thread.
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                LatLng latLng = getCenterLatLng();
                try {
                    RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(buildRegeocodeQuery(latLng));
                    String positionJson = buildAddressJson(regeocodeAddress);
                    if (!TextUtils.isEmpty(positionJson)) {
                        // The radius 200 matches the 200 m circle drawn by showPosition and the
                        // geocode query radius. Coordinates are sent as decimal strings made by
                        // concatenation.
                        positionRequest.updateGeofence(userId, family.getFamilyId(), positionRequest.buildLocationJson(latLng.latitude + "", latLng.longitude + "", 200), buildAddressJson(regeocodeAddress), latLng.longitude + "", latLng.latitude + "");
                    } else {
                        DebugLog.getInstance().error("获取不到地址." + "positionJson:" + positionJson);
                        // An empty JSON means buildAddressJson caught an exception, so the user
                        // sees error code 1 and the spinner stops.
                        showErrorToast(1);
                    }

                } catch (AMapException e) {
                    DebugLog.getInstance().exception(e);
                    showErrorToast(1);
                }
            }
        });
    }

    /**
     * The result code is always RESULT_OK; the caller tells saved (status 0) from left without
     * saving (status 1), and activityName identifies this screen.
     */
    private void sendResult(int status) {
        Intent intent = new Intent();
        intent.putExtra("activityName", getClass().getSimpleName());
        intent.putExtra("status", status);
        setResult(RESULT_OK, intent);
    }

    private void showErrorToast(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showErrorCode(errorCode);
                navigationBar.cancelLoadProgressBar(true);
            }
        });
    }

    /**
     * 构建地址json数据
     */
    private String buildAddressJson(RegeocodeAddress regeocodeAddress) {
        // Any exception, including a null address, returns an empty string, which savePosition
        // treats as failure. The street is added only when it is non-empty, and the street number
        // is only logged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("province", regeocodeAddress.getProvince());
            jsonObject.put("city", regeocodeAddress.getCity());
            jsonObject.put("district", regeocodeAddress.getDistrict());
            StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
            if (streetNumber != null) {
                String street = streetNumber.getStreet();
                String number = streetNumber.getNumber();
                DebugLog.getInstance().debug("street:" + street + ",number:" + number);
                if (!TextUtils.isEmpty(street)) {
                    jsonObject.put("street", street);
                }
            }
            jsonObject.put("address", regeocodeAddress.getFormatAddress());
        } catch (Exception e) {
            DebugLog.getInstance().exception(e);
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * 显示坐标点
     *
     * @param hasCircle 是否显示位置半径
     */
    private void showPosition(LatLng latLng, boolean hasCircle) {
        if (accuracyCircle != null) {
            accuracyCircle.remove();
        }
        if (positionMarker != null) {
            positionMarker.remove();
        }
        if (centerMarker != null) {
            centerMarker.remove();
        }
        if (radiusLabelMarker != null) {
            radiusLabelMarker.remove();
        }
        if (dottedLine != null) {
            dottedLine.remove();
        }
        if (circleOptions == null) {
            circleOptions = new CircleOptions();
        }
        // With hasCircle the overlay is a 200 m circle, a dotted line from the point to 200 m due
        // east, and the radius label at 100 m east. The label is anchored at its bottom center, so
        // it sits just above the line's midpoint.
        if (hasCircle) {
            accuracyCircle = aMap.addCircle(new CircleOptions().center(latLng)
                    .radius(200).fillColor(Color.argb(50, topicRgb[0], topicRgb[1], topicRgb[2]))
                    .strokeColor(strokeColor).strokeWidth(3));

            List<LatLng> pts = new ArrayList<>();
            pts.add(new LatLng(latLng.latitude, latLng.longitude));
            pts.add(offsetByMeters(latLng, 200));
            dottedLine = aMap.addPolyline(new PolylineOptions().setDottedLine(true).addAll(pts).width(3).color(strokeColor));

            initRadiusText();
            radiusLabelMarker = aMap.addMarker(new MarkerOptions()
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromView(radiusText))
                    .visible(true)
                    .position(offsetByMeters(latLng, 200 / 2))
                    .anchor(0.5f, 1));
        }
        centerMarker = aMap.addMarker(new MarkerOptions()
                .draggable(false)
                .icon(getMarkerIcon(R.drawable.family_map_position_marker_w))
                .visible(true)
                .position(latLng)
                .anchor(0.5f, 0.5f));

        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.family_map_position_marker_y);
        drawable = ThemeManager.getInstance().tint(drawable);
        // Requires the tinted drawable to be a BitmapDrawable, or the cast throws
        // ClassCastException; its bitmap becomes the marker icon.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        positionMarker = aMap.addMarker(new MarkerOptions().draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmapDrawable.getBitmap())).
                        visible(true).position(latLng).anchor(0.5f, 0.5f));

        // Recentering on the point lets getCenterLatLng later read the same point back for saving.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    private BitmapDescriptor getMarkerIcon(int drawableId) {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), drawableId));
    }

    /**
     * 返回向东偏移指定距离（米）的坐标
     */
    private LatLng offsetByMeters(LatLng latLng, int distance) {
        // Treated as the number of meters in 360 degrees of a great circle. A degree of longitude
        // spans that length times cos(latitude) divided by 360, so the offset in degrees is 360 /
        // (length * cos(lat)) * distance. For example, 200 m at latitude 0 gives about 0.0018
        // degrees, and at latitude 60 (cos 0.5) about 0.0036.
        double earthRadius = 4.003017359204114E07;//地球经线长度
        double lat = latLng.latitude;
        double lng = latLng.longitude;

        double lngInt = 360.0 / (earthRadius * Math.cos(Math.PI * lat / 180)) * distance;

        double newLng = lng + lngInt;

        return new LatLng(lat, newLng);
    }

    /**
     * 获取地图中心点经纬度
     */
    private LatLng getCenterLatLng() {
        // Center is the view's X and Y plus half its width and height. For example, a view at (0,
        // 0) sized 1080 by 1600 gives the point (540, 800), which the projection turns into a map
        // coordinate.
        int left = mapView.getLeft();
        int top = mapView.getTop();
        int right = mapView.getRight();
        int bottom = mapView.getBottom();

        // 获得中心点的坐标
        int xPoint = (int) (mapView.getX() + (right - left)
                / 2);
        int yPoint = (int) (mapView.getY() + (bottom - top)
                / 2);

        return aMap.getProjection().fromScreenLocation(new Point(xPoint, yPoint));
    }

    private RegeocodeQuery buildRegeocodeQuery(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Looks up addresses within 200 m of the point, with the input given in AMap coordinates.
        return new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
    }

    /**
     * 逆地理编码地址
     */
    private void reverseGeocode(final LatLng latLng) {
        RegeocodeQuery query = buildRegeocodeQuery(latLng);
        // The listener is replaced on each call, so the result is stored with this call's latLng.
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                DebugLog.getInstance().debug("regeocodeResult:" + regeocodeResult + ",rCode:" + rCode);
                if (regeocodeResult != null) {
                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                    String address = AddressHelper.getDetailAddress(regeocodeAddress);
                    DebugLog.getInstance().debug("regeocodeAddress:" + regeocodeAddress + "\naddress:" + address);
                    positionText.setText(address);
                    if (currentAddress == null) {
                        currentAddress = new HMAddress();
                    }
                    currentAddress.setCity(regeocodeAddress.getCity());
                    if (latLng != null) {
                        currentAddress.setLatitude(latLng.latitude + "");
                        currentAddress.setLongitude(latLng.longitude + "");
                    }
                }
                // Cleared even when the result is null, so the spinner never stays up after a
                // lookup.
                navigationBar.cancelLoadProgressBar(true);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                DebugLog.getInstance().debug("geocodeResult:" + geocodeResult + ",rCode:" + rCode);
                navigationBar.cancelLoadProgressBar(true);
            }
        });
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 定位
     */
    private void initLocationClient() {
        // The client and options are built once. The listener is set on every call because
        // onLocationChanged unregisters it after each fix.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否需要显示地址信息
            locationOption.setNeedAddress(true);
            //设置是否开启缓存
            locationOption.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);
        }
        locationClient.setLocationListener(this);
    }

    private void startLocating() {
        initLocationClient();
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        DebugLog.getInstance().debug("aMapLocation:" + aMapLocation);
        // Unregistering makes locating one-shot, so later updates are ignored until startLocating
        // registers the listener again.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
        }
        boolean hasAddress = false;
        if (aMapLocation != null) {
            // Error code 0 means success; any other code is only logged, and the map keeps its
            // current state.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                showPosition(latLng, true);
                reverseGeocode(latLng);
                hasAddress = true;
            } else {
                String errorMessage = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                DebugLog.getInstance().error(errorMessage);
            }
        }
        // On success the reverse-geocode callback clears the spinner, so it is cleared here only
        // when no position was found.
        if (!hasAddress) {
            navigationBar.cancelLoadProgressBar(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen must reply with result code 1 and a tip with a non-empty POI id;
        // anything else, including missing data, leaves the map unchanged.
        if (requestCode == 1 && resultCode == 1) {
            try {
                HmPositionTip hmPositionTip = (HmPositionTip) data.getSerializableExtra("HmPositionTip");
                if (hmPositionTip != null && !TextUtils.isEmpty(hmPositionTip.getPoiId())) {
                    LatLng latLng = new LatLng(hmPositionTip.getLatitude(), hmPositionTip.getLongitude());
                    reverseGeocode(latLng);
                    showPosition(latLng, true);
                }
            } catch (Exception e) {
                DebugLog.getInstance().exception(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops location updates and releases the client, then stops any pending save so its
        // callback does not touch destroyed views.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        BaseRequest.stopRequests(positionRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
