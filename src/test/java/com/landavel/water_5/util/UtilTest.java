/*
 * Robolectric tests of helpers in FileUtil and CommonUtils. They cover turning a JPEG's EXIF
 * orientation into a rotation in degrees, halving a large picture's size, resolving a file or
 * content Uri to a filesystem path, and spotting a second tap within half a second. Test pictures
 * are made with ConfirmActivityTest.picture inside FileUtil.getHeadPhotoDir(). The content row is
 * inserted through TestMediaStore.
 */
package com.landavel.water_5.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.landavel.water_5.TestMediaStore;
import com.landavel.water_5.activity.ConfirmActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Makes a width by height picture named name in the head photo folder and returns its path as
     * a string.
     */
    private static String picture(String name, int width, int height) throws IOException {
        return ConfirmActivityTest.picture(FileUtil.getHeadPhotoDir() + name, width, height).getPath();
    }

    @Test
    public void degreeFollowsTheExifOrientation() throws IOException {
        String path = picture("exif.jpg", 20, 10);
        // A freshly made picture has no orientation tag, so it must read as 0 degrees.
        assertEquals(0, FileUtil.readPictureDegree(path));
        // Each pair is an EXIF orientation tag and the degrees it must give. A horizontal flip is
        // not a rotation, so it must give 0.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        for (int[] c : cases) {
            // A new ExifInterface is opened on each pass so that it reads the tag the previous
            // pass saved.
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + c[0]);
            exif.saveAttributes();
            assertEquals(c[1], FileUtil.readPictureDegree(path));
        }
        // A file that does not exist must give 0 rather than throw.
        assertEquals(0, FileUtil.readPictureDegree(FileUtil.getHeadPhotoDir() + "missing.jpg"));
    }

    @Test
    public void scalHalvesAPictureUntilItFits() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 3000 by 1000 is halved twice, to 1500 and then to 750 wide. So 1500 is still too wide,
        // and the limit lies from 1024 to 1499. The same options object is reused, with
        // inJustDecodeBounds left on, so only the size is decoded and outWidth is overwritten each
        // time.
        BitmapFactory.decodeFile(FileUtil.scal(picture("big.jpg", 3000, 1000)).getPath(), options);
        assertEquals(750, options.outWidth);
        // At 1024 wide the picture already fits, so its width must come back unchanged.
        BitmapFactory.decodeFile(FileUtil.scal(picture("small.jpg", 1024, 10)).getPath(), options);
        assertEquals(1024, options.outWidth);
    }

    @Test
    public void realPathOfAFileOrAContentUri() {
        // A file Uri must resolve to its path part as it stands.
        assertEquals("/sdcard/a.jpg", FileUtil.getRealFilePath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/a.jpg")));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/b.jpg");
        // The content Uri is that of the inserted row. The path must be read back from its DATA
        // column.
        Uri uri = TestMediaStore.install().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        assertEquals("/sdcard/DCIM/b.jpg", FileUtil.getRealFilePath(RuntimeEnvironment.getApplication(), uri));
    }

    @Test
    public void aTapUnderHalfASecondAfterTheLastIsADoubleClick() throws InterruptedException {
        // CommonUtils keeps the time of the last tap in static state, so the test first waits past
        // the 500 ms window. Without the wait, a call from an earlier test could make the first
        // call count as a double click.
        Thread.sleep(510);
        assertFalse(CommonUtils.isFastDoubleClick());
        // A second call made at once falls inside the window and counts as a double click.
        assertTrue(CommonUtils.isFastDoubleClick());
        Thread.sleep(510);
        assertFalse(CommonUtils.isFastDoubleClick());
    }
}
