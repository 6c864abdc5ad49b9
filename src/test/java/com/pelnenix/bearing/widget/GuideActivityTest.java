package com.pelnenix.bearing.widget;

import static com.pelnenix.testing.TestSupport.idleMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingService;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.enableFeatures("game");
        Event event = new Event();
        event.getValues().put("oid", "e1");
        event.getValues().put("name", "Summit");
        event.save();
        Event.setSelectedEvent("e1");
        Application app = (Application) ApplicationDelegate.getContext();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessagingService.class),
                Robolectric.buildService(MessagingService.class).create().get().onBind(null));
    }

    @Test
    public void startShowsTheScreenOfItsUrlForTheSelectedEvent() throws Exception {
        ActivityController<EventGuideActivity> controller = Robolectric.buildActivity(EventGuideActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("nx://game"))).setup();
        EventGuideActivity activity = controller.get();
        assertEquals("e1", activity.getActiveEvent().getOid());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("access_handler"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("centerFragment"));
        for (int i = 0; i < 200 && !Event.getSelectedEvent().hasAdHocPushNotificationServices(activity); i++) {
            idleMain();
        }
        assertTrue(Event.getSelectedEvent().hasAdHocPushNotificationServices(activity));
    }
}
