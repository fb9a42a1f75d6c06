/*
 * Drives family creation through Robolectric: the user signs in, opens FarmilyRoomActivity and
 * taps its create action, and then either follows the started CreateFarmilyRoomActivity or checks
 * that no screen is started. On the VIP path the test names the family, picks and crops a picture,
 * confirms, and waits for the session account's clubId. It then reads the club back from the
 * server by that id and opens its family page to reach the room. tapCreate and pickPicture are the
 * shared steps, and StandInData is reset after each test.
 */
package cn.symetix.gallavia.room.farmily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;
import static standin.server.StandInServerTest.withText;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Creating a family from the family list: only a VIP passes the privilege check; the new family has a picture and a name. */
@RunWith(RobolectricTestRunner.class)
public class FamilyCreateTest {

    @After
    public void signOut() {
        // The VIP test adds "10001" to vips, and the non-VIP test relies on that entry being gone;
        // JUnit fixes no test order, so the reset is what keeps the two tests apart.
        StandInData.reset();
    }

    /** Signs in, opens the family list and taps its "create" action. */
    private static Activity tapCreate() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up straight away.
        Activity list = Robolectric.buildActivity(FarmilyRoomActivity.class).setup().get();
        TextView create = list.findViewById(R.id.head_right);
        // Checking the head_right label first makes sure the tap below hits the create action and
        // not some other header button.
        assertEquals(list.getString(R.string.farmily_creat), create.getText().toString());
        StandInServerTest.tap(create);
        return list;
    }

    /** Answers the gallery the screen opened (a picture picked), then the crop it asks for (the picture written where it asked). */
    private static void pickPicture(Activity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        shadow.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StandInServerTest.tap(screen.findViewById(R.id.family_pic_rl));
        // The tap posts the chooser dialog; idling the main looper shows it before getLatestDialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View album = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        // withText returns the text view itself, so the loop climbs to the child whose parent is
        // the ListView, the row a ListView item click is dispatched from.
        while (!(album.getParent() instanceof ListView))
            album = (View) album.getParent();
        StandInServerTest.tap(album);
        // The first result answered is the gallery's, with RESULT_OK and a content Uri as the
        // picked picture.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The crop target sits only in the private field scrolFile; reading it by reflection lets
        // the test write the picture exactly where the screen will look.
        Field f = CreateFarmilyRoomActivity.class.getDeclaredField("scrolFile");
        f.setAccessible(true);
        File crop = (File) f.get(screen);
        // mkdirs makes sure the parent directory exists, so the FileOutputStream below can open
        // the file.
        crop.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(crop)) {
            // A 16×16 ARGB_8888 bitmap compressed to JPEG at quality 90 gives a small image that
            // decodes as a real picture.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The second started-for-result activity is the crop; its OK answer carries no data
        // because the picture is already in the file.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aVipCreatesAFamilyWithItsPictureAndName() throws Exception {
        StandInData.get().vips.add("10001");
        Activity list = tapCreate();
        // The VIP check answers asynchronously, so the test waits until some activity has been
        // recorded as started.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateFarmilyRoomActivity.class.getName(), next.getComponent().getClassName());
        // Building from the recorded intent passes its extras on to the create screen.
        CreateFarmilyRoomActivity screen = Robolectric.buildActivity(CreateFarmilyRoomActivity.class, next).setup().get();
        StandInServerTest.assertTouchable(screen.getWindow().getDecorView());
        View save = screen.findViewById(R.id.edit_room_save_button);
        ((EditText) screen.findViewById(R.id.farmily_name)).setText("Night Owls");
        // isSelected is true while the form lacks a picture and turns false once name and picture
        // are both set; the test reads the button's state this way.
        assertEquals(true, save.isSelected()); // no picture yet
        pickPicture(screen);
        assertEquals(false, save.isSelected());
        StandInServerTest.tap(save);
        // Idling lets the confirm dialog the save tap raises appear before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        StandInServerTest.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.farmily_creat_item)));
        // A non-null, non-empty clubId on the session account is the signal that creation
        // finished.
        await(() -> Session.getCurrentAccount().clubId != null && !Session.getCurrentAccount().clubId.isEmpty());

        Club read = new Club(Club.ClubType.Info);
        read.mId = Session.getCurrentAccount().clubId;
        AtomicBoolean done = new AtomicBoolean();
        // Only onRequestFinished sets done, so a failed read never satisfies the wait below.
        read.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
        });
        read.refresh();
        await(done::get);
        assertEquals("Night Owls", read.mName);

        // the new family's page finds its family room: 进入家族房间 enters it
        Intent intent = new Intent(screen, MyFarmilyFragmentActivity.class).putExtra("clubid", read.mId);
        Activity page = Robolectric.buildActivity(MyFarmilyFragmentActivity.class, intent).setup().get();
        await(() -> { // the page has read its room's info (no "no such room")
            // The room is read from the session account's mClub, which the page fills once it has
            // loaded the family.
            Room r = Session.getCurrentAccount().mClub.mRoom;
            return r != null && "Night Owls".equals(r.name);
        });
        StandInServerTest.tap(page.findViewById(R.id.farmily_room_btn));
        // The room screen's intent carries the Room as a serializable extra under
        // LiveRoomShareObject.ROOM, so its name can be checked without building that screen.
        Room room = (Room) shadowOf(page).getNextStartedActivity().getSerializableExtra(LiveRoomShareObject.ROOM);
        assertEquals("Night Owls", room.name);
    }

    @Test
    public void aUserWhoIsNotVipIsOfferedBecomingOneAndNoScreenOpens() throws Exception {
        Activity list = tapCreate();
        // No vips are added here, so the signed-in account fails the check, and the answer is a
        // dialog shown asynchronously.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(true, withText(tip.getWindow().getDecorView(), "Creating a family needs a VIP rank") != null);
        assertEquals(true, withText(tip.getWindow().getDecorView(), list.getString(R.string.be_huiyuan)) != null);
        // A null next started activity shows the create screen was never opened.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
