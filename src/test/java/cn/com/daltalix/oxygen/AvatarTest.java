/*
 * Robolectric tests, with native graphics, for choosing an avatar on the add-member, edit-member
 * and profile screens. camera, gallery and crop play the other apps: each consumes the intent the
 * screen sent and answers it, and crop hands back the blue right half of a red and blue photo.
 * Each test then checks two things: the avatar view's centre pixel is blue, and the file the
 * server stores has the same bytes as the crop file. Before each test, MediaStoreStandIn is
 * registered under MediaStore.AUTHORITY so that filing the crop and reading back its path work.
 * RefusingMediaStore returns URIs that cannot be written to.
 */
package cn.com.daltalix.oxygen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.BackendServer;
import cn.com.daltalix.oxygen.activity.AddFamilyInfoActivity_;
import cn.com.daltalix.oxygen.activity.AddUserInfoActivity_;
import cn.com.daltalix.oxygen.activity.MainActivity_;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.activity.UpdateFamilyActivity_;
import cn.com.daltalix.oxygen.activity.UserInfoActivity_;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import cn.com.daltalix.oxygen.view.AvatarPickerDialog;
import cn.com.daltalix.oxygen.view.PhotoPickDialog;
import cn.com.daltalix.oxygen.view.PhotoPickerDialog;

/**
 * Issue 6, job 6: the avatar on the add, edit and profile screens. The camera, gallery and crop
 * answer as a device's apps would: the camera writes the photo where it was asked to, the gallery
 * returns a picture's URI, and the crop writes a square of its input to the "output" file and
 * returns the same square as the "data" bitmap (the app asks for return-data).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    /**
     * Started per test; downloaded avatar URLs are served by it.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
        // Every test gets this provider; the refusing test then registers RefusingMediaStore under
        // the same authority.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The device's media store, as far as the screens use it: each crop is filed there
     * (MediaStore.Images.Media.insertImage) and its path read back (the DATA column). Robolectric has
     * none.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Gives each inserted image the next id, starting at 1.
         */
        private int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Registers a stream for the new URI so the screen's write to it succeeds; the bytes
            // are kept in memory and never read back.
            Uri image = ContentUris.withAppendedId(uri, ++count);
            shadowOf(getContext().getContentResolver()).registerOutputStream(image, new ByteArrayOutputStream());
            return image;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always one row holding a path named after the URI's last segment, e.g. id 1 gives
            // ".../Pictures/1.jpg". Only the first requested column is filled.
            MatrixCursor row = new MatrixCursor(projection);
            row.addRow(new Object[] {"/storage/emulated/0/Pictures/" + uri.getLastPathSegment() + ".jpg"});
            return row;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** A 200×100 photo, red on the left half and blue on the right. */
    private static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas canvas = new Canvas(photo);
        // Clipping limits the fill to x 100..200, the right half, which stays red elsewhere.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        return photo;
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        // Creates the folders, since the camera output path may point to folders that do not exist
        // yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so tests compare files by their bytes and judge colour with
            // thresholds instead of exact pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** What the screen asked another app for last; also taken off its list of started screens. */
    private static IntentForResult asked(Activity screen) {
        // The plain started list and the for-result list must both hold the same intent, which
        // shows it was started for a result.
        assertEquals(shadowOf(screen).getNextStartedActivity(), shadowOf(screen).peekNextStartedActivityForResult().intent);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** The camera app: asked with request 12, writes the photo to EXTRA_OUTPUT. */
    static void camera(Activity screen) throws IOException {
        IntentForResult asked = asked(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        assertEquals(12, asked.requestCode);
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen names the photo file; the crop later expects its URI to end in that name.
        assertEquals("Baby.jpg", new File(output.getPath()).getName());
        write(photo(), new File(output.getPath()));
        // Camera results carry no data; the screen reads the photo from the file it chose.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    /** The gallery: asked with request 11 for an image, returns the chosen picture's URI. */
    static void gallery(Activity screen) {
        IntentForResult asked = asked(screen);
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        assertEquals("image/*", asked.intent.getType());
        assertEquals(11, asked.requestCode);
        // The returned intent's data is the chosen picture, which the screen then passes to crop.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(PICTURE));
    }

    /**
     * The picture URI the gallery returns; crop checks that its input URI ends with it.
     */
    private static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");

    /**
     * The crop app: asked with request 3, takes the right-hand square of the photo (blue), writes
     * it to "output" and returns it as "data". Returns the bytes it wrote.
     */
    static byte[] crop(Activity screen, String input) throws IOException {
        IntentForResult asked = asked(screen);
        assertEquals("com.android.camera.action.CROP", asked.intent.getAction());
        assertEquals(3, asked.requestCode);
        assertTrue(asked.intent.getData().toString().endsWith(input));
        // The square at x 100..200 of the 200×100 photo, i.e. wholly blue.
        Bitmap square = Bitmap.createBitmap(photo(), 100, 0, 100, 100);
        File output = new File(((Uri) asked.intent.getParcelableExtra("output")).getPath());
        write(square, output);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
        // The JPEG bytes as written, which the uploaded file must match exactly.
        return Files.readAllBytes(output.toPath());
    }

    /** The colour at the centre of what the view shows. */
    static int centre(ImageView view) {
        Drawable drawable = view.getDrawable();
        assertTrue("shows " + drawable, drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // For a 100×100 bitmap this reads pixel (50, 50).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static boolean blue(int colour) {
        // Tolerant bounds, so JPEG noise still counts as blue and red does not.
        return Color.blue(colour) > 200 && Color.red(colour) < 60;
    }

    private static byte[] download(String url) throws IOException {
        // Fetches the avatar from the URL the app stored, i.e. the file the server kept.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The picker's button, in the dialog the avatar (or photo) view opened. */
    private static void pick(View opener, Class<? extends Dialog> picker, int button) {
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The click must open this picker class, and it must be showing.
        assertTrue(picker.isInstance(dialog) && dialog.isShowing());
        dialog.findViewById(button).performClick();
        // Pressing a picker button closes the dialog.
        assertFalse(dialog.isShowing());
    }

    private static int shownResource(ImageView view) {
        // The resource id the shown drawable was built from; used for default pictures.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addMemberWithACameraPhotoShowsTheCropAndUploadsIt() throws IOException {
        TestSupport.signedIn("ann@example.com");
        ActivityController<MainActivity_> main = FamilyTest.openMain();
        ActivityController<UserInfoActivity_> members = FamilyTest.openMembers(main);
        members.get().findViewById(R.id.iv_addmember).performClick();
        // The member list is paused and stopped like a covered screen before the form is taken.
        members.pause().stop();
        AddFamilyInfoActivity_ form = TestSupport.next(members.get());
        ImageView avatar = form.findViewById(R.id.civ_avatar);
        pick(avatar, PhotoPickerDialog.class, R.id.view_take_photo);
        camera(form);
        // Crop input is the camera file, so its URI ends with "/Baby.jpg".
        byte[] cropped = crop(form, "/Baby.jpg");
        TestSupport.idle();
        assertTrue(blue(centre(avatar)));
        // Uploading shows a loading dialog; its dismissal marks the end of the upload.
        TestSupport.waitUntil("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());

        FamilyTest.type(form, R.id.et_member_name, "Cleo");
        FamilyTest.type(form, R.id.et_age, "7");
        FamilyTest.type(form, R.id.et_height, "120");
        FamilyTest.type(form, R.id.et_weight, "22");
        form.findViewById(R.id.tv_submit_info).performClick();
        TestSupport.waitUntil("the form closes", form::isFinishing);
        // Index 1 is the member just added, after the account's own member at 0.
        String url = MyApplication_.getInstance().getUserInfo().usermember.get(1).userimg;
        assertArrayEquals(cropped, download(url));

        // Chosen as the current member, its avatar shows on the main screen from that URL.
        members.restart().resume();
        ListView list = members.get().findViewById(R.id.lv_member);
        TestSupport.idle();
        // Choosing the row at position 1 makes the new member current before going back to main.
        list.performItemClick(list.getChildAt(1), 1, 1);
        members.get().findViewById(R.id.back_button).performClick();
        main.restart().resume();
        ImageView mainAvatar = main.get().findViewById(R.id.avatarView);
        // The main screen loads the avatar from the URL asynchronously, so the test waits until a
        // blue bitmap shows.
        TestSupport.waitUntil("the avatar from " + url, () -> mainAvatar.getDrawable() instanceof BitmapDrawable && blue(centre(mainAvatar)));

        // Back to a member with no picture, the main screen shows the default one again.
        members.restart().resume();
        TestSupport.idle();
        // Position 0 is the account's own member, who has no picture.
        list.performItemClick(list.getChildAt(0), 0, 0);
        members.get().findViewById(R.id.back_button).performClick();
        main.restart().resume();
        assertEquals(2131165299, shownResource(mainAvatar));
    }

    @Test
    public void editMemberAvatarFromTheGalleryOrNone() throws IOException {
        TestSupport.signedIn("ann@example.com", "Bob");
        // Opens the editor for the member at index 1.
        UpdateFamilyActivity_ editor = FamilyTest.openEditor(FamilyTest.openMembers(FamilyTest.openMain()), 1);
        ImageView avatar = editor.findViewById(R.id.avatar);
        View photo = editor.findViewById(R.id.photoImage);

        // Choosing "no picture" shows the female default drawable.
        pick(photo, PhotoPickDialog.class, R.id.photo_no_set);
        TestSupport.idle();
        assertEquals(R.drawable.ic_avatar_female, shownResource(avatar));

        pick(photo, PhotoPickDialog.class, R.id.view_pick_photo);
        gallery(editor);
        byte[] cropped = crop(editor, PICTURE.toString());
        TestSupport.idle();
        assertTrue(blue(centre(avatar)));
        TestSupport.waitUntil("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The finish button saves the member and closes the editor.
        editor.findViewById(R.id.header_finish).performClick();
        TestSupport.waitUntil("the editor closes", editor::isFinishing);
        assertArrayEquals(cropped, download(MyApplication_.getInstance().getUserInfo().usermember.get(1).userimg));
    }

    @Test
    public void profileAvatarAfterRegisteringShowsOnTheMainScreen() throws IOException {
        // Skips the first-run guide, so the launch opens the register screen.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "isOpen", true);
        ActivityController<Activity> register = TestSupport.open(TestSupport.launch());
        FamilyTest.type(register.get(), R.id.userName, "dan@example.com");
        FamilyTest.type(register.get(), R.id.pwd, "secret1");
        ((CompoundButton) register.get().findViewById(R.id.Commit)).setChecked(true);
        register.get().findViewById(R.id.login).performClick();
        TestSupport.waitUntil("the profile form", () -> shadowOf(register.get()).peekNextStartedActivity() != null);
        // The register screen is paused and stopped like a covered screen before the profile form
        // is taken.
        register.pause().stop();
        AddUserInfoActivity_ profile = TestSupport.next(register.get());
        ImageView avatar = profile.findViewById(R.id.civ_avatar);

        // The button with id camera sets the male default drawable, with no other app involved.
        pick(avatar, AvatarPickerDialog.class, R.id.camera);
        TestSupport.idle();
        assertEquals(R.drawable.ic_avatar_male, shownResource(avatar));

        pick(avatar, AvatarPickerDialog.class, R.id.view_take_photo);
        camera(profile);
        byte[] cropped = crop(profile, "/Baby.jpg");
        TestSupport.idle();
        assertTrue(blue(centre(avatar)));
        TestSupport.waitUntil("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());

        FamilyTest.type(profile, R.id.et_user_name, "Dan");
        FamilyTest.type(profile, R.id.et_age, "40");
        FamilyTest.type(profile, R.id.et_height, "180");
        FamilyTest.type(profile, R.id.et_weight, "80");
        profile.findViewById(R.id.tv_submit_info).performClick();
        TestSupport.waitUntil("the main screen", () -> shadowOf(profile).peekNextStartedActivity() != null);
        // Index 0 is the account's own member, whose picture the profile form sets.
        assertArrayEquals(cropped, download(MyApplication_.getInstance().getUserInfo().usermember.get(0).userimg));
        ImageView shown = TestSupport.next(profile).findViewById(R.id.avatarView);
        TestSupport.waitUntil("the avatar on the main screen", () -> shown.getDrawable() instanceof BitmapDrawable && blue(centre(shown)));
    }

    /** A media store that files the picture but cannot write it (storage full or not writable). */
    public static class RefusingMediaStore extends MediaStoreStandIn {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Always returns id 1 and registers no output stream, so writing the crop there fails.
            return ContentUris.withAppendedId(uri, 1);
        }
    }

    @Test
    public void editMemberAvatarStillShowsAndUploadsWhenTheMediaStoreRefusesTheCrop() throws IOException {
        // The test passes only if the screen shows and uploads the crop from the crop result
        // itself, without needing the filed copy.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        TestSupport.signedIn("ann@example.com", "Bob");
        UpdateFamilyActivity_ editor = FamilyTest.openEditor(FamilyTest.openMembers(FamilyTest.openMain()), 1);
        pick(editor.findViewById(R.id.photoImage), PhotoPickDialog.class, R.id.view_pick_photo);
        gallery(editor);
        byte[] cropped = crop(editor, PICTURE.toString());
        TestSupport.idle();
        assertTrue(blue(centre(editor.findViewById(R.id.avatar))));
        TestSupport.waitUntil("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        editor.findViewById(R.id.header_finish).performClick();
        TestSupport.waitUntil("the editor closes", editor::isFinishing);
        assertArrayEquals(cropped, download(MyApplication_.getInstance().getUserInfo().usermember.get(1).userimg));
    }
}
