/*
 * Stand-in answers of the picture-code check (see StandInData.Part) that the app shows when the server holds an
 * account (error 24): common_validcode draws four random digits (plain bars, no font) and answers the picture as
 * base64 PNG with its id; common_validate takes the typed code for that id (used once when right): it lifts the hold of the
 * signed-in user, or else of the user held on the asking device, and answers a new sig for that user.
 */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

final class PictureCodeAnswers implements StandInData.Part {
    /** The bars each digit lights: top, top right, bottom right, bottom, bottom left, top left, middle. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    /** Each bar's x, y, width, height within a digit's cell. */
    private static final int[][] BARS = {{4, 0, 20, 4}, {24, 4, 4, 18}, {24, 26, 4, 18}, {4, 44, 20, 4}, {0, 26, 4, 18}, {0, 4, 4, 18}, {4, 22, 20, 4}};

    private final SecureRandom random = new SecureRandom();

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "common_validcode": {
                String code = String.format("%04d", random.nextInt(10000));
                String codeid = "pc" + random.nextInt(Integer.MAX_VALUE);
                data.partData.put("picturecode:" + codeid, code);
                data.partData.put("picturecode", code); // the last one drawn, as a test reads it from the picture
                return StandInData.ok(StandInData.map("image", Base64.getEncoder().encodeToString(picture(code)), "codeid", codeid));
            }
            case "common_validate": {
                Object code = data.partData.get("picturecode:" + StandInData.p(params, "codeid"));
                if (code == null || !code.equals(StandInData.p(params, "code")))
                    return StandInData.error(25, "wrong picture code"); // the page shows the same picture again
                String user = me != null ? me : data.heldDevices.get(String.valueOf(params.get("device_id")));
                if (user == null)
                    return StandInData.error(23, "please log in");
                data.partData.remove("picturecode:" + StandInData.p(params, "codeid"));
                data.mustVerify.remove(user);
                data.heldDevices.values().removeIf(user::equals);
                return StandInData.ok(StandInData.map("sig", data.login(user, 0).get("sig")));
            }
            default:
                return null;
        }
    }

    /** The code's digits as dark bars on white, 36 px apart. */
    private static byte[] picture(String code) {
        try {
            BufferedImage img = new BufferedImage(20 + 36 * code.length(), 60, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setColor(new Color(40, 40, 90));
            for (int i = 0; i < code.length(); i++)
                for (int b = 0; b < BARS.length; b++)
                    if ((SEGMENTS[code.charAt(i) - '0'] >> b & 1) == 1)
                        g.fillRect(14 + 36 * i + BARS[b][0], 6 + BARS[b][1], BARS[b][2], BARS[b][3]);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
