/*
 * Collects a text entry and photos for the record whose id arrives in the RecordId extra, and
 * submits them to the server. Tapping the image area opens a popup whose buttons start either the
 * gallery picker or the camera. onActivityResult turns the returned picture into a file, adds it
 * to the grid list and uploads it at once as Base64; each string the server returns is stored in
 * imgs. The submit button then posts the content, the comma-joined imgs, the record id and the
 * latitude and longitude taken from the launching intent. The activity finishes with result code
 * 300 after a successful submit, 301 from the back icon and 302 from the system back key.
 */
package com.landavel.water_5.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.BMapManager;
import com.google.gson.reflect.TypeToken;
import com.view.CoverSelelctPopupWindow;
import com.landavel.water_5.R;
import com.landavel.water_5.adapter.MImageAdapter;
import com.landavel.water_5.config.UrlConfig;
import com.landavel.water_5.entity.MImage;
import com.landavel.water_5.entity.ResultObj;
import com.landavel.water_5.util.CommonUtils;
import com.landavel.water_5.util.FileUtil;
import com.landavel.water_5.util.MyUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
 * 添加巡河记录
 */
public class ConfirmActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Server-returned strings for images whose upload succeeded, appended in the order responses
     * arrive and joined with commas on submit.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    private int UserId;//用户id
    private int RecordId;//巡河记录id
    @Bind(R.id.imageCC_List)
    GridView picGrid;//图片选择
    @Bind(R.id.confirm_backT1)
    ImageView confirm_backT1;//返回
    @Bind(R.id.confirm_btn)
    Button confirm_btn;//提交
    @Bind(R.id.confirm_content)
    EditText confirm_content;//内容
    private MImageAdapter adapter_imageView;//图片适配器
    private List<MImage> imageViewList;//图片list
    private CoverSelelctPopupWindow coverSelelctPopupWindow;//图片选择弹出窗
    /**
     * Target file the camera writes into; it is created in showCameraAction and decoded in the
     * camera branch of onActivityResult.
     */
    private File mTmpFile;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to pick
     * the branch.
     */
    public static final int ACTIVITY_ALBUM_REQUESTCODE = 2000;
    public static final int ACTIVITY_CAMERA_REQUESTCODE = 2001;
    /**
     * Path of the most recently picked or captured image, the one placed in the grid list.
     */
    private String filename;
    private double mCurrentLat;//纬度
    private double mCurrentLon;//经度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Missing extras fall back to the given defaults, so RecordId becomes 0 and both
        // coordinates 0.0 when the caller omits them, and those values are what submit sends.
        UserId = intent.getIntExtra("UserId",0);
        RecordId = intent.getIntExtra("RecordId",0);
        mCurrentLon = intent.getDoubleExtra("mCurrentLon",0);
        mCurrentLat = intent.getDoubleExtra("mCurrentLat",0);
        imageViewList = new ArrayList<>();
        // imageViewList is handed to the adapter; onActivityResult appends to this same list and
        // then calls notifyDataSetChanged so the grid shows new pictures.
        adapter_imageView = new MImageAdapter(this, imageViewList, picGrid);
        picGrid.setAdapter(adapter_imageView);
        findViewById(R.id.imageCC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap and kept in the field so that itemsOnClick can
                // dismiss it.
                coverSelelctPopupWindow = new CoverSelelctPopupWindow(ConfirmActivity.this, itemsOnClick);
                coverSelelctPopupWindow.showAtLocation((View) findViewById(R.id.imageCC), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        confirm_btn.setOnClickListener(this);
        confirm_backT1.setOnClickListener(this);
    }

    /**
     * 读取图片文件并转换为Base64字符串
     * @return
     */
    public static String GetImageStr(String frontfilename)
    {
        // Sizes the buffer with available(), which for a FileInputStream is the remaining file
        // length, then reads the file in a single call.
        byte[] databyte = null;
        try {
            InputStream in = new FileInputStream(frontfilename);
            databyte = new byte[in.available()];
            in.read(databyte);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bytes are encoded with the JDK-internal sun.misc Base64 encoder, and the result is
        // posted as the base64 parameter.
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encode(databyte);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches produce a local image path, append it to imageViewList, and upload the
        // file returned by FileUtil.scal rather than the original.
        switch (requestCode) {
            case ACTIVITY_ALBUM_REQUESTCODE:// 相册
                // Only a successful pick that carries a Uri is handled; cancelling leaves both the
                // grid list and imgs unchanged.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    Uri uri = data.getData();
                    // Resolves the picker's Uri to a file path; the grid shows this original path
                    // while the scaled copy is the one uploaded.
                    filename = FileUtil.getRealFilePath(ConfirmActivity.this, uri);
                    File mfile = FileUtil.scal(filename);//压缩图片
                    String picpath = mfile.getPath();

                    MImage mImage = new MImage();
                    mImage.setPath(filename);
                    imageViewList.add(mImage);
                    //上传图片
                    try {
                        final String frontbase64 = GetImageStr(picpath);
                        // The upload is asynchronous, so the grid refresh below runs before any
                        // response arrives. A picture therefore stays in the grid even when its
                        // upload fails, and only successful uploads add an entry to imgs.
                        OkHttpUtils
                                .post()
                                .url(UrlConfig.UPLOADPIC)
                                .addParams("base64", frontbase64)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        MyUtils.Msg(ConfirmActivity.this, "上传图片失败");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Type type = new TypeToken<ResultObj>() {}.getType();
                                        ResultObj<String> resultObj = MyUtils.getGson().fromJson(response, type);
                                        // Only code 200 counts as success; the data string is what
                                        // later gets joined into the imgs parameter on submit.
                                        if (resultObj != null && resultObj.getCode() == 200) {
                                            MyUtils.Msg(ConfirmActivity.this, "上传图片成功");
                                            imgs.add(resultObj.getData());
                                        } else {
                                            MyUtils.Msg(ConfirmActivity.this, "上传图片失败");
                                        }
                                    }
                                });
                        adapter_imageView.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyUtils.Msg(this,"上传图片失败");
                    }

                }
                break;
            case ACTIVITY_CAMERA_REQUESTCODE:
                if (resultCode == RESULT_OK) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and half height, a quarter of the pixels: for example,
                    // a 4000x3000 capture becomes 2000x1500.
                    options.inSampleSize = 2;

                    int degree = FileUtil.readPictureDegree(FileUtil.getHeadPhotoDir()
                            + "user_photo_raw.jpg");

                    //获取相机返回的数据，并转换为Bitmap图片格式
                    Bitmap bitmap = BitmapFactory.decodeFile(mTmpFile.getAbsolutePath(), options);
                    // The bitmap is rotated by degree and saved to a new file whose path becomes
                    // filename; the upload that follows mirrors the album branch.
                    Bitmap resizeBmp = FileUtil.rotaingImageView(degree, bitmap);
                    filename = MyUtils.saveBitmap(resizeBmp);  //临时存储该图片
                    File mfile = FileUtil.scal(filename);//压缩图片
                    String picpath = mfile.getPath();
                    MImage mImage = new MImage();
                    mImage.setPath(filename);
                    imageViewList.add(mImage);
                    //上传图片
                    try {
                        final String frontbase64 = GetImageStr(picpath);
                        OkHttpUtils
                                .post()
                                .url(UrlConfig.UPLOADPIC)
                                .addParams("base64", frontbase64)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        MyUtils.Msg(ConfirmActivity.this, "上传图片失败");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Type type = new TypeToken<ResultObj>() {}.getType();
                                        ResultObj<String> resultObj = MyUtils.getGson().fromJson(response, type);
                                        if (resultObj != null && resultObj.getCode() == 200) {
                                            MyUtils.Msg(ConfirmActivity.this, "上传图片成功");
                                            imgs.add(resultObj.getData());
                                        } else {
                                            MyUtils.Msg(ConfirmActivity.this, "上传图片失败");
                                        }
                                    }
                                });
                        adapter_imageView.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyUtils.Msg(this,"上传图片失败");
                    }
                    adapter_imageView.notifyDataSetChanged();
                }
                break;
            default:
                break;

        }

    }

    /**
     * Re-encodes the bitmap as JPEG at falling quality until the encoded size is no more than 100
     * KB, then decodes those bytes back into a new Bitmap.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        // Sizes are compared as bytes/1024 with integer division, so a 103,423-byte result (just
        // under 101 KB, truncated to 100) already stops the loop. For example, a 300 KB first pass
        // is retried at quality 90, then 80, and so on, ten points per step.
        while ( baos.toByteArray().length / 1024>100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm_backT1:
                setResult(301);
                finish();
                break;
            case R.id.confirm_btn:
                final String content = confirm_content.getText().toString();
                // getText().toString() yields a string here, so the check rejects only empty
                // content; text made only of whitespace is still submitted.
                if(content != null && !content.equals("")){
                    String img = "";
                    // Joins imgs with commas and strips the trailing one: [a, b] builds "a,b," and
                    // then "a,b". With no successful uploads, img stays empty.
                    for(int i=0;i<imgs.size();i++){
                        img += imgs.get(i) + ",";
                    }
                    if(img.length()>0){
                        img = img.substring(0,img.length()-1);
                    }
                    OkHttpUtils
                            .post()
                            .url(UrlConfig.UPDATECONTENT)
                            .addParams("recordId",""+RecordId)
                            .addParams("content",content)
                            .addParams("imgs",img)
                            .addParams("lat",""+mCurrentLat)
                            .addParams("lng",""+mCurrentLon)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Toast.makeText(ConfirmActivity.this,"提交巡河记录失败",Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onResponse(String response, int id) {
                                    Type type = new TypeToken<ResultObj>() {}.getType();
                                    ResultObj<String> resultObj = MyUtils.getGson().fromJson(response, type);
                                    if (resultObj != null && resultObj.getCode() == 200) {
                                        MyUtils.Msg(ConfirmActivity.this,"提交巡河记录成功");
                                        // The activity finishes only after the server confirms, so
                                        // on failure the typed content and the uploaded images
                                        // remain for another try.
                                        setResult(300);
                                        finish();
                                    } else {
                                        MyUtils.Msg(ConfirmActivity.this,"提交巡河记录失败");
                                    }
                                }
                            });
                }else{
                    MyUtils.Msg(this,"内容不能为空");
                }
                break;
        }
    }

    /**
     * Handles the popup's two buttons. The popup is dismissed first on every click, and a click
     * that CommonUtils.isFastDoubleClick flags is then ignored.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            coverSelelctPopupWindow.dismiss();            //点完一个对话框，解除对话框
            if(! CommonUtils.isFastDoubleClick()){
                switch(v.getId()){
                    case R.id.btn_album:
                        //打开相册
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, ACTIVITY_ALBUM_REQUESTCODE);
                        break;
                    case R.id.btn_photo_graph:
                        //拍照
                        if (CommonUtils.isExistCamera(ConfirmActivity.this)) {
                            showCameraAction();
                        } else {
                            Toast.makeText(ConfirmActivity.this, getResources().getString(R.string.user_no_camera), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /** 从相机获取 */
    private void showCameraAction() {
        // Checks only WRITE_EXTERNAL_STORAGE. If it is not granted, all six entries of permissions
        // are requested with code 321, and no camera is started on this call.
        int check = ContextCompat.checkSelfPermission(BMapManager.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(check != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,permissions,321);
        }else{
            // 激活相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 判断是否有可处理拍照的应用
            if (intent.resolveActivity(getPackageManager()) != null) {
                try {
                    // If creation throws, mTmpFile keeps its previous value, and the exists check
                    // below decides whether the camera is launched.
                    mTmpFile = FileUtil.createTmpFile(this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mTmpFile != null && mTmpFile.exists()) {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    Log.e("currentapiVersion","currentapiVersion====>"+currentapiVersion);
                    if(currentapiVersion < 24){
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                        startActivityForResult(intent, ACTIVITY_CAMERA_REQUESTCODE);
                    }else{
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, mTmpFile.getAbsolutePath());
                        Uri uri = BMapManager.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, ACTIVITY_CAMERA_REQUESTCODE);
                    }
                }else{
                    Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "未发现摄像头", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requested together in showCameraAction when write access to external storage is missing.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or it would
        // not reach the caller.
        setResult(302);
        super.onBackPressed();
        finish();
    }
}
