package com.garnedor.mep.singleClass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码: createBitmap() draws a new random code, getCode() returns the code last drawn. The
 * screens compare the typed text with getCode() exactly.
 */
public class Code {

    private static final char[] CHARS = {
            '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };

    /**
     * Shared by every caller, so a createBitmap call from any screen replaces the code that the
     * others compare against.
     */
    private static Code bmpCode;

    //验证码长度、图片大小
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int FONT_SIZE = 50;
    private static final int LINE_NUMBER = 3;

    private String code;
    private Random random = new Random();

    public static Code getInstance() {
        if (bmpCode == null) {
            bmpCode = new Code();
        }
        return bmpCode;
    }

    /**
     * 生成新的验证码图片
     */
    public Bitmap createBitmap() {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            buffer.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = buffer.toString();

        Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bp);
        c.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(FONT_SIZE);
        // The width is split into CODE_LENGTH + 1 slots: 200 / 5 = 40 px per step.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            // Skew takes one of 11 values from -0.5 to 0.5 in steps of 0.1.
            paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
            // Glyph i starts at step/2 + step*i plus a 0 to 19 px jitter; for example, i = 2 gives
            // 20 + 80 + [0,19], so 100 to 119, and the glyphs stay in order.
            int x = step / 2 + step * i + random.nextInt(step / 2);
            // Baseline y = 40 + 16 + [0,15] - 8, which ranges from 48 to 63 and roughly centres a
            // 50 px glyph vertically.
            int y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(HEIGHT / 5) - HEIGHT / 10;
            c.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }

        //干扰线
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(randomColor());
            paint.setStrokeWidth(2);
            c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bp;
    }

    /**
     * Returns null until createBitmap has run once.
     */
    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 200, keeping every colour clearly darker than the white
        // background.
        return Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200));
    }
}
