package com.dalvera.user;

import com.dalvera.user.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): boots App and the launcher activity against the backend
 * stand-in, and prints the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Driver driver = new Driver();
        driver.launch(SplashActivity.class);
        System.out.println("Backend stand-in: " + Driver.backend().url());
        System.out.println("Screen: " + driver.current().getClass().getName());
        for (String text : driver.texts()) {
            System.out.println("  " + text);
        }
    }
}
