/*
 * Exercises the identity, bank card and car record forms, each opened from the personal centre by
 * openRecord. Each test clicks save over and over, filling one missing piece at a time, so the
 * validation messages must come in a fixed order. A successful save makes the form read-only with
 * a 修改 button, and the centre's state changes to match. Saving again without picking a new photo
 * must leave the server's record exactly as it was.
 */
package cn.lannevo.emergency.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.FragmentHolderActivity;
import cn.lannevo.wuliu.view.PickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The identity, bank card and car records, opened from the personal centre. */
public class RecordsTest extends AppTestBase {
    /**
     * Set by openRecord and kept so that a test can check, after a save, the state the personal
     * centre shows for that record.
     */
    private Activity center;

    /**
     * Builds a fresh main screen and personal centre on each call, then opens the chosen record on
     * top of them.
     */
    private Activity openRecord(int entryId) throws Exception {
        center = openFromMain(startMain(PHONE), R.id.rl_person);
        click(center, entryId);
        final Activity record = startNext(FragmentHolderActivity.class);
        // A visible save button is taken as the sign that the form is ready; settle then lets
        // pending work finish before the test types.
        waitFor(() -> record.findViewById(R.id.rl_take_photo).getVisibility() == View.VISIBLE);
        settle();
        return record;
    }

    /** Opens a picker, moves the choice to this position and takes it. */
    private static void pick(Activity record, int rowId, int position) {
        click(record, rowId);
        ((PickerView) ShadowDialog.getLatestDialog().findViewById(R.id.pv_trap_sum)).setValue(position);
        clickInDialog(R.id.dialog_ok);
    }

    /**
     * A disabled field means the form is read-only after a save, and an enabled one means it is
     * being edited.
     */
    private static boolean enabled(Activity record, int id) {
        return record.findViewById(id).isEnabled();
    }

    @Test
    public void identityRecordIsCheckedUploadedAndShownReadOnly() throws Exception {
        final Activity record = openRecord(R.id.rl_authen);
        assertEquals("张建国", text(record, R.id.et_name));
        click(record, R.id.rl_take_photo);
        // Each save stops at the first failing check: ID number, then its validity, then the
        // driving licence photo, then the vehicle licence photo.
        waitForToast("请输入身份证号");
        setText(record, R.id.et_car_id, "330100000001");
        // Its check character is wrong (IdcardValidatorTest refuses the same number), so the next
        // save complains of an invalid number. Ending in 6 passes.
        setText(record, R.id.et_id, "330106199003071235");
        click(record, R.id.rl_take_photo);
        waitForToast("请输入正确的身份证号");
        setText(record, R.id.et_id, "330106199003071236");
        click(record, R.id.rl_take_photo);
        waitForToast("请选择一张驾驶证图片");

        click(record, R.id.iv_jsz);
        pickPhoto(record);
        click(record, R.id.rl_take_photo);
        waitForToast("请选择一张行驶证图片");
        click(record, R.id.iv_xsz);
        pickPhoto(record);
        click(record, R.id.rl_take_photo);
        waitForToast("保存成功!");
        waitFor(() -> !enabled(record, R.id.et_id));
        assertEquals("330106199003071236", text(record, R.id.et_id));
        assertEquals("修改", text(record, R.id.tv_right));
        // The centre, still open below, shows 已认证 without being reopened.
        waitFor(() -> "已认证".equals(text(center, R.id.tv_authen_state)));

        // tv_right toggles the mode. Pressed as 修改 it enables editing; pressed again as 取消 it
        // restores the saved number and drops the photo just picked.
        click(record, R.id.tv_right);
        assertTrue(enabled(record, R.id.et_id));
        setText(record, R.id.et_id, "11010519491231002X");
        click(record, R.id.iv_jsz);
        pickPhoto(record);
        click(record, R.id.tv_right); // 取消
        waitFor(() -> !enabled(record, R.id.et_id));
        assertEquals("330106199003071236", text(record, R.id.et_id));

        // saving again without a new pick keeps the stored photos, not the cancelled one
        String stored = post("/driverBaseController/OtmsDataResources/getMyAuthentication", "driverId", "D001");
        click(record, R.id.tv_right);
        // Clearing the shown toasts keeps the first save's 保存成功! from satisfying the next wait.
        ShadowToast.reset();
        click(record, R.id.rl_take_photo);
        waitForToast("保存成功!");
        assertEquals(stored, post("/driverBaseController/OtmsDataResources/getMyAuthentication", "driverId", "D001"));
    }

    @Test
    public void bankCardWithProvinceAndCityPickers() throws Exception {
        final Activity record = openRecord(R.id.rl_bank);
        assertTrue(enabled(record, R.id.et_id));
        // The city picker is refused until a province has been chosen.
        click(record, R.id.ll_city);
        waitForToast("请先选择省份");

        pick(record, R.id.ll_pro, 1);
        assertEquals("江苏省", text(record, R.id.tv_pro));
        // Choosing a province later fills the city with its first entry, 南京市 for 江苏省, so the test
        // waits for it.
        waitFor(() -> "南京市".equals(text(record, R.id.tv_city)));
        pick(record, R.id.ll_city, 1);
        assertEquals("苏州市", text(record, R.id.tv_city));

        click(record, R.id.rl_take_photo);
        waitForToast("请输入银行卡号");
        setText(record, R.id.et_id, "6222020200112233445");
        click(record, R.id.rl_take_photo);
        waitForToast("请输入开户银行");
        setText(record, R.id.et_bank_name, "中国工商银行");
        click(record, R.id.rl_take_photo);
        // No toast is awaited here; the disabled card number shows the save went through.
        waitFor(() -> !enabled(record, R.id.et_id));
        assertEquals("6222020200112233445", text(record, R.id.et_id));
        assertEquals("苏州市", text(record, R.id.tv_city));
        assertEquals("修改", text(record, R.id.tv_right));
        waitFor(() -> "已绑定".equals(text(center, R.id.tv_bank_state)));
    }

    @Test
    public void carRecordStoresThePickedNamesIds() throws Exception {
        final Activity record = openRecord(R.id.rl_car);
        setText(record, R.id.et_name, "浙A88888");
        click(record, R.id.rl_take_photo);
        waitForToast("请选择车型");
        // Picks by index. Type 2, length 1 and weight 2 give 冷藏车, 6.8米 and 10吨, as asserted below.
        pick(record, R.id.ll_car_type, 2);
        pick(record, R.id.ll_car_length, 1);
        pick(record, R.id.ll_car_wight, 2);
        click(record, R.id.rl_take_photo);
        waitForToast("请选择一张车身照片");

        click(record, R.id.ic_car);
        pickPhoto(record);
        click(record, R.id.rl_take_photo);
        waitForToast("保存成功");
        waitFor(() -> !enabled(record, R.id.et_name));
        assertEquals("冷藏车", text(record, R.id.tv_car_type));
        assertEquals("6.8米", text(record, R.id.tv_car_length));
        assertEquals("10吨", text(record, R.id.tv_car_wight));
        String stored = post("/driverBaseController/OtmsDataResources/getMyCar", "driverId", "D001");
        // The stored record is checked as JSON text: the plate was saved and CS_URL, the body
        // photo's URL, is not null.
        assertTrue(stored.contains("\"TRUCK_CODE\":\"浙A88888\""));
        assertFalse(stored.contains("\"CS_URL\":null"));

        // saving again without a new pick keeps the stored photo
        click(record, R.id.tv_right);
        ShadowToast.reset();
        click(record, R.id.rl_take_photo);
        waitForToast("保存成功");
        assertEquals(stored, post("/driverBaseController/OtmsDataResources/getMyCar", "driverId", "D001"));
    }
}
