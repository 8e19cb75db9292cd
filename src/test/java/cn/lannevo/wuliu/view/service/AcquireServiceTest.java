/*
 * Runs AcquireService under Robolectric with a stored user. With an order open, the poll starts
 * tracing, so moving the position records new points for D001. After logout, checkOrderState stops
 * the service. Destroying the service ends the clip it plays and clears its static instance.
 */
package cn.lannevo.wuliu.view.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The background poll of unfinished dispatch orders. */
public class AcquireServiceTest extends AppTestBase {

    @Test
    public void pollStartsTracingWhileAnOrderIsOpen() throws Exception {
        storeUser(PHONE);
        setPosition(30.2741, 120.1551);
        // Creates the service and then delivers a start command with flags 0 and start id 1, as
        // the system would.
        Robolectric.buildService(AcquireService.class).create().startCommand(0, 1);
        final int before = recordedPoints("D001");
        // Each round moves the position so that a new fix arrives, until tracing has recorded a
        // point.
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
        // Called directly rather than waiting for the next poll.
        service.checkOrderState();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void destroyingTheServiceStopsItsSilentClip() throws Exception {
        storeUser(PHONE);
        // Gives every media source a 1000 ms length and no preparation delay, so that the
        // service's player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final ShadowMediaPlayer[] clip = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player the service creates, so that its state can be read before
        // and after destroy.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clip[0] = shadow);
        ServiceController<AcquireService> service = Robolectric.buildService(AcquireService.class).create().startCommand(0, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, clip[0].getState());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, clip[0].getState());
        assertNull(AcquireService.getInstance());
    }
}
