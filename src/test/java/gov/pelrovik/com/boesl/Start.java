package gov.pelrovik.com.boesl;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start (kept out of the test run by its name): MainActivity in Robolectric, its Update against the stand-in
// serving stubs/data.txt, OK on the done dialog, then the menus that the restarted main screen lists.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity main = UpdateTest.update(Path.of("stubs/data.txt"));
        main = Robolectric.buildActivity(MainActivity.class, UpdateTest.pressOk(main)).setup().get();
        System.out.println("Menus: " + MainActivityTest.shown(main));
        UpdateTest.server.stop(0);
    }
}
