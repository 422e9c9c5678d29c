/*
 * Each test starts the app through AppHost.launch, which runs SplashScreen, waits through its
 * countdown and creates the screen it starts. The test then checks which screen that is. The
 * second test stores a profile before launching, so the launcher takes the logged-in path.
 */
package com.cyratia.app.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.home.HomeFragment;
import com.cyratia.app.carwash.login.LoginActivity;
import com.cyratia.app.carwash.services.model.ProfileModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher activity opens login, or home when a profile is stored. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void opensLoginWhenNobodyIsLoggedIn() {
        Activity screen = host.launch();

        assertEquals(LoginActivity.class, screen.getClass());
    }

    @Test
    public void opensHomeWhenAProfileIsStored() {
        ProfileModel profile = new ProfileModel();
        // The profile is filled from JSON, the same way a server answer would fill it.
        profile.toObject("{\"id\":\"1\",\"fullname\":\"Demo\",\"paid\":\"1\",\"order_count\":\"2\"}");
        GlobalFunctions.setProfile(AppHost.application(), profile);

        Activity screen = host.launch();

        assertEquals(MainActivity.class, screen.getClass());
        // Home is a fragment inside MainActivity's container, so the activity class alone does not
        // show that Home opened.
        assertTrue(((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }
}
