/*
 * Checks that AreaPrefs writes its files and reads them back. load writes default area and pie
 * files only where they are missing. Values are stored as integers, each followed by "_". A fresh
 * AreaPrefs reads back what save wrote: 38 area values and 37 pie values.
 */
package ace.jun.cache;

import ace.jun.HostTest;
import ace.jun.simplepie.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AreaPrefsTest extends HostTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void loadWritesDefaultsOnlyForMissingFilesAndLoadReadsBackWhatSaveWrote() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create();
        AreaPrefs store = new AreaPrefs(app);
        store.load();
        String area = read(store.getAreaFile());
        // 38 area integers; the pie pattern below is 8 fixed defaults, 28 free values and a
        // closing 0, giving the 37 pie keys compared at the end.
        assertTrue(area, area.matches("(-?\\d+_){38}"));
        assertTrue(area, area.startsWith("0_0_8_0_0_8_200_12_235_200_12_235_12_200_160_200_12_160_200_12_160_12_200_235_8_8_0_8_8_8_0_8_60_60_12_"));
        assertTrue(read(store.getPieFile()).matches("0_1_0_2_6_1_2_1_(-?\\d+_){28}0_"));

        store.setArea(6, 123);
        store.setPie(8, 77);
        store.saveAreaData();
        store.savePieData();
        String saved = read(store.getAreaFile());
        // Only the pie file is deleted, so the reload must rewrite pie defaults while leaving the
        // saved area file untouched.
        store.getPieFile().delete();
        AreaPrefs reloaded = new AreaPrefs(app);
        reloaded.load();
        assertEquals(saved, read(store.getAreaFile()));
        assertTrue(read(store.getPieFile()).startsWith("0_1_0_2_6_1_2_1_"));

        // The pie values are saved again, including 77 at key 8, so the reload matches every area
        // and pie key of the original store.
        store.savePieData();
        reloaded.loadAreaData();
        reloaded.loadPieData();
        for (int key = 0; key < 38; key++) assertEquals(store.getArea(key), reloaded.getArea(key));
        for (int key = 0; key < 37; key++) assertEquals(store.getPie(key), reloaded.getPie(key));
    }
}
