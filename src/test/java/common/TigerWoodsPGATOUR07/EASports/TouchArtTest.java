/*
 * Cuts every touch-control sprite sheet into frames the way the game does and draws each frame on
 * grey, so a frame that draws nothing fails. It also checks that each released frame differs from
 * its pressed frame at a fixed offset, and that the soft key and the list row have distinct
 * pressed and selected sheets.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.lcdui.Image;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchArtTest {

    /** The pixels of frame k of n (stacked when v) as the game cuts it, drawn on grey; it must show. */
    static int[] frame(String name, int n, boolean v, int k) {
        PngImage sheet = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, name);
        // Frames lie side by side unless v is set, in which case they are stacked. A 64 by 16
        // sheet of 4 side-by-side frames gives 16 by 16 frames.
        int w = sheet.getWidth() / (v ? 1 : n), h = sheet.getHeight() / (v ? n : 1);
        // The sheet must divide evenly into n frames. A 65 pixel wide sheet of 4 gives w = 16, and
        // 65 × 16 does not equal 16 × 16 × 4.
        assertEquals(name, sheet.getWidth() * sheet.getHeight(), w * h * n);
        Image image = Image.createBlank(w, h);
        Graphics g = image.getGraphics();
        g.setColor(0x808080);
        g.fillRect(0, 0, w, h);
        // The image's private bitmap is read so its pixels can be compared directly.
        Bitmap b = ReflectionHelpers.getField(image, "bitmap");
        // The grey value is read back from the bitmap, not written as 0x808080, so the comparison
        // uses the bitmap's own pixel format, alpha included.
        int grey = b.getPixel(0, 0);
        // The source offset picks frame k: w × k across, or h × k down when the frames are
        // stacked.
        sheet.drawClipped(g, 0, 0, w, h, v ? 0 : w * k, v ? h * k : 0);
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        assertTrue(name + " " + k, Arrays.stream(pixels).anyMatch(p -> p != grey));
        return pixels;
    }

    @Test
    public void everyTouchSheetCutsIntoFramesThatTellPressedFromReleased() {
        Device device = Device.start();
        // name, frames, "v" when stacked, frames from released to pressed (as TouchControls and CourseHud cut them)
        String[] sheets = {"tc_arrows_l_r 4 h 2", "tc_arrows_u_d 4 h 2", "tc_arrows_black_l_r 4 h 2", "tc_arrows_white_l_r 4 h 2",
            "tc_kbd_modes 2 h 1", "buttons 8 h 4", "tc_arrows_aim_rl 4 h 2", "tc_arrows_aim_ud 4 v 2", "tc_arrows_spin_rl 4 h 2",
            "tc_arrows_spin_ud 4 v 2", "tc_arrows_sel 4 h 2", "tc_arrows_black_u_d 4 h 2", "tc_icons 6 h 6", "tc_dis_pow_bar 1 h 1",
            "tc_act_pow_bar 1 h 1", "tc_black_grid 1 h 1", "tc_opt_title_bg 1 h 1", "tc_hud_divider 1 h 1", "tc_coin 1 h 1",
            "tc_pop_up 1 h 1", "tc_indicator 1 h 1", "tc_sk_game 1 h 1"};
        for (String sheet : sheets) {
            String[] s = sheet.split(" ");
            int n = Integer.parseInt(s[1]), pressed = Integer.parseInt(s[3]);
            for (int k = 0; k < n; k++) {
                int[] released = frame(s[0], n, s[2].equals("v"), k);
                // Frame k is compared with frame k plus pressed only while that frame exists. In
                // "buttons 8 h 4", frames 0 to 3 are checked against 4 to 7. For "tc_icons 6 h 6"
                // and the one-frame sheets, no pair is compared, and each frame only has to show.
                if (k + pressed < n) assertFalse(sheet + k, Arrays.equals(released, frame(s[0], n, s[2].equals("v"), k + pressed)));
            }
        }
        // A pressed soft key and a selected list row are sheets of their own.
        assertFalse(Arrays.equals(frame("tc_sfk", 1, false, 0), frame("tc_sfk_on", 1, false, 0)));
        assertFalse(Arrays.equals(frame("tc_opt_bg", 1, false, 0), frame("tc_opt_sel_bg", 1, false, 0)));
        device.stop();
    }
}
