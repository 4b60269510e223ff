/*
 * Lets the user write a problem report and posts it together with the ids and coordinates passed
 * in the starting intent. onCreate copies the intent extras into fields and fills in the address
 * box. The submit button runs subQuestion, which refuses empty content and posts the form. When
 * the asynchronous answer arrives, it shows a toast and closes the screen only if the server's
 * code is 200.
 */
package com.landavel.water_5.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.landavel.water_5.R;
import com.landavel.water_5.config.UrlConfig;
import com.landavel.water_5.entity.ResultObj;
import com.landavel.water_5.util.MyUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * 问题上报: reports a problem at the place and for the record that Geometry passes in the intent.
 */
public class QuestionActivity extends Activity implements View.OnClickListener {
    private EditText question_address;
    private EditText question_content;

    /**
     * Ids and coordinates from the intent; each is 0 when its extra is missing, and each is posted
     * unchanged as a form field.
     */
    private int UserId;
    private int RecordId;
    private int RiverId;
    private double mCurrentLat;
    private double mCurrentLon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        Intent intent = getIntent();
        UserId = intent.getIntExtra("UserId", 0);
        RecordId = intent.getIntExtra("RecordId", 0);
        RiverId = intent.getIntExtra("RiverId", 0);
        mCurrentLon = intent.getDoubleExtra("mCurrentLon", 0);
        mCurrentLat = intent.getDoubleExtra("mCurrentLat", 0);

        question_address = findViewById(R.id.question_address);
        question_content = findViewById(R.id.question_content);
        // The address is only filled in here; the user may edit it, and subQuestion sends the
        // edited text.
        question_address.setText(intent.getStringExtra("address"));

        findViewById(R.id.question_back).setOnClickListener(this);
        findViewById(R.id.question_sub).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_back:
                finish();
                break;
            case R.id.question_sub:
                subQuestion();
                break;
            default:
                break;
        }
    }

    private void subQuestion() {
        String content = question_content.getText().toString();
        // Only an exactly empty string is refused; content made only of spaces is still posted.
        if (content.equals("")) {
            MyUtils.Msg(this, "内容不能为空");
            return;
        }
        // Numbers become form values by string concatenation, so a latitude of 30.5 is sent as
        // "30.5"; the lng field carries mCurrentLon.
        OkHttpUtils.post().url(UrlConfig.UPDATEQUESTION)
                .addParams("userId", "" + UserId)
                .addParams("riverId", "" + RiverId)
                .addParams("recordId", "" + RecordId)
                .addParams("address", question_address.getText().toString())
                .addParams("content", content)
                .addParams("lat", "" + mCurrentLat)
                .addParams("lng", "" + mCurrentLon)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                MyUtils.Msg(QuestionActivity.this, "问题上报失败");
            }

            @Override
            public void onResponse(String response, int id) {
                Type type = new TypeToken<ResultObj>() {
                }.getType();
                // A raw ResultObj is enough because only code is read here; the null check covers
                // an empty body, for which Gson gives null.
                ResultObj obj = MyUtils.getGson().fromJson(response, type);
                // Any code other than 200 counts as failure and keeps the screen open, so the user
                // can submit again.
                if (obj != null && obj.getCode() == 200) {
                    MyUtils.Msg(QuestionActivity.this, "问题上报成功");
                    finish();
                } else {
                    MyUtils.Msg(QuestionActivity.this, "问题上报失败");
                }
            }
        });
    }
}
