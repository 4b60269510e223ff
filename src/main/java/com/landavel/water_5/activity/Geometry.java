/*
 * Runs an inspection on a map screen: it tracks the device position and heading, posts position
 * points to the server while an inspection is active, and draws the posted path as a polyline. A
 * location client set to a 5000 ms scan span feeds MyLocationListenner, which updates the shared
 * current latitude and longitude and, while inInspect is true, calls updateLoc; each accepted
 * point is handed to uiHandler, which appends it to points and redraws. An inspection begins
 * either from startInspect, which obtains RecordId from the server, or from a nonzero RecordId in
 * the intent, whose stored points getLocs loads. Ending goes through ConfirmActivity: a result
 * code of 100 uploads the image at path, stores the returned signImg and then calls stopInspect,
 * which closes the screen on success.
 */
package com.landavel.water_5.activity;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.landavel.water_5.R;
import com.landavel.water_5.config.UrlConfig;
import com.landavel.water_5.entity.CheckRecordLocation;
import com.landavel.water_5.entity.ResultObj;
import com.landavel.water_5.util.MyUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import sun.misc.BASE64Encoder;

/**
 * Serves as its own orientation sensor listener and as the click listener for push, goon, summary
 * and give; begin, stop and the back view use separate anonymous listeners.
 */
public class Geometry extends AppCompatActivity implements SensorEventListener, View.OnClickListener {
    RadioGroup.OnCheckedChangeListener radioButtonListener;
    Button requestLocButton;
    private String signImg;

    private Dialog mDialog;
    private AsyncTask asyncTask;

    private SensorManager mSensorManager;
    private MyLocationData locData;
    private float direction;


    /**
     * Radius of the latest fix, kept so that heading updates from the sensor can rebuild the
     * location data without waiting for the next fix.
     */
    private float mCurrentAccracy;

    MapView mMapView;
    BaiduMap mBaiduMap;


    /**
     * Registered with mLocClient in onCreate; its callbacks write the position fields below and
     * drive updateLoc.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;

    @Bind(R.id.push)
    ImageView push;
    @Bind(R.id.goon)
    ImageView goon;
    @Bind(R.id.give)
    Button give;
    @Bind(R.id.summary)
    Button summary;


    // 方向传感器X方向值
    private Double lastX = 0.0;

    private int mCurrentDirection = 0;
    /**
     * Both start at 0.0 and hold the latest fix; they are sent with start, stop and point requests
     * and passed to the launched activities, so before the first fix those calls carry 0.0.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;

    private String locationDescribe;

    private static final int accuracyCircleFillColor = 0xAAFFFF88;
    private static final int accuracyCircleStrokeColor = 0xAA00FF00;

    /**
     * Path shown on the map: getLocs appends stored points, startInspect appends the start point,
     * uiHandler appends each accepted point, and stopInspect replaces it with an empty list.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Lets only the first fix move the camera; that fix is never posted as a point.
     */
    boolean isFirstLoc = true;// 是否首次定位

    private int UserId = 0;
    private int RiverId = 0;
    /**
     * Gates posting and drawing of new points: set by getLocs, startInspect and goon, cleared by
     * push and by a successful stopInspect.
     */
    private boolean inInspect = false;
    /**
     * 0 means no record exists yet; the value comes from the intent or from the startInspect
     * reply, and summary refuses to open ConfirmActivity while it is 0.
     */
    private int RecordId = 0;
    private int Status = 0;
    private View begin;
    private View stop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Each extra falls back to 0 when the caller did not put it.
        UserId = intent.getIntExtra("UserId", 0);
        RiverId = intent.getIntExtra("RiverId", 0);
        Status = intent.getIntExtra("Status", 0);
        RecordId = intent.getIntExtra("RecordId", 0);

        setContentView(R.layout.activity_geometry);

        // Binding must follow setContentView, because the bound ids are looked up in that layout.
        ButterKnife.bind(this);

        // 获取传感器管理服务
        mSensorManager = (SensorManager) this
                .getSystemService(Service.SENSOR_SERVICE);
        findViewById(R.id.backT1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Sets the interval between fixes to 5000 ms, so during an inspection each fix after the
        // first can post one point.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // One dialog is shared by the requests of this screen; each one that shows it dismisses it
        // in both callbacks, while the image upload never shows it.
        mDialog = MyUtils.createLoadingDialog(Geometry.this, "正在请求");

        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

        mBaiduMap.setMyLocationConfiguration(
                new MyLocationConfiguration(
                        mCurrentMode, true, null)
        );

        // 地图初始化
        MapStatus.Builder builder1 = new MapStatus.Builder();//改变地图状态
        // An overlook of 0 keeps the map flat, with no tilt.
        builder1.overlook(0);   //俯仰角的大小
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                .newMapStatus(builder1.build()));

        stop = findViewById(R.id.stop);
        begin = findViewById(R.id.begin);

        // Stop and summary both open ConfirmActivity with request code 1; what follows depends
        // only on the result code seen in onActivityResult.
        stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Geometry.this, ConfirmActivity.class);
                intent.putExtra("UserId", UserId);
                intent.putExtra("RecordId", RecordId);
                intent.putExtra("mCurrentLon", mCurrentLon);
                intent.putExtra("mCurrentLat", mCurrentLat);
                startActivityForResult(intent, 1);
            }
        });
        begin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startInspect();
            }
        });

        push.setOnClickListener(this);
        goon.setOnClickListener(this);
        summary.setOnClickListener(this);
        give.setOnClickListener(this);

        // push and goon stay hidden until an inspection is running; afterwards push and goon swap
        // places on each press.
        push.setVisibility(View.GONE);
        goon.setVisibility(View.GONE);
        // A nonzero RecordId reopens an existing record: begin and stop are hidden, and getLocs
        // shows push and stop once the stored path has loaded.
        if (RecordId != 0) {
            getLocs();
            begin.setVisibility(View.GONE);
            stop.setVisibility(View.GONE);
        }
    }

    /**
     * On error begin and stop stay hidden and inInspect stays false, so no points are posted from
     * this screen.
     */
    private void getLocs() {
        mDialog.show();
        OkHttpUtils.post().url(UrlConfig.GETLOC)
                .addParams("recordId", "" + RecordId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mDialog.dismiss();
                Toast.makeText(Geometry.this, "获取巡河纪录页面", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                mDialog.dismiss();
                Type type = new TypeToken<List<CheckRecordLocation>>() {
                }.getType();
                List<CheckRecordLocation> obj = MyUtils.getGson().fromJson(response, type);
                // The null check covers an empty reply, for which Gson yields null, and the loop
                // then adds nothing.
                for (int i = 0; obj != null && i < obj.size(); i++) {
                    // Coordinates arrive as strings; a value that is not a number makes
                    // parseDouble throw NumberFormatException inside this callback.
                    LatLng p1 = new LatLng(Double.parseDouble(obj.get(i).getLat()), Double.parseDouble(obj.get(i).getLng()));
                    points.add(p1);
                }
                // A line needs at least two points, so a record with one stored point or none
                // draws nothing yet.
                if (points != null && points.size() > 1) {
                    OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
                    mBaiduMap.addOverlay(ooPolyline);
                }

                // Tracking resumes even when no points were stored, so the next fix after the
                // first one posts a point.
                inInspect = true;
                push.setVisibility(View.VISIBLE);
                stop.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Called only from the location listener; returns at once when tracking is paused or not
     * started.
     */
    private void updateLoc() {

        if (!inInspect) {
            return;
        }
        // A longitude above 180 or a latitude above 90 counts as a failed fix and nothing is
        // posted; a fix at lat 30.5, lon 114.3 passes.
        if (mCurrentLon > 180 || mCurrentLat > 90) {
            Toast.makeText(this, "获取位置失败，请开启定位", Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured before the request so the handler draws exactly the point that was sent, even
        // if newer fixes change mCurrentLat and mCurrentLon meanwhile.
        final LatLng posted = new LatLng(mCurrentLat, mCurrentLon);
        mDialog.show();
        OkHttpUtils.post().url(UrlConfig.UPDATELOC)
                .addParams("recordId", "" + RecordId)
                .addParams("lat", "" + mCurrentLat)
                .addParams("lng", "" + mCurrentLon)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mDialog.dismiss();
                Toast.makeText(Geometry.this, "提交巡河点失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                mDialog.dismiss();
                Type type = new TypeToken<ResultObj>() {
                }.getType();
                ResultObj obj = MyUtils.getGson().fromJson(response, type);
                // Only a reply with code 200 adds the point; any other code drops it without a
                // message.
                if (obj != null && obj.getCode() == 200) {
                    // The point goes to uiHandler as message 1, where it is appended to points and
                    // the line is redrawn.
                    Message ms = new Message();
                    ms.what = 1;
                    ms.obj = posted;
                    uiHandler.sendMessage(ms);
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.give:
                Intent intent = new Intent(Geometry.this, QuestionActivity.class);
                intent.putExtra("UserId", UserId);
                intent.putExtra("RecordId", RecordId);
                intent.putExtra("RiverId", RiverId);
                intent.putExtra("address", locationDescribe);
                intent.putExtra("mCurrentLon", mCurrentLon);
                intent.putExtra("mCurrentLat", mCurrentLat);
                // Request code 4000 is not checked on return; onActivityResult acts on the result
                // code alone.
                startActivityForResult(intent, 4000);
                break;

            case R.id.summary:
                // A record id of 0 blocks opening ConfirmActivity and shows a message instead.
                if (RecordId == 0)
                    MyUtils.Msg(this, "尚未开始巡河，不能填写总结");
                else {
                    intent = new Intent(Geometry.this, ConfirmActivity.class);
                    intent.putExtra("UserId", UserId);
                    intent.putExtra("RecordId", RecordId);
                    intent.putExtra("mCurrentLon", mCurrentLon);
                    intent.putExtra("mCurrentLat", mCurrentLat);
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.push:
                // Pauses tracking: fixes keep updating the position fields but updateLoc returns
                // early, and goon takes the place of this button.
                inInspect = false;
                v.setVisibility(View.GONE);
                goon.setVisibility(View.VISIBLE);
                break;

            case R.id.goon:
                // Resumes tracking; the next fix posts a point, and the line continues from the
                // last point already in points.
                inInspect = true;
                v.setVisibility(View.GONE);
                push.setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }

    }

    /**
     * Created as an activity field on the main thread, so the no-argument Handler binds to the
     * main looper and handleMessage runs there, where the map can be changed.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1://更新UI
                    // The message carries the point that was posted and accepted.
                    LatLng p1 = (LatLng) msg.obj;
                    points.add(p1);

                    // A point accepted after push was pressed is still added to points but drawn
                    // only at the next redraw after goon; each redraw adds a new overlay built
                    // from the whole list.
                    if (inInspect) {
                        OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
                        mBaiduMap.addOverlay(ooPolyline);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // DATA_X is index 0, which for the orientation sensor registered in onResume is the
        // heading in degrees.
        double x = sensorEvent.values[SensorManager.DATA_X];

        // Only a change of more than one degree rebuilds the location data: with lastX 10.0, x
        // 10.6 is ignored, while x 11.5 sets the direction to 11 because the cast truncates.
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            locData = new MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    // The rotation direction should be specified here.
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            mBaiduMap.setMyLocationData(locData);
        }
        // lastX follows every reading, so the threshold compares consecutive readings, not the
        // last value drawn.
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * Receives each fix from mLocClient, stores it in the shared position fields, and shows it on
     * the map with the latest sensor heading.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            // Kept for onSensorChanged, which rebuilds the location data with this radius.
            mCurrentAccracy = location.getRadius();
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // The rotation direction should be specified here
                    .direction(mCurrentDirection).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // Passed to QuestionActivity as address when give is pressed; it is null before the
            // first fix.
            locationDescribe = location.getLocationDescribe();

            // The first fix only centers the camera at zoom 18; each later fix posts a point
            // through updateLoc while tracking is on.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            } else if (inInspect) {
                updateLoc();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    @Override
    protected void onPause() {
        // mapview 生命周期
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // mapview 生命周期
        mMapView.onResume();
        super.onResume();
        // for the system's orientation sensor registered listeners
        mSensorManager.registerListener(
                this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onStop() {
        // unregister the system's orientation sensor listener
        mSensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // mapview 生命周期
        mMapView.onDestroy();
        // Cleared after destroying the map view so a fix arriving later is dropped by the null
        // check in onReceiveLocation.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Asks the server to open a record for RiverId and UserId at the current position, which is
     * 0.0, 0.0 if no fix has arrived yet.
     */
    private void startInspect() {
        mDialog.show();
        OkHttpUtils.post().url(UrlConfig.STARTINSPECT)
                .addParams("riverId", "" + RiverId)
                .addParams("userId", "" + UserId)
                .addParams("lat", "" + mCurrentLat)
                .addParams("lng", "" + mCurrentLon)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mDialog.dismiss();
                Toast.makeText(Geometry.this, "无法开始巡河", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                mDialog.dismiss();
                Type type = new TypeToken<ResultObj>() {
                }.getType();
                ResultObj obj = MyUtils.getGson().fromJson(response, type);
                if (obj != null && obj.getCode() == 200) {
                    // The start point is read when the reply arrives, so it can differ from the
                    // position sent in the request.
                    LatLng p1 = new LatLng(mCurrentLat, mCurrentLon);
                    points.add(p1);
                    // Gson reads an untyped JSON number as a Double, so an id of 42 arrives as
                    // 42.0, and intValue() gives 42.
                    RecordId = ((Double) obj.getData()).intValue();
                    inInspect = true;

                    // INVISIBLE rather than GONE hides begin while keeping its space in the
                    // layout.
                    begin.setVisibility(View.INVISIBLE);
                    stop.setVisibility(View.VISIBLE);
                    push.setVisibility(View.VISIBLE);
                } else {
                    MyUtils.Msg(Geometry.this, "开始巡河失败");
                }
            }
        });


    }

    /**
     * Closes the record with the final position and signImg; called only after the image upload
     * succeeds in onActivityResult.
     */
    private void stopInspect() {
        mDialog.show();
        OkHttpUtils.post().url(UrlConfig.STOPINSPECT)
                .addParams("recordId", "" + RecordId)
                .addParams("lat", "" + mCurrentLat)
                .addParams("lng", "" + mCurrentLon)
                .addParams("signImg", "" + signImg)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mDialog.dismiss();
                Toast.makeText(Geometry.this, "无法结束巡河", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                mDialog.dismiss();
                Type type = new TypeToken<ResultObj>() {
                }.getType();
                ResultObj obj = MyUtils.getGson().fromJson(response, type);
                if (obj != null && obj.getCode() == 200) {
                    inInspect = false;
                    // A fresh list drops the path of the finished record before the screen closes.
                    points = new ArrayList<LatLng>();

                    stop.setVisibility(View.GONE);
                    begin.setVisibility(View.GONE);
                    push.setVisibility(View.GONE);
                    goon.setVisibility(View.GONE);
                    finish();
                } else {
                    MyUtils.Msg(Geometry.this, "结束巡河失败");
                }
            }
        });
    }

    /**
     * File in the external storage root that onActivityResult reads and uploads after a result
     * code of 100.
     */
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "qm.png";

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only the result code is checked, so a 100 or 300 from either launched activity takes
        // these branches; any other code does nothing.
        if (resultCode == 100) {
            // null means the file could not be opened or read, and the flow stops before any
            // upload.
            String base64 = GetImageStr(path);
            if (base64 == null) {
                MyUtils.Msg(Geometry.this, "上传签名失败");
                return;
            }
            OkHttpUtils.post().url(UrlConfig.UPLOADPIC)
                    .addParams("base64", base64)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    MyUtils.Msg(Geometry.this, "上传签名失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    Type type = new TypeToken<ResultObj>() {
                    }.getType();
                    ResultObj obj = MyUtils.getGson().fromJson(response, type);
                    if (obj != null && obj.getCode() == 200) {
                        MyUtils.Msg(Geometry.this, "上传签名成功");
                        // signImg must be set before stopInspect, which sends it in its request.
                        signImg = (String) obj.getData();
                        stopInspect();
                    } else {
                        MyUtils.Msg(Geometry.this, "上传签名失败");
                    }
                }
            });
        }else if(resultCode == 300){
            // Result 300 hides all four controls and closes the screen without any request to the
            // server.
            stop.setVisibility(View.INVISIBLE);
            begin.setVisibility(View.INVISIBLE);
            push.setVisibility(View.INVISIBLE);
            goon.setVisibility(View.INVISIBLE);
            finish();
        }
    }

    //将图片转换成Base64编码的字符串; null when the file can't be read
    public static String GetImageStr(String filename) {
        // The whole file is read into one array sized by available() and then encoded in one pass;
        // the result is posted as the base64 parameter.
        byte[] data = null;
        // 读取图片字节数组
        try {
            InputStream in = new FileInputStream(filename);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // 对字节数组Base64编码
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encode(data);
    }


}
