/*
 * Renders two sample barcodes to PNG files. For each one, the data's characters become int codes,
 * and a BarcodeBlock is built from the writer's prepared contents, laid out, coloured and
 * measured, in that order. The block's bounds then size a white bitmap with a fixed margin on
 * every side, and the block is drawn into it and compressed to the file.
 */
package com.syderix.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syderix.code128.Code128Writer;
import com.syderix.engine.render.layout.BarcodeBlock;
import com.syderix.generator.core.data.BitMatrix;
import com.syderix.generator.core.linear.OneDimensionalWriter;
import com.syderix.postal.PostalBarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Example: renders one Code 128 and one postal barcode to PNG files in a folder. It draws with
 * android.graphics, so it runs on Android or under Robolectric (BarcodeExampleTest).
 */
public class BarcodeExample {
	private static final int MARGIN = 20;

	public static void render(File folder) throws IOException {
		folder.mkdirs();
		render(new Code128Writer(), "Hello-128", new File(folder, "code128.png"));
		render(new PostalBarcodeEncoder(), "123456", new File(folder, "postal.png"));
	}

	public static void render(OneDimensionalWriter writer, String data, File file) throws IOException {
		// Each char becomes its UTF-16 code, so "123456" gives the values 49 to 54.
		int[] values = new int[data.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = data.charAt(i);
		}
		BarcodeBlock block = new BarcodeBlock();
		block.setSource(writer);
		block.moduleWidth = 2;
		block.buildCellsFromData(new BitMatrix(writer.prepareContents(values)));
		block.setBars(values, null);
		block.layoutWith(false, 0);
		block.applyColors();
		block.computeBounds();

		// The bitmap is the block's bounds plus MARGIN (20) on each side: a 300 by 100 block gives
		// a 340 by 140 bitmap, with the block drawn at (20, 20).
		Bitmap bitmap = Bitmap.createBitmap(block.getWidth() + 2 * MARGIN, block.getHeight() + 2 * MARGIN, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		block.draw(canvas, new Paint(Paint.ANTI_ALIAS_FLAG), 0, new RectF(MARGIN, MARGIN, MARGIN + block.getWidth(), MARGIN + block.getHeight()));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closing in finally releases the file even when compress throws.
			out.close();
		}
	}
}
