/*
 * Collects a text entry for an existing record and posts it to the server. onCreate binds the
 * views and reads UserId and RecordId from the launching intent; the cancel view closes the
 * screen, and the submit view runs subContent, which rejects empty text, posts the text with the
 * record id, and closes the screen only when the reply's code is 200.
 */
package com.landavel.water_5.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.landavel.water_5.R;
import com.landavel.water_5.config.UrlConfig;
import com.landavel.water_5.entity.ResultObj;
import com.landavel.water_5.util.MyUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;

public class GiveActivity extends Activity implements View.OnClickListener {
    @Bind(R.id.give_cancel)
    View give_cancel;
    @Bind(R.id.give_content)
    EditText give_content;

    /**
     * Both ids default to 0 when the intent lacks them, and RecordId is sent as it is.
     */
    private int UserId;
    private int RecordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        UserId = intent.getIntExtra("UserId", 0);
        RecordId = intent.getIntExtra("RecordId", 0);

        give_cancel.setOnClickListener(this);
        findViewById(R.id.give_sub).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.give_cancel:
                finish();
                break;
            case R.id.give_sub:
                subContent();
                break;
            default:
                break;
        }
    }

    /**
     * A failed request or a non-200 reply leaves the screen open with the typed text, so the user
     * can submit again.
     */
    private void subContent() {
        String content = give_content.getText().toString();
        // Empty text is rejected before any request; text made only of spaces is not empty and is
        // sent.
        if (content == null || content.equals("")) {
            MyUtils.Msg(this, "内容不能为空");
            return;
        }
        OkHttpUtils.post().url(UrlConfig.UPDATECONTENT)
                .addParams("recordId", "" + RecordId)
                .addParams("content", content)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(GiveActivity.this, "提交总结失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Type type = new TypeToken<ResultObj>() {
                }.getType();
                ResultObj obj = MyUtils.getGson().fromJson(response, type);
                if (obj != null && obj.getCode() == 200) {
                    finish();
                } else {
                    MyUtils.Msg(GiveActivity.this, "提交总结失败");
                }
            }
        });

    }
}
