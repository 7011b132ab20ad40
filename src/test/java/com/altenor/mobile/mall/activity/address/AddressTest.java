/*
 * Exercises the two address screens. AddressManageActivity loads the user's addresses through
 * BusinessRequest. A tapped row either opens AddressAddActivity or, when the list was opened from
 * order confirmation, is sent back as the result. AddressAddActivity fills a form, picks the
 * region on three wheels, and saves, updates or deletes the address. Results are passed between
 * the screens by hand: each captured start-for-result intent is given back with receiveResult,
 * because Robolectric runs no activity stack. Before each test, setUp clears the AreaMap singleton
 * and logs in through the rule; listed() reads the addresses back from the server to check what
 * the editor sent.
 */
package com.altenor.mobile.mall.activity.address;

import static com.altenor.mobile.mall.TestBackend.call;
import static com.altenor.mobile.mall.activity.OrderConfirmActivityTest.addAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.AreaMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.data.DeliveryAddress;
import com.altenor.mobile.mall.request.data.entity.DeliveryAddressListEntity;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.altenor.mobile.mall.view.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Addresses against the stand-in: list and pick, add with the region wheels, edit, delete, form rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Supplies login, waitUntil and call, and answers the app's address and region requests.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // the region list comes from the stand-in in each test
        Field f = AreaMap.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The field is static, so null is passed as the target; the next AreaMap.getInstance
        // builds a new map instead of reusing one filled in an earlier test.
        f.set(null, null);
        // The address requests use this user's uid; the refused-list test shows what happens when
        // the uid is one the server does not know.
        backend.login("13800138021", "secret1");
    }

    private static List<DeliveryAddress> listed() {
        // call turns the callback-style request into a returned value, so a test reads the
        // server's list right after the editor finishes.
        DeliveryAddressListEntity list = call(r -> BusinessRequest.getInstance().requestDeliveryAddressList(r));
        return list.getDeliveryAddressList();
    }

    private static AddressManageActivity manage(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class).putExtras(extras);
        AddressManageActivity a = Robolectric.buildActivity(AddressManageActivity.class, intent).setup().get();
        // The wait ends on either outcome of the list request: an adapter once addresses arrive,
        // or the visible no_address view when there are none or the request is refused.
        TestBackend.waitUntil(() -> a.getListAdapter() != null
                || a.findViewById(R.id.no_address).getVisibility() == View.VISIBLE);
        return a;
    }

    private static View row(AddressManageActivity a, int position) {
        // Idling the main looper first lets the ListView lay out its rows; before that, getChildAt
        // can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getListView().getChildAt(position);
    }

    private static AddressAddActivity editor(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class).putExtras(extras);
        return Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types receiver 王五 and mobile 13700000000 into the editor and opens its region wheels. */
    private static PopupWindow fillReceiverAndOpenWheels(AddressAddActivity a) {
        ((EditText) a.findViewById(R.id.customer_name)).setText("王五");
        ((EditText) a.findViewById(R.id.phone)).setText("13700000000");
        a.findViewById(R.id.address).performClick();
        // The popup is polled for rather than read at once after the click.
        TestBackend.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a button of the editor and waits until it has closed with its result. */
    private static Intent finish(AddressAddActivity a, int button) {
        a.findViewById(button).performClick();
        TestBackend.waitUntil(a::isFinishing);
        // Save, update and delete all finish with RESULT_OK; the tests hand the returned intent to
        // the list's receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void listsAddressesOpensEditorAndPicksOneForTheOrder() {
        // addAddress saves an address on the server; only the first id is kept, for the picker
        // case below.
        int first = addAddress("张三").getAddressId();
        addAddress("李四");

        AddressManageActivity a = manage(new Intent());
        assertEquals(2, a.getListAdapter().getCount());
        assertEquals("张三 13900000000 广东省深圳市南山区科技园1号", text(row(a, 0), R.id.address_person) + " "
                + text(row(a, 0), R.id.address_phone) + " " + text(row(a, 0), R.id.address_detail));
        // In plain manage mode, tapping a row's info area starts the editor with that row's
        // address and operationCode 111.
        row(a, 1).findViewById(R.id.info_layout).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(111, edit.getIntExtra("operationCode", -1));
        assertEquals("李四", ((DeliveryAddress) edit.getSerializableExtra("deliveryAddress")).getReceiver());

        // With sourceActivityTag set to OrderConfirmActivity and an addressId, the list acts as a
        // picker: the matching row shows the default marker, and a tap finishes with the tapped
        // address.
        AddressManageActivity pick = manage(new Intent()
                .putExtra("sourceActivityTag", "OrderConfirmActivity").putExtra("addressId", first));
        assertEquals(View.VISIBLE, row(pick, 0).findViewById(R.id.default_address_image).getVisibility());
        assertEquals(View.GONE, row(pick, 1).findViewById(R.id.default_address_image).getVisibility());
        row(pick, 1).findViewById(R.id.info_layout).performClick();
        assertTrue(pick.isFinishing());
        assertEquals("李四", ((DeliveryAddress) shadowOf(pick).getResultIntent()
                .getSerializableExtra("deliveryAddress")).getReceiver());
    }

    @Test
    public void addsAnAddressWithTheRegionFromTheWheels() {
        AddressManageActivity list = manage(new Intent());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_address).getVisibility());
        list.findViewById(R.id.add_address).performClick();
        // The captured entry keeps the request code with the intent, and receiveResult needs it to
        // route the result back to the list.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();

        // The editor is built from the intent the list sent, so it gets the same extras a real
        // start would carry.
        AddressAddActivity a = editor(add.intent);
        PopupWindow wheels = fillReceiverAndOpenWheels(a);
        // 浙江省 (third province); its only city 杭州市 follows; then the second district
        ((WheelView) wheels.getContentView().findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) wheels.getContentView().findViewById(R.id.id_district)).setCurrentItem(1);
        // Confirming writes the three region names into the address field, separated by spaces.
        wheels.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("浙江省 杭州市 余杭区", text(a.getWindow().getDecorView(), R.id.address));
        ((EditText) a.findViewById(R.id.address_detail)).setText("文一路2号");

        Intent result = finish(a, R.id.save);
        // The server record holds region ids, while the returned address joins the region names
        // and the detail with no spaces.
        DeliveryAddress saved = listed().get(0);
        assertEquals("王五 15 1213 1215", saved.getReceiver() + " " + saved.getProvinceId() + " "
                + saved.getCityId() + " " + saved.getAreaId());
        DeliveryAddress back = (DeliveryAddress) result.getSerializableExtra("deliveryAddress");
        assertEquals(saved.getAddressId(), back.getAddressId());
        assertEquals("浙江省杭州市余杭区文一路2号", back.getAddress());

        // The result alone must add the row and hide the empty view, since the list is not
        // reloaded.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, result);
        assertEquals(View.GONE, list.findViewById(R.id.no_address).getVisibility());
        assertEquals("浙江省杭州市余杭区文一路2号", text(row(list, 0), R.id.address_detail));
    }

    @Test
    public void cityWithoutDistrictsIsSavedWithoutOne() {
        // An editor started with operationCode 110 and no address is used here to add one.
        AddressAddActivity a = editor(new Intent().putExtra("operationCode", 110));
        PopupWindow wheels = fillReceiverAndOpenWheels(a);
        // 广东省's third city, 东莞市, has no districts
        ((WheelView) wheels.getContentView().findViewById(R.id.id_city)).setCurrentItem(2);
        wheels.getContentView().findViewById(R.id.btn_confirm).performClick();
        // The trailing space stands where the empty district name is joined in.
        assertEquals("广东省 东莞市 ", text(a.getWindow().getDecorView(), R.id.address));
        ((EditText) a.findViewById(R.id.address_detail)).setText("东城路3号");

        finish(a, R.id.save);
        DeliveryAddress saved = listed().get(0);
        // With no district chosen, the saved area id is -1.
        assertEquals("19 1609 -1", saved.getProvinceId() + " " + saved.getCityId() + " " + saved.getAreaId());
    }

    @Test
    public void refusedListSaysSoReloadsOnTapAndTakesANewAddressMeanwhile() {
        addAddress("张三");
        String uid = UserInfo.getInstance().getUid();
        // Member info with a uid the server does not know makes the list request be refused; the
        // real uid is kept to restore later.
        MemberInfoEntity stranger = new MemberInfoEntity();
        stranger.setUid("nobody");
        UserInfo.getInstance().setMemberInfo(stranger);
        AddressManageActivity list = manage(new Intent());
        TextView reload = list.findViewById(R.id.no_address);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The loading dialog is dismissed even though the request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(list.getString(R.string.click_to_reload), reload.getText().toString());

        // an address added before any list came starts the list
        list.findViewById(R.id.add_address).performClick();
        DeliveryAddress added = new DeliveryAddress();
        added.setReceiver("李四");
        // The returned address carries only a receiver, which is all the row check below needs.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("deliveryAddress", added));
        // No list had arrived, yet this result creates the list with the one address in it.
        assertEquals("李四", text(row(list, 0), R.id.address_person));

        stranger.setUid(uid);
        // Restoring the real uid on the same entity and setting it again lets the reload succeed.
        UserInfo.getInstance().setMemberInfo(stranger);
        reload.performClick();
        // The reload replaces the local-only row with the server's list, and the reload prompt is
        // hidden again.
        TestBackend.waitUntil(() -> "张三".equals(text(row(list, 0), R.id.address_person)));
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void editsKeepingTheRegionAndDeletes() {
        addAddress("张三");
        AddressManageActivity list = manage(new Intent());
        // The modify button's start is captured as a start for result, so its outcome can be
        // handed back with receiveResult.
        row(list, 0).findViewById(R.id.modify_address).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        AddressAddActivity a = editor(edit.intent);
        // The editor fills its form from the passed address, with the region names in one field
        // and the detail in another.
        assertEquals("科技园1号", text(a.getWindow().getDecorView(), R.id.address_detail));
        assertEquals("广东省 深圳市 南山区", text(a.getWindow().getDecorView(), R.id.address));

        ((EditText) a.findViewById(R.id.customer_name)).setText("张小三");
        // Only the name was changed, so the saved region ids must still be those of the original
        // address.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, finish(a, R.id.update));
        DeliveryAddress saved = listed().get(0);
        assertEquals("张小三 19 1607 40152", saved.getReceiver() + " " + saved.getProvinceId() + " "
                + saved.getCityId() + " " + saved.getAreaId());
        assertEquals("张小三", text(row(list, 0), R.id.address_person));

        row(list, 0).findViewById(R.id.modify_address).performClick();
        ShadowActivity.IntentForResult delete = shadowOf(list).getNextStartedActivityForResult();
        // A second editor opened for the same row deletes it; the result must also remove the row
        // from the adapter.
        shadowOf(list).receiveResult(delete.intent, Activity.RESULT_OK, finish(editor(delete.intent), R.id.delete));
        assertTrue(listed().isEmpty());
        assertEquals(0, list.getListAdapter().getCount());
    }

    /** The phone's contacts, as the contacts app's provider answers: contact 7 with one mobile number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contact lookup answers for contact 7 only, with HAS_PHONE_NUMBER set to 1, which
            // leads the editor to query that contact's numbers.
            if (uri.equals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7))) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{"7", 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{Phone.TYPE, Phone.NUMBER, Phone.DISPLAY_NAME});
            // The phone query matches on the contact id in args[0]; the home number comes first,
            // so the test shows the number is chosen by its type, not its position.
            if (uri.equals(Phone.CONTENT_URI) && "7".equals(args[0])) {
                c.addRow(new Object[]{Phone.TYPE_HOME, "075500000000", "赵六"});
                c.addRow(new Object[]{Phone.TYPE_MOBILE, "13600000000", "赵六"});
            }
            // Any other query gets an empty cursor with the phone columns.
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsReceiverNameAndMobile() {
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to the
        // Contacts provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AddressAddActivity a = editor(new Intent().putExtra("operationCode", 110));
        a.findViewById(R.id.select_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result's data is the contact URI, in the form a contact picker hands back.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        assertEquals("赵六", text(a.getWindow().getDecorView(), R.id.customer_name));
        // The mobile number is taken even though the home number is listed first.
        assertEquals("13600000000", text(a.getWindow().getDecorView(), R.id.phone));
    }

    @Test
    public void emptyNameOrShortPhoneShowsItsMessageAndSendsNothing() {
        AddressAddActivity a = editor(new Intent().putExtra("operationCode", 110));
        EditText name = a.findViewById(R.id.customer_name);
        EditText phone = a.findViewById(R.id.phone);
        phone.setText("13700000000");
        ((TextView) a.findViewById(R.id.address)).setText("广东省 深圳市 南山区");
        ((EditText) a.findViewById(R.id.address_detail)).setText("科技园1号");

        // With an empty name, saving stops at the name check and puts its message on the field.
        a.findViewById(R.id.save).performClick();
        assertEquals("请输入收货人姓名", String.valueOf(name.getError()));

        name.setText("王五");
        // Ten digits, one short of the eleven-digit number used before, fail the format check.
        phone.setText("1370000000");
        a.findViewById(R.id.save).performClick();
        assertEquals("手机号格式不正确", String.valueOf(phone.getError()));

        // Idling runs anything the clicks queued, so a request or finish they had started would
        // show before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertTrue(listed().isEmpty());
    }
}
