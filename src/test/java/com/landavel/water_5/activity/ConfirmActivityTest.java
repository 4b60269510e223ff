/*
 * Robolectric tests of ConfirmActivity, the screen that files a patrol record. Each test starts it
 * with user 3, record 7 and a position, and checks its form posts through TestServer. Pictures
 * come either from the album, through TestMediaStore, or from the camera, through FileUtil's temp
 * file. The tests check the bytes uploaded, the pictures shown in the grid, and what is posted
 * when the record is filed.
 */
package com.landavel.water_5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;

import com.landavel.water_5.R;
import com.landavel.water_5.TestMediaStore;
import com.landavel.water_5.TestServer;
import com.landavel.water_5.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ConfirmActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfirmActivity confirm;

    @Before
    public void setUp() throws InterruptedException {
        // Clears earlier answers and stray requests so that each test's request() calls see only
        // its own posts.
        TestServer.reset();
        Intent intent = new Intent(app, ConfirmActivity.class).putExtra("UserId", 3).putExtra("RecordId", 7)
                .putExtra("mCurrentLat", 30.5).putExtra("mCurrentLon", 114.3);
        confirm = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
    }

    /** Taps the add-picture tile, then one of the popup's buttons, over half a second after any earlier tap. */
    private void choose(int button) throws InterruptedException {
        // Sleeping 510 ms puts this tap outside the half-second window in which a second tap
        // counts as a fast double click.
        Thread.sleep(510);
        confirm.findViewById(R.id.imageCC).performClick();
        // The popup is found as the latest one the application shadow recorded, and the chosen
        // button is clicked inside it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    public static File picture(String path, int width, int height) throws IOException {
        File file = new File(path);
        FileOutputStream out = new FileOutputStream(file);
        // A blank JPEG of the given size is enough, because the tests check sizes, not content.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private static Bitmap uploaded() throws Exception {
        // The picture travels as base64 in the form field base64; decoding it gives back the
        // bitmap the server received. Waiting for the request also makes the caller wait until the
        // upload is sent.
        byte[] jpeg = Base64.decode(TestServer.request("checkRecord/uploadPic_allow").get("base64"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void emptyOrRefusedRecordKeepsTheScreen() throws Exception {
        // Filing with empty content is refused on the device: a toast appears and no request is
        // sent.
        confirm.confirm_btn.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        TestServer.none();

        // An HTTP 200 whose body carries code 500 still counts as a refusal, so the screen must
        // stay open.
        TestServer.answer("checkRecord/endCheckRecord_allow", 200, "{\"code\":500}");
        confirm.confirm_content.setText("河道清洁");
        confirm.confirm_btn.performClick();
        TestServer.request("checkRecord/endCheckRecord_allow");
        TestServer.until(() -> "提交巡河记录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void backIconGives301AndBackKey302() {
        confirm.confirm_backT1.performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(301, shadowOf(confirm).getResultCode());

        // A second activity is built because the first is already finishing; it needs no extras
        // for the back key.
        Activity other = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
        assertEquals(302, shadowOf(other).getResultCode());
    }

    /** Album picks are uploaded, shown, and their values filed with the record, joined by commas. */
    @Test
    public void albumPicturesAreUploadedShownAndFiled() throws Exception {
        File pick = picture(Environment.getExternalStorageDirectory() + "/pick.jpg", 300, 200);
        ContentValues row = new ContentValues();
        // Storing the file path as DATA lets a query on the picked content Uri return that path.
        row.put(MediaStore.Images.Media.DATA, pick.getPath());
        Uri picked = TestMediaStore.install().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        String[] values = {"p1.jpg", "p2.jpg"};
        for (String value : values) {
            // Each round sets the answer before picking, so the first upload returns p1.jpg and
            // the second p2.jpg.
            TestServer.answer("checkRecord/uploadPic_allow", 200, "{\"code\":200,\"data\":\"" + value + "\"}");
            choose(R.id.btn_album);
            Intent album = shadowOf(confirm).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, album.getAction());
            shadowOf(confirm).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(300, uploaded().getWidth());
            TestServer.until(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
            // Resetting the toasts makes the next round wait for its own success toast, not the
            // previous one.
            ShadowToast.reset();
        }
        assertEquals(2, confirm.picGrid.getAdapter().getCount());

        confirm.confirm_content.setText("河道清洁");
        confirm.confirm_btn.performClick();
        // The returned values are joined with commas in upload order.
        assertEquals("p1.jpg,p2.jpg", TestServer.request("checkRecord/endCheckRecord_allow").get("imgs"));
    }

    /** A photo is taken into a temp file, read at half size, turned by its EXIF rotation, uploaded and shown. */
    @Test
    public void photoIsRotatedUploadedAndShown() throws Exception {
        // A camera feature, an activity that handles IMAGE_CAPTURE, and the storage permission are
        // all set up so that the photo button gets as far as sending the capture intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.camera", "com.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
        TestServer.answer("checkRecord/uploadPic_allow", 200, "{\"code\":200,\"data\":\"photo.jpg\"}");

        choose(R.id.btn_photo_graph);
        Intent capture = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test acts as the camera and writes a 200×100 picture under the temp name only after
        // the capture intent. Writing it earlier would not work, because creating the temp file
        // empties that name.
        File raw = picture(FileUtil.getHeadPhotoDir() + "user_photo_raw.jpg", 200, 100);
        ExifInterface exif = new ExifInterface(raw.getPath());
        // The EXIF tag asks for a 90 degree turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // No data intent is returned, so the photo can only be read from the temp file.
        shadowOf(confirm).receiveResult(capture, Activity.RESULT_OK, null);

        Bitmap sent = uploaded();
        // Reading at half size gives 100×50, and turning it by 90 degrees makes it 50 wide and 100
        // high.
        assertEquals(50, sent.getWidth());
        assertEquals(100, sent.getHeight());
        assertEquals(1, confirm.picGrid.getAdapter().getCount());
    }

    @Test
    public void noCameraOrNoPermissionTakesNoPhoto() throws InterruptedException {
        // Without the camera feature, the tap only gives the no-camera toast.
        choose(R.id.btn_photo_graph);
        assertEquals(app.getString(R.string.user_no_camera), ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        choose(R.id.btn_photo_graph);
        // With a camera but no storage permission, the permission is requested under code 321.
        // Exactly one activity is started for result, also under 321.
        assertEquals(321, shadowOf(confirm).getLastRequestedPermission().requestCode);
        assertEquals(321, shadowOf(confirm).getNextStartedActivityForResult().requestCode);
        assertEquals(null, shadowOf(confirm).getNextStartedActivityForResult());
    }
}
