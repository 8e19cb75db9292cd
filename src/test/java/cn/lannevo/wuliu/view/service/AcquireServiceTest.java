package cn.lannevo.wuliu.view.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J15: the background poll of unfinished dispatch orders. */
public class AcquireServiceTest extends AppTestBase {

    @Test
    public void pollStartsTracingWhileAnOrderIsOpen() throws Exception {
        storeUser(PHONE);
        setPosition(30.2741, 120.1551);
        Robolectric.buildService(AcquireService.class).create().startCommand(0, 1);
        final int before = recordedPoints("D001");
        waitFor(() -> {
            setPosition(30.2750, 120.1560);
            return recordedPoints("D001") > before;
        });
    }

    @Test
    public void pollStopsTheServiceOnceLoggedOut() throws Exception {
        storeUser(PHONE);
        AcquireService service = Robolectric.buildService(AcquireService.class).create().startCommand(0, 1).get();
        UserModel.getInstance().logout();
        service.checkOrderState();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
